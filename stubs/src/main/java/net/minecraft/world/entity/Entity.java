// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityMountEvent;

public abstract class Entity implements ICapabilityProvider {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);
    private static final int FLAG_ONFIRE = 0, FLAG_SHIFT = 1, FLAG_SPRINT = 3, FLAG_SWIM = 4, FLAG_INVISIBLE = 5, FLAG_GLOW = 6, FLAG_FALLFLY = 7;

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;
    private boolean onGround, invulnerable, inWater;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private int remainingFireTicks;
    private CompoundTag persistentData;
    private final Map<ResourceLocation, ICapabilityProvider> capabilities = new LinkedHashMap<>();
    private final List<Runnable> capListeners = new ArrayList<>();
    private boolean capsValid = true;

    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;
    public int f_19797_;
    public boolean f_19794_, f_19812_, f_19864_, f_19862_;
    public float f_19789_;
    public int f_19802_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.f_19804_.m_135372_(DATA_SHARED_FLAGS, (byte) 0);
        this.f_19804_.m_135372_(DATA_NO_GRAVITY, false);
        this.m_8097_();
        this.m_6034_(0, 0, 0);
        this.eyeHeight = m_6380_(Pose.STANDING, dimensions);
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilities.putAll(event.getCapabilities());
        capListeners.addAll(event.getListeners());
    }

    // ---- identity

    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public Level m_20193_() { return level; }
    public void m_284535_(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level.m_7654_(); }
    public DamageSources m_269291_() { return level.m_269111_(); }
    public RandomSource m_217043_() { return f_19796_; }
    /**
     * Here the name is the type's toString text; the game gives the custom name if one is set,
     * else the type's translated name.
     */
    public Component m_7755_() { return Component.m_237113_(type.toString()); }
    public boolean m_7306_(Entity other) { return this == other; }
    /**
     * Always null here, so m_7307_ is always false; the game looks the entity up in the level's
     * scoreboard.
     */
    public Team m_5647_() { return null; }
    public boolean m_7307_(Entity other) { return m_5647_() != null && m_5647_() == other.m_5647_(); }
    public boolean m_5833_() { return false; }
    /**
     * Null here; in the game each entity supplies the packet that spawns it on clients.
     */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }
    public net.minecraft.world.InteractionResult m_6096_(Player player, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; }
    public boolean m_20310_(int permissionLevel) { return false; }
    /** Plays a sound at the entity, heard by all but itself. */
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        // The source is always NEUTRAL and silent entities still play here; the game uses the
        // entity's own sound source and plays nothing for a silent entity.
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, net.minecraft.sounds.SoundSource.NEUTRAL, volume, pitch);
    }
    /** After an attack: enchantment effects (the stand-in has none to apply). */
    public void m_19970_(net.minecraft.world.entity.LivingEntity attacker, Entity target) { }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    /**
     * Empty here; the game's base refreshes the dimensions when the pose data changes.
     */
    public void m_7350_(EntityDataAccessor<?> key) {
    }

    // ---- position, motion, rotation

    public Vec3 m_20182_() { return position; }
    public BlockPos m_20183_() { return blockPosition; }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public double m_20188_() { return position.f_82480_ + eyeHeight; }
    public float m_20192_() { return eyeHeight; }
    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }
    public Vec3 m_20299_(float pt) {
        return new Vec3(lerp(pt, f_19854_, m_20185_()), lerp(pt, f_19855_, m_20186_()) + eyeHeight, lerp(pt, f_19856_, m_20189_()));
    }
    public Vec3 m_20318_(float pt) { return new Vec3(lerp(pt, f_19854_, m_20185_()), lerp(pt, f_19855_, m_20186_()), lerp(pt, f_19856_, m_20189_())); }
    private static double lerp(float t, double a, double b) { return a + t * (b - a); }

    public void m_20343_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.m_274561_(x, y, z);
    }
    public void m_6034_(double x, double y, double z) {
        m_20343_(x, y, z);
        bb = makeBoundingBox();
    }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    /** moveTo: position, rotation and the old values together. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        m_146867_();
    }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    /** Sets the old position and rotation to the present ones (done before each tick). */
    public void m_146867_() {
        f_19854_ = f_19790_ = m_20185_();
        f_19855_ = f_19791_ = m_20186_();
        f_19856_ = f_19792_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void m_246865_(Vec3 v) { deltaMovement = deltaMovement.m_82549_(v); }
    public void m_5997_(double x, double y, double z) {
        deltaMovement = deltaMovement.m_82520_(x, y, z);
        f_19812_ = true;
    }
    public boolean m_6094_() { return false; }
    /** Pushes this and the other entity apart, as two overlapping entities do. */
    public void m_7334_(Entity other) {
        if (m_20365_(other) || other.f_19794_ || f_19794_) return;
        double dx = other.m_20185_() - m_20185_(), dz = other.m_20189_() - m_20189_();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx = dx / d * Math.min(1, 1 / d) * 0.05;
        dz = dz / d * Math.min(1, 1 / d) * 0.05;
        // Each side is pushed only if it rides nothing; the game instead skips a side that is
        // carrying passengers.
        if (vehicle == null && m_6094_()) m_5997_(-dx, 0, -dz);
        if (other.vehicle == null && other.m_6094_()) other.m_5997_(dx, 0, dz);
    }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float v) { if (Float.isFinite(v)) yRot = v; }
    public void m_146926_(float v) { if (Float.isFinite(v)) xRot = v; }
    public float m_6080_() { return 0; }
    public void m_5616_(float v) { }
    public void m_5618_(float v) { }
    public float m_5675_(float pt) { return pt == 1 ? yRot : f_19859_ + (yRot - f_19859_) * pt; }
    public float m_5686_(float pt) { return pt == 1 ? xRot : f_19860_ + (xRot - f_19860_) * pt; }
    /** The horizontal direction the entity faces. */
    public Direction m_6350_() {
        int i = Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4);
        return new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[i];
    }
    public Vec3 m_20154_() { return m_20252_(1); }
    public Vec3 m_20252_(float pt) { return Vec3.m_82498_(m_5686_(pt), m_5675_(pt)); }
    public Vec3 m_20156_() { return Vec3.m_82498_(xRot, yRot); }
    public Vec3 m_20289_(float pt) { return Vec3.m_82498_(m_5686_(pt) - 90, m_5675_(pt)); }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    // ---- box and dimensions

    public AABB m_20191_() { return bb; }

    /** playerTouch: a player's box met this entity's. */
    public void m_6123_(Player player) { }
    public void m_20011_(AABB box) { bb = box; }
    protected AABB makeBoundingBox() {
        double w = dimensions.f_20377_ / 2.0;
        return new AABB(m_20185_() - w, m_20186_(), m_20189_() - w, m_20185_() + w, m_20186_() + dimensions.f_20378_, m_20189_() + w);
    }
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }
    /**
     * Always STANDING here; the game reads the pose from the synced data.
     */
    public Pose m_20089_() { return Pose.STANDING; }
    public void m_6210_() {
        dimensions = m_6972_(m_20089_());
        eyeHeight = m_6380_(m_20089_(), dimensions);
        bb = makeBoundingBox();
    }
    protected float m_6380_(Pose pose, EntityDimensions d) { return d.f_20378_ * 0.85F; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }

    // ---- ticking and moving

    public void m_8119_() { m_6075_(); }

    /** The base tick: fire, liquids, falling out of the world. */
    public void m_6075_() {
        updateLiquids();
        // Fire burns down on both sides here, and m_5825_ is always false rather than read from
        // the entity type as in the game; the game also clears fire on the client each tick and
        // leaves the countdown to the server.
        if (remainingFireTicks > 0) {
            if (m_5825_() || inWater) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else {
                if (remainingFireTicks % 20 == 0) m_6469_(m_269291_().m_269549_(), 1.0F);
                remainingFireTicks--;
            }
        }
        setSharedFlag(FLAG_ONFIRE, remainingFireTicks > 0);
        if (m_20186_() < level.m_141937_() - 64) m_142687_(RemovalReason.DISCARDED);
    }

    private void updateLiquids() {
        // Only the fluid at the block position is compared, with one fluid rather than the water
        // tag; the game measures water across the bounding box and pushes the entity along the
        // current.
        inWater = level.m_6425_(m_20183_()).m_76152_() == net.minecraft.world.level.material.Fluids.f_76193_;
        if (inWater) { f_19789_ = 0; remainingFireTicks = 0; }
    }

    /** Moves by the vector, stopped by solid blocks and by entities that others collide with. */
    public void m_6478_(MoverType type, Vec3 by) {
        if (f_19794_) {
            m_6034_(m_20185_() + by.f_82479_, m_20186_() + by.f_82480_, m_20189_() + by.f_82481_);
            return;
        }
        AABB box = m_20191_();
        List<AABB> solids = level.collisionBoxes(this, box.m_82369_(by));
        double dy = by.f_82480_, dx = by.f_82479_, dz = by.f_82481_;
        // Axes are clipped in the order Y, X, Z, with no stepping up ledges; the game clips Y
        // first, then whichever of X and Z moves farther, and steps the entity up to its step
        // height.
        for (AABB s : solids) dy = clipY(s, box, dy);
        box = box.m_82386_(0, dy, 0);
        for (AABB s : solids) dx = clipX(s, box, dx);
        box = box.m_82386_(dx, 0, 0);
        for (AABB s : solids) dz = clipZ(s, box, dz);
        box = box.m_82386_(0, 0, dz);
        boolean hitX = dx != by.f_82479_, hitY = dy != by.f_82480_, hitZ = dz != by.f_82481_;
        f_19862_ = hitX || hitZ;
        boolean ground = hitY && by.f_82480_ < 0;
        m_20343_((box.f_82288_ + box.f_82291_) / 2, box.f_82289_, (box.f_82290_ + box.f_82293_) / 2);
        bb = box;
        if (ground && f_19789_ > 0) m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
        if (ground || dy > 0) f_19789_ = 0;
        else if (dy < 0) f_19789_ -= (float) dy;
        onGround = ground;
        if (hitX || hitZ || hitY) m_20334_(hitX ? 0 : deltaMovement.f_82479_, hitY ? 0 : deltaMovement.f_82480_, hitZ ? 0 : deltaMovement.f_82481_);
    }

    private static double clipY(AABB s, AABB b, double d) {
        if (d == 0 || b.f_82291_ <= s.f_82288_ || b.f_82288_ >= s.f_82291_ || b.f_82293_ <= s.f_82290_ || b.f_82290_ >= s.f_82293_) return d;
        if (d > 0 && b.f_82292_ <= s.f_82289_) return Math.min(d, s.f_82289_ - b.f_82292_);
        if (d < 0 && b.f_82289_ >= s.f_82292_) return Math.max(d, s.f_82292_ - b.f_82289_);
        return d;
    }
    private static double clipX(AABB s, AABB b, double d) {
        if (d == 0 || b.f_82292_ <= s.f_82289_ || b.f_82289_ >= s.f_82292_ || b.f_82293_ <= s.f_82290_ || b.f_82290_ >= s.f_82293_) return d;
        if (d > 0 && b.f_82291_ <= s.f_82288_) return Math.min(d, s.f_82288_ - b.f_82291_);
        if (d < 0 && b.f_82288_ >= s.f_82291_) return Math.max(d, s.f_82291_ - b.f_82288_);
        return d;
    }
    private static double clipZ(AABB s, AABB b, double d) {
        if (d == 0 || b.f_82292_ <= s.f_82289_ || b.f_82289_ >= s.f_82292_ || b.f_82291_ <= s.f_82288_ || b.f_82288_ >= s.f_82291_) return d;
        if (d > 0 && b.f_82293_ <= s.f_82290_) return Math.min(d, s.f_82290_ - b.f_82293_);
        if (d < 0 && b.f_82290_ >= s.f_82293_) return Math.max(d, s.f_82293_ - b.f_82290_);
        return d;
    }

    /** Landing after a fall; living entities take damage from it. */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean v) { onGround = v; }
    public boolean m_20069_() { return inWater; }
    public boolean m_20072_() { return inWater; }
    /**
     * Always false here; the game reports whether the entity touches lava.
     */
    public boolean m_20077_() { return false; }
    public BlockState m_20075_() { return level.m_8055_(BlockPos.m_274561_(m_20185_(), m_20186_() - 0.2, m_20189_())); }
    public boolean m_20068_() { return f_19804_.m_135370_(DATA_NO_GRAVITY); }
    public void m_20242_(boolean v) { f_19804_.m_135381_(DATA_NO_GRAVITY, v); }

    /** The first block or entity along the view within the distance. */
    public HitResult m_19907_(double distance, float pt, boolean fluids) {
        Vec3 eye = m_20299_(pt);
        Vec3 end = eye.m_82549_(m_20252_(pt).m_82490_(distance));
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // ---- flags

    private boolean sharedFlag(int bit) { return (f_19804_.m_135370_(DATA_SHARED_FLAGS) & (1 << bit)) != 0; }
    protected void setSharedFlag(int bit, boolean v) {
        byte b = f_19804_.m_135370_(DATA_SHARED_FLAGS);
        f_19804_.m_135381_(DATA_SHARED_FLAGS, (byte) (v ? b | (1 << bit) : b & ~(1 << bit)));
    }
    public boolean m_6144_() { return sharedFlag(FLAG_SHIFT); }
    public void m_20260_(boolean v) { setSharedFlag(FLAG_SHIFT, v); }
    /**
     * Reads the shift flag here; the game tests for the crouching pose.
     */
    public boolean m_6047_() { return m_6144_(); }
    public boolean m_20142_() { return sharedFlag(FLAG_SPRINT); }
    public void m_6858_(boolean v) { setSharedFlag(FLAG_SPRINT, v); }
    public void m_20282_(boolean v) { setSharedFlag(FLAG_SWIM, v); }
    public boolean m_20145_() { return sharedFlag(FLAG_INVISIBLE); }
    public void m_6842_(boolean v) { setSharedFlag(FLAG_INVISIBLE, v); }
    public void m_146915_(boolean v) { setSharedFlag(FLAG_GLOW, v); }
    protected boolean fallFlying() { return sharedFlag(FLAG_FALLFLY); }

    // ---- fire, damage

    public boolean m_5825_() { return false; }
    /**
     * No fire protection lowers the time here, unlike the game for living entities.
     */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public int m_20094_() { return remainingFireTicks; }
    public void m_20331_(boolean v) { invulnerable = v; }
    public boolean m_6673_(DamageSource source) {
        // Here the invulnerable flag blocks every source; the game still lets through sources that
        // bypass invulnerability and creative players.
        return m_213877_() || invulnerable || source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_) && m_5825_();
    }
    public boolean m_6469_(DamageSource source, float amount) {
        // True for any source the entity is not invulnerable to; the game's base Entity answers
        // false after marking itself hurt.
        return !m_6673_(source);
    }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public boolean m_6084_() { return !m_213877_(); }
    public boolean m_6087_() { return false; }
    public boolean m_5829_() { return false; }

    // ---- removal

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        // The entity leaves its vehicle for every reason here, CHANGED_DIMENSION included; the
        // game dismounts it only for reasons that destroy it, though passengers get off in both.
        m_20153_();
        new ArrayList<>(passengers).forEach(Entity::m_8127_);
        level.removeEntity(this);
        if (reason.m_146965_()) invalidateCaps();
    }
    public boolean m_213877_() { return removalReason != null; }
    /** Lets a removed entity be added again (a player respawning or changing level). */
    public void unsetRemoved() { removalReason = null; }
    public void onAddedToWorld() { }
    public void onRemovedFromWorld() { }

    // ---- riding

    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20363_(Entity e) { return passengers.contains(e); }
    public Entity m_20201_() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public boolean m_20365_(Entity other) { return m_20201_() == other.m_20201_(); }
    public boolean m_7998_(Entity vehicle, boolean force) {
        // The force flag is ignored: only these checks, the loop check and a cancelled event
        // refuse a mount; unless forced, the game also asks whether this entity may ride and
        // whether the vehicle takes another passenger.
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity v = vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true))) return false;
        if (this.vehicle != null) m_8127_();
        this.vehicle = vehicle;
        vehicle.m_20348_(this);
        return true;
    }
    public void m_8127_() {
        if (vehicle == null) return;
        Entity v = vehicle;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, v, level, false))) return;
        vehicle = null;
        v.m_20351_(this);
    }
    public void m_20153_() { new ArrayList<>(passengers).forEach(Entity::m_8127_); m_8127_(); }
    protected void m_20348_(Entity passenger) { passengers.add(passenger); }
    protected void m_20351_(Entity passenger) { passengers.remove(passenger); }
    public double m_6048_() { return dimensions.f_20378_ * 0.75; }
    public double m_6049_() { return 0; }
    public void m_7332_(Entity passenger) { m_19956_(passenger, Entity::m_6034_); }
    protected void m_19956_(Entity passenger, MoveFunction f) {
        if (!m_20363_(passenger)) return;
        f.m_20372_(passenger, m_20185_(), m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());
    }
    /** A passenger's tick: its own tick, then its vehicle places it. */
    public void m_6083_() {
        m_20334_(0, 0, 0);
        m_8119_();
        if (vehicle != null) vehicle.m_7332_(this);
    }

    // ---- save and load

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        // Position, motion and rotation go under separate keys here, not the game's Pos, Motion
        // and Rotation lists, so these tags are not interchangeable with the game's.
        tag.m_128347_("X", m_20185_());
        tag.m_128347_("Y", m_20186_());
        tag.m_128347_("Z", m_20189_());
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("NoGravity", m_20068_());
        tag.m_128362_("UUID", uuid);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData);
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.m_128365_("ForgeCaps", caps);
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        m_146922_(tag.m_128457_("Yaw"));
        m_146926_(tag.m_128457_("Pitch"));
        m_146867_();
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        m_20242_(tag.m_128471_("NoGravity"));
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }

    // ---- capabilities (Forge)

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!capsValid) return LazyOptional.empty();
        for (ICapabilityProvider p : capabilities.values()) {
            LazyOptional<T> r = p.getCapability(cap, side);
            if (r.isPresent()) return r;
        }
        return LazyOptional.empty();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }

    /** As Forge: the attach event's listeners run (they may invalidate their handles for good). */
    public void invalidateCaps() { capsValid = false; capListeners.forEach(Runnable::run); }
    /** As Forge: only marks the provider valid again; handles a listener invalidated stay empty. */
    public void reviveCaps() { capsValid = true; }

    @SuppressWarnings("unchecked")
    protected CompoundTag serializeCaps() {
        CompoundTag out = new CompoundTag();
        boolean any = false;
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : capabilities.entrySet()) {
            if (e.getValue() instanceof INBTSerializable<?> s) {
                out.m_128365_(e.getKey().toString(), ((INBTSerializable<net.minecraft.nbt.Tag>) s).serializeNBT());
                any = true;
            }
        }
        return any ? out : null;
    }

    @SuppressWarnings("unchecked")
    protected void deserializeCaps(CompoundTag tag) {
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : capabilities.entrySet()) {
            String key = e.getKey().toString();
            if (e.getValue() instanceof INBTSerializable<?> s && tag.m_128441_(key))
                ((INBTSerializable<net.minecraft.nbt.Tag>) s).deserializeNBT(tag.m_128423_(key));
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id + "[" + m_20185_() + ", " + m_20186_() + ", " + m_20189_() + "]";
    }

    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), CHANGED_DIMENSION(false);
        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
        public boolean m_146965_() { return destroy; }
    }
}
