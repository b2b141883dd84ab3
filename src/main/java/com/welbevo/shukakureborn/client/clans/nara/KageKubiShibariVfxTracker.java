package com.welbevo.shukakureborn.client.clans.nara;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side state machine for the Kage Kubi Shibari neck-snare VFX.
 *
 * States:
 *   FLYING   — the shadow travels from caster toward the target
 *   BOUND    — the shadow is connected to the target until released
 *   RELEASED — the shadow retracts and fades, then the entry is removed
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KageKubiShibariVfxTracker {

    /**
     * Phase codes arrive from the server as bytes and getPhaseFloat passes them straight through,
     * so these must stay 0, 1 and 2.
     */
    public static final byte STATE_FLYING   = 0;
    public static final byte STATE_BOUND     = 1;
    public static final byte STATE_RELEASED  = 2;

    public static final class ShadowState {
        public final int   casterId;
        public int         targetId;
        public byte        phase;
        public float       phaseProgress; // 0→1 per phase
        public final float speedMult;
        public byte        fatigueTier; // fatigue tier received with the FLYING state
        public final long  sessionStartAt; // System.currentTimeMillis() when this state was created
        /** System.currentTimeMillis() when phase became BOUND; -1 if not yet bound. */
        public long        connectedAt;

        /**
         * fatigueTier stays 0 and connectedAt stays -1 unless receive sets them.
         */
        public ShadowState(int casterId, int targetId, byte phase, float speedMult) {
            this.casterId       = casterId;
            this.targetId       = targetId;
            this.phase          = phase;
            this.phaseProgress  = 0f;
            this.speedMult      = speedMult;
            this.sessionStartAt = System.currentTimeMillis();
            this.connectedAt    = -1L;
        }

        /** 0 → shadow fully back at caster, 1 → shadow fully at target. */
        public float getShadowProgress(float pt) {
            // Each tick adds 0.05 * speedMult to phaseProgress, so at speedMult 1 a phase reaches
            // 1 after 20 ticks. FLYING reaches the target at prog 0.5, which is 10 ticks.
            float prog = phaseProgress + pt * 0.05f * speedMult;
            return switch (phase) {
                case STATE_FLYING  -> Math.min(1f, prog * 2f);       // flies out during first half
                // receive resets phaseProgress on BOUND, so this starts again from 0 and reaches 1
                // at prog 0.4, which is 8 ticks at speedMult 1.
                case STATE_BOUND -> Math.min(1f, prog * 2.5f);    // stays out through bound
                case STATE_RELEASED -> Math.max(0f, 1f - prog * 8f);  // retracts fast on release
                default             -> 0f;
            };
        }

        /** Alpha: 0 = transparent, 1 = opaque. */
        public float getAlpha(float pt) {
            // The partial-tick term includes speedMult, matching the stored phaseProgress.
            float prog = phaseProgress + pt * 0.05f * speedMult;
            return switch (phase) {
                // Alpha ramps again from 0 after each transition and is fully opaque at prog
                // 0.125.
                case STATE_FLYING, STATE_BOUND -> Math.min(1f, prog * 8f);
                case STATE_RELEASED               -> Math.max(0f, 1f - prog * 8f);
                default                          -> 0f;
            };
        }

        /** Float phase encoding for renderer: 0=FLYING, 1=BOUND, 2=RELEASED. */
        public float getPhaseFloat() { return (float) phase; }
    }

    /** Per-caster state. Key = casterId. */
    public static final Map<Integer, ShadowState> ACTIVE_SHADOWS = new ConcurrentHashMap<>();

    /** FLYING starts a fresh entry; BOUND reuses the existing entry or creates one if missing. */
    public static void receive(int casterId, int targetId, byte state, float speedMult, byte fatigueTier) {
        switch (state) {
            case STATE_FLYING -> {
                // FLYING replaces any entry for this caster, which restarts sessionStartAt and
                // clears connectedAt.
                ShadowState s = new ShadowState(casterId, targetId, state, speedMult);
                s.fatigueTier = fatigueTier;
                ACTIVE_SHADOWS.put(casterId, s);
            }
            case STATE_BOUND -> {
                // The fatigueTier argument is ignored on this path, and an entry created here
                // keeps tier 0.
                ShadowState s = ACTIVE_SHADOWS.computeIfAbsent(casterId,
                        k -> new ShadowState(casterId, targetId, state, speedMult));
                s.targetId      = targetId;
                s.phase         = state;
                s.phaseProgress = 0f;
                s.connectedAt   = System.currentTimeMillis();
            }
            case STATE_RELEASED -> {
                // A RELEASED for a caster with no entry is ignored. Any other state byte falls
                // through the switch and is ignored too.
                ShadowState s = ACTIVE_SHADOWS.get(casterId);
                if (s != null) {
                    s.phase         = state;
                    s.phaseProgress = 0f;
                }
            }
        }
    }

    // ── Client tick: advance progress + clean up expired entries ──────

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Ticks that return here add no progress, so animations hold rather than skip ahead.
        if (mc.m_91104_()) return;

        ACTIVE_SHADOWS.entrySet().removeIf(entry -> {
            ShadowState s = entry.getValue();
            s.phaseProgress += 0.05f * s.speedMult;
            // At speedMult 1 a released entry lasts 20 ticks, although the shadow is invisible
            // from prog 0.125. With speedMult 0 or below it never completes, and only the caster
            // check or logout removes it.
            if (s.phase == STATE_RELEASED && s.phaseProgress >= 1f) return true;
            // This check runs in every phase, so an entry whose caster id no longer resolves is
            // dropped even without a RELEASED update.
            if (mc.f_91073_ != null && mc.f_91073_.m_6815_(s.casterId) == null) return true;
            return false;
        });
    }

    // ── Logout cleanup ────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids only hold within one connection, so every entry is dropped on logout.
        ACTIVE_SHADOWS.clear();
    }
}
