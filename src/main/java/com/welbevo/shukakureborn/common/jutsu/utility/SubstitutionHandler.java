/*
 * Keeps a per-player substitution window, keyed by player UUID, that startWindow opens with a
 * destination block and an expiry tick. While the window is open, plus a two-tick grace, the first
 * LivingHurtEvent or onIncomingStun call swaps the player. The swap spawns a replacement log with
 * particles and a sound at the old spot, teleports the player to the destination, starts an
 * eight-tick swap lock and negate period, and closes the window. A server tick handler drops
 * windows whose player is gone, fails m_6084_, or has expired.
 */
package com.welbevo.shukakureborn.common.jutsu.utility;

import com.welbevo.shukakureborn.common.entity.ReplacementLogEntity;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "shukakureborn")
public final class SubstitutionHandler {

    private SubstitutionHandler() {}

    /**
     * Hurt amounts at or below this are cancelled when a window triggers; larger hits still swap
     * the player but are not cancelled.
     */
    private static final float IMMUNE_MAX = 100f;


    /**
     * Ray length, in blocks, for autoPickTarget's block search.
     */
    private static final double MARK_MAX_DIST = 24.0;


    /**
     * After a swap, triggers within this many ticks are absorbed without a second swap.
     */
    private static final int SWAP_LOCK_TICKS = 8;


    /**
     * A window opened at tick 100 for 10 ticks accepts triggers through tick 112.
     */
    private static final int WINDOW_GRACE_TICKS = 2;


    /**
     * Length of the period shouldNegateEffect reports after a swap.
     */
    private static final int NEGATE_TICKS = 8;


    /**
     * Entries are not removed on expiry; the next swap overwrites them.
     */
    private static final Map<UUID, Long> SWAP_LOCK_UNTIL_TICK = new HashMap<>();


    private static final Map<UUID, Long> NEGATE_UNTIL_TICK = new HashMap<>();


    /**
     * One open window per player; startWindow replaces any earlier one.
     */
    private static final class State { long activeUntil; BlockPos target; }
    private static final Map<UUID, State> STATES = new HashMap<>();


    /**
     * Uses the same expiry test as onHurt and onIncomingStun, so all three agree on whether the
     * window is open.
     */
    public static boolean isActive(ServerPlayer p) {
        State s = STATES.get(p.m_20148_());
        long now = p.m_9236_().m_46467_();
        return s != null && now <= s.activeUntil + WINDOW_GRACE_TICKS;
    }


    /**
     * windowTicks counts from the current tick, and target is used as given, with no safety scan
     * here.
     */
    public static void startWindow(ServerPlayer p, int windowTicks, BlockPos target) {
        State s = new State();
        long now = p.m_9236_().m_46467_();
        s.activeUntil = now + windowTicks;
        s.target = target;
        STATES.put(p.m_20148_(), s);
    }


    /**
     * Returns true when the stun counts as absorbed, either because a swap happens now or because
     * the swap lock is running; returns false for a null target or one failing m_5833_/m_6084_.
     */
    public static boolean onIncomingStun(ServerPlayer target, Object stunEffect) {
        if (target == null || target.m_5833_() || !target.m_6084_()) return false;
        long now = target.m_9236_().m_46467_();
        State s = STATES.get(target.m_20148_());
        if (s == null || now > s.activeUntil + WINDOW_GRACE_TICKS) return false;

        long lockUntil = SWAP_LOCK_UNTIL_TICK.getOrDefault(target.m_20148_(), -1L);
        // Inside the lock, the stun is absorbed but no second teleport happens.
        if (now < lockUntil) return true;

        // A swap at tick 200 stores 208, so the lock check now < 208 holds for ticks 200 to 207.
        SWAP_LOCK_UNTIL_TICK.put(target.m_20148_(), now + SWAP_LOCK_TICKS);
        doSwap(target, s.target);
        markNegate(target, now);


        // Removing the window limits it to one swap.
        STATES.remove(target.m_20148_());
        // The two mob effects are cleared only on the stun path, not in onHurt.
        target.m_21195_(MobEffects.f_19597_);
        target.m_21195_(MobEffects.f_19599_);
        return true;
    }


    public static boolean shouldNegateEffect(ServerPlayer p) {
        if (p == null) return false;
        long now = p.m_9236_().m_46467_();
        long until = NEGATE_UNTIL_TICK.getOrDefault(p.m_20148_(), -1L);
        // With a swap at tick 200, this is true for ticks 200 to 207.
        return now < until;
    }


    @SubscribeEvent
    public static void onHurt(LivingHurtEvent e) {
        // Only server-side players can trigger a swap.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        long now = sp.m_9236_().m_46467_();
        State s = STATES.get(sp.m_20148_());
        if (s == null || now > s.activeUntil + WINDOW_GRACE_TICKS) return;

        long lockUntil = SWAP_LOCK_UNTIL_TICK.getOrDefault(sp.m_20148_(), -1L);
        if (now < lockUntil) {
            // This is reached only when a new window opened during the lock; small hits are
            // cancelled with no swap.
            if (e.getAmount() <= IMMUNE_MAX) e.setCanceled(true);
            return;
        }

        SWAP_LOCK_UNTIL_TICK.put(sp.m_20148_(), now + SWAP_LOCK_TICKS);
        doSwap(sp, s.target);
        markNegate(sp, now);


        STATES.remove(sp.m_20148_());
        if (e.getAmount() <= IMMUNE_MAX) e.setCanceled(true);
    }

    // Purge expired / invalid states each tick
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // The server is looked up inside the predicate, so with no server every entry is dropped.
        STATES.entrySet().removeIf(kv -> {
            UUID id = kv.getKey();
            State s = kv.getValue();
            MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
            if (srv == null) return true;
            ServerPlayer p = srv.m_6846_().m_11259_(id);
            if (p == null || !p.m_6084_()) return true;
            long now = p.m_9236_().m_46467_();
            return now > s.activeUntil + WINDOW_GRACE_TICKS;
        });
    }


    private static void markNegate(ServerPlayer p, long now) {
        NEGATE_UNTIL_TICK.put(p.m_20148_(), now + NEGATE_TICKS);
    }


    /**
     * Leaves the decoy effects at the old position before teleporting, then passes the player's
     * current m_146908_/m_146909_ to the teleport.
     */
    private static void doSwap(ServerPlayer p, BlockPos target) {
        ServerLevel level = p.m_284548_();


        Vec3 from = p.m_20182_();
        ReplacementLogEntity log = new ReplacementLogEntity(EntityRegistry.replacement_log, level);
        // The log is placed 0.25 above the player's old position with zero motion.
        log.m_7678_(from.f_82479_, from.f_82480_ + 0.25, from.f_82481_, 0, 0);
        log.m_20334_(0, 0, 0);
        log.setHoverTicks(8);
        log.setLifetime(60);
        level.m_7967_(log);

        level.m_8767_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_ + 0.2, from.f_82481_, 24, 0.5, 0.3, 0.5, 0.02);


        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_11874_, SoundSource.PLAYERS, 1f, 1f);


        // Target (10, 64, -3) gives (10.5, 64.01, -2.5), the centre of the block.
        Vec3 to = new Vec3(target.m_123341_() + 0.5, target.m_123342_() + 0.01, target.m_123343_() + 0.5);
        p.m_8999_(level, to.f_82479_, to.f_82480_, to.f_82481_, p.m_146908_(), p.m_146909_());
    }



    /**
     * Walks up from start to the first y where m_46859_ holds for the position and the one above,
     * returning start if none is found. The cap is min(m_151558_() - 2, start y + scanUp); start y
     * 60 with scanUp 32 scans up to 92.
     */
    public static BlockPos findSafeAbove(ServerLevel level, BlockPos start, int scanUp) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos().m_122190_(start);
        int maxY = Math.min(level.m_151558_() - 2, start.m_123342_() + scanUp);
        for (int y = start.m_123342_(); y <= maxY; y++) {
            m.m_142448_(y);
            boolean space = level.m_46859_(m) && level.m_46859_(m.m_7494_());
            if (space) return m.m_7949_();
        }
        return start;
    }


    /**
     * Casts a ray from the eyes along the look vector for MARK_MAX_DIST blocks, against colliders
     * and ignoring fluids. On a block hit it takes the neighbour on the hit face, then scans up to
     * 32 blocks for space.
     */
    private static BlockPos autoPickTarget(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(MARK_MAX_DIST));
        HitResult hr = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        if (hr.m_6662_() == HitResult.Type.BLOCK) {
            BlockHitResult bhr = (BlockHitResult) hr;
            BlockPos pos = bhr.m_82425_().m_121945_(bhr.m_82434_());
            return findSafeAbove(level, pos, 32);
        }

 // On a miss, the point 8 blocks ahead is floored to a block position and scanned the same way.
 Vec3 ahead = eye.m_82549_(look.m_82490_(8.0));
 BlockPos approx = new BlockPos((int) Math.floor(ahead.f_82479_), (int) Math.floor(ahead.f_82480_), (int) Math.floor(ahead.f_82481_));
 return findSafeAbove(level, approx, 32);
    }
}
