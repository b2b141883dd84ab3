/*
 * An effect entity that sweeps from a start point along a fixed direction for a randomly chosen
 * number of ticks, tracing a wavy, spiralling path and emitting particles on the server, then
 * removes itself. The full constructor picks a StreamType, rolls that type's wave, spiral and
 * lifetime values, and stores the type's ordinal in synced entity data. The tick method and both
 * private helpers read the type back from that data. Each tick raises the age, ends the entity
 * once the age passes its lifetime, recomputes the position from the age alone, then spawns
 * particles. Only age and lifetime are saved.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class FireStreamEntity extends Entity {

    /**
     * Each constant holds three settings: particlesPerTick is the number of spawn attempts per
     * tick, turbulence scales the random jitter added to the position, and speedMultiplier scales
     * the 12 units covered over a full lifetime (CORE reaches 12 × 0.8 = 9.6).
     */
    public enum StreamType {
        CORE(3, 0.2f, 0.8f),        // Fast, tight core
        SIDE(2, 0.4f, 0.6f),        // Medium spread
        VORTEX(1, 0.8f, 0.4f),      // Wide spiral
        SPARK(1, 0.6f, 1.0f);       // Very fast, scattered

        public final int particlesPerTick;
        public final float turbulence;
        public final float speedMultiplier;

        StreamType(int particles, float turb, float speed) {
            this.particlesPerTick = particles;
            this.turbulence = turb;
            this.speedMultiplier = speed;
        }
    }

    /**
     * The type is kept as its ordinal so it sits in synced data as a plain integer; getStreamType
     * turns it back into a constant.
     */
    private static final EntityDataAccessor<Integer> STREAM_TYPE =
            SynchedEntityData.m_135353_(FireStreamEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The path fields below are set only by the full constructor and are not written by the save
     * method.
     */
    private Vec3 baseDirection;
    private Vec3 startPosition;
    private float waveAmplitude;
    private float waveFrequency;
    private float spiralRadius;
    private int maxLifetime;
    private int currentAge = 0;
    private float sideOffset;
    private float vertOffset;

    /**
     * Factory constructor; it leaves the direction and start null, so updateTrajectory returns at
     * once, and maxLifetime stays 0 unless save data is loaded.
     */
    public FireStreamEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.m_20242_(true);
    }

    public FireStreamEntity(Level level, Vec3 startPos, Vec3 direction,
                            StreamType type, float sideOffset, float vertOffset) {
        super(EntityRegistry.fire_stream, level);

        this.startPosition = startPos;
        // The direction is normalized so that distance in updateTrajectory is measured in world
        // units.
        this.baseDirection = direction.m_82541_();
        this.sideOffset = sideOffset;
        this.vertOffset = vertOffset;

        // Set parameters based on stream type
        switch (type) {
            case CORE:
                // Each case adds a random share of a span to a base value; a draw of 0.5 gives
                // CORE amplitude 0.1 + 0.05 = 0.15 and frequency 0.3 + 0.1 = 0.4.
                this.waveAmplitude = 0.1f + f_19796_.m_188501_() * 0.1f;
                this.waveFrequency = 0.3f + f_19796_.m_188501_() * 0.2f;
                // CORE has no spiral radius, so its spiral terms are always zero.
                this.spiralRadius = 0f;
                this.maxLifetime = 25 + f_19796_.m_188503_(10);
                break;

            case SIDE:
                this.waveAmplitude = 0.3f + f_19796_.m_188501_() * 0.3f;
                this.waveFrequency = 0.4f + f_19796_.m_188501_() * 0.3f;
                this.spiralRadius = 0.2f + f_19796_.m_188501_() * 0.2f;
                this.maxLifetime = 20 + f_19796_.m_188503_(8);
                break;

            case VORTEX:
                this.waveAmplitude = 0.5f + f_19796_.m_188501_() * 0.5f;
                this.waveFrequency = 0.6f + f_19796_.m_188501_() * 0.4f;
                this.spiralRadius = 0.8f + f_19796_.m_188501_() * 0.7f;
                this.maxLifetime = 30 + f_19796_.m_188503_(15);
                break;

            case SPARK:
                this.waveAmplitude = 0.2f + f_19796_.m_188501_() * 0.3f;
                this.waveFrequency = 0.8f + f_19796_.m_188501_() * 0.6f;
                this.spiralRadius = 0.1f + f_19796_.m_188501_() * 0.2f;
                this.maxLifetime = 15 + f_19796_.m_188503_(10);
                break;
        }

        this.f_19804_.m_135381_(STREAM_TYPE, type.ordinal());
        // The start point becomes the entity's position, so it appears at the origin before the
        // first trajectory update.
        this.m_6034_(startPos.f_82479_, startPos.f_82480_, startPos.f_82481_);
    }

    @Override
    protected void m_8097_() {
        // Registers CORE as the default, so an entity built by the factory constructor reads as
        // CORE.
        this.f_19804_.m_135372_(STREAM_TYPE, StreamType.CORE.ordinal());
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        // Only age and lifetime are restored; the path fields stay null after loading, which keeps
        // updateTrajectory from moving the entity.
        this.currentAge = compound.m_128451_("Age");
        this.maxLifetime = compound.m_128451_("MaxLifetime");
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        compound.m_128405_("Age", this.currentAge);
        compound.m_128405_("MaxLifetime", this.maxLifetime);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The age is raised before the check, so the entity runs maxLifetime ticks and is removed
        // on tick maxLifetime + 1; the return skips movement and particles on that tick.
        currentAge++;
        if (currentAge > maxLifetime) {
            this.m_146870_();
            return;
        }

        // Update position along the fire stream trajectory
        updateTrajectory();

        // Spawn particles at current position
        if (!this.m_9236_().m_5776_() && this.m_9236_() instanceof ServerLevel serverLevel) {
            spawnParticles(serverLevel);
        }
    }

    /**
     * The position is rebuilt from age each tick rather than stepped from the last one. For CORE
     * at age 10 of 30, progress is 0.333 and distance is 0.333 × 12 × 0.8 = 3.2.
     */
    private void updateTrajectory() {
        if (baseDirection == null || startPosition == null) return;

        StreamType type = getStreamType();
        float progress = (float) currentAge / maxLifetime;

        // Base forward movement along direction
        float distance = progress * 12.0f * type.speedMultiplier;
        Vec3 basePos = startPosition.m_82549_(baseDirection.m_82490_(distance));

        // Create perpendicular plane for side offsets
        Vec3 perpendicular1 = baseDirection.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        if (perpendicular1.m_82556_() < 0.1) {
            perpendicular1 = baseDirection.m_82537_(new Vec3(1, 0, 0)).m_82541_();
        }
        Vec3 perpendicular2 = baseDirection.m_82537_(perpendicular1).m_82541_();

        // Apply wave motion in perpendicular directions
        float time = currentAge * waveFrequency;
        float waveX = (float) Math.sin(time) * waveAmplitude;
        float waveY = (float) Math.cos(time * 1.3f) * waveAmplitude;

        // Apply spiral motion if applicable
        float spiralTime = currentAge * 0.4f;
        // The spiral radius grows with progress, from nothing at the start to the full radius at
        // the end of life.
        float spiralX = (float) Math.cos(spiralTime) * spiralRadius * progress;
        float spiralY = (float) Math.sin(spiralTime) * spiralRadius * progress;

        // Add initial offset that may diminish over time
        float initialSideOffset = sideOffset * (1.0f - progress * 0.3f);
        float initialVertOffset = vertOffset * (1.0f - progress * 0.5f);

        // Combine all motion components
        Vec3 totalOffset = perpendicular1.m_82490_(waveX + spiralX + initialSideOffset)
                .m_82549_(perpendicular2.m_82490_(waveY + spiralY + initialVertOffset));

        // Add some randomness to prevent perfect patterns
        Vec3 turbulence = new Vec3(
                (f_19796_.m_188501_() - 0.5f) * type.turbulence * 0.1f,
                (f_19796_.m_188501_() - 0.5f) * type.turbulence * 0.1f,
                (f_19796_.m_188501_() - 0.5f) * type.turbulence * 0.1f
        );

        Vec3 newPos = basePos.m_82549_(totalOffset).m_82549_(turbulence);

        this.m_6034_(newPos.f_82479_, newPos.f_82480_, newPos.f_82481_);
    }

    private void spawnParticles(ServerLevel level) {
        StreamType type = getStreamType();
        float progress = (float) currentAge / maxLifetime;

        // Particle intensity decreases over lifetime with some variation
        float intensity = 1.0f - (progress * progress);

        for (int i = 0; i < type.particlesPerTick; i++) {
            // Skip particle based on intensity for variation
            if (f_19796_.m_188501_() > intensity) continue;

            // Random position around current location
            Vec3 particlePos = this.m_20182_()
                    .m_82520_((f_19796_.m_188501_() - 0.5f) * 0.2f,
                            (f_19796_.m_188501_() - 0.5f) * 0.2f,
                            (f_19796_.m_188501_() - 0.5f) * 0.2f);

            // Particle velocity based on movement direction with variation
            Vec3 velocity = this.m_20184_().m_82490_(0.3f + f_19796_.m_188501_() * 0.4f);
            velocity = velocity.m_82520_(
                    (f_19796_.m_188501_() - 0.5f) * 0.1f,
                    (f_19796_.m_188501_() - 0.5f) * 0.1f,
                    (f_19796_.m_188501_() - 0.5f) * 0.1f
            );

            // Spawn different particle types based on stream type
            switch (type) {
                case CORE:
                    // Main fire particles
                    level.m_8767_(ParticleRegistry.FIRE_IGNITION_FLARE.get(),
                            particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                            1, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 0.02);
                    break;

                case SIDE:
                    // Secondary fire
                    if (f_19796_.m_188501_() < 0.7f) {
                        level.m_8767_(ParticleRegistry.FIRE_IGNITION_FLARE.get(),
                                particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                                1, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 0.04);
                    } else {
                        level.m_8767_(ParticleTypes.f_123744_,
                                particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                                1, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 0.06);
                    }
                    break;

                case VORTEX:
                    // Swirling fire particles
                    level.m_8767_(ParticleTypes.f_123744_,
                            particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                            1, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 0.08);
                    break;

                case SPARK:
                    // Fast sparks
                    if (f_19796_.m_188501_() < 0.5f) {
                        level.m_8767_(ParticleTypes.f_123756_,
                                particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                                1, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 0.05);
                    } else {
                        level.m_8767_(ParticleRegistry.FIRE_IGNITION_FLARE.get(),
                                particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                                1, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 0.1);
                    }
                    break;
            }
        }
    }

    /**
     * The same age-to-lifetime ratio used for movement and intensity.
     */
    public float getProgress() {
        return (float) currentAge / maxLifetime;
    }

    private StreamType getStreamType() {
        int typeOrdinal = this.f_19804_.m_135370_(STREAM_TYPE);
        StreamType[] types = StreamType.values();
        // An ordinal past the end of the constants falls back to CORE.
        return typeOrdinal < types.length ? types[typeOrdinal] : StreamType.CORE;
    }
}
