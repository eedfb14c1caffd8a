// Stand-in for Paper's command senders: the console, and the base of every player.
package com.pelnoVio.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public class StandinSender implements CommandSender {
    protected final StandinServer server;
    private final String name;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private boolean op;

    StandinSender(StandinServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    @Override
    public void sendMessage(Component message) {
        String text = StandinServer.plain(message);
        received.add(text);
        server.print(name, text);
    }

    // A permission granted or denied by hand wins; else plugin.yml's default decides.
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : server.isDefaultPermission(permission, op);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    // Every message this sender received, as plain text, oldest first.
    public List<String> received() {
        return received;
    }
}
