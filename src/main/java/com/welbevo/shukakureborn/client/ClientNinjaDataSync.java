/*
 * Copies server snapshots of NinjaData into the capability of the matching client entity.
 * Snapshots that arrive before the world or their entity is loaded are kept in a map keyed by
 * entity id. handle resolves the target by entity id, falling back to the local player when the
 * snapshot's UUID matches, then copies every field and clears the skin cache. Each applyPending
 * call retries the queued snapshots and counts their time-to-live down by one, and clearPending
 * empties the queue.
 */
package com.welbevo.shukakureborn.client;

import com.welbevo.shukakureborn.client.renderer.texture.SkinGenerator;
import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.MissionRank;
import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.network.S2CPacketSyncNinjaData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;

public final class ClientNinjaDataSync {
    private static final int PENDING_SYNC_TTL_TICKS = 200;
    /**
     * Keyed by entity id, so a newer snapshot for the same id replaces an older one that is still
     * waiting.
     */
    private static final Map<Integer, PendingSync> PENDING_CLIENT_SYNCS = new HashMap<>();

    private ClientNinjaDataSync() {}

    public static void handle(S2CPacketSyncNinjaData msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            // Without a level nothing can be resolved, so the snapshot is queued with a full
            // 200-tick lifetime.
            PENDING_CLIENT_SYNCS.put(msg.entityId(), new PendingSync(msg, PENDING_SYNC_TTL_TICKS));
            return;
        }

        Entity targetEntity = mc.f_91073_.m_6815_(msg.entityId());
        if (targetEntity == null && msg.entityUuid() != null && mc.f_91074_ != null && msg.entityUuid().equals(mc.f_91074_.m_20148_())) {
            // Fall back to the local player when the UUID matches.
            targetEntity = mc.f_91074_;
        }
        if (targetEntity == null) {
            // Target not loaded yet; retry later.
            PENDING_CLIENT_SYNCS.put(msg.entityId(), new PendingSync(msg, PENDING_SYNC_TTL_TICKS));
            return;
        }

        // Success removes any older waiting snapshot for this id, so a stale one is never applied
        // afterwards.
        PENDING_CLIENT_SYNCS.remove(msg.entityId());

        // Apply snapshot to target (player capability)
        Entity syncTarget = targetEntity;
        syncTarget.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(given -> {
            NinjaData cap = (NinjaData) given;
            // Update capability with incoming data
            cap.setName(msg.name());
            cap.setEyeShape(msg.eyeShape());
            cap.setHairModel(msg.hairModel());
            cap.setSkinTexture(msg.skinTexture());
            cap.setLashTexture(msg.lashTexture());
            cap.setFaceTexture(msg.faceTexture());
            cap.setEyeModel(msg.eyeModel());
            cap.setMouthTexture(msg.mouthTexture());
            cap.setNoseTexture(msg.noseTexture());
            cap.setScarsTexture(msg.scarsTexture());
            cap.setPupilColor(msg.pupilColor());
            cap.setHasSandPot(msg.hasSandPot());
            cap.setExamAttempts(msg.examAttempts());
            cap.setRole(msg.role());
            cap.setRank(msg.rank());
            cap.setVillage(msg.village());
            cap.setTeamNumber(msg.teamNumber());
            cap.setClan(Clan.byId(msg.clanId()));
            // Only mission ranks present in the message are written; any other counts stay as they
            // were.
            for (Map.Entry<MissionRank, Integer> entry : msg.missions().entrySet()) {
                cap.setMissionCount(entry.getKey(), entry.getValue());
            }

            // Ensure skin regenerates for this player
            if (syncTarget instanceof AbstractClientPlayer clientPlayer) {
                // Clearing the cache makes the skin rebuild from the new appearance fields.
                SkinGenerator.clearCache(clientPlayer.m_20148_());
            }
        });
    }

    /**
     * Retries pending syncs whose target entity was not loaded yet;
     * drops them once their time-to-live runs out.
     */
    public static void applyPending() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Iterator<Map.Entry<Integer, PendingSync>> iterator = PENDING_CLIENT_SYNCS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, PendingSync> entry = iterator.next();
            Entity targetEntity = mc.f_91073_.m_6815_(entry.getKey());
            S2CPacketSyncNinjaData msg = entry.getValue().msg();

            if (targetEntity == null
                    && msg.entityUuid() != null
                    && mc.f_91074_ != null
                    && msg.entityUuid().equals(mc.f_91074_.m_20148_())) {
                targetEntity = mc.f_91074_;
            }

            if (targetEntity != null) {
                // Removing through the iterator before calling handle means handle's own remove
                // finds no key, so the map is not changed outside the iterator during iteration.
                iterator.remove();
                handle(msg);
                continue;
            }

            // A snapshot queued with 200 is dropped on the 200th call of this method that still
            // cannot find its target.
            int ticksLeft = entry.getValue().ticksLeft() - 1;
            if (ticksLeft <= 0) {
                iterator.remove();
            } else {
                entry.setValue(new PendingSync(msg, ticksLeft));
            }
        }
    }

    public static void clearPending() {
        PENDING_CLIENT_SYNCS.clear();
    }

    private record PendingSync(S2CPacketSyncNinjaData msg, int ticksLeft) {}
}
