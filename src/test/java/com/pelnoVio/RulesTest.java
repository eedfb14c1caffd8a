package com.pelnoVio;

import com.pelnoVio.standin.StandinPlayer;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The rules and error paths the jobs rest on, related cases grouped.
 */
class RulesTest extends PluginTest {

    /**
     * Runs /sethome once per name in order, a tick apart, so each later name sees the earlier
     * ones.
     */
    private void setHomes(StandinPlayer player, String... names) {
        for (String name : names) {
            type(player, "sethome " + name);
        }
    }

    @Test
    void limitsTakeTheHighestGroupThenTheSettings() throws Exception {
        // The vip limit of 10 is replaced by four groups. Steve holds vip 1, zero 0 and two 2 and
        // gets 2, the highest, while Alex's group of -3 is reported as a limit of 0.
        setConfig("vip: 10", "vip: 1\n  zero: 0\n  two: 2\n  negative: -3");
        List.of("vip", "zero", "two").forEach(group -> steve.setPermission("homes-donutsmp.group." + group, true));
        alex.setPermission("homes-donutsmp.group.negative", true);
        // The repeated a is refused as a duplicate, then c is refused once a and b are set.
        setHomes(steve, "a", "b", "a");
        assertEquals("[Homes] You already have a home named a.", last(steve));
        setHomes(steve, "c");
        assertEquals("[Homes] You have reached your limit of 2 homes.", last(steve));
        setHomes(alex, "a");
        assertEquals("[Homes] You have reached your limit of 0 homes.", last(alex));

        // Eve has no group, so she falls back to the config: a top-level max-homes of 1 is added
        // and settings.max-homes is set to 2. The settings value wins, so c is refused at 2 homes.
        StandinPlayer eve = server.join("Eve");
        setConfig("settings:", "max-homes: 1\nsettings:");
        setConfig("max-homes: 5", "max-homes: 2");
        setHomes(eve, "a", "b", "c");
        assertEquals("[Homes] You have reached your limit of 2 homes.", last(eve));
        // With settings.max-homes removed, the top-level 1 applies. With that removed too the
        // limit is 5, so c, d and e bring Eve to five and f is refused.
        setConfig("  max-homes: 2", "");
        setHomes(eve, "c");
        assertEquals("[Homes] You have reached your limit of 1 homes.", last(eve));
        setConfig("max-homes: 1", "");
        setHomes(eve, "c", "d", "e", "f");
        assertEquals("[Homes] You have reached your limit of 5 homes.", last(eve));
    }

    @Test
    void setHomeChecksTheNameAndTheAdminForm() {
        // A name with a dot is refused, and Base and base count as the same name.
        setHomes(steve, "bad.name");
        assertEquals("[Homes] Home names are 1 to 16 letters, digits, _ or -.", last(steve));
        setHomes(steve, "Base", "base");
        assertEquals("[Homes] You already have a home named base.", last(steve));
        // A malformed admin form is still refused for a non-admin on permission. As an op, an
        // empty player part or an empty name is a format error.
        setHomes(steve, ":base");
        assertEquals("[Homes] You do not have permission to do that.", last(steve));
        steve.setOp(true);
        for (String token : List.of(":base", "Alex:")) {
            setHomes(steve, token);
            assertEquals("[Homes] Use the format <player>:<name>.", last(steve));
        }
        // A player who has never joined is reported by the name typed.
        setHomes(steve, "Nobody:base");
        assertEquals("[Homes] No player named Nobody has joined this server.", last(steve));
        type(steve, "sethome");
        assertEquals("[Homes] Usage: /sethome <name> or /sethome <player>:<name>", last(steve));
        // The console is refused before any argument is read.
        server.dispatch(server.getConsoleSender(), "sethome base");
        assertEquals("[Homes] Only players can use this command.", last(server.getConsoleSender()));
    }

    @Test
    void homeAndDelHomeRefuseBadArguments() {
        // Two arguments get the usage text, and an unknown name gets the same not-found reply from
        // /home and /delhome.
        type(steve, "home a b");
        assertEquals("[Homes] Usage: /home [name] or /home <player>:[name]", last(steve));
        type(steve, "home nope");
        assertEquals("[Homes] No home named nope.", last(steve));
        type(steve, "delhome nope");
        assertEquals("[Homes] No home named nope.", last(steve));
        // With no homes, /home replies that there are none.
        type(steve, "home");
        assertEquals("[Homes] You have no homes yet.", last(steve));
        steve.setOp(true);
        // /home allows an empty name after the colon, so its format marks the name optional, and
        // only the empty player part is an error here.
        type(steve, "home :base");
        assertEquals("[Homes] Use the format <player>:[name].", last(steve));
        type(steve, "home Nobody:");
        assertEquals("[Homes] No player named Nobody has joined this server.", last(steve));
    }

    @Test
    void menuLayoutShowsTheSetHomeButtonOnlyWhereAHomeMayBeSet() throws Exception {
        steve.setPermission("homes-donutsmp.group.vip", true);
        // Nine homes fill slots 0 to 8, so the menu grows to two rows and the set-home button
        // moves to the last slot, 17. Its click sets 11, with a home named 10 already present.
        setHomes(steve, "10", "b", "c", "d", "e", "f", "g", "h", "i");
        type(steve, "home");
        assertEquals(18, steve.openMenu().getSize());
        assertEquals(Material.EMERALD, steve.openMenu().getItem(17).getType());
        steve.click(17, ClickType.LEFT);
        assertEquals("[Homes] Home 11 set.", last(steve));
        // At a limit of 1 with one home, Alex gets no button in slot 8.
        setConfig("max-homes: 5", "max-homes: 1");
        setHomes(alex, "a");
        type(alex, "home");
        assertNull(alex.openMenu().getItem(8));
        alex.setOp(true);
        // Steve's menu now holds ten homes at his vip limit of 10 and belongs to another player,
        // and slot 17 is empty here too.
        type(alex, "home Steve:");
        assertNull(alex.openMenu().getItem(17));
    }

    @Test
    void menuClicksFollowTheLimitReadOnlyViewsAndDeletedHomes() throws Exception {
        // A warmup of 0 seconds lets command and menu teleports finish within the tick that type()
        // lets pass.
        setConfig("max-homes: 5", "max-homes: 2");
        setConfig("warmup-seconds: 5", "warmup-seconds: 0");
        setHomes(steve, "base", "mine");
        type(steve, "home");
        int received = steve.received().size();
        // Clicks outside the menu and on an empty slot send nothing.
        steve.click(-999, ClickType.LEFT);
        steve.click(5, ClickType.LEFT);
        assertEquals(received, steve.received().size());
        steve.click(0, ClickType.LEFT);
        assertEquals("[Homes] Teleported to base.", last(steve));
        type(steve, "home mine");
        assertEquals("[Homes] Teleported to mine.", last(steve));
        // Two homes at a limit of 2 still teleport. At a limit of 1 they are over it, and both the
        // command and a menu click refuse.
        setConfig("max-homes: 2", "max-homes: 1");
        type(steve, "home base");
        assertEquals("[Homes] You have more than your limit of 1 homes; delete some first.", last(steve));
        type(steve, "home");
        steve.click(0, ClickType.LEFT);
        assertEquals("[Homes] You have more than your limit of 1 homes; delete some first.", last(steve));
        // The confirmation opened here is answered after mine was deleted by command, so the
        // confirm click reports the home missing.
        steve.click(1, ClickType.DROP);
        type(steve, "delhome mine");
        steve.click(11, ClickType.LEFT);
        assertEquals("[Homes] No home named mine.", last(steve));
        // Alex may view but not delete, so a drop click is refused as read-only.
        alex.setPermission("homes-donutsmp.admin.home", true);
        type(alex, "home Steve:");
        alex.click(0, ClickType.DROP);
        assertEquals("[Homes] The homes of Steve are read-only here.", last(alex));
    }

    @Test
    void warmupRefusesASecondStartAndEndsOnQuitBypassOrAMissingWorld() throws Exception {
        // Steve sets base at x 6 in the main world and a second home in the nether world.
        server.loadWorld("nether");
        steve.teleport(at(6, 64, 6));
        setHomes(steve, "base");
        steve.teleport(new org.bukkit.Location(server.getWorld("nether"), 1, 64, 1, 0, 0));
        setHomes(steve, "nether");
        type(steve, "home base");
        // A second /home while a warmup runs is refused.
        type(steve, "home base");
        assertEquals("[Homes] You are already teleporting.", last(steve));
        int received = steve.received().size();
        // After a quit and rejoin the old warmup never fires: there is no new message and no move
        // to base's x 6.
        server.quit(steve);
        server.join("Steve");
        server.tick(100);
        assertEquals(received, steve.received().size());
        assertEquals(0, steve.getLocation().getBlockX());
        // With the bypass permission the teleport happens at once.
        steve.setPermission("homes-donutsmp.warmup-bypass", true);
        type(steve, "home base");
        assertEquals("[Homes] Teleported to base.", last(steve));
        // A home whose world is unloaded cannot be reached, and the reply names the world.
        server.unloadWorld("nether");
        type(steve, "home nether");
        assertEquals("[Homes] The world nether is not loaded.", last(steve));
    }
}
