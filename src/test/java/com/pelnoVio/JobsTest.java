package com.pelnoVio;

import com.pelnoVio.standin.StandinPlayer;
import com.pelnoVio.standin.StandinServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One test for each job the plug-in offers, through the plug-in as the server loads it.
 */
class JobsTest extends PluginTest {

    @Test
    void startWritesConfigOnceStartsMetricsAndStopCancelsWarmups() throws Exception {
        assertTrue(Files.readString(file("config.yml")).contains("max-homes: 5"));
        // A bStats config with a server id shows that metrics were started.
        assertTrue(Files.readString(folder.resolve("plugins/bStats/config.yml")).contains("serverUuid"));
        type(steve, "sethome base");
        steve.teleport(at(9, 64, 9));
        type(steve, "home base");
        // The first server and its Steve are kept so they can still be checked after restart()
        // replaces both fields.
        StandinServer first = server;
        StandinPlayer firstSteve = steve;
        Files.writeString(file("config.yml"), "settings:\n  max-homes: 1\n");
        restart();
        // The first server is stopped by now, and a full warmup's worth of ticks on it leaves
        // Steve at x 9, so the stop cancelled his warmup.
        first.tick(100);
        assertEquals(9, firstSteve.getLocation().getBlockX());
        // The second start read the existing config.yml and did not overwrite it with the
        // defaults.
        assertEquals("settings:\n  max-homes: 1\n", Files.readString(file("config.yml")));
    }

    @Test
    void setHomeSetsOwnHomesUpToTheLimit() throws Exception {
        // With the limit lowered to 2, base and mine are set and farm is refused, and tab
        // completion confirms that only the first two exist.
        setConfig("max-homes: 5", "max-homes: 2");
        type(steve, "sethome base");
        assertEquals("[Homes] Home base set.", last(steve));
        type(steve, "sethome mine");
        type(steve, "sethome farm");
        assertEquals("[Homes] You have reached your limit of 2 homes.", last(steve));
        assertEquals(List.of("base", "mine"), server.tabComplete(steve, "home "));
    }

    @Test
    void adminSetsAHomeForAnotherPlayerAtTheAdminsLocation() {
        alex.setOp(true);
        alex.teleport(at(7, 70, 7));
        type(alex, "sethome Steve:base");
        assertEquals("[Homes] Home base set for Steve.", last(alex));
        // The home was taken at Alex's position, so Steve, who skips the warmup through the bypass
        // permission, lands at Alex's y of 70.
        steve.setPermission("homes-donutsmp.warmup-bypass", true);
        type(steve, "home base");
        assertEquals(70, steve.getLocation().getBlockY());
    }

    @Test
    void delHomeDeletesAnOwnHomeAndCompletesNames() {
        type(steve, "sethome base");
        type(steve, "sethome Barn");
        type(steve, "sethome mine");
        // Completion matches the typed prefix without regard to case, so b brings both Barn and
        // base and leaves out mine.
        assertEquals(List.of("Barn", "base"), server.tabComplete(steve, "delhome b"));
        // Deleting BASE removes base, and the message names the home as stored, not as typed.
        type(steve, "delhome BASE");
        assertEquals("[Homes] Home base deleted.", last(steve));
        assertEquals(List.of("Barn", "mine"), server.tabComplete(steve, "delhome "));
    }

    @Test
    void homeOpensTheMenuAndTeleportsAfterTheWarmup() {
        type(steve, "sethome base");
        steve.teleport(at(5, 64, 5));
        type(steve, "sethome mine");
        type(steve, "home");
        // Slot 1 holds the second home, and slot 8 holds the set-home button at the end of the
        // nine-slot menu.
        assertEquals(Material.RED_BED, steve.openMenu().getItem(1).getType());
        assertEquals(Material.EMERALD, steve.openMenu().getItem(8).getType());
        steve.closeInventory();
        type(steve, "home base");
        // With the default 5-second warmup the teleport lands on the 100th tick. One tick from
        // type() plus 98 more leaves Steve at x 5, and one further tick moves him to base at x 0.
        server.tick(98);
        assertEquals(5, steve.getLocation().getBlockX());
        server.tick(1);
        assertEquals(0, steve.getLocation().getBlockX());
        assertEquals("[Homes] Teleported to base.", last(steve));
    }

    @Test
    void adminSeesAnotherPlayersMenuReadOnlyOrEditableAndTheirHomes() {
        type(steve, "sethome base");
        steve.teleport(at(3, 64, 3));
        type(steve, "sethome mine");
        // Without the admin home permission Alex cannot view another player's menu.
        type(alex, "home Steve:");
        assertEquals("[Homes] You do not have permission to do that.", last(alex));
        alex.setPermission("homes-donutsmp.admin.home", true);
        type(alex, "home Steve:");
        // With only that permission the menu is read-only, so a right click that would delete a
        // home is refused.
        alex.click(0, ClickType.RIGHT);
        assertEquals("[Homes] The homes of Steve are read-only here.", last(alex));
        // As an op Alex also holds the admin delete permission, so the same right click deletes
        // base.
        alex.setOp(true);
        type(alex, "home Steve:");
        alex.click(0, ClickType.RIGHT);
        assertEquals("[Homes] Home base deleted.", last(alex));
        type(alex, "home Steve:mine");
        // Checked one tick after the command, Alex is already at Steve's mine, so no warmup held
        // him back.
        assertEquals(3, alex.getLocation().getBlockX());
    }

    @Test
    void menuClicksTeleportDeleteConfirmAndSetAHome() {
        steve.setPermission("homes-donutsmp.warmup-bypass", true);
        type(steve, "sethome base");
        steve.teleport(at(4, 64, 4));
        type(steve, "sethome mine");
        type(steve, "home");
        // With the bypass permission, a left click on a home teleports at once.
        steve.click(0, ClickType.LEFT);
        assertEquals(0, steve.getLocation().getBlockX());
        type(steve, "home");
        // A drop click on a home opens a 27-slot confirmation menu. Slot 15 there leads back to
        // the 9-slot home menu a tick later, and slot 11 confirms the deletion.
        steve.click(1, ClickType.DROP);
        assertEquals(27, steve.openMenu().getSize());
        steve.click(15, ClickType.LEFT);
        server.tick(1);
        assertEquals(9, steve.openMenu().getSize());
        steve.click(1, ClickType.DROP);
        steve.click(11, ClickType.LEFT);
        assertEquals("[Homes] Home mine deleted.", last(steve));
        server.tick(1);
        // A right click deletes without the confirmation step.
        steve.click(0, ClickType.RIGHT);
        assertEquals("[Homes] Home base deleted.", last(steve));
        server.tick(1);
        // With no homes left, the set-home button in slot 8 names the new home 1.
        steve.click(8, ClickType.LEFT);
        assertEquals("[Homes] Home 1 set.", last(steve));
    }

    @Test
    void moveToAnotherBlockCancelsTheWarmup() {
        type(steve, "sethome base");
        steve.teleport(at(2, 64, 2));
        type(steve, "home base");
        // A move inside block x 2 keeps the warmup. The next move, into block x 3, cancels it, and
        // a full warmup later Steve is still there.
        steve.move(at(2.9, 64, 2.1));
        steve.move(at(3.1, 64, 2));
        assertEquals("[Homes] Teleport cancelled because you moved.", last(steve));
        server.tick(100);
        assertEquals(3, steve.getLocation().getBlockX());
    }

    @Test
    void reloadAppliesAChangedMessage() throws Exception {
        // The changed message applies to the next command without a restart, and the reload reply
        // goes to the console, which setConfig sends the reload from.
        setConfig("Home {home} set.", "Saved {home}.");
        assertEquals("[Homes] Configuration reloaded.", last(server.getConsoleSender()));
        type(steve, "sethome base");
        assertEquals("[Homes] Saved base.", last(steve));
        type(steve, "homes reload");
        // Steve lacks the reload permission, and a bare /homes gets the usage text because the
        // argument check comes before the permission check.
        assertEquals("[Homes] You do not have permission to do that.", last(steve));
        type(steve, "homes");
        assertEquals("[Homes] Usage: /homes reload", last(steve));
    }

    @Test
    void messagesReadMiniMessageLegacyCodesOrPlainText() throws Exception {
        // The assertions compare plain text. MiniMessage tags and legacy codes leave no marks, a
        // stray < in a legacy-coded message stays as typed, a plain > passes through, and an empty
        // prefix drops the [Homes] part.
        setConfig("'&aHome {home} set.'", "'<red>Set {home}</red>'");
        type(steve, "sethome base");
        assertEquals("[Homes] Set base", last(steve));
        setConfig("'<red>Set {home}</red>'", "'&lSet {home} <'");
        type(steve, "sethome mine");
        assertEquals("[Homes] Set mine <", last(steve));
        setConfig("'&lSet {home} <'", "'1 > 0 {home}'");
        setConfig("prefix: '<gray>[<green>Homes<gray>] '", "prefix: ''");
        type(steve, "sethome farm");
        assertEquals("1 > 0 farm", last(steve));
    }

    @Test
    void homesAreWrittenPerPlayerAndReadBackAfterRestart() throws Exception {
        type(steve, "sethome base");
        type(steve, "sethome Mine");
        type(alex, "sethome farm");
        // awaitAsync lets the background saves finish, so the file holds Mine with its case kept.
        server.awaitAsync();
        Path steveFile = file("homes/" + steve.getUniqueId() + ".yml");
        assertTrue(Files.readString(steveFile).contains("name: Mine"));
        // Only the flush on stop can write the file again.
        Files.delete(steveFile);
        // Both players' homes come back after the restart, Steve's from the file that the stop
        // wrote again.
        restart();
        assertEquals(List.of("base", "Mine"), server.tabComplete(steve, "home "));
        assertEquals(List.of("farm"), server.tabComplete(alex, "home "));
    }
}
