package com.welbevo.shukakureborn.common.clans.aburame.entity;

import com.welbevo.shukakureborn.common.clans.aburame.jutsu.BousuiNoJin;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.UUID;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

/**
 * KikaiSwarmEntity — self-directed swarm projectile for Bousui no Jin.
 *
 * <p>Lifecycle:
 * <pre>
 *   PHASE_FLYING  → seeks targetEntity; deals one-time bonus hit on arrival
 *   PHASE_LATCHING → clings to enemy; drains chakra per second, or health when no chakra is left
 *   PHASE_RETURNING → swarm detaches and flies back to caster; refunds chakra on arrival
 *   PHASE_DISPERSED → target or caster lost, or target out of range; swarm dissipates harmlessly
 * </pre>
 *
 * <p>Synced data: CASTER_ID + TARGET_ID (entity IDs) are broadcast to clients so the
 * client side can look up the correct entities each tick.
 */
public class KikaiSwarmEntity extends Projectile {

    // ── Phase constants ───────────────────────────────────────────────────────
    public static final int PHASE_FLYING   = 0;
    /**
     * Phase values are stored as plain ints in synced data and in NBT. Renumbering them changes
     * the meaning of saved swarms. A value outside 0–3 matches no case in the server switch, so
     * the swarm would do nothing.
     */
    public static final int PHASE_LATCHING = 1;
    public static final int PHASE_RETURNING = 2;
    public static final int PHASE_DISPERSED = 3;

    // ── Combat parameters ─────────────────────────────────────────────────────
    private static final float INITIAL_DAMAGE   = 40.0f;
    /**
     * Applied once per 20-tick drain cycle. Over the 200-tick latch that is 10 drains: at most 200
     * chakra, 200 health, or a mix of both.
     */
    private static final int   CHAKRA_DRAIN_PER_SEC = 20;
    private static final float HEALTH_DRAIN_PER_SEC = 20.0f;
    private static final int   LATCH_DURATION_TICKS = 200;   // 10 seconds
    /**
     * Refunded in full on arrival, however much was actually drained. It is capped at the caster's
     * max chakra.
     */
    private static final int   CHAKRA_RETURN_AMOUNT = 200;
    /**
     * Compared with squared distances, so no square root is needed each tick. The distance is
     * measured from the swarm to the target, not from the caster.
     */
    private static final float MAX_RANGE_SQ     = 35f * 35f; // 1225
    /**
     * 2.25 squared blocks, so arrival means being within 1.5 blocks of the target's chest point.
     * This must stay well above the 0.38-block step, or the swarm could hop past the point.
     */
    private static final float ARRIVAL_DIST_SQ  = 1.5f * 1.5f;
    /**
     * 2.56 squared blocks. The 1.6-block radius is larger than the 0.9-block return step, so the
     * swarm cannot jump across the arrival sphere in one tick.
     */
    private static final float CASTER_ARRIVAL_SQ = 1.6f * 1.6f;
    private static final int   DISPERSE_DURATION = 60;       // 3 seconds
    /**
     * In blocks per tick, which is 7.6 blocks per second. At the 35-block range limit a flight
     * takes about 92 ticks.
     */
    private static final double FORWARD_SPEED   = 0.38;
    /**
     * 18 blocks per second.
     */
    private static final double RETURN_SPEED    = 0.90;      // faster than FORWARD_SPEED

    // ── Synced data ───────────────────────────────────────────────────────────
    private static final EntityDataAccessor<Integer> CASTER_ID =
            SynchedEntityData.m_135353_(KikaiSwarmEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET_ID =
            SynchedEntityData.m_135353_(KikaiSwarmEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Phase and latch count are synced so that client movement and VFX follow the server's state
     * machine. Clients never change them.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(KikaiSwarmEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> LATCH_TICKS =
            SynchedEntityData.m_135353_(KikaiSwarmEntity.class, EntityDataSerializers.f_135028_);

    // ── Server-side state ─────────────────────────────────────────────────────
    private UUID casterUUID;
    /**
     * UUIDs are held and saved only on the server. Clients resolve entities through the synced int
     * IDs instead.
     */
    private UUID targetUUID;
    /**
     * disperseTimer counts ticks spent in PHASE_DISPERSED. drainTick counts latch ticks since the
     * last drain.
     */
    private int disperseTimer = 0;
    private int drainTick     = 0;
    /**
     * One-shot guards. They are saved to NBT so that a reload cannot repeat the initial hit or the
     * refund.
     */
    private boolean hitDealt        = false;
    private boolean chakraReturned  = false;
    // Client: track which vfx phases have been spawned to avoid double-spawn
    private boolean latchVfxSpawned   = false;
    private boolean flightVfxSpawned  = false;
    private boolean returnVfxSpawned  = false;
    // Client: Effekseer emitter references - stopped in m_142687_ when the entity is removed
    public Object flightEmitter;
    public Object latchEmitter;
    public Object returnEmitter;

    // ── Constructors ──────────────────────────────────────────────────────────
    public KikaiSwarmEntity(EntityType<? extends Projectile> type, Level level) {
        // This constructor leaves caster and target unset: the IDs stay -1 and the UUIDs stay null
        // until synced data fills them; after a load from NBT, the first server tick that finds the
        // entities sets them.
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public KikaiSwarmEntity(Level level, LivingEntity caster, LivingEntity target) {
        super(EntityRegistry.kikai_swarm, level);
        this.m_5602_(caster);
        this.f_19794_ = true;
        this.m_20242_(true);

        this.casterUUID = caster.m_20148_();
        this.targetUUID = target.m_20148_();

        // Spawn at caster chest height
        this.m_6034_(caster.m_20185_(), caster.m_20186_() + 0.9, caster.m_20189_());

        // Compute initial velocity toward target's center
        Vec3 targetPos = new Vec3(target.m_20185_(), target.m_20186_() + 0.9, target.m_20189_());
        Vec3 toTarget  = targetPos.m_82546_(this.m_20182_());
        // When the two points coincide there is no direction to normalise. The swarm then keeps
        // zero velocity and its default rotation.
        if (toTarget.m_82556_() > 1e-7) {
            Vec3 velocity = toTarget.m_82541_().m_82490_(FORWARD_SPEED);
            this.m_20256_(velocity);
            faceVelocity(velocity);
        }

        // Clients look up caster and target through these IDs.
        this.f_19804_.m_135381_(CASTER_ID, caster.m_19879_());
        this.f_19804_.m_135381_(TARGET_ID, target.m_19879_());
        this.f_19804_.m_135381_(PHASE, PHASE_FLYING);
        this.f_19804_.m_135381_(LATCH_TICKS, 0);
    }

    @Override
    protected void m_8097_() {
        // -1 means "no entity". The client lookups return null for any negative ID.
        this.f_19804_.m_135372_(CASTER_ID,    -1);
        this.f_19804_.m_135372_(TARGET_ID,    -1);
        this.f_19804_.m_135372_(PHASE,         PHASE_FLYING);
        this.f_19804_.m_135372_(LATCH_TICKS,   0);
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Client-side: spawn the flight VFX as soon as the entity enters the world.
        if (this.m_9236_().f_46443_
                && this.f_19804_.m_135370_(PHASE) == PHASE_FLYING
                && !flightVfxSpawned) {
            // ClientHandler is reached only through DistExecutor with Dist.CLIENT, so its
            // client-only types are touched only on the client. The flag is set right away so the
            // per-tick fallback does not spawn a second emitter.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.spawnFlightVfx(this));
            flightVfxSpawned = true;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Clients only move and draw. Every phase change and all damage and chakra changes happen
        // on the server below.
        if (this.m_9236_().f_46443_) {
            // Fallback in case the flight VFX was not spawned when the entity was added.
            if (this.f_19804_.m_135370_(PHASE) == PHASE_FLYING && !flightVfxSpawned) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.spawnFlightVfx(this));
                flightVfxSpawned = true;
            }
            tickClientMovement();
            tickClientVfx();
            return;
        }

        // After a reload the synced IDs are -1; fill them in once the entities can be found.
        if (this.f_19804_.m_135370_(CASTER_ID) < 0) {
            LivingEntity c = getCasterEntity();
            if (c != null) this.f_19804_.m_135381_(CASTER_ID, c.m_19879_());
        }
        if (this.f_19804_.m_135370_(TARGET_ID) < 0) {
            LivingEntity t = getTargetEntity();
            if (t != null) this.f_19804_.m_135381_(TARGET_ID, t.m_19879_());
        }

        int phase = this.f_19804_.m_135370_(PHASE);
        // No default branch: an unknown phase does nothing.
        switch (phase) {
            case PHASE_FLYING    -> tickFlying();
            case PHASE_LATCHING  -> tickLatching();
            case PHASE_RETURNING -> tickReturning();
            case PHASE_DISPERSED -> tickDispersed();
        }
    }

    // ── Server-side phase logic ───────────────────────────────────────────────

    private void tickFlying() {
        LivingEntity target = getTargetEntity();
        LivingEntity caster = getCasterEntity();

        // Losing either end while flying disperses the swarm rather than sending it back.
        if (target == null || !target.m_6084_() || caster == null || !caster.m_6084_()) {
            disperse();
            return;
        }

        Vec3 myPos     = this.m_20182_();
        // Uses the same 0.9 chest offset as the spawn point and the latch position. Changing one
        // without the others shifts where arrival is measured.
        Vec3 targetPos = new Vec3(target.m_20185_(), target.m_20186_() + 0.9, target.m_20189_());
        Vec3 toTarget  = targetPos.m_82546_(myPos);
        double distSq  = toTarget.m_82556_();

        // Range check: target must stay within 35 blocks of the swarm
        if (distSq > MAX_RANGE_SQ) {
            disperse();
            return;
        }

        // Arrival: deal the one-time hit and latch on.
        if (distSq < ARRIVAL_DIST_SQ) {
            // The phase switches to latching in this same tick, so the hit lands once. The flag
            // also blocks a repeat after a reload.
            if (!hitDealt) {
                hitDealt = true;
                target.m_6469_(this.m_269291_().m_269104_(this, caster), INITIAL_DAMAGE);
            }
            // Snap onto the chest point and stop, so the first latch tick starts from the target.
            this.m_20256_(Vec3.f_82478_);
            this.m_6034_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
            this.f_19804_.m_135381_(PHASE, PHASE_LATCHING);
            return;
        }

        // Re-aimed every tick, so the swarm homes in on a moving target at constant speed.
        Vec3 vel = toTarget.m_82541_().m_82490_(FORWARD_SPEED);
        moveSwarm(vel);
    }

    private void tickLatching() {
        // The caster is not checked here. Latching continues without one, and only the return
        // phase handles a missing caster.
        LivingEntity target = getTargetEntity();

        // If target gone/dead, immediately return
        if (target == null || !target.m_6084_()) {
            this.f_19804_.m_135381_(PHASE, PHASE_RETURNING);
            return;
        }

        // Stay locked to target
        this.m_20256_(Vec3.f_82478_);
        this.m_6034_(target.m_20185_(), target.m_20186_() + 0.9, target.m_20189_());

        // Drain every 20 ticks (1 second)
        drainTick++;
        // drainTick starts at 0 and only advances while latching. The first drain therefore lands
        // on the 20th latch tick and the last on the 200th, the same tick the timer expires.
        if (drainTick >= 20) {
            drainTick = 0;
            drainFromTarget(target);
        }

        // Count up latch ticks
        int latch = this.f_19804_.m_135370_(LATCH_TICKS) + 1;
        this.f_19804_.m_135381_(LATCH_TICKS, latch);

        if (latch >= LATCH_DURATION_TICKS) {
            // Timer expired → swarm returns to caster
            this.f_19804_.m_135381_(PHASE, PHASE_RETURNING);
        }
    }

    /**
     * Runs every CLIENT tick. While latching, the swarm is kept on the target's position;
     * otherwise it is moved by its current delta-movement so it stays on its trajectory
     * between server updates.
     */
    private void tickClientMovement() {
        int phase = this.f_19804_.m_135370_(PHASE);
        if (phase == PHASE_LATCHING) {
            LivingEntity target = getTargetEntity();
            // If this client does not know the target yet, the swarm stays put until it does.
            if (target != null && target.m_6084_()) {
                this.m_20256_(Vec3.f_82478_);
                this.m_6034_(target.m_20185_(), target.m_20186_() + 0.9, target.m_20189_());
            }
            return;
        }
        // Flying/Returning/Dispersed: displace by entity's current delta-movement each tick
        Vec3 movement = this.m_20184_();
        // A stationary swarm needs no move, and this keeps faceVelocity from seeing a zero vector.
        if (movement.m_82556_() <= 1e-7) return;
        faceVelocity(movement);
        this.m_6034_(
                this.m_20185_() + movement.f_82479_,
                this.m_20186_() + movement.f_82480_,
                this.m_20189_() + movement.f_82481_
        );
    }

    private void drainFromTarget(LivingEntity target) {
        // Try chakra first (only entities with the stats capability have it)
        IPlayerStats stats = target.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // A player whose chakra is at 0 falls through to health damage. So a drained player starts
        // losing health once chakra runs out.
        if (stats != null && stats.getChakra() > 0) {
            // Clamped so chakra never goes negative. With 15 left, this drains 15 and the next
            // cycle switches to health.
            int drain = Math.min(stats.getChakra(), CHAKRA_DRAIN_PER_SEC);
            stats.setChakra(stats.getChakra() - drain);
            stats.markDirty();
        } else {
            // No chakra (NPC or empty) → drain health
            target.m_6469_(this.m_269291_().m_269425_(), HEALTH_DRAIN_PER_SEC);
        }
    }

    private void tickReturning() {
        LivingEntity caster = getCasterEntity();

        if (caster == null || !caster.m_6084_()) {
            // Caster gone: discard the swarm.
            this.m_146870_();
            return;
        }

        Vec3 myPos     = this.m_20182_();
        Vec3 casterPos = new Vec3(caster.m_20185_(), caster.m_20186_() + 0.9, caster.m_20189_());
        Vec3 toCaster  = casterPos.m_82546_(myPos);

        // Squared distance against 2.56, so arrival means within 1.6 blocks of the caster's chest
        // point.
        if (toCaster.m_82556_() < CASTER_ARRIVAL_SQ) {
            if (!chakraReturned) {
                chakraReturned = true;
                returnChakraToCaster(caster);
            }
            // Removal follows arrival in the same tick, so the refund guard and the finish call
            // each run once.
            finishSwarm(caster);
            return;
        }

        Vec3 vel = toCaster.m_82541_().m_82490_(RETURN_SPEED);
        moveSwarm(vel);
    }

    /**
     * Server-only mover. It sets velocity and advances position by exactly one velocity step,
     * which is why the speed constants are in blocks per tick.
     */
    private void moveSwarm(Vec3 velocity) {
        this.m_20256_(velocity);
        // Flag the velocity change for syncing, then move the swarm manually.
        this.f_19812_ = true;
        faceVelocity(velocity);
        Vec3 pos = this.m_20182_();
        this.m_6034_(pos.f_82479_ + velocity.f_82479_,
                     pos.f_82480_ + velocity.f_82480_,
                     pos.f_82481_ + velocity.f_82481_);
    }

    /**
     * Keeps projectile visual rotation aligned to travel direction.
     * Yaw comes from horizontal vector, pitch from vertical vector.
     */
    private void faceVelocity(Vec3 velocity) {
        // A near-zero velocity keeps the last rotation instead of producing an arbitrary angle.
        if (velocity.m_82556_() <= 1e-7) {
            return;
        }

        // 57.295776 is degrees per radian (180/π).
        float yaw = (float) (Mth.m_14136_(-velocity.f_82479_, velocity.f_82481_) * 57.295776F);
        float pitch = (float) -(Mth.m_14136_(velocity.f_82480_, velocity.m_165924_()) * 57.295776F);

        this.m_146922_(yaw);
        this.m_146926_(pitch);
        this.f_19859_ = yaw;
        this.f_19860_ = pitch;
    }

    private void returnChakraToCaster(LivingEntity caster) {
        // A caster without the stats capability gets no refund, but the swarm still finishes.
        IPlayerStats stats = caster.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats != null) {
            // Example: 950 of 1000 chakra plus 200 is capped at 1000.
            stats.setChakra(Math.min(stats.getChakra() + CHAKRA_RETURN_AMOUNT, stats.getMaxChakra()));
            stats.markDirty();
        }
    }

    private void tickDispersed() {
        // Server-only counter. After 60 ticks (3 seconds) the swarm is removed.
        disperseTimer++;
        if (disperseTimer >= DISPERSE_DURATION) {
            // Caster may be null - finishSwarm only calls BousuiNoJin.onSwarmFinished
            // for ServerPlayers, so null is safe.
            finishSwarm(getCasterEntity());
        }
    }

    private void disperse() {
        // Resetting the timer gives every dispersal the full 60 ticks. Nothing moves a swarm out
        // of this phase.
        this.f_19804_.m_135381_(PHASE, PHASE_DISPERSED);
        disperseTimer = 0;
        this.m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
    }

    private void finishSwarm(LivingEntity caster) {
        // The finish notice goes only to player casters on the server. A mob caster, or none at
        // all, just leads to removal.
        if (!this.m_9236_().f_46443_ && caster instanceof ServerPlayer sp) {
            BousuiNoJin.onSwarmFinished(sp);
        }
        this.m_146870_();
    }

    // ── Entity lifecycle ──────────────────────────────────────────────────────

    /**
     * Stops all Effekseer emitters on the client when the entity is removed from
     * the world, whatever the removal reason.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Emitters are stopped whatever the removal reason, before the superclass removal runs.
        if (this.m_9236_().f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.stopAllVfx(this));
        }
        super.m_142687_(reason);
    }

    // ── Client VFX ────────────────────────────────────────────────────────────

    private void tickClientVfx() {
        int phase = this.f_19804_.m_135370_(PHASE);

        // Stop flight emitter as soon as we leave FLYING
        if (phase != PHASE_FLYING && flightEmitter != null) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.stopFlightVfx(this));
        }

        // Stop latch emitter as soon as we leave LATCHING
        if (phase != PHASE_LATCHING && latchEmitter != null) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.stopLatchVfx(this));
        }

        if (phase != PHASE_RETURNING && returnEmitter != null) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.stopReturnVfx(this));
        }

        if (phase == PHASE_RETURNING && !returnVfxSpawned) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.spawnReturnVfx(this));
            returnVfxSpawned = true;
        }

        if (phase == PHASE_LATCHING && !latchVfxSpawned) {
            LivingEntity target = getTargetEntity();
            // The target may not be known on this client yet. Returning without setting the flag
            // retries next tick.
            if (target == null) return;
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHandler.spawnLatchVfx(this, target));
            latchVfxSpawned = true;
            return;
        }
    }

    /// Flight: emergence burst around the caster + trail behind the swarm.
    ///
    /// <p>First 30 ticks: particles emerge around the caster and head to the swarm.
    /// Every call: 65 filler particles with four kinds of velocity (see inline comments).
    private void vfxFlying() {
        LivingEntity caster = getCasterEntity();
        LivingEntity target = getTargetEntity();
        double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();

        // back = direction from swarm AWAY from the target = trail extends this way
        Vec3 back = Vec3.f_82478_;
        if (target != null) {
            Vec3 toT = new Vec3(target.m_20185_() - cx, target.m_20186_() - cy, target.m_20189_() - cz);
            // A unit vector pointing from the target back through the swarm. It stays zero when no
            // target is found, which collapses the trail onto the swarm.
            if (toT.m_82556_() > 0.01) back = toT.m_82541_().m_82490_(-1.0);
        }

        // ── Emergence burst (first 30 ticks): spawns around the caster ─
        if (f_19797_ < 30 && caster != null) {
            // The count falls from 21 at tick 0 to 13 at tick 15 and 5 at tick 29.
            int emergeCnt = (int)(16.0 * (1.0 - f_19797_ / 30.0)) + 5;
            for (int i = 0; i < emergeCnt; i++) {
                double bx = caster.m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.55;
                double by = caster.m_20186_() + 0.1 + f_19796_.m_188500_() * 1.7;
                double bz = caster.m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.55;
                Vec3 toSwarm = new Vec3(cx - bx, cy - by, cz - bz);
                double d = toSwarm.m_82553_();
                Vec3 base = d > 0.05
                        ? toSwarm.m_82541_().m_82490_(0.10 + f_19796_.m_188500_() * 0.18)
                        : Vec3.f_82478_;
                this.m_9236_().m_7106_(ParticleRegistry.KIKAI_BUG.get(), bx, by, bz,
                        base.f_82479_ + (f_19796_.m_188500_() - 0.5) * 0.09,
                        base.f_82480_ + (f_19796_.m_188500_() - 0.5) * 0.06,
                        base.f_82481_ + (f_19796_.m_188500_() - 0.5) * 0.09);
            }
        }

        // ── Trail filler ─────────────────────────────────────────────────────────
        // 4 velocity kinds:
        //   [0,0.25)   fast pull toward the swarm centre
        //   [0.25,0.5) pull toward centre plus a random XZ ring
        //   [0.5,0.75) slow drift toward centre
        //   [0.75,1.0) random scatter
        for (int i = 0; i < 65; i++) {
            // Up to 4 blocks of lag behind the swarm, with lateral spread up to ±1.1 blocks (half
            // that vertically).
            double lag     = f_19796_.m_188500_() * 4.0;
            double lateral = f_19796_.m_188500_() * 2.2;
            double bx = cx + back.f_82479_ * lag + (f_19796_.m_188500_() - 0.5) * lateral;
            double by = cy + back.f_82480_ * lag + (f_19796_.m_188500_() - 0.5) * lateral * 0.5;
            double bz = cz + back.f_82481_ * lag + (f_19796_.m_188500_() - 0.5) * lateral;

            Vec3 toCenter = new Vec3(cx - bx, cy - by, cz - bz);
            double dist = toCenter.m_82553_();
            // Particles within 0.1 blocks get no pull, so a near-zero vector is never normalised.
            Vec3 base = dist > 0.10
                    ? toCenter.m_82541_().m_82490_(0.05 + f_19796_.m_188500_() * 0.16)
                    : Vec3.f_82478_;

            double r = f_19796_.m_188500_();
            double vx, vy, vz;
            if (r < 0.25) {
                // Fast pull toward centre
                vx = base.f_82479_ * 1.8 + (f_19796_.m_188500_() - 0.5) * 0.10;
                vy = base.f_82480_ * 1.8 + (f_19796_.m_188500_() - 0.5) * 0.06;
                vz = base.f_82481_ * 1.8 + (f_19796_.m_188500_() - 0.5) * 0.10;
            } else if (r < 0.50) {
                // Orbital: keep drift but add a random-direction XZ ring
                double a = f_19796_.m_188500_() * Math.PI * 2.0;
                vx = base.f_82479_ + Math.cos(a) * 0.12;
                vy = base.f_82480_ + (f_19796_.m_188500_() - 0.5) * 0.07;
                vz = base.f_82481_ + Math.sin(a) * 0.12;
            } else if (r < 0.75) {
                // Slow drift toward centre
                vx = base.f_82479_ * 0.4 + (f_19796_.m_188500_() - 0.5) * 0.04;
                vy = base.f_82480_ * 0.4 + (f_19796_.m_188500_() - 0.5) * 0.03;
                vz = base.f_82481_ * 0.4 + (f_19796_.m_188500_() - 0.5) * 0.04;
            } else {
                // Random scatter
                vx = (f_19796_.m_188500_() - 0.5) * 0.28;
                // The -0.4 offset biases vertical scatter upward, giving a range of -0.072 to
                // 0.108.
                vy = (f_19796_.m_188500_() - 0.4) * 0.18;
                vz = (f_19796_.m_188500_() - 0.5) * 0.28;
            }
            this.m_9236_().m_7106_(ParticleRegistry.KIKAI_BUG.get(), bx, by, bz, vx, vy, vz);
        }
    }

    /// Latch: tight cluster around the swarm position on the target, plus occasional
    /// rising particles.
    private void vfxLatching() {
        double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();

        for (int i = 0; i < 75; i++) {
            double angle  = f_19796_.m_188500_() * Math.PI * 2.0;
            double radius = 0.15 + f_19796_.m_188500_() * 0.7;
            double bx = cx + Math.cos(angle) * radius;
            // Swarm sits mostly above the entity's centre (bugs perch on them)
            double by = cy + (f_19796_.m_188500_() - 0.2) * 1.9;
            double bz = cz + Math.sin(angle) * radius;
            this.m_9236_().m_7106_(ParticleRegistry.KIKAI_BUG.get(), bx, by, bz,
                    (f_19796_.m_188500_() - 0.5) * 0.025,
                    (f_19796_.m_188500_() - 0.5) * 0.020,
                    (f_19796_.m_188500_() - 0.5) * 0.025);
        }

        // Rising particles on about one tick in three
        if (f_19796_.m_188503_(3) == 0) {
            for (int i = 0; i < 4; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123771_,
                        cx + (f_19796_.m_188500_() - 0.5) * 0.5,
                        cy + 0.7 + f_19796_.m_188500_() * 0.6,
                        cz + (f_19796_.m_188500_() - 0.5) * 0.5,
                        (f_19796_.m_188500_() - 0.5) * 0.02,
                        0.06 + f_19796_.m_188500_() * 0.04,
                        (f_19796_.m_188500_() - 0.5) * 0.02);
            }
        }
    }

    /// Return: same trail style as flight but smaller, trailing away from the caster.
    private void vfxReturning() {
        LivingEntity caster = getCasterEntity();
        double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();

        // back = direction away from caster (trail behind the swarm)
        Vec3 back = Vec3.f_82478_;
        if (caster != null) {
            Vec3 toC = new Vec3(caster.m_20185_() - cx,
                                caster.m_20186_() - cy,
                                caster.m_20189_() - cz);
            if (toC.m_82556_() > 0.01) back = toC.m_82541_().m_82490_(-1.0);
        }

        // Fewer particles than flight (45 vs 65), shorter lag = tighter trail
        for (int i = 0; i < 45; i++) {
            // Up to 2.5 blocks of lag and ±0.7 blocks of spread, against 4 and ±1.1 in flight.
            double lag = f_19796_.m_188500_() * 2.5;
            double lat = f_19796_.m_188500_() * 1.4;
            double bx = cx + back.f_82479_ * lag + (f_19796_.m_188500_() - 0.5) * lat;
            double by = cy + back.f_82480_ * lag + (f_19796_.m_188500_() - 0.5) * lat * 0.5;
            double bz = cz + back.f_82481_ * lag + (f_19796_.m_188500_() - 0.5) * lat;

            Vec3 toCenter = new Vec3(cx - bx, cy - by, cz - bz);
            double d = toCenter.m_82553_();
            Vec3 base = d > 0.10
                    ? toCenter.m_82541_().m_82490_(0.06 + f_19796_.m_188500_() * 0.10)
                    : Vec3.f_82478_;

            this.m_9236_().m_7106_(ParticleRegistry.KIKAI_BUG.get(), bx, by, bz,
                    base.f_82479_ + (f_19796_.m_188500_() - 0.5) * 0.05,
                    base.f_82480_ + (f_19796_.m_188500_() - 0.5) * 0.04,
                    base.f_82481_ + (f_19796_.m_188500_() - 0.5) * 0.05);
        }
    }

    private void vfxDispersal() {
        double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();
        // prog runs from 0 to 1 over the dispersal. At the start this gives 60 particles at speed
        // 0.15; at timer 30 it gives 30 particles at speed 0.425.
        float prog  = (float) disperseTimer / DISPERSE_DURATION;
        int   count = (int)(60 * (1.0f - prog));

        for (int i = 0; i < count; i++) {
            double speed = 0.15 + prog * 0.55;
            this.m_9236_().m_7106_(ParticleRegistry.KIKAI_BUG.get(), cx, cy, cz,
                    (f_19796_.m_188500_() - 0.5) * speed,
                    (f_19796_.m_188500_() - 0.4) * speed,
                    (f_19796_.m_188500_() - 0.5) * speed);
        }
    }

    // ── Entity lookup helpers ─────────────────────────────────────────────────

    public LivingEntity getCasterEntity() {
        // The client looks up by synced int ID, because UUIDs are held only on the server. The
        // server looks up by UUID, and the ServerLevel cast relies on being off the client. A
        // non-living entity yields null.
        if (this.m_9236_().f_46443_) {
            int id = this.f_19804_.m_135370_(CASTER_ID);
            if (id < 0) return null;
            Entity e = this.m_9236_().m_6815_(id);
            return e instanceof LivingEntity le ? le : null;
        } else {
            if (casterUUID == null) return null;
            Entity e = ((ServerLevel) this.m_9236_()).m_8791_(casterUUID);
            return e instanceof LivingEntity le ? le : null;
        }
    }

    /**
     * Same split as getCasterEntity: synced ID on the client, UUID on the server.
     */
    public LivingEntity getTargetEntity() {
        if (this.m_9236_().f_46443_) {
            int id = this.f_19804_.m_135370_(TARGET_ID);
            if (id < 0) return null;
            Entity e = this.m_9236_().m_6815_(id);
            return e instanceof LivingEntity le ? le : null;
        } else {
            if (targetUUID == null) return null;
            Entity e = ((ServerLevel) this.m_9236_()).m_8791_(targetUUID);
            return e instanceof LivingEntity le ? le : null;
        }
    }

    public int getPhase()      { return this.f_19804_.m_135370_(PHASE); }
    public int getLatchTicks() { return this.f_19804_.m_135370_(LATCH_TICKS); }

    // ── Client handler ────────────────────────────────────────────────────────

    private static class ClientHandler {

        /// Spawns the flight effect and keeps it on the swarm through a pre-draw
        /// callback; the emitter stops once the swarm leaves FLYING or dies.
        public static void spawnFlightVfx(KikaiSwarmEntity entity) {
            try {
                EffectDefinition def = EffectRegistry.get(ModEffeks.FIRST_ABURAME.effek);
                // A missing definition returns without an emitter. The caller has already set the
                // spawned flag, so it is not retried.
                if (def == null) return;

                var emitter = def.play();

                // store emitter so m_142687_() can stop it on removal
                entity.flightEmitter = emitter;

                emitter.setScale(1f, 1f, 1f);

                updateHeadBoundEmitter(entity, emitter, 0f);

                // The callback stops itself once the swarm leaves FLYING or dies. tickClientVfx
                // can also stop it, and both paths null the field.
                emitter.addPreDrawCallback((em, pt) -> {
                    if (entity.m_6084_() && entity.getPhase() == PHASE_FLYING) {
                        updateHeadBoundEmitter(entity, em, pt);
                    } else {
                        em.stop();
                        entity.flightEmitter = null;
                    }
                });
            } catch (Exception ignored) {
                // On failure the field is cleared, so stop calls find nothing to stop.
                entity.flightEmitter = null;
            }
        }

        private static void updateHeadBoundEmitter(KikaiSwarmEntity entity,
                                                   ParticleEmitter emitter,
                                                   float partialTick) {
            // Orient the emitter with the swarm's interpolated rotation
            float yaw   = (float) Math.toRadians(entity.m_5675_(partialTick));
            float pitch = (float) Math.toRadians(entity.m_5686_(partialTick));
            // Angles are in radians, pitch first, with yaw negated.
            emitter.setRotation(pitch, -yaw, 0f);

            // Interpolated swarm position, raised by its eye height
            emitter.setPosition(
                    (float) Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                    (float) Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()) + entity.m_20192_(),
                    (float) Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
        }

        public static void stopFlightVfx(KikaiSwarmEntity entity) {
            // The field is nulled even when it does not hold an emitter.
            if (entity.flightEmitter instanceof ParticleEmitter emitter) {
                emitter.stop();
            }
            entity.flightEmitter = null;
        }

        public static void spawnReturnVfx(KikaiSwarmEntity entity) {
            try {
                EffectDefinition def = EffectRegistry.get(ModEffeks.ABURAME_ON_PLAYER.effek);
                if (def == null) return;

                var emitter = def.play();
                entity.returnEmitter = emitter;
                emitter.setScale(1f, 1f, 1f);

                updateHeadBoundEmitter(entity, emitter, 0f);

                // Pre-draw callback keeps return VFX aligned to the swarm every frame.
                emitter.addPreDrawCallback((em, pt) -> {
                    if (entity.m_6084_() && entity.getPhase() == PHASE_RETURNING) {
                        updateHeadBoundEmitter(entity, em, pt);
                    } else {
                        em.stop();
                        // The field is cleared only if it still refers to this emitter, so a newer
                        // emitter stored there is kept.
                        if (entity.returnEmitter == em) {
                            entity.returnEmitter = null;
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }

        public static void stopReturnVfx(KikaiSwarmEntity entity) {
            if (entity.returnEmitter instanceof ParticleEmitter emitter) {
                emitter.stop();
            }
            entity.returnEmitter = null;
        }

        public static void spawnLatchVfx(KikaiSwarmEntity entity, LivingEntity target) {
            try {
                EffectDefinition def = EffectRegistry.get(ModEffeks.ABURAME_ON_PLAYER.effek);
                if (def == null) return;

                var emitter = def.play();
                entity.latchEmitter = emitter;
                emitter.setScale(1f, 1f, 1f);

                // Follow the target at half its height with a pre-draw callback.
                updateEntityBoundEmitter(target, emitter, target.m_20206_() * 0.5f, 0f);

                emitter.addPreDrawCallback((em, pt) -> {
                    if (entity.m_6084_() && entity.getPhase() == PHASE_LATCHING && target.m_6084_()) {
                        updateEntityBoundEmitter(target, em, target.m_20206_() * 0.5f, pt);
                    } else {
                        em.stop();
                        // Same ownership check as the return emitter: only this emitter's own
                        // reference is cleared.
                        if (entity.latchEmitter == em) {
                            entity.latchEmitter = null;
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }

        public static void stopLatchVfx(KikaiSwarmEntity entity) {
            if (entity.latchEmitter instanceof ParticleEmitter emitter) {
                emitter.stop();
            }
            entity.latchEmitter = null;
        }

        private static void updateEntityBoundEmitter(LivingEntity target,
                                                     ParticleEmitter emitter,
                                                     float yOffset,
                                                     float partialTick) {
            emitter.setPosition(
                    (float) Mth.m_14139_(partialTick, target.f_19790_, target.m_20185_()),
                    (float) Mth.m_14139_(partialTick, target.f_19791_, target.m_20186_()) + yOffset,
                    (float) Mth.m_14139_(partialTick, target.f_19792_, target.m_20189_()));
        }

        public static void stopAllVfx(KikaiSwarmEntity entity) {
            stopFlightVfx(entity);
            stopLatchVfx(entity);
            stopReturnVfx(entity);
        }
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Missing UUID keys leave the fields null, and the lookups then return null. A flying
        // swarm then disperses and a latching one returns.
        if (tag.m_128403_("CasterUUID"))       this.casterUUID    = tag.m_128342_("CasterUUID");
        if (tag.m_128403_("TargetUUID"))       this.targetUUID    = tag.m_128342_("TargetUUID");
        // Missing int keys read as 0, which is PHASE_FLYING with no latch progress.
        this.f_19804_.m_135381_(PHASE,       tag.m_128451_("Phase"));
        this.f_19804_.m_135381_(LATCH_TICKS, tag.m_128451_("LatchTicks"));
        this.hitDealt        = tag.m_128471_("HitDealt");
        this.chakraReturned  = tag.m_128471_("ChakraReturned");
        this.disperseTimer   = tag.m_128451_("DisperseTimer");
        this.drainTick       = tag.m_128451_("DrainTick");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Keys must match m_7378_ exactly, or saved state is silently lost on load.
        if (casterUUID != null) tag.m_128362_("CasterUUID", casterUUID);
        if (targetUUID != null) tag.m_128362_("TargetUUID", targetUUID);
        tag.m_128405_("Phase",       this.f_19804_.m_135370_(PHASE));
        tag.m_128405_("LatchTicks",  this.f_19804_.m_135370_(LATCH_TICKS));
        tag.m_128379_("HitDealt",        hitDealt);
        tag.m_128379_("ChakraReturned",  chakraReturned);
        tag.m_128405_("DisperseTimer",   disperseTimer);
        tag.m_128405_("DrainTick",       drainTick);
    }

    // ── Misc ──────────────────────────────────────────────────────────────────

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet, needed for clients to create this entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
}
