/*
 * Holds one player's homes keyed by lower-cased name, so lookups, adds and removes ignore case.
 * Two names that differ only in case share one entry, and the later add replaces the earlier one.
 * A ConcurrentHashMap backs it so different threads can read and write it at the same time.
 */
package com.pelnoVio.storage;

import com.pelnoVio.model.Home;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class PlayerHomes {
    private final Map<String, Home> homes = new ConcurrentHashMap<>();

    public int count() {
        return homes.size();
    }

    public boolean contains(String name) {
        return homes.containsKey(normalize(name));
    }

    public Home get(String name) {
        return homes.get(normalize(name));
    }

    public void add(Home home) {
        homes.put(normalize(home.getName()), home);
    }

    public Home remove(String name) {
        return homes.remove(normalize(name));
    }

    public List<Home> listSorted() {
        return homes.values().stream()
                .sorted(Comparator.comparing(Home::getName, String.CASE_INSENSITIVE_ORDER))
                .collect(Collectors.toList());
    }

    public Map<String, Home> snapshot() {
        return new HashMap<>(homes);
    }

    /**
     * Locale.ROOT makes case folding independent of the server's default locale.
     */
    private String normalize(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
