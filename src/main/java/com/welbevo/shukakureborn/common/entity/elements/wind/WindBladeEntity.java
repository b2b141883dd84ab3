/*
 * A wind blade projectile that leaves from just in front of its owner's eye line and flies
 * straight at a fixed velocity for at most 40 ticks. Each tick it moves itself by adding its
 * velocity to its position, then turns its yaw and pitch to match that velocity. When the level's
 * f_46443_ is true, it attaches two AAALevel particle effects once, guarded by vfxSpawned.
 * Otherwise checkCollisions sweeps a widened box along the velocity. A block that fails m_60795_
 * stops the blade with a sound. Each living entity in the box is damaged once, and its UUID goes
 * into hitEntities so later ticks skip it.
 */
package com.welbevo.shukakureborn.common.entity.elements.wind;

import com.welbevo.shukakureborn.common.objloader.IHasObjModel;
import com.welbevo.shukakureborn.common.registry.EffectsRegistry;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class WindBladeEntity extends Projectile implements IHasObjModel {

    private static final ResourceLocation MODEL =
            new ResourceLocation("shukakureborn", "models/entity/wind_blade.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/entity/wind_blade.png");

    private static final float FIXED_SCALE = 2.5F;
    /**
     * Only used halved in checkCollisions, so the box grows by 6.0 on its two outer axes; this is
     * separate from the 10.0 width returned by m_6972_.
     */
    private static final float BLADE_WIDTH = 12.0F;

    private static final float DAMAGE = 14.0F;
    /**
     * Compared against f_19797_ in m_8119_. This class adds the 1.8 velocity unchanged each tick,
     * so the blade covers up to about 72 units before it is removed.
     */
    private static final int MAX_LIFE = 40;

    // Entities already damaged by this blade, so each is hit only once
    private final List<UUID> hitEntities = new ArrayList<>();
    /**
     * Set right after startVfx returns, even if startVfx swallowed an exception, so a failed
     * effect is never retried. onAddedToWorld and m_8119_ both check this flag, and together they
     * attach the effects only once.
     */
    private boolean vfxSpawned = false;

    public WindBladeEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        // Only this constructor sets f_19794_. The owner constructor below calls super directly,
        // so it does not pass through here.
        this.f_19794_ = true;
    }

    public WindBladeEntity(Level level, LivingEntity owner) {
        super(EntityRegistry.wind_blade, level);
        this.m_5602_(owner);

        // The start point is one unit ahead along the look vector's f_82479_ and f_82481_
        // components, and 0.4 below m_20188_. The look vector's vertical component is not used for
        // the offset.
        Vec3 look = owner.m_20154_();
        double startX = owner.m_20185_() + look.f_82479_ * 1.0;
        double startY = owner.m_20188_() - 0.4;
        double startZ = owner.m_20189_() + look.f_82481_ * 1.0;

        this.m_6034_(startX, startY, startZ);

        // The look vector is scaled by 1.8 to give the per-tick velocity. m_37283_ then turns the
        // blade to face that velocity before its first tick.
        this.m_20256_(look.m_82490_(1.8));
        this.m_37283_();
    }

    @Override
    protected void m_8097_() {}

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (this.m_9236_().f_46443_ && !vfxSpawned) {
            this.startVfx();
            this.vfxSpawned = true;
        }
    }

    @Override
    public void m_8119_() {

        // Fallback in case the effect was not started when the entity was added
        if (this.m_9236_().f_46443_ && !vfxSpawned) {
            this.startVfx();
            this.vfxSpawned = true;
        }

        // super.m_8119_() runs before the age check, so f_19797_ is compared after the
        // superclass's work for this tick.
        super.m_8119_();
        if (this.f_19797_ >= MAX_LIFE) {
            this.m_146870_();
            return;
        }

        // The position is moved by hand each tick. The velocity itself is left unchanged here, so
        // the blade keeps a constant speed.
        Vec3 movement = this.m_20184_();
        this.m_6034_(
                this.m_20185_() + movement.f_82479_,
                this.m_20186_() + movement.f_82480_,
                this.m_20189_() + movement.f_82481_);

        this.m_37283_();

        // Damage and block checks run only when f_46443_ is false, leaving just the visual effects
        // for the other side.
        if (!this.m_9236_().f_46443_) {
            checkCollisions();
        }
    }

    private void startVfx() {

        // Each effect has its own try block, so an exception from the first still lets the second
        // be added.
        try {
            AAALevel.addParticle(
                    this.m_9236_(),
                    false,
                    ModEffeks.WIND_BLADE.clone()
                            .bindOnEntity(this)
                            .useEntityHeadSpace(true)
                            .rotation(90, 0, 0)
                            .scale(0.5f));
        } catch (Exception ignored) {}

        try {
            AAALevel.addParticle(
                    this.m_9236_(),
                    false,
                    ModEffeks.WIND_BLADE_ADDITION.clone()
                            .bindOnEntity(this)
                            .useEntityHeadSpace(true)
                            .rotation(90, 0, 0)
                            .scale(1.5f));
        } catch (Exception ignored) {}
    }

    private void checkCollisions() {
        Vec3 vel = this.m_20184_();
        // The box is widened by BLADE_WIDTH / 2 and 1.0, then stretched along this tick's
        // velocity. This makes the area cover the whole sweep, not just the current position.
        AABB box = this.m_20191_()
                .m_82377_(BLADE_WIDTH / 2, 1.0, BLADE_WIDTH / 2)
                .m_82369_(vel);

        // The block test comes first. A blade stopped by a block returns before the entity loop,
        // so entities inside the box on that tick take no damage.
        HitResult rayTrace = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (rayTrace.m_6662_() == HitResult.Type.BLOCK) {
            BlockHitResult blockHit = (BlockHitResult) rayTrace;
            if (!this.m_9236_().m_8055_(blockHit.m_82425_()).m_60795_()) {
                this.m_146870_();
                this.m_9236_()
                        .m_6263_(
                                null,
                                this.m_20185_(),
                                this.m_20186_(),
                                this.m_20189_(),
                                SoundEvents.f_11913_,
                                SoundSource.BLOCKS,
                                0.5f,
                                1.2f);
                return;
            }
        }

        List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, box);
        for (LivingEntity target : targets) {
            // The owner is always skipped. A UUID already in hitEntities means that entity was
            // damaged on an earlier tick, which keeps the hit count to one per entity over the
            // blade's life.
            if (target == this.m_19749_() || hitEntities.contains(target.m_20148_())) continue;

            target.m_6469_(this.m_269291_().m_269104_(this, (LivingEntity) this.m_19749_()), DAMAGE);
            // 50% chance of MEDIUM_BLEEDING for 60 ticks at amplifier 0.
            if (this.f_19796_.m_188501_() < 0.5f) {
                target.m_7292_(new MobEffectInstance(EffectsRegistry.MEDIUM_BLEEDING.get(), 60, 0));
            }
            // The push follows the blade's direction at strength 1.5, with a fixed middle
            // component of 0.2. At velocity (1.8, 0, 0) the target gets (1.5, 0.2, 0).
            Vec3 knock = vel.m_82541_().m_82490_(1.5);
            target.m_20334_(knock.f_82479_, 0.2, knock.f_82481_);
            target.f_19864_ = true;

            this.m_9236_()
                    .m_6263_(
                            null,
                            target.m_20185_(),
                            target.m_20186_(),
                            target.m_20189_(),
                            SoundEvents.f_12317_,
                            SoundSource.PLAYERS,
                            1.5f,
                            1.5f);
            // Recorded after all effects, so a target is damaged, pushed and played a sound for
            // exactly once.
            hitEntities.add(target.m_20148_());
        }
    }

    /**
     * Turns the velocity into yaw and pitch in degrees, using the 180 / π factor. If m_82556_ is
     * not above 1.0E-7, the previous angles are kept rather than taken from a near-zero vector.
     */
    public void m_37283_() {
        Vec3 v = this.m_20184_();
        if (v.m_82556_() > 1.0E-7D) {
            float yaw = (float) (Mth.m_14136_(-v.f_82479_, v.f_82481_) * (180F / (float) Math.PI));
            float pitch = (float) (-(Mth.m_14136_(v.f_82480_, v.m_165924_()) * (180F / (float) Math.PI)));

            this.m_146922_(yaw);
            this.m_146926_(pitch);
        }
    }

    @Override
    public ResourceLocation objModel() {
        return MODEL;
    }

    @Override
    public ResourceLocation objTexture() {
        return TEX;
    }

    @Override
    public float baseScale() {
        return FIXED_SCALE;
    }

    @Override
    public boolean useCutout() {
        return true;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // A 10.0 by 2.0 size, much wider than it is tall to match a flat blade.
        return EntityDimensions.m_20395_(10.0f, 2.0f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); }

    @Override
    protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawning packet so the other side constructs this entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
