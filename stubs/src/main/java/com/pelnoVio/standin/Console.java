// Stand-in for Paper's server console: runs a plug-in jar and reads scripted lines from standard input.
package com.pelnoVio.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Location;
import org.bukkit.event.inventory.ClickType;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer(new File("."), System.out);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                run(server, line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
            // Every line, even a blank or failing one, is followed by exactly one tick, and wait
            // advances 20 ticks per second. Paper's console instead runs commands on a server that
            // ticks on its own.
            server.tick(1);
        }
        server.stop();
    }

    private static void run(StandinServer server, String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "" -> { }
            case "join" -> server.join(words[1]);
            case "quit" -> server.quit(server.player(words[1]));
            case "op" -> server.player(words[1]).setOp(true);
            case "perm" -> server.player(words[1]).setPermission(words[2], words.length < 4 || Boolean.parseBoolean(words[3]));
            case "world" -> {
                if (words[1].equals("load")) {
                    server.loadWorld(words[2]);
                } else {
                    server.unloadWorld(words[2]);
                }
            }
            case "wait" -> server.tick((int) Math.round(Double.parseDouble(words[1]) * 20));
            case "console" -> server.dispatch(server.getConsoleSender(), line.substring(line.indexOf('/') + 1));
            default -> runPlayer(server, server.player(words[0]), words, line);
        }
    }

    private static void runPlayer(StandinServer server, StandinPlayer player, String[] words, String line) {
        switch (words[1]) {
            case "tab" -> System.out.println("[" + player.getName() + "] tab: "
                    + server.tabComplete(player, line.substring(line.indexOf('/') + 1)));
            case "move" -> {
                Location at = player.getLocation();
                player.move(new Location(words.length > 5 ? server.getWorld(words[5]) : at.getWorld(),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        at.getYaw(), at.getPitch()));
            }
            case "click" -> player.click(Integer.parseInt(words[2]), words.length > 3 ? ClickType.valueOf(words[3]) : ClickType.LEFT);
            case "close" -> player.closeInventory();
            default -> {
                if (!words[1].startsWith("/")) {
                    throw new IllegalArgumentException("unknown line: " + line);
                }
                player.performCommand(line.substring(line.indexOf('/') + 1));
            }
        }
    }
}
