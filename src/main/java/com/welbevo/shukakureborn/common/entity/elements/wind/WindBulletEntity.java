/*
 * A small, fast wind projectile with optional random spread that stops at the first entity or
 * block it meets, limited to 60 ticks. The owner constructor aims along the look vector plus
 * random noise and scales the result by the caller's speed. Each tick moves the position by the
 * velocity and re-aims yaw and pitch. Where f_46443_ is false, one ray trace is sent to m_5790_ or
 * m_8060_. Where it is true, three WIND_GUST particles are spread along the path covered this
 * tick. A living non-owner target takes 6 damage, gets a 30% chance of bleeding, and ends the
 * bullet, as does any block that fails m_60795_.
 */
package com.welbevo.shukakureborn.common.entity.elements.wind;

import com.welbevo.shukakureborn.common.objloader.IHasObjModel;
import com.welbevo.shukakureborn.common.registry.EffectsRegistry;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class WindBulletEntity extends Projectile implements IHasObjModel {

    private static final ResourceLocation MODEL =
            new ResourceLocation("shukakureborn", "models/entity/wind_bullet.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/entity/wind_bullet.png");

    private static final float FIXED_SCALE = 1.6F;
    private static final float DAMAGE = 6.0F;
    /**
     * Compared with f_19797_ after super.m_8119_(). The bullet covers at most 60 times its launch
     * speed.
     */
    private static final int MAX_LIFE = 60;

    public WindBulletEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        // Only this constructor sets f_19794_. The owner constructor calls super directly.
        this.f_19794_ = true;
    }

    public WindBulletEntity(Level level, LivingEntity owner, double speed, float divergence) {
        super(EntityRegistry.wind_bullet, level);
        this.m_5602_(owner);
        // Starts at the owner's position, 0.1 below m_20188_. There is no forward offset, unlike
        // the blade.
        this.m_6034_(owner.m_20185_(), owner.m_20188_() - 0.1, owner.m_20189_());

        Vec3 aim = owner.m_20154_();
        // Random spread around the look direction
        if (divergence > 0) {
            // Each axis gets a random draw times 0.0075 × divergence. With divergence 4 the factor
            // is 0.03, so a draw of 1.0 moves that axis by 0.03. Zero or negative divergence
            // leaves the aim exact.
            aim = aim.m_82520_(
                    this.f_19796_.m_188583_() * 0.0075 * divergence,
                    this.f_19796_.m_188583_() * 0.0075 * divergence,
                    this.f_19796_.m_188583_() * 0.0075 * divergence);
        }
        // The spread is added before scaling, so the noise grows with speed as well.
        this.m_20256_(aim.m_82490_(speed));
        this.m_37283_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.f_19797_ >= MAX_LIFE) {
            this.m_146870_();
            return;
        }

        Vec3 movement = this.m_20184_();

        // The position before the move is saved so the trail can fill the gap between the old and
        // new positions.
        double prevX = this.m_20185_();
        double prevY = this.m_20186_();
        double prevZ = this.m_20189_();

        this.m_6034_(
                this.m_20185_() + movement.f_82479_,
                this.m_20186_() + movement.f_82480_,
                this.m_20189_() + movement.f_82481_);

        this.m_37283_();

        if (!this.m_9236_().f_46443_) {
            checkCollisions();
        } else {
            // The trail is drawn only where f_46443_ is true, the same side that skips collision
            // checks.
            spawnVacuumTrail(prevX, prevY, prevZ);
        }
    }

    // Spawns particles along the path travelled this tick, drifting slightly backwards
    private void spawnVacuumTrail(double startX, double startY, double startZ) {

        // With a count of 3, t takes the values 0, 1/3 and 2/3. The points run from the previous
        // position up to two thirds of the way along, and the new position itself is not sampled.
        int currentParticleCount = 3;
        Vec3 velocity = this.m_20184_();
        // Points against the direction of travel with a length of 0.02. This is passed as the
        // particles' motion so they drift backward.
        Vec3 backFlow = velocity.m_82541_().m_82490_(-0.02);

        for (int i = 0; i < currentParticleCount; i++) {

            double t = (double) i / currentParticleCount;

            double currentX = Mth.m_14139_(t, startX, this.m_20185_());
            double currentY = Mth.m_14139_(t, startY, this.m_20186_());
            double currentZ = Mth.m_14139_(t, startZ, this.m_20189_());

            double jitter = 0.1;
            // Each offset is (draw − 0.5) × 0.1. A draw of 0.8 gives +0.03.
            double offX = (this.f_19796_.m_188500_() - 0.5) * jitter;
            double offY = (this.f_19796_.m_188500_() - 0.5) * jitter;
            double offZ = (this.f_19796_.m_188500_() - 0.5) * jitter;

            this.m_9236_().m_7106_(
                    ParticleRegistry.WIND_GUST.get(),
                    currentX + offX,
                    currentY + offY,
                    currentZ + offZ,
                    backFlow.f_82479_,
                    backFlow.f_82480_,
                    backFlow.f_82481_);
        }
    }

    private void checkCollisions() {
        // Only the first result of the ray trace is handled, so one tick hits at most one thing.
        HitResult hitResult = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hitResult.m_6662_() == HitResult.Type.ENTITY) {
            this.m_5790_((EntityHitResult) hitResult);
        } else if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            this.m_8060_((BlockHitResult) hitResult);
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // super.m_5790_ runs first. The damage and removal below then apply only to living
        // entities other than the owner, so other entities are passed through.
        super.m_5790_(result);
        if (result.m_82443_() instanceof LivingEntity target && target != this.m_19749_()) {
            target.m_6469_(this.m_269291_().m_269104_(this, (LivingEntity) this.m_19749_()), DAMAGE);
            // 30% chance of MEDIUM_BLEEDING for 20 × 15 = 300 ticks.
            if (this.f_19796_.m_188501_() < 0.3f) {
                target.m_7292_(new MobEffectInstance(EffectsRegistry.MEDIUM_BLEEDING.get(), 20 * 15, 0));
            }
            this.m_9236_()
                    .m_6263_(
                            null,
                            this.m_20185_(),
                            this.m_20186_(),
                            this.m_20189_(),
                            SoundEvents.f_11913_,
                            SoundSource.PLAYERS,
                            0.5f,
                            2.0f);
            // Removed after one living hit, so the bullet never damages a second target.
            this.m_146870_();
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);

        // Level event 2001 receives the block state id from Block.m_49956_, then the bullet is
        // removed. A block that passes m_60795_ leaves the bullet flying.
        if (!this.m_9236_().m_8055_(result.m_82425_()).m_60795_()) {
            // 2001: block break particles and sound
            this.m_9236_().m_46796_(2001, result.m_82425_(), Block.m_49956_(this.m_9236_()
                    .m_8055_(result.m_82425_())));
            this.m_146870_();
        }
    }

    /**
     * Converts the velocity to yaw and pitch in degrees. Below 1.0E-7 on m_82556_, the earlier
     * angles are kept.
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
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); }

    @Override
    protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); }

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
        // A 0.5 by 0.5 size for ray traces and collision.
        return EntityDimensions.m_20395_(0.5f, 0.5f);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
