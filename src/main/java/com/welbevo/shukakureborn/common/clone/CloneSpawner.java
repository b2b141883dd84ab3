/*
 * Tops up a player's clones near the player and then lays all of them out in a ring at radius 1.35
 * around the player, starting at the player's m_146908_ angle.
 */
package com.welbevo.shukakureborn.common.clone;

import com.welbevo.shukakureborn.common.entity.PlayerCloneEntity;
import com.welbevo.shukakureborn.common.registry.CloneEntityRegistry;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CloneSpawner {
    public static final int MAX_CLONES = 8;

    /** Returns how many clones came. */
    public static int spawnAround(ServerPlayer player, int n) {
        ServerLevel level = player.m_284548_();

        List<PlayerCloneEntity> list = level.m_6443_(
                PlayerCloneEntity.class,
                player.m_20191_().m_82400_(12.0),
                e -> player.m_20148_().equals(e.getOwnerUUID()));

        // Adds at least one clone but never goes past MAX_CLONES: with 3 clones and n=0 the target
        // is min(8, 4)=4, so one spawns; with 8 already present, none spawn but all are
        // rearranged.
        int targetTotal = Math.min(MAX_CLONES, list.size() + Math.max(1, n));
        int had = list.size();
        for (int i = list.size(); i < targetTotal; i++) {
            PlayerCloneEntity c = CloneEntityRegistry.PLAYER_CLONE.get().m_20615_(level);
            // A null from the factory is skipped without retrying, so fewer clones may come than
            // asked; the return value still counts only real additions.
            if (c == null) {
                continue;
            }

            c.setOwner(player);
            c.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
            level.m_7967_(c);
            list.add(c);
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            PlayerCloneEntity c = list.get(i);
            // Slots are renumbered over the whole list, old and new clones alike, so the indices
            // always run 0..size-1.
            c.setFormationSlot(i, size);

            // Clones are spaced evenly by index: with 4 clones, i=1 sits 90 degrees past the
            // player's m_146908_ angle, converted to radians.
            double angle = (Math.PI * 2.0 * i / size) + Math.toRadians(player.m_146908_());
            double x = player.m_20185_() + 1.35 * Math.cos(angle);
            double z = player.m_20189_() + 1.35 * Math.sin(angle);
            c.m_6021_(x, player.m_20186_(), z);
            c.m_146922_(player.m_146908_());
            c.f_20883_ = c.m_146908_();
        }
        // The difference is the number spawned this call, or 0 when the list was already at or
        // above the target.
        return size - had;
    }
}
