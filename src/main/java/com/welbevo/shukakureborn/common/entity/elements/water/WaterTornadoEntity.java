package com.welbevo.shukakureborn.common.entity.elements.water;

import com.welbevo.shukakureborn.common.network.ImmobilizationPacket;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

/**
 * A slow, slightly wobbly water tornado that travels in a fixed direction,
 * growing from a small column to its full size over {@link #GROW_TICKS} ticks,
 * then holding at full size until it dissipates.
 *
 * <h3>Hit behaviour</h3>
 * On first contact (hitbox overlap) an enemy receives {@link #HIT_DAMAGE} and is
 * captured: an {@link ImmobilizationPacket} locks its movement on the client and
 * the server pulls it towards the tornado's centre every tick.
 * Captured enemies also take {@link #TICK_DAMAGE} every 20 ticks.
 *
 * <h3>Release</h3>
 * A captured enemy that can no longer be found nearby, or that ends up more than
 * 4 blocks outside the tornado's radius, is released. When the tornado expires
 * or is removed, all captured enemies are released.
 *
 * <h3>VFX</h3>
 * Uses the {@code WATER_TORNADO} AAA particle effect bound to this entity.
 */
public class WaterTornadoEntity extends Entity {

    // ── Size ──────────────────────────────────────────────────────────────────

    /** Hitbox radius at tick 0. */
    private static final float INITIAL_RADIUS = 1.0f;
    /** Hitbox radius once fully grown (tick ≥ GROW_TICKS). */
    private static final float MAX_RADIUS     = 2.5f;
    /** Hitbox height at tick 0. */
    private static final float INITIAL_HEIGHT = 2.0f;
    /** Hitbox height once fully grown. */
    private static final float MAX_HEIGHT     = 10.0f;

    // ── Timing ────────────────────────────────────────────────────────────────

    /** Ticks over which the tornado grows before reaching full size. */
    private static final int   GROW_TICKS = 40;
    /** Total lifetime in ticks. */
    private static final int   MAX_LIFE   = 91;

    // ── Movement ──────────────────────────────────────────────────────────────

    /** Forward travel speed per tick (blocks/tick). */
    private static final float SPEED         = 0.15f;
    /** Amplitude of the lateral wobble (blocks). */
    private static final float WOBBLE_AMOUNT = 0.06f;

    // ── Damage ────────────────────────────────────────────────────────────────

    /** Single-hit burst damage on first contact with an enemy. */
    private static final float HIT_DAMAGE  = 40.0f;
    /** Recurring damage every 20 ticks for each captured enemy. */
    private static final float TICK_DAMAGE = 10.0f;

    // ── State ─────────────────────────────────────────────────────────────────

    private UUID    ownerUUID;
    private int     lifeTicks;
    private boolean vfxSpawned;

    private final Set<UUID> capturedSet = new HashSet<>(); // currently inside + immobilised
    private final Set<UUID> hitSet      = new HashSet<>(); // already received initial hit

    // ── Constructors ──────────────────────────────────────────────────────────

    public WaterTornadoEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public WaterTornadoEntity(Level level, LivingEntity owner) {
        super(EntityRegistry.water_tornado, level);
        this.f_19794_ = true;
        this.ownerUUID = owner.m_20148_();

        // The tick derives its forward vector from the yaw copied from the caster below, so the
        // travel direction is set once at cast time.
        double yawRad = Math.toRadians(owner.m_146908_());
        double fwdX   = -Math.sin(yawRad);
        double fwdZ   =  Math.cos(yawRad);
        // Spawn 2 blocks ahead of the caster so the cone doesn't clip them
        this.m_6034_(
                owner.m_20185_() + fwdX * 2.0,
                owner.m_20186_(),
                owner.m_20189_() + fwdZ * 2.0);
        this.m_146922_(owner.m_146908_());
        this.m_6210_();
    }

    @Override
    protected void m_8097_() { /* no synced data */ }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // The tick repeats this same guarded start; the flag makes the effect start only once,
        // whichever runs first.
        if (this.m_9236_().f_46443_ && !vfxSpawned) {
            startVfx();
            vfxSpawned = true;
        }
    }

    // ── Hitbox scaling ────────────────────────────────────────────────────────

    @Override
    public net.minecraft.world.entity.EntityDimensions m_6972_(Pose pose) {
        // Width is the diameter: 2.0 at tick 0, 3.5 at tick 20, 5.0 from tick 40 on.
        return net.minecraft.world.entity.EntityDimensions.m_20398_(
                getCurrentRadius() * 2.0f, getCurrentHeight());
    }

    /** Smoothly interpolated radius for the current life tick. */
    public float getCurrentRadius() {
        if (lifeTicks >= GROW_TICKS) return MAX_RADIUS;
        // Linear ramp from 1.0 to 2.5; at tick 20, t = 0.5 gives 1.75.
        float t = (lifeTicks) / (float) GROW_TICKS;
        return INITIAL_RADIUS + (MAX_RADIUS - INITIAL_RADIUS) * t;
    }

    /** Smoothly interpolated height for the current life tick. */
    public float getCurrentHeight() {
        if (lifeTicks >= GROW_TICKS) return MAX_HEIGHT;
        // Same ramp for height: at tick 20, 2 + 8 × 0.5 = 6.0.
        float t = (lifeTicks) / (float) GROW_TICKS;
        return INITIAL_HEIGHT + (MAX_HEIGHT - INITIAL_HEIGHT) * t;
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    @Override
    public void m_8119_() {
        // Lazy VFX start
        if (this.m_9236_().f_46443_ && !vfxSpawned) {
            startVfx();
            vfxSpawned = true;
        }

        super.m_8119_();

        lifeTicks++;

        // ── Dissipate ──────────────────────────────────────────────────────
        if (lifeTicks > MAX_LIFE) {
            // Removal follows the 92nd increment, so the tornado acts for 91 ticks. Releasing
            // first empties the set, so the removal hook's own release then returns early.
            if (!this.m_9236_().f_46443_) {
                releaseAll();
            }
            this.m_146870_();
            return;
        }

        // Force resize during growth so the hitbox follows the animation
        if (lifeTicks <= GROW_TICKS) {
            // Resizing stops after tick 40; the tick-40 call already lands on full size, which
            // never changes afterwards.
            this.m_6210_();
        }

        // ── Movement ────────────────────────────────────────────────────────
        double yawRad   = Math.toRadians(this.m_146908_());
        double fwdX     = -Math.sin(yawRad);
        double fwdZ     =  Math.cos(yawRad);
        // (cos, sin) is the forward vector turned a quarter turn (their dot product is zero), so
        // the wobble only shifts sideways.
        double perpX    =  Math.cos(yawRad);  // perpendicular to direction of travel
        double perpZ    =  Math.sin(yawRad);
        // One wobble period is about 25 ticks (2π / 0.25), swinging ±0.06 blocks per tick. Forward
        // travel over a full life is about 0.15 × 91 ≈ 13.7 blocks.
        double wobble   = Math.sin(lifeTicks * 0.25) * WOBBLE_AMOUNT;

        this.m_6034_(
                this.m_20185_() + fwdX * SPEED + perpX * wobble,
                this.m_20186_(),
                this.m_20189_() + fwdZ * SPEED + perpZ * wobble);

        // ── Server: damage + immobilisation ────────────────────────────────
        if (!this.m_9236_().f_46443_) {
            serverTick();
        }
    }

    // ── Server-side tick ──────────────────────────────────────────────────────

    private void serverTick() {
        float r = getCurrentRadius();
        float h = getCurrentHeight();
        // A square box rather than a cylinder: 2r across, from 0.5 below the base up to the
        // current height.
        AABB tornadoAabb = new AABB(
                m_20185_() - r, m_20186_() - 0.5, m_20189_() - r,
                m_20185_() + r, m_20186_() + h,   m_20189_() + r);

        // ── 1. Detect NEW hits ────────────────────────────────────────────
        List<LivingEntity> inRange = this.m_9236_()
                .m_45976_(LivingEntity.class, tornadoAabb);

        for (LivingEntity target : inRange) {
            // With no owner recorded, nobody is excluded.
            if (isOwner(target)) continue;
            UUID uuid = target.m_20148_();
            if (!hitSet.contains(uuid)) {
                // FIRST contact — big damage burst
                hitSet.add(uuid);
                // The lock outlasts the tornado by 20 ticks: a hit at life tick 10 sends 91 − 10 +
                // 20 = 101. Capture happens in this same tick, so step 2 already pulls the target
                // and may add the recurring damage.
                target.m_6469_(buildDamageSource(), HIT_DAMAGE);
                capturedSet.add(uuid);
                // Tell the client to lock the movement immediately
                NetworkHandler.sendNearby(target, ImmobilizationPacket.immobilize(
                        target, MAX_LIFE - lifeTicks + 20));
            }
        }

        // ── 2. Maintain captured entities ─────────────────────────────────
        // Use a generous search AABB (extends 6 blocks in each direction)
        AABB extendedAabb = tornadoAabb.m_82400_(6.0);
        // This box reaches r + 6 on each horizontal axis, beyond the r + 4 escape distance. A
        // captive this query doesn't return is dropped below without a release packet, leaving the
        // client lock to run out on its own.
        List<LivingEntity> nearbyAll = this.m_9236_().m_6443_(LivingEntity.class,
                extendedAabb, e -> capturedSet.contains(e.m_20148_()));

        Map<UUID, LivingEntity> byUuid = new HashMap<>();
        for (LivingEntity e : nearbyAll) byUuid.put(e.m_20148_(), e);

        Set<UUID> toRelease = new HashSet<>();
        // Releases are collected and applied after the loop; removing from capturedSet while
        // iterating it would throw ConcurrentModificationException.
        for (UUID capturedUUID : capturedSet) {
            LivingEntity captured = byUuid.get(capturedUUID);
            if (captured == null) {
                toRelease.add(capturedUUID);
                continue;
            }

            double dx = captured.m_20185_() - m_20185_();
            double dz = captured.m_20189_() - m_20189_();
            // Horizontal distance only; at full size a captive is released beyond 2.5 + 4 = 6.5
            // blocks.
            double dist = Math.sqrt(dx * dx + dz * dz);

            // Escape check
            if (dist > r + 4.0) {
                toRelease.add(capturedUUID);
                NetworkHandler.sendNearby(captured, ImmobilizationPacket.release(captured));
                continue;
            }

            // Pull toward center at moderate speed (at most 0.5 blocks/tick)
            Vec3 diff = new Vec3(m_20185_(), captured.m_20186_(), m_20189_())
                    .m_82546_(captured.m_20182_());
            // The target point uses the captive's own Y, so the pull is horizontal. Speed is half
            // the distance, capped at 0.5: 0.6 blocks away pulls at 0.3. Within 0.3 no velocity is
            // set.
            double dist3d = diff.m_82553_();
            if (dist3d > 0.3) {
                captured.m_20256_(diff.m_82541_().m_82490_(Math.min(dist3d * 0.5, 0.5)));
                captured.f_19864_ = true;
            }

            // Recurring damage every 20 ticks
            if (this.f_19797_ % 20 == 0 && this.f_19797_ > 0) {
                // Timed off f_19797_, not capture time, so all captives share the same 20-tick
                // phase.
                captured.m_6469_(buildDamageSource(), TICK_DAMAGE);
            }
        }

        capturedSet.removeAll(toRelease);

        // Ambient sound every 30 ticks for audio feedback
        if (this.f_19797_ % 30 == 0) {
            // Also fires when f_19797_ is 0.
            this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11774_, SoundSource.AMBIENT, 1.0f, 0.8f);
        }
    }

    // ── Entity removal ────────────────────────────────────────────────────────

    @Override
    public void m_142687_(RemovalReason reason) {
        // After normal expiry the set is already empty; this matters when the tornado is removed
        // any other way.
        if (!this.m_9236_().f_46443_) releaseAll();
        super.m_142687_(reason);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private boolean isOwner(LivingEntity entity) {
        return ownerUUID != null && entity.m_20148_().equals(ownerUUID);
    }

    private net.minecraft.world.damagesource.DamageSource buildDamageSource() {
        if (this.m_9236_() instanceof ServerLevel sl && ownerUUID != null) {
            // Falls back to the generic source when the owner isn't found or isn't a LivingEntity.
            Entity owner = sl.m_8791_(ownerUUID);
            if (owner instanceof LivingEntity lo) {
                return this.m_269291_().m_269104_(this, lo);
            }
        }
        return this.m_269291_().m_269425_();
    }

    private void releaseAll() {
        if (capturedSet.isEmpty()) return;
        // Only captives within 12 blocks of the hitbox get a release packet; the set is cleared
        // for all of them.
        AABB search = m_20191_().m_82400_(12.0);
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class,
                search, en -> capturedSet.contains(en.m_20148_()))) {
            NetworkHandler.sendNearby(e, ImmobilizationPacket.release(e));
        }
        capturedSet.clear();
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
        lifeTicks = tag.m_128451_("Life");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        tag.m_128405_("Life", lifeTicks);
    }

    // ── Networking ────────────────────────────────────────────────────────────

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // ── VFX ───────────────────────────────────────────────────────────────────

    private void startVfx() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVfx.spawn(this));
    }

    /**
     * Kept in its own class so the particle API is referenced only from code run on the client.
     */
    private static class ClientVfx {
        static void spawn(WaterTornadoEntity entity) {
            try {
                AAALevel.addParticle(
                        entity.m_9236_(),
                        false,
                        ModEffeks.WATER_TORNADO.clone()
                                .useEntityHeadSpace(false)             // <-- disable head‑space
                                .bindOnEntity(entity)                  // bind to entity instance
                                .position(0.0, 0.0, 0.0)               // particle local‑space offset (at entity center)
                                .scale(1.0f));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
