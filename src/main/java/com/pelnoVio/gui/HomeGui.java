/*
 * Builds the chest inventories that list a player's homes and confirm a deletion, and remembers
 * what each viewer has open. open() lays out one bed item per home in sorted order, plus an
 * emerald set-home button when the viewer is under their own limit. It records a session that maps
 * slots to home names and holds the target UUID and read-only flag. A listener resolves clicks
 * later through getSession, getHome and getConfirmSession. Both checks compare the clicked
 * inventory with the one stored, so an unrelated inventory gives no session. Each viewer has at
 * most one list session and one confirm session, keyed by UUID. Opening replaces the old session,
 * and close() or closeConfirm() removes it.
 */
package com.pelnoVio.gui;

import com.pelnoVio.config.MessageService;
import com.pelnoVio.config.PluginConfig;
import com.pelnoVio.model.Home;
import com.pelnoVio.storage.HomeStorage;
import com.pelnoVio.storage.PlayerHomes;
import com.pelnoVio.teleport.WarmupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class HomeGui {
    /**
     * The confirm view is three rows, with confirm and cancel in the middle row at slots 11 and
     * 15.
     */
    private static final int CONFIRM_GUI_SIZE = 27;
    private static final int CONFIRM_SLOT = 11;
    private static final int CANCEL_SLOT = 15;

    private final JavaPlugin plugin;
    private final PluginConfig config;
    private final MessageService messages;
    private final HomeStorage storage;
    private final WarmupManager warmupManager;
    /**
     * There is one session per viewer UUID, whose homes may be another player's when targetUuid
     * differs.
     */
    private final Map<UUID, HomeGuiSession> sessions = new ConcurrentHashMap<>();
    private final Map<UUID, ConfirmGuiSession> confirmSessions = new ConcurrentHashMap<>();

    public HomeGui(JavaPlugin plugin, PluginConfig config, MessageService messages,
                   HomeStorage storage, WarmupManager warmupManager) {
        this.plugin = plugin;
        this.config = config;
        this.messages = messages;
        this.storage = storage;
        this.warmupManager = warmupManager;
    }

    public boolean open(Player player) {
        return open(player, player.getUniqueId(), false);
    }

    public boolean open(Player viewer, UUID targetUuid, boolean readOnly) {
        PlayerHomes homes = storage.getHomes(targetUuid);
        List<Home> list = homes.listSorted();

        int maxHomes = config.getMaxHomes(viewer);
        // The button is shown only when viewers are browsing their own homes in editable mode,
        // with a positive limit and room left. The limit is that of the viewer, who is also the
        // owner in this case.
        boolean showSetHomeButton = !readOnly
                && targetUuid.equals(viewer.getUniqueId())
                && maxHomes > 0
                && homes.count() < maxHomes;

        // Round up to whole rows, adding one more row for the set-home button when the homes fill every slot
        int size = list.isEmpty() ? 9 : Math.min(54, ((list.size() - 1) / 9 + 1) * 9);
        // For example, 9 homes with the button fill a 9-slot view, so it grows to 18 and the
        // button goes to slot 17. 10 homes already give 18 and keep it. 0 homes give 9.
        if (showSetHomeButton && list.size() >= size && size < 54) {
            size = Math.min(54, size + 9);
        }

        Component title = messages.rawComponent(config.getGuiTitle());
        Inventory inventory = Bukkit.createInventory(viewer, size, title);

        Map<Integer, String> slotMap = new HashMap<>();
        // At most 54 homes are shown. The slot index equals the position in the sorted list.
        for (int i = 0; i < list.size() && i < size; i++) {
            Home home = list.get(i);
            inventory.setItem(i, createItem(home, readOnly));
            slotMap.put(i, home.getName());
        }

        int setHomeSlot = -1;
        // This condition keeps the button off the last home. Homes end at index list.size()-1,
        // which is at most size-2. When 54 or more homes fill the view, no button is placed.
        if (showSetHomeButton && list.size() < size) {
            String nextName = getNextAutoHomeName(homes);
            setHomeSlot = size - 1;
            inventory.setItem(setHomeSlot, createSetHomeItem(nextName, homes.count(), maxHomes));
        }

        // Any earlier list session for this viewer is replaced, so clicks in the old inventory no
        // longer resolve.
        sessions.put(viewer.getUniqueId(), new HomeGuiSession(inventory, slotMap, setHomeSlot, targetUuid, readOnly));
        viewer.openInventory(inventory);
        // The result says whether any homes were listed, not whether the inventory opened.
        return !list.isEmpty();
    }

    public HomeGuiSession getSession(Player player, Inventory inventory) {
        HomeGuiSession session = sessions.get(player.getUniqueId());
        if (session == null) {
            return null;
        }
        // This is an equality check against the stored inventory, so clicks in any other inventory
        // are treated as outside the GUI.
        if (!session.inventory().equals(inventory)) {
            return null;
        }
        return session;
    }

    public void close(Player player) {
        sessions.remove(player.getUniqueId());
    }

    /**
     * Only the home name is stored, and the listener looks the home up again after confirmation.
     */
    public void openConfirmDelete(Player player, UUID targetUuid, boolean readOnly, Home home) {
        Component title = messages.componentFromKey("confirm-delete-title", Map.of("home", home.getName()));
        Inventory inventory = Bukkit.createInventory(player, CONFIRM_GUI_SIZE, title);
        inventory.setItem(CONFIRM_SLOT, createConfirmItem());
        inventory.setItem(CANCEL_SLOT, createCancelItem());
        confirmSessions.put(player.getUniqueId(),
                new ConfirmGuiSession(inventory, home.getName(), targetUuid, readOnly));
        player.openInventory(inventory);
    }

    public ConfirmGuiSession getConfirmSession(Player player, Inventory inventory) {
        ConfirmGuiSession session = confirmSessions.get(player.getUniqueId());
        if (session == null) {
            return null;
        }
        if (!session.inventory().equals(inventory)) {
            return null;
        }
        return session;
    }

    public void closeConfirm(Player player) {
        confirmSessions.remove(player.getUniqueId());
    }

    /**
     * getHome does not compare inventories, so it relies on the caller having checked the session.
     * It looks up the home by name in current storage instead of using the object from opening
     * time.
     */
    public Home getHome(Player player, int slot) {
        HomeGuiSession session = sessions.get(player.getUniqueId());
        if (session == null) {
            return null;
        }
        String name = session.slotToHome().get(slot);
        if (name == null) {
            return null;
        }
        return storage.getHomes(session.targetUuid()).get(name);
    }

    public PlayerHomes getTargetHomes(Player player) {
        HomeGuiSession session = sessions.get(player.getUniqueId());
        if (session == null) {
            return null;
        }
        return storage.getHomes(session.targetUuid());
    }

    public WarmupManager getWarmupManager() {
        return warmupManager;
    }

    public int getConfirmSlot() {
        return CONFIRM_SLOT;
    }

    public int getCancelSlot() {
        return CANCEL_SLOT;
    }

    public int getMaxHomes(Player player) {
        return config.getMaxHomes(player);
    }

    public String getNextAutoHomeName(Player player) {
        PlayerHomes homes = storage.getHomes(player.getUniqueId());
        return getNextAutoHomeName(homes);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    private ItemStack createItem(Home home, boolean readOnly) {
        ItemStack item = new ItemStack(Material.RED_BED);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(home.getName(), NamedTextColor.GOLD));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("World: " + home.getWorld(), NamedTextColor.GRAY));
        lore.add(Component.text("X: " + format(home.getX()), NamedTextColor.GRAY));
        lore.add(Component.text("Y: " + format(home.getY()), NamedTextColor.GRAY));
        lore.add(Component.text("Z: " + format(home.getZ()), NamedTextColor.GRAY));
        if (readOnly) {
            lore.add(Component.text("Read-only view", NamedTextColor.DARK_GRAY));
        } else {
            lore.add(Component.text("Right-click or drop to delete", NamedTextColor.DARK_RED));
        }
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createSetHomeItem(String nextName, int count, int maxHomes) {
        ItemStack item = new ItemStack(Material.EMERALD);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Set Home", NamedTextColor.GREEN));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("Next home: " + nextName, NamedTextColor.GRAY));
        lore.add(Component.text("Homes: " + count + "/" + maxHomes, NamedTextColor.DARK_GRAY));
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createConfirmItem() {
        ItemStack item = new ItemStack(Material.LIME_WOOL);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(messages.componentFromKey("confirm-delete-confirm", Map.of()));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createCancelItem() {
        ItemStack item = new ItemStack(Material.RED_WOOL);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(messages.componentFromKey("confirm-delete-cancel", Map.of()));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The search starts at count+1 and moves past taken numeric names. For homes "1" and "3",
     * count 2 tries "3", which is taken, and then returns "4".
     */
    private String getNextAutoHomeName(PlayerHomes homes) {
        int next = homes.count() + 1;
        String name = String.valueOf(next);
        while (homes.contains(name)) {
            next++;
            name = String.valueOf(next);
        }
        return name;
    }

    /**
     * Locale.US keeps a dot as the decimal separator, so 12.345 shows as "12.3".
     */
    private String format(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * Holds the state of one open home list. setHomeSlot is -1 when no button was placed, and
     * slotToHome has keys only for the slots that hold homes.
     */
    public static final class HomeGuiSession {
        private final Inventory inventory;
        private final Map<Integer, String> slotToHome;
        private final int setHomeSlot;
        private final UUID targetUuid;
        private final boolean readOnly;

        private HomeGuiSession(Inventory inventory, Map<Integer, String> slotToHome, int setHomeSlot, UUID targetUuid,
                               boolean readOnly) {
            this.inventory = inventory;
            this.slotToHome = slotToHome;
            this.setHomeSlot = setHomeSlot;
            this.targetUuid = targetUuid;
            this.readOnly = readOnly;
        }

        public Inventory inventory() {
            return inventory;
        }

        public Map<Integer, String> slotToHome() {
            return slotToHome;
        }

        public int setHomeSlot() {
            return setHomeSlot;
        }

        public UUID targetUuid() {
            return targetUuid;
        }

        public boolean readOnly() {
            return readOnly;
        }
    }

    /**
     * Holds the state of one open delete confirmation: which home, whose homes, and whether the
     * list it came from was read-only.
     */
    public static final class ConfirmGuiSession {
        private final Inventory inventory;
        private final String homeName;
        private final UUID targetUuid;
        private final boolean readOnly;

        private ConfirmGuiSession(Inventory inventory, String homeName, UUID targetUuid, boolean readOnly) {
            this.inventory = inventory;
            this.homeName = homeName;
            this.targetUuid = targetUuid;
            this.readOnly = readOnly;
        }

        public Inventory inventory() {
            return inventory;
        }

        public String homeName() {
            return homeName;
        }

        public UUID targetUuid() {
            return targetUuid;
        }

        public boolean readOnly() {
            return readOnly;
        }
    }
}
