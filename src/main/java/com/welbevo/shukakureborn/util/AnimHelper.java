/*
 * Plays Epic Fight animations on the server and lets callers wait for them through futures that a
 * tick counter completes. Public calls pick a duration (given, estimated from the clip, or a
 * floor), start the clip through tryPlayEF, and add a Task to one shared queue. At the end of
 * every server tick, onServerTick counts each task down and completes its future, while logout and
 * death complete a player's pending futures early. Epic Fight detection is probed once and cached;
 * when it fails, play calls do nothing but waits still run. playSeamlessChainWithStepSound queues
 * every segment of a chain up front at fixed tick offsets.
 */
package com.welbevo.shukakureborn.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Epic Fight animation helper with optional Epic Fight dependency.
 * - If Epic Fight exists: plays/awaits animations via EF.
 * - If Epic Fight is absent: all EF calls become no-ops, futures complete after
 * a delay.
 * - playSeamlessChainWithStepSound(...) for "seamless" EF chains + step SFX.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AnimHelper {
    private AnimHelper() {
    }

    // ---------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------

    public static int DEFAULT_BLEND_GAP_TICKS = 2;
    /**
     * Floor used by playAndAwait when no wait is given and the estimate is zero or less. For
     * example, with Epic Fight absent, a step with a null wait still lasts 8 ticks.
     */
    private static final int MIN_ANIM_TICKS = 8;

    /**
     * One playSequence entry. A null waitTicks means the length is estimated from the clip, and
     * loop is passed through to tryPlayEF.
     */
    public static record Step(String path, Integer waitTicks, boolean loop) {
        public Step(String path) {
            this(path, null, false);
        }

        public Step(String path, Integer waitTicks) {
            this(path, waitTicks, false);
        }
    }

    /**
     * Starts the clip without queuing any wait, so the caller cannot learn when it ends. It does
     * nothing when Epic Fight is missing or the path is unknown.
     */
    public static void playOnce(ServerPlayer player, String animPath) {
        Objects.requireNonNull(player, "player");
        tryPlayEF(animPath, player, false);
    }

    public static CompletableFuture<Void> playAndAwait(String animPath, Player player, int waitTicks) {
        return playAndAwait(animPath, player, Integer.valueOf(waitTicks), false);
    }

    public static CompletableFuture<Void> playAndAwait(String animPath, Player player) {
        return playAndAwait(animPath, player, null, false);
    }

    /**
     * Negative counts are clamped to 0, and a count of 0 completes the returned future at once
     * instead of queuing a task.
     */
    public static CompletableFuture<Void> waitTicks(int ticks) {
        return enqueueWait(NULL_UUID, Math.max(0, ticks));
    }

    /**
     * Each path becomes a Step with an estimated length and no loop. Null or empty input yields an
     * already-completed future.
     */
    public static CompletableFuture<Void> playSequence(ServerPlayer player, String... paths) {
        if (paths == null || paths.length == 0)
            return CompletableFuture.completedFuture(null);
        List<Step> steps = new ArrayList<>();
        for (String p : paths)
            steps.add(new Step(p));
        return playSequence(player, steps.toArray(new Step[0]));
    }

    public static CompletableFuture<Void> playSequence(ServerPlayer player, Step... steps) {
        Objects.requireNonNull(player, "player");
        if (steps == null || steps.length == 0)
            return CompletableFuture.completedFuture(null);
        // Because the chain starts from a completed future, the first step begins synchronously
        // inside this call.
        CompletableFuture<Void> chain = CompletableFuture.completedFuture(null);
        for (int i = 0; i < steps.length; i++) {
            Step s = steps[i];
            boolean last = (i == steps.length - 1);
            // Each step starts only after the previous one's wait, then adds a gap of
            // DEFAULT_BLEND_GAP_TICKS (read when that stage runs) except after the last step. With
            // waits 10 and 20 and a third step: the first plays at 0, the second at 12, the third
            // at 34.
            chain = chain
                    .thenCompose(v -> playAndAwait(s.path(), player, s.waitTicks(), s.loop()))
                    .thenCompose(v -> last
                            ? CompletableFuture.completedFuture(null)
                            : waitTicks(DEFAULT_BLEND_GAP_TICKS));
        }
        return chain;
    }

    // ---------------------------------------------------------------------
    // Internal
    // ---------------------------------------------------------------------

    private static final UUID NULL_UUID = new UUID(0L, 0L);

    /**
     * Countdown entry. remaining is decremented only by onServerTick, future is completed when
     * remaining reaches zero, and owner lets cleanupOwner find one player's tasks.
     */
    private static final class Task {
        final UUID owner;
        int remaining;
        final CompletableFuture<Void> future;

        Task(UUID owner, int remaining, CompletableFuture<Void> future) {
            this.owner = owner;
            this.remaining = remaining;
            this.future = future;
        }
    }

    /**
     * Shared by every caller. A ConcurrentLinkedQueue lets tasks be added while onServerTick or
     * cleanupOwner iterates it.
     */
    private static final Queue<Task> TASKS = new ConcurrentLinkedQueue<>();
    /**
     * null means not probed yet. Being volatile, a result written by one thread is seen by the
     * others, and two racing probes only repeat the same work.
     */
    private static volatile Boolean EF_AVAILABLE = null; // cache detection

    /**
     * True when the value from m_9236_ is a ServerLevel. Only that side plays and queues waits.
     */
    private static boolean isServer(Player p) {
        return p.m_9236_() instanceof ServerLevel;
    }

    /**
     * The probe fetches the mod instance and loads two Epic Fight classes. Any Throwable, such as
     * a linkage error when the mod is not present, counts as missing, and the result is cached for
     * all later calls.
     */
    private static boolean ensureEpicFightAvailable() {
        Boolean cached = EF_AVAILABLE;
        if (cached != null)
            return cached;
        boolean ok;
        try {
            EpicFightMod.getInstance();
            Class.forName("yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch");
            Class.forName("yesman.epicfight.api.animation.types.StaticAnimation");
            ok = true;
        } catch (Throwable t) {
            ok = false;
        }
        EF_AVAILABLE = ok;
        if (!ok) {
            try {
                MinecraftForge.EVENT_BUS.register(AnimHelper.class);
            } catch (Throwable ignored) {
            }
        }
        return ok;
    }

    /**
     * The wait is fixed before playing: the explicit wait, else the estimate, else the floor of 8.
     * An explicit 0 also becomes 8. Only the server side plays and queues a wait owned by the
     * player; elsewhere the returned future is already complete.
     */
    private static CompletableFuture<Void> playAndAwait(String path, Player player, Integer wait, boolean loop) {
        Objects.requireNonNull(player, "player");
        int ticks = (wait != null) ? wait : estimateAnimTicks(path);
        if (ticks <= 0)
            ticks = MIN_ANIM_TICKS;

        if (isServer(player)) {
            tryPlayEF(path, player, loop); // no-op if EF absent
            // Wait on the server, whether or not EF played anything.
            return enqueueWait(player.m_20148_(), ticks);
        }
        // Client: do nothing locally; server will play; return completed
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Every failure is silent: a missing mod, unknown path, absent patch or any exception just
     * plays nothing. With loop set, a new StaticAnimation is built from the path and the found
     * clip's armature with a true first argument, and that is what plays, with zero blend.
     */
    private static void tryPlayEF(String path, Player player, boolean loop) {
        if (!ensureEpicFightAvailable())
            return;
        try {
            StaticAnimation anim = findAnim(path);
            if (anim == null)
                return;
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player,
                    LivingEntityPatch.class);
            if (patch != null) {
                if (loop) {
                    anim = new StaticAnimation(true, path, anim.getArmature());
                }
                patch.playAnimationSynchronized(anim, 0.0F);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Any exception from the manager lookup becomes null, so callers only need to test for null.
     */
    private static StaticAnimation findAnim(String path) {
        try {
            return EpicFightMod.getInstance().animationManager.findAnimationByPath(path);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Converts the clip's total time to ticks at 20 per second, rounded: 1.5 s gives 30 and 0.02 s
     * gives 0. The negated comparison also rejects NaN. A result of 0 means unknown to every
     * caller.
     */
    private static int estimateAnimTicks(String path) {
        if (!ensureEpicFightAvailable())
            return 0;
        try {
            StaticAnimation anim = findAnim(path);
            if (anim == null)
                return 0;
            float seconds = anim.getTotalTime();
            if (!(seconds > 0.0F))
                return 0;
            return Math.max(0, Math.round(seconds * 20.0F));
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * A count of 0 or less completes the future before returning, so dependent stages run at once
     * on the caller's thread. Otherwise onServerTick completes it later.
     */
    private static CompletableFuture<Void> enqueueWait(UUID owner, int ticks) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        if (ticks <= 0) {
            f.complete(null);
            return f;
        }
        TASKS.add(new Task(owner, ticks, f));
        return f;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Counting only in the END phase removes one tick per server tick, since the event fires
        // for both phases.
        if (e.phase != TickEvent.Phase.END)
            return;
        if (TASKS.isEmpty())
            return;
        // pending is the queue size before the pass. A task added with 3 therefore drops to 2,
        // then 1, and completes on the third pass after it was added.
        int pending = TASKS.size();
        Iterator<Task> it = TASKS.iterator();
        while (pending-- > 0 && it.hasNext()) {
            Task t = it.next();
            if (t.remaining > 0)
                t.remaining--;
            // Completing runs dependent stages inline. Tasks they add are appended after the ones
            // counted at the start of this pass, so they are left for the next tick.
            if (t.remaining <= 0) {
                try {
                    t.future.complete(null);
                } finally {
                    // Removal is in finally, so the task leaves the queue even if completing
                    // throws.
                    it.remove();
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // A logged-out player's waits finish now instead of ticking on.
        cleanupOwner(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        // Deaths of entities that are not players are ignored.
        if (!(e.getEntity() instanceof Player p))
            return;
        cleanupOwner(p.m_20148_());
    }

    /**
     * Completes rather than cancels: each future the owner holds succeeds normally, so the stages
     * chained on it still run. For example, the next playSequence step starts, and a seamless
     * chain's pending reserve, play and sound actions fire immediately.
     */
    private static void cleanupOwner(UUID id) {
        if (id == null)
            return;
        Iterator<Task> it = TASKS.iterator();
        while (it.hasNext()) {
            Task t = it.next();
            if (id.equals(t.owner)) {
                try {
                    t.future.complete(null);
                } finally {
                    it.remove();
                }
            }
        }
    }

    // ---------------------------------------------------------------------
    // Seamless chain + synchronized step SFX
    // ---------------------------------------------------------------------

    // Cached, unscaled tick durations per animation
    private static final Map<StaticAnimation, Integer> ANIM_TICKS_CACHE = new HashMap<>();

    /**
     * Plays a chain of EF animations back to back, playing the supplied sound
     * at the start of each segment.
     */
    public static CompletableFuture<Void> playSeamlessChainWithStepSound(
            ServerPlayer player,
            Level level,
            Supplier<SoundEvent> soundSupplier,
            float volume,
            float pitch,
            String... paths) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(soundSupplier, "soundSupplier");
        if (paths == null || paths.length == 0)
            return CompletableFuture.completedFuture(null);
        // Client-side calls and a missing mod return an already-completed future without playing
        // anything.
        if (!isServer(player) || !ensureEpicFightAvailable())
            return CompletableFuture.completedFuture(null);

        // ------- Tunables -------
        final int LOCAL_MIN = 2;
        final int RESERVE_LEAD = 2; // ticks before a segment ends to reserve the next one
        final int SYNC_DELAY = 0; // ticks after a segment ends to start the next one
        final int SAFETY = 2; // tail safety when computing totalTicks
        final float TINY_BLEND = 0.1F; // tiny blend for seamless attach

        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player,
                LivingEntityPatch.class);
        if (patch == null)
            return CompletableFuture.completedFuture(null);

        Animator animator = patch.getAnimator();
        if (animator == null)
            return CompletableFuture.completedFuture(null);

        // Pre-resolve animations & ticks
        final UUID id = player.m_20148_();
        // Every clip length is resolved before anything plays, so absolute offsets can be summed.
        // One unknown path aborts the whole chain before the first segment.
        final StaticAnimation[] anims = new StaticAnimation[paths.length];
        final int[] ticks = new int[paths.length];

        int total = 0;
        for (int i = 0; i < paths.length; i++) {
            StaticAnimation a = findAnim(paths[i]); // String path -> StaticAnimation
            if (a == null) {
                System.out.println("[AnimHelper] NOT FOUND: " + paths[i]);
                return CompletableFuture.completedFuture(null);
            }
            anims[i] = a;
            int clipTicks = resolveTotalTicksCached(a, patch);
            // The 2-tick floor also counts toward total, so the returned wait covers the clamped
            // lengths.
            int t = Math.max(2, clipTicks);
            ticks[i] = t;
            total += t;
        }

        // If anything here throws, the segments not yet scheduled are skipped, but the completion
        // wait below is still returned.
        try {
            // Seg-0 now + sound @0
            patch.playAnimationSynchronized(anims[0], TINY_BLEND);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    soundSupplier.get(), SoundSource.PLAYERS, volume, pitch);

            // endTime is the offset from now at which the current segment ends. Later actions are
            // all queued now as independent tasks rather than chained. With lengths 20, 30 and 10:
            // segment 1 is reserved at 18 and started with its sound at 20, segment 2 is reserved
            // at 48 and started at 50, and the returned future completes at 62.
            int endTime = ticks[0];
            for (int i = 1; i < anims.length; i++) {
                // Copying i into a final local gives each lambda its own segment index.
                final int idx = i;

                // Phase A lead to reserve; arm the next pose so nothing is ever in the past
                int reserveAt = Math.max(1, endTime - (RESERVE_LEAD));
                int syncAt = Math.max(1, endTime + SYNC_DELAY);
                int soundAt = syncAt; // sound plays on the same tick as the sync

                enqueueWait(id, reserveAt).thenRun(() -> {
                    try {
                        // The patch is looked up again when the action runs rather than reusing
                        // the one found at scheduling. A null patch or animator skips the
                        // reservation.
                        var p = (LivingEntityPatch<?>) EpicFightCapabilities.getEntityPatch(player,
                                LivingEntityPatch.class);
                        if (p != null) {
                            var an = p.getAnimator();
                            if (an != null)
                                an.reserveAnimation(anims[idx]);
                        }
                    } catch (Throwable ignored) {
                    }
                });

                // Phase B at syncAt: start seg-idx with tiny blend
                enqueueWait(id, syncAt).thenRun(() -> {
                    try {
                        // Same run-time lookup as the reservation; a null patch skips the start.
                        var p = (LivingEntityPatch<?>) EpicFightCapabilities.getEntityPatch(player,
                                LivingEntityPatch.class);
                        if (p != null)
                            p.playAnimationSynchronized(anims[idx], TINY_BLEND);
                    } catch (Throwable ignored) {
                    }
                });

                // World sound at soundAt
                enqueueWait(id, soundAt).thenRun(() -> level.m_6263_(
                        null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        soundSupplier.get(), SoundSource.PLAYERS, volume, pitch));

                // Advance timeline for next segment
                endTime += ticks[idx];
            }
        } catch (Throwable ignored) {
        }

        // Chain completion future (lets callers finish after full duration + tiny safety)
        return enqueueWait(player.m_20148_(), total + SAFETY);
    }

    // --------- Internals for the seamless path -------------

    /** Returns EF-resolved total ticks (prefers EF sheet; falls back to the estimator). */
    private static int resolveTotalTicksCached(StaticAnimation anim, LivingEntityPatch<?> patch) {
        // An entry holds the unscaled duration; each call applies the asking patch's speed.
        // Non-positive entries are recomputed. The map is a plain HashMap with no
        // locking.
        Integer cached = ANIM_TICKS_CACHE.get(anim);
        // A hit is rescaled for the asking patch, so a cached 30 with speed 1.5 returns 20.
        if (cached != null && cached > 0) return applySpeedToDuration(anim, patch, cached);

        // 1) Try EF TransformSheet
        int fromSheet = durationFromTransformSheetTicks(anim);
        if (fromSheet > 0) {
            int withSpeed = applySpeedToDuration(anim, patch, fromSheet);
            ANIM_TICKS_CACHE.put(anim, fromSheet);
            return withSpeed;
        }

        // 2) Fallback to the estimator (registry path via the existing finder)
        int est = Math.max(1, estimateAnimTicks(anim.getRegistryName().toString()));
        int withSpeed = applySpeedToDuration(anim, patch, est);
        ANIM_TICKS_CACHE.put(anim, est);
        return withSpeed;
    }

    /**
     * Always returns 0, so the fallback estimator computes ticks.
     */
    private static int durationFromTransformSheetTicks(StaticAnimation anim) {
        try {
            TransformSheet sheet = anim.getCoord();
            if (sheet == null) return 0;
            return 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /** Apply EF PLAY_SPEED_MODIFIER to a base tick duration. */
    private static int applySpeedToDuration(StaticAnimation anim, LivingEntityPatch<?> patch, int durationTicks) {
        // Speeds at or below 0.001 count as 1. The base is divided by the speed, rounded and kept
        // at least 1, so 30 ticks at speed 2.0 gives 15 and at 0.5 gives 60.
        float speed = resolveSpeedMultiplier(anim, patch);
        if (speed <= 1E-3F) speed = 1.0F;
        return Math.max(1, Math.round(durationTicks / speed));
    }

    /** Resolve speed multiplier via AnimationProperty. */
    private static float resolveSpeedMultiplier(StaticAnimation anim, LivingEntityPatch<?> patch) {
        final float base = 1.0F;
        // When the clip has no PLAY_SPEED_MODIFIER, the base speed of 1 is used.
        return anim.getProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER)
                .map(mod -> {
                    // Starting speed = base (1.0F); invalid results fall back to 1.0F.
                    float v = mod.modify(anim, patch, 0.0F, base);
                    return (Float.isNaN(v) || v <= 0.0F) ? 1.0F : v;
                })
                .orElse(base);
    }
}
