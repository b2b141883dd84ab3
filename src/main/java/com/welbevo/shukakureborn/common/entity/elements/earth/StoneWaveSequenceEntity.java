/*
 * Drives a short-lived stone wave that damages whatever stands in a box projected ahead of it.
 * While f_19797_ is at most 12, the box is kept as a point. After that, each call where m_5776_ is
 * false rebuilds the box and hits each living non-owner inside it for 60 damage plus a push along
 * the facing. UUIDs are recorded so the same entity is not hit again. Once f_19797_ passes 200, a
 * synced despawning flag is set, the box collapses and a 40-call countdown runs before removal.
 * The GeckoLib predicate reads the same flag to swap the quake and idle animations for the stop
 * animation.
 */
package com.welbevo.shukakureborn.common.entity.elements.earth;

import com.welbevo.shukakureborn.common.entity.EntityCameraShake;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class StoneWaveSequenceEntity extends Entity implements GeoEntity {
    /**
     * This is the per-instance GeckoLib animation state returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // --- Constantes ---
    private static final int LIFE_TICKS = 200;
    /**
     * Removal happens once despawnTicks exceeds this, which is on the 41st despawning call.
     */
    private static final int DESPAWN_TICKS_TOTAL = 40;

    // --- Dimensões do hitbox ---
    private static final float HITBOX_LENGTH = 15.0F;
    private static final float HITBOX_THICKNESS = 5.0F;
    private static final float HITBOX_HEIGHT = 8.0F;
    /**
     * With HITBOX_LENGTH 15, the box covers 10.5 − 7.5 = 3 to 10.5 + 7.5 = 18 units ahead along
     * the facing.
     */
    private static final double HITBOX_FORWARD_OFFSET = 10.5D; // Deslocamento para frente do centro do hitbox

    private static final float WAVE_DAMAGE = 60.0F;
    private static final double KNOCKBACK_HORIZONTAL_POWER = 5.0D;
    private static final double KNOCKBACK_VERTICAL_POWER = 0.7D;
    /**
     * Attacks begin only once f_19797_ is greater than this, that is from 13.
     */
    private static final int ATTACK_DELAY_TICKS = 12;

    /**
     * The flag is synced so the animation predicate sees despawning on every side; only the
     * m_5776_-false branch sets it.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_DESPAWNING = SynchedEntityData.m_135353_(StoneWaveSequenceEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Incremented on every side while despawning but compared only where m_5776_ is false; it is
     * saved and restored.
     */
    private int despawnTicks = 0;
    /**
     * Used for damage attribution and to keep the owner out of hits; it may be null.
     */
    private Entity owner;
    /**
     * canHitEntity rejects these UUIDs, so each entity takes the damage and push at most once per
     * wave.
     */
    private final Set<UUID> hitEntities = new HashSet<>();

    // --- Animações ---
    private static final RawAnimation QUAKE_ANIM = RawAnimation.begin().thenPlay("quake");
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation QUAKE_STOP_ANIM = RawAnimation.begin().thenPlay("quake_stop_1");
    /**
     * Latches once quake finishes, so the predicate keeps choosing idle.
     */
    private boolean quakeFinished = false;

    public StoneWaveSequenceEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.m_20242_(true);
        this.m_6210_();
    }

    /**
     * Setting position and yaw already rebuilds the box through the overrides; it is rebuilt again
     * once the owner is stored. With an owner, cameraShake is called at the owner's position.
     */
    public StoneWaveSequenceEntity(Level level, double x, double y, double z, float yaw, Entity owner) {
        this(EntityRegistry.stone_wave_sequence, level);
        this.m_6034_(x, y, z);
        this.m_146922_(yaw);
        this.owner = owner;
        this.recalculateBoundingBox();
        if (this.owner != null) {
            EntityCameraShake.cameraShake(this.owner.m_9236_(), this.owner.m_20182_(), 15.0F, 2.0F, 5, 15);
        }
    }

    // --- Controllers de Animação (com lógica de despawn) ---
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        registrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    /**
     * Returns the stop animation whenever despawning. Otherwise it plays quake until the
     * controller reports it finished, then loops idle from then on.
     */
    private <E extends GeoEntity> PlayState predicate(AnimationState<E> event) {
        if (isDespawning()) {
            return event.setAndContinue(QUAKE_STOP_ANIM);
        }
        if (quakeFinished || event.getController().hasAnimationFinished()) {
            quakeFinished = true;
            return event.setAndContinue(IDLE_ANIM);
        } else {
            return event.setAndContinue(QUAKE_ANIM);
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // --- Lógica de Sincronização e Despawn ---
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_IS_DESPAWNING, false);
    }

    public boolean isDespawning() {
        return this.f_19804_.m_135370_(DATA_IS_DESPAWNING);
    }

    /**
     * This is a one-way switch; apart from loading a tag, the code only ever sets it to true.
     */
    private void startDespawning() {
        this.f_19804_.m_135381_(DATA_IS_DESPAWNING, true);
    }

    /**
     * Each call first bumps despawnTicks, then attacks if past the delay and not despawning. It
     * then removes once the countdown passes 40, starts despawning after 200 and collapses the
     * box. Because the lifetime check follows the attack, one more attack still runs on the call
     * where f_19797_ first exceeds 200.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (isDespawning()) {
            despawnTicks++;
        }

        if (!this.m_9236_().m_5776_() && !isDespawning() && this.f_19797_ > ATTACK_DELAY_TICKS) {
            recalculateBoundingBox();
            performAttack();
        }

        if (!this.m_9236_().m_5776_()) {
            if (isDespawning() && despawnTicks > DESPAWN_TICKS_TOTAL) {
                this.m_146870_();
                return;
            }
            if (!isDespawning() && this.f_19797_ > LIFE_TICKS) {
                startDespawning();
            }
            if (isDespawning() || this.f_19797_ <= ATTACK_DELAY_TICKS) {
                // A point-sized box leaves performAttack nothing to find during the delay and the
                // despawn.
                this.m_20011_(new AABB(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_20185_(), this.m_20186_(), this.m_20189_()));
            }
        }
    }

    /**
     * Searches the current box with canHitEntity as the filter. Each match is pushed through
     * m_246865_ by the unit facing times 5 horizontally and 0.7 upward; a facing of (0, 0, 1)
     * gives (0, 0.7, 5).
     */
    private void performAttack() {
        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_(), this::canHitEntity);
        for (LivingEntity target : targets) {
            target.m_6469_(this.m_269291_().m_269104_(this, owner), WAVE_DAMAGE);
            Vec3 forward = Vec3.m_82498_(0, this.m_146908_()).m_82541_();
            Vec3 knockbackVec = new Vec3(forward.f_82479_ * KNOCKBACK_HORIZONTAL_POWER, KNOCKBACK_VERTICAL_POWER, forward.f_82481_ * KNOCKBACK_HORIZONTAL_POWER);
            target.m_246865_(knockbackVec);
            hitEntities.add(target.m_20148_());
        }
    }

    /**
     * Entities are compared to the owner by UUID; a null owner excludes no one.
     */
    private boolean canHitEntity(LivingEntity entity) {
        return entity.m_6084_() && (owner == null || !entity.m_20148_().equals(owner.m_20148_())) && !hitEntities.contains(entity.m_20148_());
    }

    // --- Hitbox ---
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Reports the larger of length and thickness (15) by 8; the real box comes from
        // recalculateBoundingBox.
        float maxSize = Math.max(HITBOX_LENGTH, HITBOX_THICKNESS);
        return EntityDimensions.m_20395_(maxSize, HITBOX_HEIGHT);
    }

    @Override
    public void m_6034_(double x, double y, double z) {
        super.m_6034_(x, y, z);
        // Rebuilding is skipped while despawning, so a move does not restore the collapsed box.
        if (this.m_9236_() != null && !isDespawning()) {
            recalculateBoundingBox();
        }
    }

    @Override
    public void m_146922_(float yRot) {
        super.m_146922_(yRot);
        if (this.m_9236_() != null && !isDespawning()) {
            recalculateBoundingBox();
        }
    }

    /**
     * Builds a 15 by 5 rectangle centred 10.5 ahead of the position along the current yaw, from
     * the entity's Y up 8. p1 and p2 lie on the far edge and p3 and p4 on the near edge. Each pair
     * spans one box, and m_82367_ joins the two.
     */
    private void recalculateBoundingBox() {
        Vec3 forward = Vec3.m_82498_(0, this.m_146908_());
        Vec3 center = this.m_20182_().m_82549_(forward.m_82490_(HITBOX_FORWARD_OFFSET));
        Vec3 right = forward.m_82524_((float) Math.PI / 2);
        double halfLength = HITBOX_LENGTH / 2.0D;
        double halfThickness = HITBOX_THICKNESS / 2.0D;

        Vec3 p1 = center.m_82549_(forward.m_82490_(halfLength)).m_82549_(right.m_82490_(halfThickness));
        Vec3 p2 = center.m_82549_(forward.m_82490_(halfLength)).m_82546_(right.m_82490_(halfThickness));
        Vec3 p3 = center.m_82546_(forward.m_82490_(halfLength)).m_82549_(right.m_82490_(halfThickness));
        Vec3 p4 = center.m_82546_(forward.m_82490_(halfLength)).m_82546_(right.m_82490_(halfThickness));

        AABB customAABB = new AABB(p1.f_82479_, this.m_20186_(), p1.f_82481_, p2.f_82479_, this.m_20186_() + HITBOX_HEIGHT, p2.f_82481_)
                .m_82367_(new AABB(p3.f_82479_, this.m_20186_(), p3.f_82481_, p4.f_82479_, this.m_20186_() + HITBOX_HEIGHT, p4.f_82481_));

        this.m_20011_(customAABB);
    }

    /**
     * Both of these report true only while m_6084_ holds and despawning has not started.
     */
    @Override
    public boolean m_6087_() {
        return this.m_6084_() && !isDespawning();
    }

    @Override
    public boolean m_5829_() {
        return this.m_6084_() && !isDespawning();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * Restores only the despawn flag and its counter.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        this.f_19804_.m_135381_(DATA_IS_DESPAWNING, tag.m_128471_("IsDespawning"));
        this.despawnTicks = tag.m_128451_("DespawnTicks");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128379_("IsDespawning", this.isDespawning());
        tag.m_128405_("DespawnTicks", this.despawnTicks);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
