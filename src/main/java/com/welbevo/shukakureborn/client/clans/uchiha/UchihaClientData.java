/*
 * Client-side cache of each player's Uchiha state, keyed by entity id and filled by receive. For
 * the local player, receive compares the update with the previous entry to fire HUD hints at
 * progress thresholds, and an awakening flash when the stage first rises above 0. local reads the
 * local player's entry, and clear resets the cache and the copied skill.
 */
package com.welbevo.shukakureborn.client.clans.uchiha;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class UchihaClientData {
    public static final Map<Integer, UchihaClientData> PLAYERS = new ConcurrentHashMap<>();
    @Nullable // tracks the last skill the local player copied
    public static ResourceLocation localCopiedSkillId = null;
    /**
     * Progress is compared against the hint thresholds 250, 500, 750 and 990. A positive stage
     * with no penalty ticks left is what canUseSharingan accepts.
     */
    public int progress;
    public int stage;
    public int penaltyTicks;
    public boolean sharinganActive;

    private UchihaClientData(int progress, int stage, int penaltyTicks, boolean sharinganActive) {
        this.progress = progress;
        this.stage = stage;
        this.penaltyTicks = penaltyTicks;
        this.sharinganActive = sharinganActive;
    }

    public static void receive(int entityId, int progress, int stage, int penaltyTicks, boolean sharinganActive) {
        UchihaClientData prev = PLAYERS.get(entityId);
        // Each update stores a new object instead of changing the old one, so a reference taken
        // earlier from local keeps its old values.
        UchihaClientData next = new UchihaClientData(progress, stage, penaltyTicks, sharinganActive);
        PLAYERS.put(entityId, next);

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.m_19879_() == entityId) {
            // A missing previous entry counts as progress 0, so a first update at 600 fires hints
            // 1 and 2.
            int prevProgress = prev != null ? prev.progress : 0;
            checkHintThreshold(prevProgress, progress);

            // The flash fires only on the change from no data or stage 0 to a positive stage.
            // Later updates at a positive stage do not repeat it.
            if ((prev == null || prev.stage == 0) && stage > 0) {
                UchihaHudRenderer.triggerAwakeningFlash();
            }
        }
    }

    public static UchihaClientData local() {
        Minecraft mc = Minecraft.m_91087_();
        // Returns null with no local player, or before any update for that player has arrived.
        return mc.f_91074_ != null ? PLAYERS.get(mc.f_91074_.m_19879_()) : null;
    }

    public boolean canUseSharingan() {
        return stage > 0 && penaltyTicks <= 0;
    }

    public static void clear() {
        PLAYERS.clear();
        localCopiedSkillId = null;
    }

    /**
     * Stores the skill copied by the local player
     * Triggers the copy flash VFX when a skill is set
     */
    public static void receiveCopiedSkill(@Nullable ResourceLocation skillId) {
        localCopiedSkillId = skillId;
        if (skillId != null) {
            UchihaHudRenderer.triggerCopyFlash();
        }
    }

    /**
     * Each hint fires only when its threshold is crossed upward. A jump from 200 to 800 shows
     * hints 1, 2 and 3 in order, and a drop back below re-arms a hint for the next upward
     * crossing.
     */
    private static void checkHintThreshold(int before, int after) {
        if (before < 250 && after >= 250) UchihaHudRenderer.showHint(1);
        if (before < 500 && after >= 500) UchihaHudRenderer.showHint(2);
        if (before < 750 && after >= 750) UchihaHudRenderer.showHint(3);
        if (before < 990 && after >= 990) UchihaHudRenderer.showHint(4);
    }
}
