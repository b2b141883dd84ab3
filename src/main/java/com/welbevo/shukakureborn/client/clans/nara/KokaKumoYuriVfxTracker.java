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
 * Client-side tracker for Kokakumoyuri Thread animation state (see {@link #receive}).
 *
 * <p>Three animation phases:
 * <ul>
 *   <li><b>ACTIVE</b>  (0) — threads shoot from the caster's hands to each bound target.</li>
 *   <li><b>PINNED</b>  (1) — threads hold tight as circles appear at each end (2 s).</li>
 *   <li><b>RELEASED</b> (2) — threads snap back toward the caster's hands and then vanish.</li>
 * </ul>
 *
 * <p>Thread reach uses a ~8-tick arrival window at speed multiplier 1,
 * and the return completes in ~4 ticks.
 *
 * <p>State is cleared on client logout.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KokaKumoYuriVfxTracker {

    // Phase constants
    public static final byte STATE_ACTIVE   = 0;
    public static final byte STATE_PINNED   = 1;
    public static final byte STATE_RELEASED = 2;

    // ── Public state record ───────────────────────────────────────────────────

    /**
     * All animation state for one active cast.
     *
     * <p>{@code phaseProgress} is 0→1 within the current phase and is incremented
     * each client tick. Renderers interpolate via {@code (progress + partialTick * step)}.
     */
    public static final class ThreadState {
        public final int casterId;
        /** Entity IDs of all currently targeted entities. */
        public int[] targetIds;
        /**
         * Holds one of the STATE_ bytes. Any other value makes every getter fall through to its
         * default of 0.
         */
        public byte  phase;
        /**
         * This value is never clamped and keeps growing during ACTIVE and PINNED, so each getter
         * clamps its own result.
         */
        public float phaseProgress;    // 0→1 progress within current phase
        /** Speed multiplier applied to phase progress. */
        public final float speedMult;
        /** System.currentTimeMillis() when pinned; used for pin-phase countdown bar. */
        public long pinnedAt;

        /**
         * speedMult is fixed for the life of the state, because receive passes it only when the
         * entry is first created.
         */
        public ThreadState(int casterId, float speedMult) {
            this.casterId  = casterId;
            this.targetIds = new int[0];
            this.phase     = STATE_ACTIVE;
            this.phaseProgress = 0f;
            this.speedMult = speedMult;
        }

        /**
         * Thread reach progress this frame (0 = hands, 1 = full reach).
         * ACTIVE grows to 1; PINNED → 1; RELEASED → morphs back to 0.
         */
        public float getThreadProgress(float pt) {
            // At speedMult 1 progress advances 0.05 per tick. Full reach (prog 0.4) therefore
            // lands after 8 ticks, and the return to the hands (prog 0.2) after 4.
            float prog = phaseProgress + pt * 0.05f * speedMult;
            return switch (phase) {
                case STATE_ACTIVE   -> Math.min(1f, prog * 2.5f);
                case STATE_PINNED   -> 1f;
                case STATE_RELEASED -> Math.max(0f, 1f - prog * 5f);
                default -> 0f;
            };
        }

        /**
         * Overall alpha for the thread rendering (fade in/out).
         * Active/pinned: fast-in; released: fast-out.
         */
        public float getAlpha(float pt) {
            // Fade-in reaches 1 at prog 0.125, about 2.5 ticks at speedMult 1. Fade-out reaches 0
            // at prog of about 0.167. PINNED resets progress, so alpha restarts from 0 when the
            // pin begins.
            float prog = phaseProgress + pt * 0.05f * speedMult;
            return switch (phase) {
                case STATE_ACTIVE, STATE_PINNED   -> Math.min(1f, prog * 8f);
                case STATE_RELEASED               -> Math.max(0f, 1f - prog * 6f);
                default -> 0f;
            };
        }

        /** Phase as a float for shader use: 0=active, 1=pinned, 2=released. */
        public float getPhaseFloat() {
            return switch (phase) {
                case STATE_ACTIVE   -> 0f;
                case STATE_PINNED   -> 1f;
                case STATE_RELEASED -> 2f;
                default -> 0f;
            };
        }

        /**
         * Flying-circles progress (0→1). Circles are hidden during ACTIVE, grow in
         * during PINNED and shrink away during RELEASED.
         */
        public float getCirclesProgress(float pt) {
            // Circles reach full size at prog 0.4, which is 8 ticks into PINNED at speedMult 1.
            // They are gone about 3.3 ticks into RELEASED.
            float prog = phaseProgress + pt * 0.05f * speedMult;
            return switch (phase) {
                case STATE_ACTIVE   -> 0f;
                case STATE_PINNED   -> Math.min(1f, prog * 2.5f);
                case STATE_RELEASED -> Math.max(0f, 1f - prog * 6f);
                default -> 0f;
            };
        }

        /** Seconds remaining in the 2-second pin phase, for the cooldown bar UI. */
        public float pinSecondsLeft() {
            // pinnedAt stays 0 until a PINNED packet arrives, so the bar shows the full 2 seconds
            // before then.
            if (pinnedAt <= 0) return 2f;
            return Math.max(0f, 2f - (System.currentTimeMillis() - pinnedAt) / 1000f);
        }
    }

    // ── State map ────────────────────────────────────────────────────────────

    public static final Map<Integer, ThreadState> ACTIVE_STATES = new ConcurrentHashMap<>();

    // ── Packet receiver ───────────────────────────────────────────────────────

    public static void receive(int casterId, byte state, int[] targetIds,
                                float speedMult, byte fatigueTier) {
        switch (state) {
            case STATE_ACTIVE -> {
                // Progress restarts only on a transition back into ACTIVE. Repeated ACTIVE packets
                // refresh the targets without restarting the shot.
                ThreadState s = ACTIVE_STATES.computeIfAbsent(casterId, k -> new ThreadState(casterId, speedMult));
                // The array is cloned so the caller can reuse it without changing the stored
                // targets.
                s.targetIds = targetIds.clone();
                if (s.phase != STATE_ACTIVE) {
                    s.phase = STATE_ACTIVE;
                    s.phaseProgress = 0f;
                }
            }
            case STATE_PINNED -> {
                // This creates the state even if no ACTIVE packet was seen. Pinning always
                // restarts progress and the countdown clock.
                ThreadState s = ACTIVE_STATES.computeIfAbsent(casterId, k -> new ThreadState(casterId, speedMult));
                s.targetIds     = targetIds.clone();
                s.phase         = STATE_PINNED;
                s.phaseProgress = 0f;
                s.pinnedAt      = System.currentTimeMillis();
            }
            case STATE_RELEASED -> {
                // A release for an unknown caster is ignored rather than creating a state.
                ThreadState s = ACTIVE_STATES.get(casterId);
                if (s != null) {
                    s.phase         = STATE_RELEASED;
                    s.phaseProgress = 0f;
                }
            }
        }
    }

    // ── Tick: advance phase progress ─────────────────────────────────────────

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only on END advances progress once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // While m_91104_ is true, progress is frozen and nothing is removed.
        if (mc.m_91104_()) return;

        // ACTIVE and PINNED entries never expire by time; they go only when the caster lookup
        // returns null, or on logout. A RELEASED entry goes after about 20 ticks at speedMult 1.
        ACTIVE_STATES.entrySet().removeIf(entry -> {
            ThreadState s = entry.getValue();
            // Every phase advances by 0.05 per tick, scaled by the speed multiplier
            s.phaseProgress += 0.05f * s.speedMult;

            // Remove released state after return completes
            if (s.phase == STATE_RELEASED && s.phaseProgress >= 1f) return true;
            // Safety: remove if caster entity is gone
            if (mc.f_91073_ != null && mc.f_91073_.m_6815_(s.casterId) == null) return true;
            return false;
        });
    }

    // ── On logout: clear all ──────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ACTIVE_STATES.clear();
    }
}
