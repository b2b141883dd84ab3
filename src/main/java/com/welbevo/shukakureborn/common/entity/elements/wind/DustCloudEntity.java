/*
 * Short-lived dust projectile. The constructor launches it along the caster's look vector, and
 * each tick it moves itself by its stored velocity while its reach grows linearly with age. On the
 * server, every living entity in the inflated box other than the caster is damaged, given the
 * dust-in-eyes effect and shoved along the cloud's heading. On the client the same growing radius
 * sizes a random particle spray. It removes itself once lifeTicks reaches MAX_LIFE.
 */
package com.welbevo.shukakureborn.common.entity.elements.wind;

import com.welbevo.shukakureborn.common.registry.EffectsRegistry;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class DustCloudEntity extends Entity {
    /**
     * Held only in memory. It is compared by reference to skip the caster and is passed as the
     * attacker of the damage source.
     */
    private LivingEntity caster;
    private int lifeTicks = 0;
    private static final int MAX_LIFE = 50;           // 2.5 seconds – quick burst
    private float damage = 6.0f;                      // light damage
    private static final double SPEED = 0.8;          // travel speed per tick
    /**
     * Added to START_RADIUS once per tick of age: tick 1 gives 0.35 blocks, and the last active
     * tick (49) gives 7.55.
     */
    private static final double EXPANSION_RATE = 0.15; // blocks per tick
    private static final double START_RADIUS = 0.2;

    public DustCloudEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public DustCloudEntity(Level level, LivingEntity caster) {
        super(EntityRegistry.dust_cloud, level);
        this.caster = caster;
        Vec3 look = caster.m_20154_();
        // Starts one block along the look vector from the caster's eye position, lowered by 0.3.
        this.m_6034_(
                caster.m_20185_() + look.f_82479_,
                caster.m_20188_() - 0.3 + look.f_82480_,
                caster.m_20189_() + look.f_82481_);
        // The initial velocity is the unit look vector times 0.8. tick() reads it back to move the
        // cloud and to aim the pushes.
        this.m_20256_(look.m_82490_(SPEED));
        this.m_146922_(caster.m_146908_());
        this.m_146926_(caster.m_146909_());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        lifeTicks++;

        // This is checked before moving, so the cloud acts on ticks 1 to 49 and is discarded on
        // tick 50.
        if (lifeTicks >= MAX_LIFE) {
            this.m_146870_();
            return;
        }

        // Move cloud
        Vec3 movement = this.m_20184_();
        // The position is advanced straight from the velocity, with no block collision handling
        // here.
        this.m_6034_(
                this.m_20185_() + movement.f_82479_,
                this.m_20186_() + movement.f_82480_,
                this.m_20189_() + movement.f_82481_);

        // Expanding hitbox – gets larger over time
        double currentRadius = START_RADIUS + (EXPANSION_RATE * lifeTicks);

        if (!this.m_9236_().f_46443_) {
            // Server: area damage
            AABB area = this.m_20191_().m_82377_(currentRadius, currentRadius, currentRadius);
            List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, area);
            for (LivingEntity target : targets) {
                // Skips the caster and any target whose f_19802_ is still above zero.
                if (target != caster && target.f_19802_ <= 0) {
                    // Light damage + dust in eyes status
                    target.m_6469_(this.m_269291_().m_269390_(this, caster), damage);
                    target.m_7292_(new MobEffectInstance(EffectsRegistry.DUST_IN_EYES.get(), 100, 0)); // 5 sec

                    // Forward push along the cloud's direction of travel
                    Vec3 pushDir = this.m_20184_().m_82541_().m_82490_(1.5);
                    // The horizontal push is the normalised travel direction times 1.5, with a
                    // fixed upward 0.4.
                    target.m_20334_(pushDir.f_82479_, 0.4, pushDir.f_82481_);
                    target.f_19864_ = true;

                }
            }
        } else {
            // Client particles
            spawnDustParticles(currentRadius);
        }
    }

    private void spawnDustParticles(double radius) {
        // The particle count scales with the radius: 0.35 gives 2 particles and 7.55 gives 60.
        // Each offset is uniform within ±radius on every axis.
        int count = (int) (radius * 8);
        for (int i = 0; i < count; i++) {
            double ox = (this.f_19796_.m_188500_() - 0.5) * radius * 2;
            double oy = (this.f_19796_.m_188500_() - 0.5) * radius * 2;
            double oz = (this.f_19796_.m_188500_() - 0.5) * radius * 2;
            // Use DUST_CLOUD_PARTICLE from ParticleRegistry
            this.m_9236_().m_7106_(ParticleRegistry.DUST_CLOUD_PARTICLE.get(),
                    m_20185_() + ox, m_20186_() + oy, m_20189_() + oz,
                    m_20184_().f_82479_ * 0.2, m_20184_().f_82480_ * 0.2, m_20184_().f_82481_ * 0.2);
            // Randomly add a second, motionless dust particle at the same spot
            if (this.f_19796_.m_188499_()) {
                this.m_9236_().m_7106_(ParticleRegistry.DUST_CLOUD_PARTICLE.get(),
                        m_20185_() + ox, m_20186_() + oy, m_20189_() + oz,
                        0.0, 0.0, 0.0);
            }
        }
    }

    @Override protected void m_8097_() {}
    /**
     * Only the age is stored, under "age". Radius growth resumes from it after loading.
     */
    @Override protected void m_7378_(CompoundTag tag) { lifeTicks = tag.m_128451_("age"); }
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128405_("age", lifeTicks); }
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
