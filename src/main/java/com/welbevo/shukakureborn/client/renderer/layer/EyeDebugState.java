/*
 * Keeps a client-side map from player UUID to a snapshot of position, look angles, body rotation
 * and head rotation. freeze stores the snapshot and unfreeze drops it. isFrozen and getFrozen let
 * the render handler decide, for each player, whether to draw that player at the snapshot.
 */
package com.welbevo.shukakureborn.client.renderer.layer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class EyeDebugState {

    private EyeDebugState() {}

    public record FrozenPose(double x, double y, double z,
                             float yaw, float pitch,
                             float yBodyRot, float yHeadRot) {}

    private static final Map<UUID, FrozenPose> FROZEN = new HashMap<>();

    /**
     * Freezing an already frozen player replaces the earlier snapshot with the current values.
     */
    public static void freeze(Player player) {
        FROZEN.put(
                player.m_20148_(),
                new FrozenPose(
                        player.m_20185_(),
                        player.m_20186_(),
                        player.m_20189_(),
                        player.m_146908_(),
                        player.m_146909_(),
                        player.f_20883_,
                        player.f_20885_
                )
        );
    }

    public static void unfreeze(Player player) {
        FROZEN.remove(player.m_20148_());
    }

    public static boolean isFrozen(Player player) {
        return FROZEN.containsKey(player.m_20148_());
    }

    /**
     * Returns null for a player that has no snapshot, and EyeDebugRenderHandler treats null as not
     * frozen.
     */
    public static FrozenPose getFrozen(Player player) {
        return FROZEN.get(player.m_20148_());
    }

    public static void clearAll() {
        FROZEN.clear();
    }
}
