/*
 * Implements a flying fire projectile entity with two modes: a fire orb that captures what it
 * touches, and a great fireball that hits once. A static spawn helper creates the entity on the
 * server, copies the caster's rotation and aim, then calls a configure method that sets the owner,
 * lifetime, drag and the synced flags that clients read. Each server tick ages the entity, updates
 * its velocity, turns it to face its motion, then sweeps the path in sub-steps against blocks and
 * entities. A block hit or the end of its lifetime ends in a particle burst and removal, and a
 * block hit also places ground markers. In orb mode the first living entity touched rides the orb
 * for a limited time, while the great fireball damages and burns its target and disappears; on the
 * client, ticking only copies the synced flags and starts a bound visual effect once.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.entity.elements.fire.MarkerEntity;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartEntityVfxS2C;
import com.welbevo.shukakureborn.common.particle.fx.FlameJetFringeParticleData;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.util.ModEffeks;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

public class ObjEntity extends Entity {

    /**
     * Render size; both configure methods and the save reader reset it to 1.0, so 1.5 remains only
     * on an entity that was never configured or loaded.
     */
    public float scale = 1.5f;
    /**
     * Synced to clients; the configure methods write it on the server side, and the data
     * definition gives it a default of 1.0.
     */
    private static final EntityDataAccessor<Float> DATA_SCALE = SynchedEntityData.m_135353_(ObjEntity.class, EntityDataSerializers.f_135029_);
    /**
     * The client tick reads this flag and the next one every tick to learn the entity's mode,
     * because the client copy of the entity is never configured directly.
     */
    private static final EntityDataAccessor<Boolean> DATA_FIRE_ORB = SynchedEntityData.m_135353_(ObjEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_GREAT_FIREBALL = SynchedEntityData.m_135353_(ObjEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Mode flags used by the server logic; they are saved, loaded and mirrored into the synced
     * values above.
     */
    private boolean fireOrb = false;
    private boolean greatFireball = false;

    /**
     * Makes sure the client-side visual effect is started once per client entity and not again on
     * every tick.
     */
    private boolean clientVfxSpawned = false;

    /**
     * Entity id of the caster, or -1 for no owner; while safeTicks is above zero the sweep skips
     * this id, so the projectile does not hit its caster at launch.
     */
    private int ownerId = -1;
    private int safeTicks = 6;
    /**
     * Ticks since spawn, compared with lifeMax; a negative lifeMax turns expiry off, and
     * spawnFireOrb passes -1.
     */
    private int age;
    private int lifeMax = -1;

    /**
     * Factor applied to velocity each tick: 0.99 for orbs, which lose 1% of speed per tick, and
     * 1.0 for great fireballs, which keep constant speed.
     */
    private float drag = 0.99f;
    /**
     * Saved and loaded, but the tick always switches built-in gravity off; the delayed drop is
     * added by hand in updateFireballPhysics.
     */
    private boolean noGravity = true;

    /**
     * After 155 ticks (7.75 seconds at 20 ticks per second), orbs lose 0.025 vertical speed each
     * tick; great fireballs never do.
     */
    private static final int GRAVITY_DELAY_TICKS = 155;
    private static final double GRAVITY_PER_TICK = 0.025;
    /**
     * Lowest horizontal speed allowed, so drag can never bring the projectile to a stop.
     */
    private static final double MIN_FORWARD_SPEED = 0.06;

    /**
     * Last non-zero unit direction of travel; used when velocity is near zero, when pushing hit
     * entities and when placing the passenger behind the entity.
     */
    private net.minecraft.world.phys.Vec3 lastDir = new net.minecraft.world.phys.Vec3(1, 0, 0);
    private static final double CORE_Y = 0.2;
    private static final int ATTACHED_PARTICLES = 25;
    private static final double ORBIT_RADIUS = 1.11;
    private static final double ORBIT_SPEED = 0.4;

    private int soundTicks = 0;
    private static final int SOUND_INTERVAL = 20;

    /**
     * The living entity currently riding this orb, or null; cleared on a block hit, on expiry, on
     * its death, on timeout or once it no longer rides this entity.
     */
    private net.minecraft.world.entity.LivingEntity carried = null;
    private int carryTicks = 0;
    /**
     * A carried entity is released after 40 ticks (2 seconds); it sits 0.6 blocks behind along
     * lastDir and keeps burning for at least 8 seconds.
     */
    private static final int CARRY_MAX_TICKS = 40;
    private static final double CARRY_OFFSET = 0.6;
    private static final int CARRY_FIRE_SECONDS = 8;

    /**
     * Set when an entity is captured; while true, the passenger-removal override refuses to drop
     * the carried entity.
     */
    private boolean dismountLocked = false;

    /**
     * Public speed for orbs; spawnGreatFireball uses its own local 1.2 instead.
     */
    public static final double ORB_FLIGHT_SPEED = 1.2;
    /**
     * Range divided by speed gives the great fireball's lifetime; at 1.2 blocks per tick that is
     * ceil(35 / 1.2) = 30 ticks.
     */
    private static final double GREAT_FIREBALL_RANGE = 35.0;
    private static final float GREAT_FIREBALL_HIT_DAMAGE = 50.0f;
    private static final int GREAT_FIREBALL_BURN_TICKS = 200;
    private static final float GREAT_FIREBALL_BURN_TOTAL_DAMAGE = 20.0f;

    public boolean isDismountLocked() {
        return dismountLocked;
    }

    public void setDismountLocked(boolean locked) {
        this.dismountLocked = locked;
    }

    public ObjEntity(EntityType<?> type, Level level) {
        super(type, level);
        // The no-physics flag starts cleared, and both configure methods set it.
        this.f_19794_ = false;
    }

    /**
     * Builds one fringe particle whose x, y and z carry the velocity passed in; its scale is
     * random in 0.2 to 0.32 and its life is 15 to 24 ticks.
     */
    private FlameJetFringeParticleData createFringeData(double x, double y, double z) {
        float scale = 0.2f + this.f_19796_.m_188501_() * 0.12f;
        int life = 15 + this.f_19796_.m_188503_(10);
        return new FlameJetFringeParticleData((float)x, (float)y, (float)z, scale, life);
    }

    /**
     * Turns on orb mode. The direction comes from the current velocity if non-zero, else the look
     * vector, else +X, and is scaled to speed; spawnFireOrb sets the velocity first, so the
     * caster's aim is used. Pass -1 as lifeOverride for no time limit.
     */
    public void configureAsFireOrb(int ownerId, double speed, int lifeOverride) {
        this.fireOrb = true;
        this.greatFireball = false;
        this.ownerId = ownerId;
        this.safeTicks = 6;
        this.lifeMax = lifeOverride;
        this.f_19794_ = true;
        this.drag = 0.99f;
        this.noGravity = true;
        this.scale = 1.0f;
        // Synced values are written only when not on the client side.
        if (!m_9236_().m_5776_()) {
            this.f_19804_.m_135381_(DATA_SCALE, this.scale);
            this.f_19804_.m_135381_(DATA_FIRE_ORB, true);
            this.f_19804_.m_135381_(DATA_GREAT_FIREBALL, false);
        }
        net.minecraft.world.phys.Vec3 dir = (m_20184_().m_82556_() > 1.0E-6) ? m_20184_() : m_20154_();
        if (dir.m_82556_() < 1.0E-6) dir = new net.minecraft.world.phys.Vec3(1, 0, 0);
        net.minecraft.world.phys.Vec3 velocity = dir.m_82541_().m_82490_(speed);
        this.m_20256_(velocity);
        this.lastDir = dir.m_82541_();
        // Raises the impulse flag so the new velocity is sent to clients.
        this.f_19812_ = true;
    }

    /**
     * Same setup as orb mode, but without drag, so speed stays constant, and with a lifetime taken
     * from the range instead of from the caller.
     */
    public void configureAsGreatFireball(int ownerId, double speed) {
        this.fireOrb = true;
        this.greatFireball = true;
        this.ownerId = ownerId;
        this.safeTicks = 6;
        // lifetime chosen so the fireball expires after travelling its full range
        this.lifeMax = Math.max(1, (int)Math.ceil(GREAT_FIREBALL_RANGE / Math.max(0.001, speed)));
        this.f_19794_ = true;
        this.drag = 1.0f;
        this.noGravity = true;
        this.scale = 1.0f;
        if (!m_9236_().m_5776_()) {
            this.f_19804_.m_135381_(DATA_SCALE, this.scale);
            this.f_19804_.m_135381_(DATA_FIRE_ORB, true);
            this.f_19804_.m_135381_(DATA_GREAT_FIREBALL, true);
        }
        net.minecraft.world.phys.Vec3 dir = (m_20184_().m_82556_() > 1.0E-6) ? m_20184_() : m_20154_();
        if (dir.m_82556_() < 1.0E-6) dir = new net.minecraft.world.phys.Vec3(1, 0, 0);
        net.minecraft.world.phys.Vec3 velocity = dir.m_82541_().m_82490_(speed);
        this.m_20256_(velocity);
        this.lastDir = dir.m_82541_();
        this.f_19812_ = true;
    }

    /**
     * Creates an orb at spawnPos and returns it, or null if the entity type could not create one.
     * Current and previous rotation and position are set to the same values, so clients don't
     * blend in from a default state on the first frame.
     */
    public static ObjEntity spawnFireOrb(ServerLevel level, ServerPlayer caster, net.minecraft.world.phys.Vec3 spawnPos, net.minecraft.world.phys.Vec3 direction) {
        ObjEntity e = EntityRegistry.entityobj.m_20615_(level);
        if (e == null) return null;
        e.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        e.m_146922_(caster.m_146908_());
        e.m_146926_(caster.m_146909_());
        e.f_19859_ = e.m_146908_();
        e.f_19860_ = e.m_146909_();
        e.f_19854_ = e.m_20185_();
        e.f_19855_ = e.m_20186_();
        e.f_19856_ = e.m_20189_();
        // The configure call reads this velocity as its direction; a zero direction normalizes to
        // zero, so the configure call then falls back to the copied look rotation.
        e.m_20256_(direction.m_82541_().m_82490_(ORB_FLIGHT_SPEED));
        e.configureAsFireOrb(caster.m_19879_(), ORB_FLIGHT_SPEED, -1);
        level.m_7967_(e);
        level.m_6263_(null, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, SoundEvents.f_11705_, SoundSource.PLAYERS, 0.8f, 1.1f);
        return e;
    }

    /**
     * Same steps as spawnFireOrb, but turns on great-fireball mode at a local speed of 1.2, which
     * gives a 30-tick lifetime.
     */
    public static ObjEntity spawnGreatFireball(ServerLevel level, ServerPlayer caster, net.minecraft.world.phys.Vec3 spawnPos, net.minecraft.world.phys.Vec3 direction) {
        double flightSpeed = 1.2;
        ObjEntity e = EntityRegistry.entityobj.m_20615_(level);
        if (e == null) return null;
        e.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        e.m_146922_(caster.m_146908_());
        e.m_146926_(caster.m_146909_());
        e.f_19859_ = e.m_146908_();
        e.f_19860_ = e.m_146909_();
        e.f_19854_ = e.m_20185_();
        e.f_19855_ = e.m_20186_();
        e.f_19856_ = e.m_20189_();
        e.m_20256_(direction.m_82541_().m_82490_(flightSpeed));
        e.configureAsGreatFireball(caster.m_19879_(), flightSpeed);
        level.m_7967_(e);
        level.m_6263_(null, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, SoundEvents.f_11705_, SoundSource.PLAYERS, 0.8f, 1.1f);
        return e;
    }

    /**
     * Registers the three synced values with defaults: scale 1, and both mode flags false.
     */
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_SCALE, 1.0f);
        this.f_19804_.m_135372_(DATA_FIRE_ORB, false);
        this.f_19804_.m_135372_(DATA_GREAT_FIREBALL, false);
    }

    /**
     * Restores state from the save tag. Integer keys that are missing read as 0, while drag and
     * noGravity keep their field defaults when absent. Scale is always reset to 1.0.
     */
    protected void m_7378_(CompoundTag tag) {
        this.fireOrb = tag.m_128471_("fireOrb");
        this.greatFireball = tag.m_128471_("greatFireball");
        if (!m_9236_().m_5776_()) {
            this.f_19804_.m_135381_(DATA_FIRE_ORB, this.fireOrb);
            this.f_19804_.m_135381_(DATA_GREAT_FIREBALL, this.greatFireball);
        }
        this.ownerId = tag.m_128451_("ownerId");
        this.safeTicks = tag.m_128451_("safeTicks");
        this.age = tag.m_128451_("age");
        this.lifeMax = tag.m_128451_("lifeMax");
        if (tag.m_128441_("drag")) this.drag = tag.m_128457_("drag");
        if (tag.m_128441_("noGravity")) this.noGravity = tag.m_128471_("noGravity");
        this.scale = 1.0f;
        if (m_9236_().m_5776_()) this.f_19804_.m_135381_(DATA_SCALE, this.scale);
    }

    /**
     * Writes the mode flags, owner, timers, drag and gravity flag; the carry state (carried,
     * carryTicks, the lock) is not part of this tag.
     */
    protected void m_7380_(CompoundTag tag) {
        tag.m_128379_("fireOrb", this.fireOrb);
        tag.m_128379_("greatFireball", this.greatFireball);
        tag.m_128405_("ownerId", this.ownerId);
        tag.m_128405_("safeTicks", this.safeTicks);
        tag.m_128405_("age", this.age);
        tag.m_128405_("lifeMax", this.lifeMax);
        tag.m_128350_("drag", this.drag);
        tag.m_128379_("noGravity", this.noGravity);
    }

    /**
     * Uses Forge's spawning packet so that clients can create this custom entity type.
     */
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Client side: copies the synced mode flags, starts the visual once, then returns. Server
     * side, in order: count timers, update velocity, face the motion, move in sub-steps with
     * collision, manage the carried entity, play the ambient sound, then check expiry.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_()) {
            this.fireOrb = this.f_19804_.m_135370_(DATA_FIRE_ORB);
            this.greatFireball = this.f_19804_.m_135370_(DATA_GREAT_FIREBALL);
            if (this.fireOrb && !this.clientVfxSpawned) {
                // The nested supplier keeps the client-only effect class off a dedicated server.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVfxHandler.spawnFireball(this));
                this.clientVfxSpawned = true;
            }
            return;
        }
        this.m_20242_(true);
        this.age++;
        if (this.safeTicks > 0) this.safeTicks--;
        this.soundTicks++;
        updateFireballPhysics();
        net.minecraft.world.phys.Vec3 vel = this.m_20184_();
        if (vel.m_82556_() > 1.0E-6) {
            // Yaw is atan2(x, z) of the velocity in degrees, and pitch is atan2(y, horizontal
            // length); for example, velocity (1, 0, 0) gives yaw 90 and pitch 0.
            this.m_146922_((float)(Mth.m_14136_(vel.f_82479_, vel.f_82481_) * 57.29577951308232));
            this.m_146926_((float)(Mth.m_14136_(vel.f_82480_, vel.m_165924_()) * 57.29577951308232));
            this.lastDir = vel.m_82541_();
        }
        // Previous rotation equals current rotation, so clients blend no turn between ticks.
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
        handleMovementAndTrail();
        if (!this.greatFireball && this.carried != null) {
            this.carryTicks++;
            // Keeps the passenger burning for the larger of its remaining seconds and 8, refreshed
            // every tick; for example, 300 remaining fire ticks gives 15 seconds.
            this.carried.m_20254_(Math.max(this.carried.m_20094_() / 20, CARRY_FIRE_SECONDS));
            // Releases the passenger if it is dead, has been carried for 40 ticks, or no longer
            // rides this entity; the lock is cleared first so the removal override lets the
            // dismount through.
            if (!this.carried.m_6084_() || this.carryTicks >= CARRY_MAX_TICKS || this.carried.m_20202_() != this) {
                setDismountLocked(false);
                this.carried.m_8127_();
                this.carried = null;
                this.carryTicks = 0;
            }
        }
        // Ambient sound once every 20 ticks (once per second), with a random pitch from 1.4 to
        // 1.7.
        if (this.fireOrb && this.soundTicks >= 20) {
            this.soundTicks = 0;
            ((ServerLevel)m_9236_()).m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11936_, SoundSource.PLAYERS, 0.25f, 1.4f + this.f_19796_.m_188501_() * 0.3f);
        }
        // On expiry, any passenger is released with the lock cleared before the burst and removal.
        if (this.lifeMax >= 0 && this.age >= this.lifeMax) {
            if (this.carried != null) {
                setDismountLocked(false);
                this.carried.m_8127_();
                this.carried = null;
            }
            enhancedBurst((ServerLevel)m_9236_(), m_20182_());
            m_146870_();
        }
    }

    /**
     * Works out the next velocity in three steps: delayed gravity for orbs, drag for both modes,
     * then the floor on horizontal speed.
     */
    private void updateFireballPhysics() {
        net.minecraft.world.phys.Vec3 vel = this.m_20184_();
        if (!this.greatFireball) {
            if (this.age >= GRAVITY_DELAY_TICKS) vel = vel.m_82520_(0.0, -GRAVITY_PER_TICK, 0.0);
        }
        vel = vel.m_82490_(this.drag);
        // keep a minimum horizontal speed along the last flight direction
        double horiz = Math.sqrt(vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_);
        // Example: velocity (0.03, y, 0.04) has horizontal speed 0.05, below 0.06, so with lastDir
        // (1, 0, 0) it becomes (0.06, y, 0). A lastDir that also points up or down gives less than
        // 0.06 horizontally, since it is a 3D unit vector.
        if (horiz < MIN_FORWARD_SPEED) {
            net.minecraft.world.phys.Vec3 fwd = (this.lastDir.m_82556_() > 1.0E-6) ? this.lastDir : m_20154_().m_82541_();
            vel = new net.minecraft.world.phys.Vec3(fwd.f_82479_ * MIN_FORWARD_SPEED, vel.f_82480_, fwd.f_82481_ * MIN_FORWARD_SPEED);
        }
        this.m_20256_(vel);
        // Marks the changed velocity to be sent to clients.
        this.f_19812_ = true;
    }

    private void spawnAttachedFireEffect() {}

    /**
     * Sends 10 trail particles from a cone behind the core. The cone's radius shrinks in a
     * straight line from 0.7 at the center to 0 at 2.5 blocks back. Taking the square root of the
     * random radius spreads points evenly over each disc. About 80% are fringe particles drifting
     * backward at 0.1, and the rest are a built-in particle with small random spread.
     */
    private void spawnTrailParticles() {
        if (!this.fireOrb) return;
        if (!(m_9236_() instanceof ServerLevel)) return;
        ServerLevel serverLevel = (ServerLevel)m_9236_();
        final double TRAIL_LENGTH = 2.5;
        final double BASE_RADIUS = 0.7;
        final int PARTICLE_DENSITY = 10;
        net.minecraft.world.phys.Vec3 center = m_20182_().m_82520_(0.0, CORE_Y, 0.0);
        net.minecraft.world.phys.Vec3 dir = (this.m_20184_().m_82556_() > 1.0E-6) ? this.m_20184_().m_82541_() : this.lastDir;
        // Builds two axes perpendicular to dir; if dir is vertical, its cross product with up is
        // zero, so +X is used instead.
        net.minecraft.world.phys.Vec3 right = dir.m_82537_(new net.minecraft.world.phys.Vec3(0.0, 1.0, 0.0)).m_82541_();
        if (right.m_82556_() < 1.0E-6) { right = dir.m_82537_(new net.minecraft.world.phys.Vec3(1.0, 0.0, 0.0)).m_82541_(); }
        net.minecraft.world.phys.Vec3 up = dir.m_82537_(right).m_82541_();
        for (int i = 0; i < PARTICLE_DENSITY; i++) {
            double distAlongTail = this.f_19796_.m_188500_() * TRAIL_LENGTH;
            double currentRadius = BASE_RADIUS * (1.0 - (distAlongTail / TRAIL_LENGTH));
            double angle = this.f_19796_.m_188500_() * 2 * Math.PI;
            double r = Math.sqrt(this.f_19796_.m_188500_()) * currentRadius;
            double r_x = r * Math.cos(angle);
            double r_y = r * Math.sin(angle);
            net.minecraft.world.phys.Vec3 spawnPos = center.m_82546_(dir.m_82490_(distAlongTail)).m_82549_(right.m_82490_(r_x)).m_82549_(up.m_82490_(r_y));
            net.minecraft.world.phys.Vec3 baseVel = dir.m_82490_(-0.1);
            net.minecraft.world.phys.Vec3 turbulence = new net.minecraft.world.phys.Vec3((this.f_19796_.m_188500_() - 0.5) * 0.1, (this.f_19796_.m_188500_() - 0.5) * 0.1, (this.f_19796_.m_188500_() - 0.5) * 0.1);
            if (this.f_19796_.m_188501_() < 0.8f) {
                serverLevel.m_8767_(createFringeData(baseVel.f_82479_, baseVel.f_82480_, baseVel.f_82481_), spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            } else {
                serverLevel.m_8767_(ParticleTypes.f_123744_, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, 1, turbulence.f_82479_ * 0.5, turbulence.f_82480_ * 0.5, turbulence.f_82481_ * 0.5, 0.02);
            }
        }
    }

    private void handleMovementAndTrail() {
        // move in small sub-steps so fast fireballs do not tunnel through blocks or entities
        net.minecraft.world.phys.Vec3 total = m_20184_();
        // Step count is ceil(speed / 0.25); for example, speed 1.2 gives 5 steps of 0.24 blocks.
        // Each step checks blocks first, then entities, then moves.
        double stepMax = 0.25;
        int steps = Math.max(1, (int) Math.ceil(total.m_82553_() / stepMax));
        net.minecraft.world.phys.Vec3 step = total.m_82490_(1.0 / steps);
        for (int i = 0; i < steps; ++i) {
            net.minecraft.world.phys.Vec3 start = m_20182_();
            net.minecraft.world.phys.Vec3 end = start.m_82549_(step);
            // Traces a ray against block collision shapes and ignores fluids, so water does not
            // stop the projectile.
            net.minecraft.world.phys.BlockHitResult blockHit = m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (blockHit.m_6662_() != HitResult.Type.MISS) {
                net.minecraft.world.phys.Vec3 hitPos = blockHit.m_82450_();

                if (this.carried != null) {
                    setDismountLocked(false);
                    this.carried.m_8127_();
                    this.carried = null;
                    this.carryTicks = 0;
                }
                // A block hit ends movement for this tick, and onHitBlock removes the entity.
                onHitBlock(hitPos, blockHit);
                return;
            }
            // The entity search box is the bounding box stretched along the step and grown by 0.3
            // on every side, so near misses still count.
            net.minecraft.world.phys.AABB box = m_20191_().m_82369_(step).m_82400_(0.3);
            // Candidates must be alive and pickable and not this entity; the owner is skipped only
            // during the 6 safe ticks, and the current passenger is always skipped.
            java.util.function.Predicate<Entity> pred = e ->
                    e.m_6084_() && e.m_6087_() && e.m_19879_() != m_19879_();
            if (this.ownerId >= 0 && this.safeTicks > 0) pred = pred.and(e -> e.m_19879_() != this.ownerId);
            if (this.carried != null) pred = pred.and(e -> e.m_19879_() != this.carried.m_19879_());
            net.minecraft.world.phys.EntityHitResult entHit = net.minecraft.world.entity.projectile.ProjectileUtil.m_37304_(m_9236_(), this, start, end, box, pred);
            if (entHit != null) {
                Entity hit = entHit.m_82443_();
                if (this.greatFireball) {
                    onHitEntity(entHit.m_82450_(), hit);
                    m_146870_();
                    return;
                }
                // Orbs do not stop on an entity hit; they try to capture it and keep moving
                // through the remaining steps.
                tryCapture(hit);
            }

            // With the no-physics flag set by the configure methods, this move changes position
            // without collision, which is why the block ray above is needed.
            m_6478_(MoverType.SELF, step);
        }
    }

    /**
     * Ignores itself, and the owner during safe ticks. While already carrying something, any other
     * entity is only set on fire and pushed. A free orb sets a living entity on fire and
     * force-mounts it; if mounting fails, the entity gets a stronger push instead. Non-living
     * entities are only set on fire and pushed.
     */
    private void tryCapture(Entity hitEntity) {
        if (hitEntity.m_19879_() == m_19879_()) return;
        if (this.ownerId >= 0 && this.safeTicks > 0 && hitEntity.m_19879_() == this.ownerId) return;
        if (this.carried != null) {
            igniteAndNudge(hitEntity);
            return;
        }
        if (hitEntity instanceof net.minecraft.world.entity.LivingEntity) {
            net.minecraft.world.entity.LivingEntity le = (net.minecraft.world.entity.LivingEntity)hitEntity;
            igniteAndNudge(le);
            // Forced riding still goes through canAddPassenger, which allows it only while the orb
            // has no passengers.
            boolean mounted = le.m_7998_(this, true);
            if (mounted) {
                this.carried = le;
                this.carryTicks = 0;
                setDismountLocked(true);
                m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 0.7f, 0.9f + this.f_19796_.m_188501_() * 0.3f);
            } else {
                // Replaces the push from igniteAndNudge with 90% of velocity plus 0.3 along
                // lastDir plus 0.05 upward.
                net.minecraft.world.phys.Vec3 push = this.m_20184_().m_82490_(0.9).m_82549_(this.lastDir.m_82490_(0.3)).m_82520_(0.0, 0.05, 0.0);
                le.m_20256_(push);
                le.f_19864_ = true;
            }
        } else {
            igniteAndNudge(hitEntity);
        }
    }

    /**
     * Fire lasts at least 8 seconds. The push is 85% of velocity plus 0.25 along lastDir; for
     * example, velocity (1.2, 0, 0) with lastDir (1, 0, 0) gives (1.27, 0, 0), plus 0.05 upward
     * for living targets. The hurt-marked flag sends the new motion to clients.
     */
    private void igniteAndNudge(Entity e) {
        e.m_20254_(Math.max(CARRY_FIRE_SECONDS, e.m_20094_() / 20));
        net.minecraft.world.phys.Vec3 push = this.m_20184_().m_82490_(0.85).m_82549_(this.lastDir.m_82490_(0.25));
        if (e instanceof net.minecraft.world.entity.LivingEntity) push = push.m_82520_(0.0, 0.05, 0.0);
        e.m_20256_(push);
        e.f_19864_ = true;
    }

    /**
     * Places the passenger 0.6 blocks behind along the flight direction, raised by 35% of its
     * height (0.63 for a height of 1.8). It also copies this entity's yaw, pitch and head yaw so
     * the passenger faces the way of flight.
     */
    protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunc) {
        if (passenger == null) return;
        net.minecraft.world.phys.Vec3 dir = (this.lastDir.m_82556_() > 1.0E-6) ? this.lastDir : m_20154_().m_82541_();
        double yOff = passenger.m_20206_() * 0.35;
        net.minecraft.world.phys.Vec3 pos = this.m_20182_().m_82546_(dir.m_82490_(CARRY_OFFSET)).m_82520_(0.0, yOff, 0.0);
        moveFunc.m_20372_(passenger, pos.f_82479_, pos.f_82480_, pos.f_82481_);
        passenger.m_146922_(this.m_146908_());
        passenger.m_146926_(this.m_146909_());
        passenger.m_5616_(this.m_146908_());
    }

    /**
     * Allows only one passenger at a time.
     */
    protected boolean m_7310_(Entity passenger) {
        return this.m_20197_().isEmpty();
    }

    // a captured entity cannot dismount while the lock is active and the fireball is alive
    @Override
    protected void m_20351_(Entity passenger) {
        if (passenger == this.carried && this.dismountLocked && m_6084_()) return;
        super.m_20351_(passenger);
    }

    /**
     * On impact with a block, any passenger is released, then the burst, impact sound and markers
     * run at the hit point before the entity is removed.
     */
    private void onHitBlock(net.minecraft.world.phys.Vec3 at, net.minecraft.world.phys.BlockHitResult blockHit) {
        ServerLevel sl = (ServerLevel)m_9236_();
        if (this.carried != null) {
            setDismountLocked(false);
            this.carried.m_8127_();
            this.carried = null;
            this.carryTicks = 0;
        }
        enhancedBurst(sl, at);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2f, 0.8f + this.f_19796_.m_188501_() * 0.4f);
        spawnMarkers(sl, at);
        m_146870_();
    }

    /**
     * In great-fireball mode a living target takes 50 damage credited to the owner, looked up by
     * id (null if not found). It also gets a 20-damage burn over 200 ticks and a client effect
     * sent to nearby players for the same 200 ticks. In other cases the target burns for 8 seconds
     * and living targets also take 10 damage.
     */
    private void onHitEntity(net.minecraft.world.phys.Vec3 at, Entity hitEntity) {
        ServerLevel sl = (ServerLevel)m_9236_();

        enhancedBurst(sl, at);

        if (this.greatFireball && hitEntity instanceof net.minecraft.world.entity.LivingEntity) {
            net.minecraft.world.entity.LivingEntity le = (net.minecraft.world.entity.LivingEntity)hitEntity;
            net.minecraft.world.entity.Entity owner = (this.ownerId >= 0) ? sl.m_6815_(this.ownerId) : null;
            le.m_6469_(m_269291_().m_269104_(this, owner), GREAT_FIREBALL_HIT_DAMAGE);
            com.welbevo.shukakureborn.common.events.ScarletBurnHandler.applyBurn(le, GREAT_FIREBALL_BURN_TOTAL_DAMAGE, GREAT_FIREBALL_BURN_TICKS);
            NetworkHandler.sendNearby(le, new StartEntityVfxS2C(le.m_19879_(), "photon:firejutsu", GREAT_FIREBALL_BURN_TICKS));
        } else {
            if (hitEntity instanceof net.minecraft.world.entity.LivingEntity) {
                net.minecraft.world.entity.LivingEntity living = (net.minecraft.world.entity.LivingEntity)hitEntity;
                living.m_20254_(8);
                living.m_6469_(m_269291_().m_269549_(), 10.0f);
            } else {
                hitEntity.m_20254_(8);
            }
        }
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2f, 0.8f + this.f_19796_.m_188501_() * 0.4f);
    }

    /**
     * Client-only holder, reached only through DistExecutor, so it loads only on the client.
     */
    private static class ClientVfxHandler {
        public static void spawnFireball(ObjEntity entity) {
            try {
                // Clones the effect, binds it to the entity 0.2 above its head-space origin, and
                // doubles its scale for great fireballs; any exception is caught here and not
                // passed on.
                AAALevel.addParticle(entity.m_9236_(), false, ModEffeks.GREAT_FIREBALL.clone().bindOnEntity(entity).useEntityHeadSpace(true).position(0.0, 0.2F, 0.0).scale(entity.greatFireball ? 2.0F : 1.0F));
            } catch (Exception exception) {}
        }
    }

    /**
     * Sends three particle groups. First, a ring of 32 at radius 1.5 flying outward and slightly
     * up: (cos a, 0.4, sin a) normalized has about 0.37 vertical, at speeds from 0.18 to 0.30.
     * Then 18 rising from the core, and 12 scattered just below it.
     */
    private void enhancedBurst(ServerLevel sl, net.minecraft.world.phys.Vec3 at) {
        int n = 32;
        double r = 1.5;

        for (int i = 0; i < n; i++) {
            double a = Math.PI * 2.0 * (i / (double) n);
            net.minecraft.world.phys.Vec3 pos = new net.minecraft.world.phys.Vec3(at.f_82479_ + Math.cos(a) * r, at.f_82480_ + 0.1, at.f_82481_ + Math.sin(a) * r);
            net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(Math.cos(a), 0.4, Math.sin(a)).m_82541_();
            double v = 0.18 + this.f_19796_.m_188500_() * 0.12;

            sl.m_8767_(createFringeData(dir.f_82479_ * v, dir.f_82480_ * v, dir.f_82481_ * v), pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }

        for (int i = 0; i < 18; i++) {
            net.minecraft.world.phys.Vec3 pos = at.m_82520_(0.0, CORE_Y, 0.0);
            double jx = (this.f_19796_.m_188500_() - 0.5) * 1.0;
            double jy = this.f_19796_.m_188500_() * 0.8 + 0.3;
            double jz = (this.f_19796_.m_188500_() - 0.5) * 1.0;

            sl.m_8767_(createFringeData(jx, jy, jz), pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }

        for (int i = 0; i < 12; i++) {
            net.minecraft.world.phys.Vec3 pos = at.m_82520_(0.0, CORE_Y - 0.04, 0.0);

            double jx = (this.f_19796_.m_188500_() - 0.5) * 0.6;
            double jy = (this.f_19796_.m_188500_() - 0.5) * 0.4;
            double jz = (this.f_19796_.m_188500_() - 0.5) * 0.6;

            sl.m_8767_(createFringeData(jx * 0.7, jy * 0.7, jz * 0.7), pos.f_82479_ + jx, pos.f_82480_ + jy, pos.f_82481_ + jz, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Point that is forward blocks along the look vector from the eye, then lowered by down; for
     * example, 0.5 and 0.2 put it half a block ahead and 0.2 below eye level.
     */
    public static net.minecraft.world.phys.Vec3 mouthPosition(ServerPlayer p, double forward, double down) {
        net.minecraft.world.phys.Vec3 eye = p.m_146892_();
        net.minecraft.world.phys.Vec3 look = p.m_20154_().m_82541_();
        return eye.m_82549_(look.m_82490_(forward)).m_82520_(0.0, -down, 0.0);
    }

    /**
     * Scans down from floor(startY) to the lowest build height for the first non-air block and
     * returns the y just above it; if every block is air, startY comes back unchanged.
     */
    private double findGroundLevel(ServerLevel level, double x, double startY, double z) {
        for (int y = Mth.m_14107_(startY); y >= level.m_141937_(); y--) {
            if (!level.m_8055_(new BlockPos(Mth.m_14107_(x), y, Mth.m_14107_(z))).m_60795_())
                return (y + 1);
        }
        return startY;
    }

    /**
     * Places four markers about a quarter turn apart, each angle jittered by up to 0.5 radians, at
     * up to 1.5 blocks from the hit point, each dropped to the ground level below it.
     */
    private void spawnMarkers(ServerLevel level, Vec3 hitPosition) {
        int markerCount = 4;
        double spawnRadius = 1.5;
        for (int i = 0; i < markerCount; i++) {
            double angle = 6.283185307179586D * (i / (double)markerCount) + this.f_19796_
                    .m_188500_() * 0.5D;
            double distance = this.f_19796_.m_188500_() * spawnRadius;
            double x = hitPosition.f_82479_ + Math.cos(angle) * distance;
            double z = hitPosition.f_82481_ + Math.sin(angle) * distance;
            double y = findGroundLevel(level, x, hitPosition.f_82480_, z);
            MarkerEntity marker = new MarkerEntity(EntityRegistry.empty_entity, level, 1200);
            marker.m_6034_(x, y, z);
            level.m_7967_(marker);
        }
    }
}
