/*
 * Holds one trade between two UUIDs: a 12-slot container whose slots 0-5 carry player1's offer and
 * slots 6-11 carry player2's, plus one confirmation flag per player. execute swaps the two halves,
 * and returnItems sends each half back to its owner. Both then clear the container, so nothing can
 * be handed out twice.
 */
package com.welbevo.shukakureborn.common.trade;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class TradeSession {
    private final UUID player1Id;
    private final UUID player2Id;
    private final SimpleContainer container = new SimpleContainer(12); // 0-5 player1, 6-11 player2
    private boolean confirmed1 = false;
    private boolean confirmed2 = false;

    public TradeSession(UUID p1, UUID p2) {
        this.player1Id = p1;
        this.player2Id = p2;
    }

    public boolean isPlayer1(UUID id) { return player1Id.equals(id); }
    /**
     * Any id other than player1's yields player1's, so an unknown id maps to player1.
     */
    public UUID getOther(UUID id) { return player1Id.equals(id) ? player2Id : player1Id; }
    public UUID getPlayer1() { return player1Id; }
    public UUID getPlayer2() { return player2Id; }

    public SimpleContainer getContainer() { return container; }

    public void setConfirmed(UUID id, boolean v) {
        // Any id other than player1's sets player2's flag.
        if (player1Id.equals(id)) confirmed1 = v; else confirmed2 = v;
    }

    public boolean isConfirmed(UUID id) {
        return player1Id.equals(id) ? confirmed1 : confirmed2;
    }

    public boolean isFullyConfirmed() {
        return confirmed1 && confirmed2;
    }

    public void execute(ServerPlayer p1, ServerPlayer p2) {
        // Slot i goes to player2 and slot i + 6 to player1; for example, slot 2 goes to p2 and
        // slot 8 to p1.
        for (int i = 0; i < 6; i++) {
            give(p2, container.m_8020_(i)); // player1 -> player2
            give(p1, container.m_8020_(i + 6)); // player2 -> player1
        }
        container.m_6211_();
    }

    /**
     * Slots 0-5 return to p1 and slots 6-11 to p2, so callers must pass the players in session
     * order.
     */
    public void returnItems(ServerPlayer p1, ServerPlayer p2) {
        for (int i = 0; i < 6; i++) {
            give(p1, container.m_8020_(i));
        }
        for (int i = 6; i < 12; i++) {
            give(p2, container.m_8020_(i));
        }
        container.m_6211_();
    }

    /**
     * Empty stacks are skipped. The inventory receives a copy, and the fallback drops what is left
     * of that copy only when the first call returns false.
     */
    private static void give(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_()) return;
        ItemStack copy = stack.m_41777_();
        if (!player.m_150109_().m_36054_(copy)) {
            player.m_36176_(copy, false);
        }
    }
}
