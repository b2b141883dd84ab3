package com.welbevo.shukakureborn.common.genjutsu.world;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Chunk yükleyici: çağrıldığı anda kutudaki chunk'ları force ile yüklü tutar.
 * Kopya bittikten sonra unforce(...) ile forceBox'un döndürdüğü Set<Long>'u vererek geri al.
 */
public final class ChunkForcer {
    /**
     * Static helpers only; the class cannot be instantiated.
     */
    private ChunkForcer(){}

    /** cxMin..cxMax, czMin..czMax kutusundaki tüm chunk'ları yükle; yeni force edilenlerin kümesini döndür. */
    public static Set<Long> forceBox(ServerLevel lvl, int cxMin, int czMin, int cxMax, int czMax) {
        // Holds packed chunk positions so that unforce can recover cx and cz. An empty box, for
        // example cxMin > cxMax, returns an empty set.
        Set<Long> tickets = new HashSet<>();
        for (int cx = cxMin; cx <= cxMax; cx++) {
            for (int cz = czMin; cz <= czMax; cz++) {
                // önceden forced olan chunk'lar kümeye eklenmez, unforce onlara dokunmaz
                if (!lvl.m_8902_().contains(ChunkPos.m_45589_(cx, cz))) {
                    tickets.add(ChunkPos.m_45589_(cx, cz));
                }
                // chunk'ı forced olarak işaretle
                lvl.m_8602_(cx, cz, true);
            }
        }
        return tickets;
    }

    /** forceBox'un döndürdüğü kümedeki chunk'ların force durumunu kaldır. */
    public static void unforce(ServerLevel lvl, Set<Long> tickets) {
        // Makes the same call forceBox made, passing false instead of true. An empty set does
        // nothing.
        for (long packed : tickets) {
            int cx = ChunkPos.m_45592_(packed);
            int cz = ChunkPos.m_45602_(packed);
            lvl.m_8602_(cx, cz, false);
        }
    }
}
