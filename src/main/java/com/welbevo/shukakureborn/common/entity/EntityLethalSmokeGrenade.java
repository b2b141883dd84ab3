/*
 * Runs a thrown lethal smoke grenade as an AbstractArrow. The first hit passed to m_6532_ marks
 * hasBounced and, for a block hit, deflects it once through bounce; the second hit sets f_36703_
 * and plays the smoke sound. From then on, each m_8119_ call drives the cloud. Where the level's
 * f_46443_ flag is false, smokeTimer spawns a particle cloud every eleventh call, and
 * dissipateTimer discards the entity after 700 counts. Each cloud also calls applyPoisonEffect,
 * which gives POISONED to every Player found in the area built from m_20191_ and EFFECT_RADIUS.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.registry.EffectsRegistry;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class EntityLethalSmokeGrenade extends AbstractArrow implements ItemSupplier {

    /**
     * Counts m_8119_ calls while f_36703_ is set. When it has reached SMOKE_TIMER_LIMIT, a cloud
     * is made and it goes back to 0, so with a limit of 10 the cycle is 0, 1, …, 10 and a cloud
     * comes every 11 calls.
     */
    private int smokeTimer = 0;
    private final int SMOKE_TIMER_LIMIT = 10;
    /**
     * Only ever increments. Once it sits at DISSIPATE_TIMER_LIMIT, the next dissipateSmoke call
     * discards the grenade, so 700 means removal on the 701st call; m_142687_ resets it to 0 when
     * f_46443_ is set.
     */
    private int dissipateTimer = 0;
    private final int DISSIPATE_TIMER_LIMIT = 700;
    /**
     * Passed with the bounding box from m_20191_ to m_82400_ to form the area applyPoisonEffect
     * searches for players.
     */
    private final double EFFECT_RADIUS = 5.0;
    /**
     * False until the first hit reaches m_6532_; after that, hits stop the projectile instead of
     * deflecting it again.
     */
    private boolean hasBounced = false;
    /**
     * Scale applied to the reversed velocity component along the struck face's axis; 0.05 turns a
     * downward y speed of -0.8 into 0.04.
     */
    private double bounceStrength = 0.05;

    public EntityLethalSmokeGrenade(EntityType<? extends EntityLethalSmokeGrenade> type, Level level) {
        super(type, level);
        this.hasBounced = false; // Reset bounce flag when created
    }

    public EntityLethalSmokeGrenade(Level level) {
        super(EntityRegistry.entitylethalsmokegrenade, level);
        this.hasBounced = false; // Reset bounce flag when created
    }

    @Override
    protected ItemStack m_7941_() {
        return new ItemStack(ItemRegistry.ItemLethalSmokeBomb);
    }

    /**
     * Like m_7941_, this builds a new ItemStack of ItemLethalSmokeBomb on every call, so callers
     * never share one stack instance.
     */
    @Override
    public ItemStack m_7846_() {
        return new ItemStack(ItemRegistry.ItemLethalSmokeBomb);
    }

    /**
     * super.m_8119_ runs first, so f_36703_ is read after the parent's update; nothing below
     * happens until m_6532_ has set that flag.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.f_36703_) {
            // Where f_46443_ is false the timers advance, and dissipateSmoke runs on every call
            // independently of the smoke cycle.
            if (!this.m_9236_().f_46443_) {
                if (this.smokeTimer >= SMOKE_TIMER_LIMIT) {
                    createSmokeCloud();
                    this.smokeTimer = 0;
                } else {
                    this.smokeTimer++;
                }
                dissipateSmoke();
            } else {
                // Where f_46443_ is set, a cloud is spawned on every call through the
                // non-ServerLevel branch of createSmokeCloud.
                createSmokeCloud();
                applyPoisonEffect();
            }
        }
    }

    /**
     * super.m_6532_ is not called, so this logic fully replaces the parent's hit handling; only
     * the side with f_46443_ false reacts.
     */
    @Override
    protected void m_6532_(net.minecraft.world.phys.HitResult result) {
        if (!this.m_9236_().f_46443_) {
            if (!hasBounced) {
                bounce(result);
                hasBounced = true; // Mark that it has bounced
            } else {
                // Setting f_36703_ here is what makes m_8119_ start the smoke cycle and the
                // dissipation countdown.
                this.f_36703_ = true; // Stop the projectile
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.SMOKE_EFFECT.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
    }

    /**
     * Rotates the horizontal velocity by a random angle and clamps each rotated component to [-1,
     * 1]. For a block hit, it then reverses and scales the axis normal to the struck face.
     * Example: velocity (0.6, -0.8, 0) at angle 0 hitting UP gives (0.6, 0.04, 0). A non-block hit
     * leaves the velocity unchanged.
     */
    private void bounce(net.minecraft.world.phys.HitResult result) {
        Vec3 currentVelocity = this.m_20184_();

        // Randomly modify the direction of the bounce
        double randomAngle = (this.f_19796_.m_188500_() - 0.5) * Math.PI / 4; // -22.5 to +22.5 degrees
        // A 2D rotation in the x-z plane: velocity (1, 0, 0) with an angle of 0.2 gives newX ≈
        // 0.980 and newZ ≈ 0.199.
        double newX = currentVelocity.f_82479_ * Math.cos(randomAngle) - currentVelocity.f_82481_ * Math.sin(randomAngle);
        double newZ = currentVelocity.f_82479_ * Math.sin(randomAngle) + currentVelocity.f_82481_ * Math.cos(randomAngle);

        double maxSpeed = 1.0; // Adjust this value to set the maximum allowed speed
        newX = Math.max(-maxSpeed, Math.min(maxSpeed, newX));
        newZ = Math.max(-maxSpeed, Math.min(maxSpeed, newZ));

        if (result instanceof net.minecraft.world.phys.BlockHitResult blockHitResult) {
            net.minecraft.core.Direction face = blockHitResult.m_82434_();

            // Each case keeps the rotated horizontal components except the one on the face normal.
            // The WEST/EAST case builds x from the unrotated velocity, so only z carries the
            // random turn there.
            switch (face) {
                case UP, DOWN -> {
                    this.m_20256_(new Vec3(newX, -currentVelocity.f_82480_ * bounceStrength, newZ));
                }
                case NORTH, SOUTH -> {
                    this.m_20256_(new Vec3(newX, currentVelocity.f_82480_, -currentVelocity.f_82481_ * bounceStrength));
                }
                case WEST, EAST -> {
                    this.m_20256_(new Vec3(-currentVelocity.f_82479_ * bounceStrength, currentVelocity.f_82480_, newZ));
                }
            }

            // Adjust position to prevent sticking to the block
            net.minecraft.core.BlockPos pos = blockHitResult.m_82425_();
            net.minecraft.world.level.block.state.BlockState state = this.m_9236_().m_8055_(pos);

            // The one-block nudge happens only when m_60804_ holds for the struck block's state.
            if (state.m_60804_(this.m_9236_(), pos)) {
                adjustEntityPosition(face);
            }
        }
    }

    /**
     * Moves the entity one whole block toward the given face: UP adds 1 to y, NORTH subtracts 1
     * from z, WEST subtracts 1 from x.
     */
    private void adjustEntityPosition(net.minecraft.core.Direction face) {
        switch (face) {
            case UP -> this.m_6034_(this.m_20185_(), this.m_20186_() + 1, this.m_20189_());
            case DOWN -> this.m_6034_(this.m_20185_(), this.m_20186_() - 1, this.m_20189_());
            case NORTH -> this.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_() - 1);
            case SOUTH -> this.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_() + 1);
            case WEST -> this.m_6034_(this.m_20185_() - 1, this.m_20186_(), this.m_20189_());
            case EAST -> this.m_6034_(this.m_20185_() + 1, this.m_20186_(), this.m_20189_());
        }
    }

    /**
     * No range check; a negative value keeps the face-normal component's original sign. Only
     * bounce reads it, and bounce runs at most once, so a value set after the first hit has no
     * effect.
     */
    public void setBounceStrength(double strength) {
        this.bounceStrength = strength;
    }

    /**
     * Spawns 10 particles with x and z offsets in [-1, 1) and a y offset in [0, 2), each given an
     * upward 0.1 component. It then applies the effect, so every cloud refreshes it on nearby
     * players.
     */
    private void createSmokeCloud() {
        for (int i = 0; i < 10; i++) {
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 2;
            double offsetY = this.f_19796_.m_188500_() * 2;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 2;

            // A ServerLevel gets m_8767_ with a count argument of 0 and a final 1.0; any other
            // level spawns each particle directly through m_7106_.
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleRegistry.SMOKE_PARTICLE_BOMB_LETHAL.get(),
                        this.m_20185_() + offsetX, this.m_20186_() + offsetY, this.m_20189_() + offsetZ,
                        0, 0.0, 0.1, 0.0, 1.0);
            } else {
                this.m_9236_().m_7106_(ParticleRegistry.SMOKE_PARTICLE_BOMB_LETHAL.get(),
                        this.m_20185_() + offsetX, this.m_20186_() + offsetY, this.m_20189_() + offsetZ,
                        0.0, 0.1, 0.0);
            }
        }
        applyPoisonEffect();
    }

    /**
     * Creates a new POISONED instance with amplifier 1 for each found player on every cloud, but
     * only where f_46443_ is false.
     */
    private void applyPoisonEffect() {
        if (!this.m_9236_().f_46443_) {
            List<Player> players = this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(EFFECT_RADIUS));
            for (Player player : players) {
                player.m_7292_(new MobEffectInstance(EffectsRegistry.POISONED.get(), 400, 1)); // 400 ticks = 20 seconds
            }
        }
    }

    /**
     * While below the limit, it counts up and every 20th value spawns an extra cloud if f_46443_
     * is set. Past the limit, it discards the entity through this class's own m_142687_ override.
     */
    private void dissipateSmoke() {
        if (this.dissipateTimer < DISSIPATE_TIMER_LIMIT) {
            this.dissipateTimer++;
            if (this.dissipateTimer % 20 == 0 && this.m_9236_().f_46443_) {
                createSmokeCloud();
            }
        } else {
            this.m_142687_(RemovalReason.DISCARDED);
        }
    }

    /**
     * Calls super first, then clears dissipateTimer only when f_46443_ is set.
     */
    @Override
    public void m_142687_(RemovalReason reason) {
        super.m_142687_(reason);
        if (this.m_9236_().f_46443_) {
            this.dissipateTimer = 0;
        }
    }
}
