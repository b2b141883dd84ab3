/*
 * Runs a timed stone trap as a four-state machine kept in synced entity data: EMERGING, CLOSING,
 * SLAMMED and DESPAWNING. setup stores the owner and target UUIDs, the owner's yaw and the first
 * state. After that, each m_8119_ call where the level's f_46443_ flag is false advances a
 * per-state counter and changes state at fixed counts. performSlam fires once, on entering
 * CLOSING: it damages and immobilizes living entities inside a yaw-oriented box. Release packets
 * go out when the target is lost, when DESPAWNING begins or when the entity is removed. Both sides
 * rebuild the box from the synced yaw and state, so they agree on its shape.
 */
package com.welbevo.shukakureborn.common.entity.elements.earth;

import com.welbevo.shukakureborn.common.entity.EntityCameraShake;
import com.welbevo.shukakureborn.common.network.ImmobilizationPacket;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.objloader.IHasObjModel;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class StoneSandwichEntity extends Entity implements IHasObjModel {

    private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "models/entity/stone_sphere.obj");
    private static final ResourceLocation TEX = new ResourceLocation("shukakureborn", "textures/entity/stone_sphere.png");

    /**
     * The ordinals of these constants are what DATA_STATE and the saved State tag hold, so
     * reordering or inserting constants changes how existing data is read back by getState.
     */
    public enum State { EMERGING, CLOSING, SLAMMED, DESPAWNING }

    /**
     * Holds a State ordinal; getState indexes State.values() with it, so any stored value outside
     * 0 to 3 throws there.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.m_135353_(StoneSandwichEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Counts calls since the last setState, which resets it to 0; each state compares it against
     * its own limit.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE_TICKS = SynchedEntityData.m_135353_(StoneSandwichEntity.class, EntityDataSerializers.f_135028_);
    /**
     * This is the owner yaw captured in setup. It orients the hitbox on both sides, not this
     * entity's own rotation.
     */
    private static final EntityDataAccessor<Float> DATA_OWNER_YAW = SynchedEntityData.m_135353_(StoneSandwichEntity.class, EntityDataSerializers.f_135029_);

    // Hitbox: 14.5 de largura, 10.5 de espessura, 10 de altura.
    private static final float HITBOX_LENGTH = 14.5F;
    private static final float HITBOX_THICKNESS = 10.5F;
    private static final float HITBOX_HEIGHT = 10.0F;

    /**
     * These are UUIDs resolved on each use through getOwner and getTarget, and both are saved and
     * restored under their own keys.
     */
    @Nullable private UUID ownerId;
    @Nullable private UUID targetId;
    /**
     * Stops performSlam from firing a second time, and it is saved, so a reloaded entity already
     * in CLOSING does not slam again.
     */
    private boolean slamPerformed = false;
    /**
     * Becomes true at the end of performSlam; after that the slam loop sends no immobilize
     * packets, and the lost-target branch releases only once this is set.
     */
    private boolean immobilizationApplied = false;

    public StoneSandwichEntity(EntityType<?> type, Level level) {
        super((EntityType<? extends Entity>) type, level);
        this.f_19794_ = false;
        this.m_20242_(true);
        this.m_6210_();
    }

    /**
     * The synced yaw and state are written only where f_46443_ is false, and other sides pick them
     * up through m_7350_. A null target leaves targetId null.
     */
    public void setup(LivingEntity owner, @Nullable LivingEntity target, Vec3 spawnPos) {
        this.ownerId = owner.m_20148_();
        if (target != null) this.targetId = target.m_20148_();
        this.m_146884_(spawnPos);
        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135381_(DATA_OWNER_YAW, owner.m_146908_());
            this.setState(State.EMERGING);
            this.recalculateBoundingBox(); // Define o hitbox inicial
        }
    }

    /**
     * getState and getOwnerYaw read these entries, so a box rebuild before they are defined fails;
     * the position and rotation overrides swallow that failure.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_STATE, State.EMERGING.ordinal());
        this.f_19804_.m_135372_(DATA_STATE_TICKS, 0);
        this.f_19804_.m_135372_(DATA_OWNER_YAW, 0.0f);
    }

    /**
     * Sides where f_46443_ is true never call setState, so rebuilding here when yaw or state
     * changes is how they get the new box.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_OWNER_YAW.equals(key) || DATA_STATE.equals(key)) {
            this.recalculateBoundingBox(); // Recalcula se o estado ou a rotação mudar
        }
    }

    public State getState() {
        return State.values()[this.f_19804_.m_135370_(DATA_STATE)];
    }

    public int getStateTicks() {
        return this.f_19804_.m_135370_(DATA_STATE_TICKS);
    }

    public float getOwnerYaw() {
        return this.f_19804_.m_135370_(DATA_OWNER_YAW);
    }

    /**
     * Writes the ordinal, zeroes the counter and rebuilds the box at once, so the next call starts
     * the new state at count 1.
     */
    private void setState(State state) {
        this.f_19804_.m_135381_(DATA_STATE, state.ordinal());
        this.f_19804_.m_135381_(DATA_STATE_TICKS, 0);
        this.recalculateBoundingBox(); // Recalcula o hitbox quando o estado muda
    }

    /**
     * The box is rebuilt first on every side. Then, only where f_46443_ is false, the target check
     * runs before the counter moves, so a lost target enters DESPAWNING and is released at count 1
     * on that same call.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        this.recalculateBoundingBox(); // Recalcula o hitbox a cada tick

        if (!this.m_9236_().f_46443_) {
            LivingEntity target = this.getTarget();
            // A target that is null, cannot be resolved or fails m_6084_ ends the trap. The
            // DESPAWNING check keeps this from zeroing the counter on every later call, which
            // would stop it ever passing 60.
            if (target == null || !target.m_6084_()) {
                if (target != null && this.immobilizationApplied) {
                    releaseImmobilization(target);
                }
                if (this.getState() != State.DESPAWNING) {
                    this.setState(State.DESPAWNING);
                }
            }
        }

        if (this.m_9236_().f_46443_) return;

        // The counter rises before the switch. Example: EMERGING switches at 21, then CLOSING
        // slams at 1 and switches at 41. SLAMMED switches at 101, and DESPAWNING releases at 1 and
        // calls m_146870_ at 61.
        int currentTicks = getStateTicks() + 1;
        this.f_19804_.m_135381_(DATA_STATE_TICKS, currentTicks);

        switch (getState()) {
            case EMERGING:
                if (currentTicks > 20) { this.setState(State.CLOSING); }
                break;
            case CLOSING:
                if (!slamPerformed && currentTicks == 1) {
                    performSlam();
                    slamPerformed = true;
                }
                if (currentTicks > 40) { this.setState(State.SLAMMED); }
                break;
            case SLAMMED:
                if (currentTicks > 100) { this.setState(State.DESPAWNING); }
                break;
            case DESPAWNING:
                // Releases only on the first DESPAWNING call, and only when a target was set and
                // still resolves.
                if (currentTicks == 1 && targetId != null) {
                    LivingEntity t = getTarget();
                    if (t != null) { releaseImmobilization(t); }
                }
                if (currentTicks > 60) { this.m_146870_(); }
                break;
        }
    }

    /**
     * Any exception from the rebuild is discarded, so setting the position still completes when
     * the synced data is not yet readable.
     */
    @Override
    public void m_6034_(double x, double y, double z) {
        super.m_6034_(x, y, z);
        try {
            recalculateBoundingBox();
        } catch (Exception e) { /* Ignora erros durante a inicialização */ }
    }

    /**
     * The box still follows DATA_OWNER_YAW, not the rotation set here.
     */
    @Override
    public void m_146922_(float yRot) {
        super.m_146922_(yRot);
        try {
            recalculateBoundingBox();
        } catch (Exception e) { /* Ignora erros durante a inicialização */ }
    }

    /**
     * Corners lie halfT (5.25) along forward and halfL (7.25) along right from position c, and the
     * box spans their X and Z extremes, from c's Y up 10. With forward and right as perpendicular
     * unit vectors, yaw 0 gives 14.5 by 10.5, while yaw 45 gives 2 × (5.25 + 7.25) × 0.707 ≈ 17.68
     * on each side.
     */
    private void recalculateBoundingBox() {
        State currentState = this.getState();
        if (currentState != State.DESPAWNING) {
            float yaw = this.getOwnerYaw();
            Vec3 forward = Vec3.m_82498_(0, yaw);
            Vec3 right = forward.m_82524_((float) Math.toRadians(90));

            double halfL = HITBOX_LENGTH / 2.0D;
            double halfT = HITBOX_THICKNESS / 2.0D;

            Vec3 c = this.m_20182_();
            Vec3[] points = {
                    c.m_82549_(forward.m_82490_(halfT)).m_82549_(right.m_82490_(halfL)),
                    c.m_82549_(forward.m_82490_(halfT)).m_82546_(right.m_82490_(halfL)),
                    c.m_82546_(forward.m_82490_(halfT)).m_82549_(right.m_82490_(halfL)),
                    c.m_82546_(forward.m_82490_(halfT)).m_82546_(right.m_82490_(halfL))
            };

            // Seeding min and max with c does not change the result, because c lies between the
            // four corners.
            double minX = c.f_82479_, minZ = c.f_82481_, maxX = c.f_82479_, maxZ = c.f_82481_;

            for (Vec3 p : points) {
                if (p.f_82479_ < minX) minX = p.f_82479_;
                if (p.f_82479_ > maxX) maxX = p.f_82479_;
                if (p.f_82481_ < minZ) minZ = p.f_82481_;
                if (p.f_82481_ > maxZ) maxZ = p.f_82481_;
            }

            this.m_20011_(new AABB(minX, c.f_82480_, minZ, maxX, c.f_82480_ + HITBOX_HEIGHT, maxZ));
        } else {
            // In DESPAWNING the box shrinks to zero size at the position.
            this.m_20011_(new AABB(this.m_20182_(), this.m_20182_()));
        }
    }

    /**
     * The width is the rectangle's diagonal, sqrt(14.5² + 10.5²) = sqrt(320.5) ≈ 17.90, which no
     * side of the rotated box ever exceeds.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        float maxDim = (float) Math.sqrt(HITBOX_LENGTH * HITBOX_LENGTH + HITBOX_THICKNESS * HITBOX_THICKNESS);
        return EntityDimensions.m_20395_(maxDim, HITBOX_HEIGHT);
    }

    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public void m_7334_(Entity entityIn) {}

    /**
     * Does nothing for a null target or one that fails m_6084_; otherwise it sends an immobilize
     * packet with duration 160 to the players near the target.
     */
    private void applyImmobilization(LivingEntity target) {
        if (target == null || !target.m_6084_()) return;
        int duration = 160;
        ImmobilizationPacket packet = ImmobilizationPacket.immobilize(target, duration);
        NetworkHandler.sendNearby(target, packet);
    }

    /**
     * A null target is ignored, so callers can pass getTarget's result directly.
     */
    private void releaseImmobilization(LivingEntity target) {
        if (target == null) return;
        ImmobilizationPacket packet = ImmobilizationPacket.release(target);
        NetworkHandler.sendNearby(target, packet);
    }

    /**
     * This sends a release on removal where f_46443_ is false and a target was set, so the effect
     * does not outlast the trap.
     */
    @Override
    public void m_142687_(RemovalReason reason) {
        if (!this.m_9236_().f_46443_ && this.targetId != null) {
            releaseImmobilization(this.getTarget());
        }
        super.m_142687_(reason);
    }

    /**
     * Calls cameraShake for each ServerPlayer in the region m_82400_(25.0D) makes around the
     * position. It then hits every living non-owner in the current box after m_82400_(-0.5D) for
     * 300 damage.
     */
    private void performSlam() {
        LivingEntity owner = this.getOwner();
        AABB shakeArea = new AABB(this.m_20182_(), this.m_20182_()).m_82400_(25.0D);
        this.m_9236_().m_45976_(ServerPlayer.class, shakeArea).forEach(player -> EntityCameraShake.cameraShake(player.m_284548_(), player.m_20182_(), 25.0F, 4.0F, 20, 40));

        AABB damageArea = this.m_20191_().m_82400_(-0.5D);
        List<LivingEntity> entitiesInArea = this.m_9236_().m_6443_(LivingEntity.class, damageArea, e -> e.m_6084_() && e != owner);
        for (LivingEntity entityToSlam : entitiesInArea) {
            if (!immobilizationApplied) applyImmobilization(entityToSlam);
            // With no resolvable owner, the damage source falls back to m_269264_.
            DamageSource source = (owner != null) ? this.m_269291_().m_269104_(this, owner) : this.m_269291_().m_269264_();
            entityToSlam.m_6469_(source, 300.0F);
        }
        // The saved target is handled on its own. If it resolves, passes m_6084_ and its m_20280_
        // to this entity is below 100, it is immobilized regardless of the flag and takes 300
        // damage. m_6021_ is then called with this entity's coordinates.
        LivingEntity savedTarget = this.getTarget();
        if (savedTarget != null && savedTarget.m_6084_() && savedTarget.m_20280_(this) < 100.0D) {
            applyImmobilization(savedTarget);
            DamageSource source = (owner != null) ? this.m_269291_().m_269104_(this, owner) : this.m_269291_().m_269264_();
            savedTarget.m_6469_(source, 300.0F);
            savedTarget.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        }
        // This is set after both passes, so every entity hit in the slam was sent the packet.
        this.immobilizationApplied = true;
    }

    /**
     * Returns null outside a ServerLevel, or when the UUID is missing or resolves to something
     * that is not a LivingEntity.
     */
    @Nullable public LivingEntity getOwner() { return (ownerId != null && this.m_9236_() instanceof ServerLevel serverLevel && serverLevel.m_8791_(ownerId) instanceof LivingEntity living) ? living : null; }
    /**
     * The level is cast to ServerLevel only after m_5776_ returns false.
     */
    @Nullable public LivingEntity getTarget() { return (targetId != null && !this.m_9236_().m_5776_() && ((ServerLevel) this.m_9236_()).m_8791_(targetId) instanceof LivingEntity living) ? living : null; }

    /**
     * UUIDs are restored only when their keys exist; State comes back as an ordinal.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) this.ownerId = tag.m_128342_("Owner");
        if (tag.m_128403_("Target")) this.targetId = tag.m_128342_("Target");
        this.f_19804_.m_135381_(DATA_STATE, tag.m_128451_("State"));
        this.f_19804_.m_135381_(DATA_STATE_TICKS, tag.m_128451_("StateTicks"));
        this.f_19804_.m_135381_(DATA_OWNER_YAW, tag.m_128457_("OwnerYaw"));
        this.slamPerformed = tag.m_128471_("SlamPerformed");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerId != null) tag.m_128362_("Owner", this.ownerId);
        if (targetId != null) tag.m_128362_("Target", this.targetId);
        tag.m_128405_("State", getState().ordinal());
        tag.m_128405_("StateTicks", getStateTicks());
        tag.m_128350_("OwnerYaw", getOwnerYaw());
        tag.m_128379_("SlamPerformed", slamPerformed);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    @Override public ResourceLocation objModel() { return MODEL; }
    @Override public ResourceLocation objTexture() { return TEX; }
    @Override public float baseScale() { return 2.0F; }
}
