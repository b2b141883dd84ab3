/*
 * Copies a box of blocks, together with their block-entity data, from one server level to the same
 * coordinates in another, and can also fill a box with air. copyArea force-loads the covering
 * chunks in both levels through ChunkForcer. It writes every block state first while collecting
 * block-entity tags, then rebuilds those block entities in a second pass, and finally releases
 * only the chunks it newly forced. The box spans center ± r on each axis, both ends inclusive.
 */
package com.welbevo.shukakureborn.common.genjutsu.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SnapshotCopy {
    private SnapshotCopy() {}

    /**
     * from → to kutu kopya.
     */
    public static void copyArea(ServerLevel from, ServerLevel to,
                                BlockPos center, int rx, int ry, int rz) {

        // Ölçüler
        int minX = center.m_123341_() - rx, maxX = center.m_123341_() + rx;
        int minZ = center.m_123343_() - rz, maxZ = center.m_123343_() + rz;
        // The vertical range is clamped to the limits of the source level, with the upper limit
        // exclusive, hence the minus one. The same clamped range is also used when writing into
        // the target level.
        int minY = Math.max(from.m_141937_(), center.m_123342_() - ry);
        int maxY = Math.min(from.m_151558_() - 1, center.m_123342_() + ry);

        // The arithmetic shift floors toward negative infinity, so block x = -5 maps to chunk -1.
        // With center x 100 and rx 20, blocks 80..120 fall in chunks 5..7.
        int cminX = minX >> 4, cmaxX = maxX >> 4;
        int cminZ = minZ >> 4, cmaxZ = maxZ >> 4;

        // Chunk ticket'ları
        Set<Long> tFrom = ChunkForcer.forceBox(from, cminX, cminZ, cmaxX, cmaxZ);
        Set<Long> tTo   = ChunkForcer.forceBox(to,   cminX, cminZ, cmaxX, cmaxZ);

        // BE listesi ayrı tutulacak (kurulum önce bloklar, sonra BE)
        List<CopiedBE> bes = new ArrayList<>();

        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();

        // 1) Blokları yaz
        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    mp.m_122178_(x, y, z);
                    BlockState src = from.m_8055_(mp);

                    // Air in the source clears the target cell instead of being copied, and the
                    // target is only touched when it is not already air.
                    if (src.m_60795_()) {
                        // hedeften kaldır
                        if (!to.m_8055_(mp).m_60795_()) {
                            to.m_7731_(mp, Blocks.f_50016_.m_49966_(), 2);
                            to.m_46747_(mp); // varsa BE temizliği
                        }
                        continue;
                    }

                    // Blok durumunu kopyala
                    to.m_7731_(mp, src, 2);

                    // BE varsa NBT topla; sonra hedefte aynı pozisyonda inşa et
                    BlockEntity be = from.m_7702_(mp);
                    // Tags are collected here rather than applied, so every block state in the box
                    // is placed before any block entity is rebuilt. The stored position is
                    // mp.m_7949_() rather than mp itself, because mp is reused for every cell.
                    if (be != null) {
                        CompoundTag tag = be.m_187481_();
                        bes.add(new CopiedBE(mp.m_7949_(), tag));
                    }
                }
            }
        }

        // 2) BE’leri inşa et
        for (CopiedBE c : bes) {
            BlockState st = to.m_8055_(c.pos());
            // Varsa eski BE’yi temizle
            BlockEntity exist = to.m_7702_(c.pos());
            // Any block entity already at the position is passed to m_7651_ before the new one is
            // added. The new one is built from the saved tag and the target's current state, and a
            // null result from m_155241_ skips that position.
            if (exist != null) exist.m_7651_();
            // Yeni BE, NBT yükleyerek
            BlockEntity created = BlockEntity.m_155241_(c.pos(), st, c.nbt());
            if (created != null) {
                to.m_151523_(created);
                created.m_6596_();
            }
        }

        // 3) Ticket'ları geri al
        ChunkForcer.unforce(from, tFrom);
        ChunkForcer.unforce(to,   tTo);
    }

    /**
     * Belirtilen AABB alanını AIR ile doldurur.
     */
    public static void clearArea(ServerLevel lvl, BlockPos center, int rx, int ry, int rz) {
        int minX = center.m_123341_() - rx, maxX = center.m_123341_() + rx;
        int minZ = center.m_123343_() - rz, maxZ = center.m_123343_() + rz;
        int minY = Math.max(lvl.m_141937_(), center.m_123342_() - ry);
        int maxY = Math.min(lvl.m_151558_() - 1, center.m_123342_() + ry);

        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int y = minY; y <= maxY; y++)
            for (int z = minZ; z <= maxZ; z++)
                for (int x = minX; x <= maxX; x++) {
                    mp.m_122178_(x, y, z);
                    if (!lvl.m_8055_(mp).m_60795_()) {
                        lvl.m_46747_(mp);
                        lvl.m_7731_(mp, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
    }

    // BE kopya paketi
    private record CopiedBE(BlockPos pos, CompoundTag nbt) {}
}
