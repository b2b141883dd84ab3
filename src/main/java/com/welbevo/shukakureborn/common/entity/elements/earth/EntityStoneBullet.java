/*
 * Fires a stone projectile that grows from MIN_SCALE to MAX_SCALE over MAX_AGE ticks with an
 * ease-out curve and then removes itself. The server writes the scale into synced data, and the
 * client reads it back for rendering and for a trail of particles that widens with it. Each tick
 * the facing is turned toward the direction of travel. On impact the server damages a living or
 * IDamageable target, spawns one impact ring, plays a sound and discards the bullet. Scale and
 * damage are kept in save data.
 */
package com.welbevo.shukakureborn.common.entity.elements.earth;

import com.welbevo.shukakureborn.common.entity.IDamageable;
import com.welbevo.shukakureborn.common.objloader.IHasObjModel;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class EntityStoneBullet extends ThrowableProjectile implements IHasObjModel {
    private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "models/entity/stone_bullet.obj");
    private static final ResourceLocation TEX = new ResourceLocation("shukakureborn", "textures/entity/stone_bullet.png");

    /**
     * Worked scale: at age 15, progress is 1/3 and easeOut is 1 − (2/3)² ≈ 0.556, so the scale is
     * 0.3 + 0.556 × 6.7 ≈ 4.02. Growth is fast early and slow near the end.
     */
    private static final float MIN_SCALE = 0.3f;
    private static final float MAX_SCALE = 7.0f;
    private static final int MAX_AGE = 45;

    /**
     * Synced so the client draws and spreads particles by the scale the server computed.
     */
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.m_135353_(EntityStoneBullet.class, EntityDataSerializers.f_135029_);
    private float damage = 6.0F;
    /**
     * Client-side copy of the scale taken after the base tick, so a renderer can blend it with a
     * newer synced value.
     */
    private float prevScale = MIN_SCALE;

    /**
     * Negative input is clamped to zero.
     */
    public void setDamage(float damage) {
        this.damage = Math.max(0.0F, damage);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_SCALE, MIN_SCALE);
    }

    /**
     * Fraction of the remaining angle covered per tick.
     */
    private static final float ROT_LERP     = 0.25F; // 0 – 1  (higher = snappier)
    private static final float WOBBLE_DEG   = 0.0F; // max yaw & pitch wobble
    private static final float WOBBLE_FREQ  = 0.23F;

    public float getScale() {
        return f_19804_.m_135370_(DATA_SCALE);
    }

    public float getPrevScale() {
        return this.prevScale;
    }

    public EntityStoneBullet(EntityType<? extends EntityStoneBullet> type, Level level) {
        super(type, level);
    }

    public EntityStoneBullet(Level level, LivingEntity owner) {
        super(EntityRegistry.stone_bullet, owner, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Taken before any new sync this tick, so getPrevScale and getScale can differ while
        // growth continues.
        if (this.m_9236_().f_46443_) {
            this.prevScale = this.getScale();
        }

        if (!this.m_9236_().f_46443_) {
            // Only the server advances the scale or ends the flight, so the lifetime is decided in
            // one place.
            if (this.f_19797_ < MAX_AGE) {
                float progress = (float) this.f_19797_ / MAX_AGE;
                float easeOut = 1.0F - (1.0F - progress) * (1.0F - progress);
                float currentScale = Mth.m_14179_(easeOut, MIN_SCALE, MAX_SCALE);
                f_19804_.m_135381_(DATA_SCALE, currentScale);
            } else {
                this.m_146870_();
            }
        }

        /* ---------- Smooth visual rotation ---------- */
        Vec3 mot = this.m_20184_();
        // Below this squared speed the heading is undefined, so the last rotation is kept.
        if (mot.m_82556_() > 1e-6) {
            /* target yaw / pitch derived from current trajectory */
            float targetYaw   = (float)(Mth.m_14136_(mot.f_82479_, mot.f_82481_) * 57.29577951308232);
            float horiz       = (float)Math.sqrt(mot.f_82479_*mot.f_82479_ + mot.f_82481_*mot.f_82481_);
            float targetPitch = (float)(Mth.m_14136_(-mot.f_82480_, horiz) * 57.29577951308232);

            /* Angle-aware lerp (keeps wrap-around sane) */
            float newYaw   = Mth.m_14189_(ROT_LERP, this.m_146908_(), targetYaw);
            float newPitch = Mth.m_14189_(ROT_LERP, this.m_146909_(), targetPitch);

            /* wobble is currently disabled */
            float wobbleYaw  = 0f;
            float wobblePitch= 0f;

            this.m_146922_(newYaw   + wobbleYaw);
            this.m_146926_(newPitch + wobblePitch);
        }

        if (this.m_9236_().f_46443_) {
            float scale = getScale();
            // One particle per half unit of scale, with at least one: 1 at scale 0.3 and 14 at
            // scale 7. Offsets span ±0.1 × scale on each axis.
            int count = Math.max(1, (int)(scale * 2.0F));
            for (int i = 0; i < count; i++) {
                double offX = (this.f_19796_.m_188500_() - 0.5) * 0.2 * scale;
                double offY = (this.f_19796_.m_188500_() - 0.5) * 0.2 * scale;
                double offZ = (this.f_19796_.m_188500_() - 0.5) * 0.2 * scale;
                this.m_9236_().m_7106_(
                        ParticleTypes.f_123783_,
                        this.m_20185_() + offX,
                        this.m_20186_() + offY,
                        this.m_20189_() + offZ,
                        0.0D, 0.0D, 0.0D
                );
            }
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Skips a second hit after the bullet was already removed in the same tick.
        if (this.m_213877_()) {
            return;
        }
        if (!this.m_9236_().f_46443_) {
            if (result.m_6662_() == HitResult.Type.ENTITY) {
                EntityHitResult ehr = (EntityHitResult) result;
                Entity target = ehr.m_82443_();
                // Excludes itself and its owner. Any other entity, or a block, still ends the
                // bullet with ring and sound, but without damage.
                if ((target instanceof LivingEntity || target instanceof IDamageable) && target != this && target != this.m_19749_()) {
                    target.m_6469_(this.m_269291_().m_269390_(this, this.m_19749_()), this.damage);
                }
            }
            ((ServerLevel) this.m_9236_()).m_8767_(
                    ParticleRegistry.STONE_IMPACT_RING.get(),
                    this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_(),
                    1,
                    0.0D, 0.0D, 0.0D,
                    0.0D
            );
            // Random pitch between 0.8 and 1.2.
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.STONE_BULLET_HIT.get(), SoundSource.NEUTRAL, 1.0f, 0.8f + this.f_19796_.m_188501_() * 0.4f);
            this.m_146870_();
        }
    }

    @Override
    protected float m_7139_() {
        // Downward acceleration per tick.
        return 0.02F;
    }

    @Override public ResourceLocation objModel()  { return MODEL; }
    @Override public ResourceLocation objTexture(){ return TEX;  }
    @Override public boolean useCutout()          { return false; }
    @Override public float      baseScale()       { return 1.0f; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge spawn packet, so the client creates the entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Missing keys keep the defaults set earlier.
        if (tag.m_128441_("Scale")) {
            f_19804_.m_135381_(DATA_SCALE, tag.m_128457_("Scale"));
        }
        if (tag.m_128441_("Damage")) {
            this.damage = tag.m_128457_("Damage");
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Same keys the reader checks.
        tag.m_128350_("Scale", getScale());
        tag.m_128350_("Damage", this.damage);
    }
}
