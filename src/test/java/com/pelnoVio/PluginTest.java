package com.pelnoVio;

import com.pelnoVio.standin.StandinPlayer;
import com.pelnoVio.standin.StandinSender;
import com.pelnoVio.standin.StandinServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder with the plug-in loaded from the test class
 * path, and joins Steve and Alex.
 */
abstract class PluginTest {
    @TempDir
    Path folder;
    StandinServer server;
    StandinPlayer steve;
    StandinPlayer alex;

    @BeforeEach
    void start() throws Exception {
        // Server output is discarded.
        server = new StandinServer(folder.toFile(), new PrintStream(OutputStream.nullOutputStream()));
        server.load(getClass().getClassLoader());
        steve = server.join("Steve");
        alex = server.join("Alex");
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    void restart() throws Exception {
        // The new server uses the same folder, so saved files survive, but steve and alex become
        // new objects.
        server.stop();
        start();
    }

    // Types a command and lets one tick pass, as the console does after each line.
    void type(StandinPlayer player, String command) {
        player.performCommand(command);
        server.tick(1);
    }

    String last(StandinSender sender) {
        List<String> received = sender.received();
        // The latest message a sender received; fails if there is none.
        return received.get(received.size() - 1);
    }

    Location at(double x, double y, double z) {
        return new Location(server.getWorld("world"), x, y, z, 0, 0);
    }

    Path file(String name) {
        // The plug-in's data folder under the server folder.
        return folder.resolve("plugins/HomesDonutSMP/" + name);
    }

    // Edits config.yml as a server owner would, then reloads it from the console.
    void setConfig(String from, String to) throws Exception {
        // A literal replace of every match; text not found leaves the file unchanged without
        // failing.
        Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace(from, to));
        server.dispatch(server.getConsoleSender(), "homes reload");
    }
}
