/*
 * Runs a stone spike that grows out of the ground on both server and client. The client draws it
 * with emergeProgress and the offset getters, which use partial ticks. The server rebuilds the
 * hitbox every tick from the tick-only progress, so the box slides in from the side and grows in
 * height with the drawn model. Health, the despawn flag and side distance are synced, and damage
 * that brings health to zero starts the sinking early. Captured entities are held in memory only
 * and are let go when the sinking starts or on removal.
 */
package com.welbevo.shukakureborn.common.entity.elements.earth;

import com.welbevo.shukakureborn.common.entity.EntityCameraShake;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CToggleMovementLock;
import com.welbevo.shukakureborn.common.objloader.IHasObjModel;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Spike that rises over EMERGE_TICKS, stands until f_19797_ passes LIFE_TICKS, then sinks over
 * DESPAWN_TICKS. It hits each living entity once, pins it and locks player movement until it
 * dies, the sinking starts or the spike is removed.
 */
public class EntityStoneSpike extends Entity implements IHasObjModel {
    private static final int TOTAL_TIME_TICKS = 40;
    private static final int EMERGE_TICKS = 6;
    private static final int DESPAWN_TICKS = 6;
    /**
     * Equals 34. Sinking starts once the age passes this, and removal follows after despawnTicks
     * passes DESPAWN_TICKS, a little over TOTAL_TIME_TICKS in all.
     */
    private static final int LIFE_TICKS = Math.max(0, TOTAL_TIME_TICKS - DESPAWN_TICKS);
    /**
     * Default distance the spike starts behind its position along its facing before sliding into
     * place.
     */
    private static final float SIDE_EMERGE_DISTANCE = 1.3F;
    /**
     * Depth below its final height at which rendering starts.
     */
    private static final float EMERGE_DEPTH = 2.6F;
    private static final float MAX_HEALTH = 120.0F;
    private static final ResourceLocation OBJ = new ResourceLocation("shukakureborn", "models/entity/stone_spike.obj");
    private static final ResourceLocation TEX = new ResourceLocation("shukakureborn", "textures/entity/stone_spike.png");
    private static final float HITBOX_LENGTH = 1.2F;
    private static final float HITBOX_THICK = 1.2F;
    private static final float HITBOX_HEIGHT = 2.7F;
    /**
     * Synced, so clients see health, sinking and side distance without extra packets.
     */
    private static final EntityDataAccessor<Float> DATA_HEALTH = SynchedEntityData.m_135353_(EntityStoneSpike.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_IS_DESPAWNING = SynchedEntityData.m_135353_(EntityStoneSpike.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_SIDE_DIST = SynchedEntityData.m_135353_(EntityStoneSpike.class, EntityDataSerializers.f_135029_);
    /**
     * Also counted on the client from the synced flag, so both sides sink in step.
     */
    private int despawnTicks = 0;
    /**
     * Only a UUID is kept, and it resolves to an entity only on the server.
     */
    private UUID ownerId;
    /**
     * Not written to save data, so a reloaded spike holds no one.
     */
    private final Set<LivingEntity> capturedEntities = new HashSet<>();
    /**
     * Keeps each entity to one hit per spike, even after it has been released.
     */
    private final Set<UUID> hitEntityUUIDs = new HashSet<>();
    private float damage = 40.0f;

    public void setDamage(float dmg) {
        this.damage = Math.max(0.0F, dmg);
    }

    public float getDamage() {
        return this.damage;
    }

    public EntityStoneSpike(EntityType<? extends EntityStoneSpike> type, Level lvl) {
        super(type, lvl);
        // Gravity off so the spike stays where it was placed.
        this.m_20242_(true);
        this.m_6210_();
    }

    public EntityStoneSpike(Level lvl, double x, double y, double z, float yawDeg) {
        this(EntityRegistry.stone_spike, lvl);
        // Yaw is set before the box is rebuilt, because the box orientation depends on it.
        this.m_6034_(x, y, z);
        this.m_146922_(yawDeg);
        this.m_5616_(yawDeg);
        this.m_5618_(yawDeg);
        this.recalculateBoundingBox();
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_HEALTH, MAX_HEALTH);
        f_19804_.m_135372_(DATA_IS_DESPAWNING, false);
        f_19804_.m_135372_(DATA_SIDE_DIST, SIDE_EMERGE_DISTANCE);
    }

    public boolean isDespawning() {
        return f_19804_.m_135370_(DATA_IS_DESPAWNING);
    }

    public float getHealth() {
        return f_19804_.m_135370_(DATA_HEALTH);
    }

    public void setHealth(float h) {
        // Clamped to the range 0 to MAX_HEALTH.
        f_19804_.m_135381_(DATA_HEALTH, Mth.m_14036_(h, 0.0F, MAX_HEALTH));
    }

    public void setSideDistance(float d) {
        // Floor of 0.1.
        f_19804_.m_135381_(DATA_SIDE_DIST, Math.max(0.1F, d));
    }

    public float getSideDistance() {
        return f_19804_.m_135370_(DATA_SIDE_DIST);
    }

    public void setOwner(LivingEntity o) {
        this.ownerId = o == null ? null : o.m_20148_();
    }

    private LivingEntity getOwnerEntity() {
        if (ownerId != null && this.m_9236_() instanceof ServerLevel sl) {
            Entity e = sl.m_8791_(ownerId);
            return e instanceof LivingEntity le ? le : null;
        }
        return null;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Invulnerable, dead or already sinking spikes take nothing and report false. On the
        // client it reports true without changing health.
        if (this.m_6673_(source) || !this.m_6084_() || isDespawning()) {
            return false;
        }
        if (!this.m_9236_().f_46443_) {
            this.setHealth(this.getHealth() - amount);
            // Example: 120 health takes three 40-point hits to reach 0 and start sinking.
            if (this.getHealth() <= 0.0F) {
                this.startDespawning();
            }
        }
        return true;
    }

    private void startDespawning() {
        f_19804_.m_135381_(DATA_IS_DESPAWNING, true);
    }

    /**
     * Smoothstep: 0.25 gives 0.156 and 0.5 gives 0.5. Ages past emergence clamp to 1.
     */
    private static float smooth(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    public float emergeProgress(float pt) {
        // Example while rising: age 3 and partial tick 0.5 give t = 3.5/6 ≈ 0.583, which smooths
        // to about 0.624. While sinking, t counts down from 1.
        float t = this.isDespawning() ? 1.0F - (despawnTicks + pt) / (float)DESPAWN_TICKS : (f_19797_ + pt) / (float)EMERGE_TICKS;
        return smooth(t);
    }

    private float progress(float pt) {
        float t = this.isDespawning() ? 1.0F - (despawnTicks + pt) / (float)DESPAWN_TICKS : (f_19797_ + pt) / EMERGE_TICKS;
        return smooth(t);
    }

    /**
     * No partial tick, so the server hitbox follows whole ticks only.
     */
    private float progressServer() {
        float t = this.isDespawning() ? 1.0F - despawnTicks / (float) DESPAWN_TICKS : f_19797_ / (float) EMERGE_TICKS;
        return smooth(t);
    }

    public float emergeOffsetSide(float pt) {
        // Slides from the full side distance to 0 as progress reaches 1.
        return (1.0F - progress(pt)) * getSideDistance();
    }

    public float emergeOffsetY(float pt) {
        // Starts 2.6 below and reaches 0 at full progress.
        return (1.0F - progress(pt)) * EMERGE_DEPTH;
    }

    private float currentHeightFactor() {
        return progressServer();
    }

    private float currentSideOffset() {
        return (1.0F - progressServer()) * getSideDistance();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Runs before the server checks, so the tick that starts sinking still leaves the count at
        // zero.
        if (this.isDespawning()) despawnTicks++;
        if (!this.m_9236_().f_46443_) {
            if (!this.isDespawning() && f_19797_ > LIFE_TICKS) startDespawning();
            if (this.isDespawning() && despawnTicks > DESPAWN_TICKS) {
                this.m_146870_();
                return;
            }
            // Players are unlocked on the first server tick of sinking, whether it came from age
            // or from damage.
            if (this.isDespawning() && !capturedEntities.isEmpty()) releaseAllCaptured();

            // Rebuilt before the query, so victims are tested against the current height and
            // slide.
            recalculateBoundingBox();
            if (!this.isDespawning()) {
                List<LivingEntity> victims = this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_());
                for (LivingEntity target : victims) {
                    // The owner is never hit. An entity already hit is skipped even if it has been
                    // released.
                    if (target == getOwnerEntity() || hitEntityUUIDs.contains(target.m_20148_())) {
                        continue;
                    }
                    hitEntityUUIDs.add(target.m_20148_());
                    capturedEntities.add(target);
                    LivingEntity owner = getOwnerEntity();
                    // A player owner gets credit for the kill through a player attack source.
                    // Otherwise a generic source is used.
                    DamageSource ds = owner instanceof Player player ? this.m_269291_().m_269075_(player) : this.m_269291_().m_269264_();
                    target.m_6469_(ds, damage);
                    // The shake centres on the owner when it is a player. Otherwise it centres on
                    // the target only when the target is a player.
                    if (owner instanceof Player ownerPlayer) {
                        EntityCameraShake.cameraShake(ownerPlayer.m_9236_(), ownerPlayer.m_20182_(), 10.0f, 0.5f, 1, 10);
                    } else {
                        if (target instanceof Player targetPlayer) {
                            EntityCameraShake.cameraShake(targetPlayer.m_9236_(), targetPlayer.m_20182_(), 10.0f, 0.5f, 1, 10);
                        }
                    }
                    if (target instanceof ServerPlayer sp) {
                        NetworkHandler.send(sp, new S2CToggleMovementLock(true));
                    }
                    // The capture loop below sets this motion back to zero in the same tick.
                    target.m_20334_(0.0, 0.2, 0.0);
                    target.f_19864_ = true;
                }
            }
            if (!this.isDespawning()) {
                // Dead entities are dropped, a player with its unlock; the rest get zero motion on
                // every call until sinking starts.
                capturedEntities.removeIf(e -> {
                    if (e.m_6084_()) return false;
                    if (e instanceof ServerPlayer sp) {
                        NetworkHandler.send(sp, new S2CToggleMovementLock(false));
                    }
                    return true;
                });
                // Cleared every tick, so held entities stay in place. Fall distance is reset, so
                // release causes no fall damage.
                for (LivingEntity captured : capturedEntities) {
                    captured.m_20334_(0.0, 0.0, 0.0);
                    captured.f_19812_ = true;
                    captured.f_19789_ = 0.0F;
                }
            }
        }
    }

    /**
     * Sends the unlock before clearing, so no player stays locked.
     */
    private void releaseAllCaptured() {
        for (LivingEntity entity : capturedEntities) {
            if (entity instanceof ServerPlayer sp) {
                NetworkHandler.send(sp, new S2CToggleMovementLock(false));
            }
        }
        capturedEntities.clear();
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // Server only, since capture state exists only there.
        if (!this.m_9236_().f_46443_) {
            releaseAllCaptured();
        }
        super.m_142687_(reason);
    }

    private void recalculateBoundingBox() {
        // Forward comes from the yaw, and right is forward turned a quarter turn about the Y axis.
        Vec3 forward = Vec3.m_82498_(0.0F, this.m_146908_());
        Vec3 right = forward.m_82524_((float) (Math.PI / 2));

        double halfL = HITBOX_LENGTH * 0.5;
        double halfT = HITBOX_THICK  * 0.5;

        // The base sits behind the position by the current slide offset.
        Vec3 baseCenter = this.m_20182_().m_82546_(forward.m_82490_(currentSideOffset()));
        Vec3 p1 = baseCenter.m_82549_(forward.m_82490_(halfL)).m_82549_(right.m_82490_(halfT));
        Vec3 p2 = baseCenter.m_82549_(forward.m_82490_(halfL)).m_82546_(right.m_82490_(halfT));
        Vec3 p3 = baseCenter.m_82546_(forward.m_82490_(halfL)).m_82549_(right.m_82490_(halfT));
        Vec3 p4 = baseCenter.m_82546_(forward.m_82490_(halfL)).m_82546_(right.m_82490_(halfT));

        // Never below 0.05, so the box keeps volume at the start. Progress 0.5 gives 1.35.
        float h = Mth.m_14036_(HITBOX_HEIGHT * currentHeightFactor(), 0.05F, HITBOX_HEIGHT);
        // Joining both corner pairs covers all four corners. At yaw 45° the 1.2 square becomes an
        // axis-aligned box about 1.70 wide.
        AABB box = new AABB(p1.f_82479_, this.m_20186_(), p1.f_82481_, p2.f_82479_, this.m_20186_() + h, p2.f_82481_)
                .m_82367_(new AABB(p3.f_82479_, this.m_20186_(), p3.f_82481_, p4.f_82479_, this.m_20186_() + h, p4.f_82481_));
        this.m_20011_(box);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.m_146922_(tag.m_128457_("yaw"));
        this.f_19797_ = tag.m_128451_("age");
        // Type 99 accepts any numeric tag. A missing health keeps the default.
        if (tag.m_128425_("Health", 99)) {
            setHealth(tag.m_128457_("Health"));
        }
        f_19804_.m_135381_(DATA_IS_DESPAWNING, tag.m_128471_("IsDespawning"));
        this.despawnTicks = tag.m_128451_("DespawnTicks");
        if (tag.m_128425_("SideDist", 99)) {
            setSideDistance(tag.m_128457_("SideDist"));
        }
        // Owner is restored only when stored, matching the null check in the writer.
        if (tag.m_128403_("OwnerId")) {
            this.ownerId = tag.m_128342_("OwnerId");
        }
        if (tag.m_128425_("PierceDmg", 99)) {
            this.damage = tag.m_128457_("PierceDmg");
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Keys match the reader above.
        tag.m_128350_("yaw", this.m_146908_());
        tag.m_128405_("age", this.f_19797_);
        tag.m_128350_("Health", getHealth());
        tag.m_128379_("IsDespawning", isDespawning());
        tag.m_128405_("DespawnTicks", despawnTicks);
        tag.m_128350_("SideDist", getSideDistance());
        if (ownerId != null) tag.m_128362_("OwnerId", ownerId);
        tag.m_128350_("PierceDmg", damage);
    }

    @Override public ResourceLocation objModel() { return OBJ; }
    @Override public ResourceLocation objTexture() { return TEX; }
    @Override public float      baseScale () { return 2.2f; }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Base size uses the larger footprint side. recalculateBoundingBox replaces the box each
        // server tick.
        float maxSize = Math.max(HITBOX_LENGTH, HITBOX_THICK);
        return EntityDimensions.m_20395_(maxSize, HITBOX_HEIGHT);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    public boolean m_5829_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    /**
     * Empty, so contact from other entities does not move the spike.
     */
    public void m_7334_(Entity entityIn) {
    }
}
