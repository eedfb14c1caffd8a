package com.pelnoVio.listener;

import com.pelnoVio.teleport.WarmupManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Passes moves and quits to the warmup manager, which decides whether a pending teleport ends.
 */
public final class WarmupListener implements Listener {
    private final WarmupManager warmupManager;

    public WarmupListener(WarmupManager warmupManager) {
        this.warmupManager = warmupManager;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Every move is forwarded, including turning or moving within a block; the manager decides
        // what cancels.
        warmupManager.handleMove(event.getPlayer(), event.getFrom(), event.getTo());
    }

    // A player who quits is not told; the warmup simply ends.
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // cancel must accept a player with no warmup, since every quit is passed.
        warmupManager.cancel(event.getPlayer(), false);
    }
}
