/*
 * A thrown grenade that bounces once and then releases smoke until it removes itself. On the first
 * hit, m_6532_ calls bounce. That method turns the horizontal velocity by a small random angle and
 * reverses the component normal to the hit face, scaled by bounceStrength. The second hit sets
 * f_36703_ and plays the smoke sound. After that, when the level's f_46443_ is false, m_8119_
 * emits a ten-particle cloud every eleventh call while dissipateSmoke counts toward removal. Where
 * f_46443_ is true and f_36703_ is set, it emits a cloud on every call.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber public class EntitySmokeGrenade extends AbstractArrow implements ItemSupplier {
   /**
    * Counts calls between smoke clouds on the side where f_46443_ is false. It climbs from 0 to 10
    * and then resets.
    */
   private int smokeTimer = 0;
   private final int SMOKE_TIMER_LIMIT = 10;
   /**
    * Counts calls after landing. At 700 the entity removes itself, and m_142687_ resets it to zero
    * on the side where f_46443_ is true.
    */
   private int dissipateTimer = 0;
   private final int DISSIPATE_TIMER_LIMIT = 700;
   private final double EFFECT_RADIUS = 5.0;
   /**
    * False until the first hit, so exactly one hit is turned into a bounce.
    */
   private boolean hasBounced = false;
   /**
    * Multiplier on the velocity component reversed at the hit face. At the default 0.05 a falling
    * speed of 0.8 becomes an upward 0.04.
    */
   private double bounceStrength = 0.05;

   public EntitySmokeGrenade(EntityType<? extends EntitySmokeGrenade> type, Level level) {
      super(type, level);
      this.hasBounced = false;
   }

   public EntitySmokeGrenade(Level level) {
      super(EntityRegistry.entitysmokegrenade, level);
      this.hasBounced = false;
   }

   protected ItemStack m_7941_() {
      return new ItemStack(ItemRegistry.smokegrenade);
   }

   public ItemStack m_7846_() {
      return new ItemStack(ItemRegistry.smokegrenade);
   }

   public void m_8119_() {
      super.m_8119_();
      if (this.f_36703_) {
         if (!this.m_9236_().f_46443_) {
            // The count goes 0 to 10 over ten calls, and only the eleventh call emits a cloud and
            // resets. Clouds therefore come every 11 calls.
            if (this.smokeTimer >= 10)
            {
               this.createSmokeCloud();
               this.smokeTimer = 0;
            } else {
               this.smokeTimer++;
            }

            // Runs once per call only after landing, so the 700-call countdown starts at the
            // second hit.
            this.dissipateSmoke();
         } else {
            this.createSmokeCloud();
         }

      }
   }

   /**
    * Does not call super, so on a hit only this bounce-then-settle logic runs.
    */
   protected void m_6532_(HitResult result) {
      if (!this.m_9236_().f_46443_) {
         if (!this.hasBounced) {
            this.bounce(result);
            this.hasBounced = true;
         } else {
            // The second hit ends motion handling here. From now on m_8119_ takes the
            // smoke-emitting branch.
            this.f_36703_ = true;
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.SMOKE_EFFECT.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
         }
      }
   }

   private void bounce(HitResult result) {
      Vec3 currentVelocity = this.m_20184_();
      // A draw of 0.75 gives (0.25) * π / 4 = π/16, and a draw of 0.5 gives no turn. The turn is a
      // standard 2D rotation of x and z.
      double randomAngle = (this.f_19796_.m_188500_() - 0.5) * Math.PI / 4.0;
      double newX = currentVelocity.f_82479_ * Math.cos(randomAngle) - currentVelocity.f_82481_ * Math.sin(randomAngle);
      double newZ = currentVelocity.f_82479_ * Math.sin(randomAngle) + currentVelocity.f_82481_ * Math.cos(randomAngle);
      double maxSpeed = 1.0;
      // Each horizontal component is capped to [-1, 1] after rotation, so a fast throw cannot
      // bounce away faster than that.
      newX = Math.max(-maxSpeed, Math.min(maxSpeed, newX));
      newZ = Math.max(-maxSpeed, Math.min(maxSpeed, newZ));
      if (result instanceof BlockHitResult blockHitResult) {
         Direction face = blockHitResult.m_82434_();
         switch (face) {
            case UP:
            case DOWN:
               // Floor or ceiling hits keep the rotated horizontal motion and reverse vertical
               // speed scaled by bounceStrength. Walls reverse only their own axis and keep the
               // original vertical speed.
               this.m_20256_(new Vec3(newX, -currentVelocity.f_82480_ * bounceStrength, newZ));
               break;
            case NORTH:
            case SOUTH:
               this.m_20256_(new Vec3(newX, currentVelocity.f_82480_, -currentVelocity.f_82481_ * bounceStrength));
               break;
            case WEST:
            case EAST:
               this.m_20256_(new Vec3(-currentVelocity.f_82479_ * bounceStrength, currentVelocity.f_82480_, newZ));
         }

         BlockPos pos = blockHitResult.m_82425_();
         BlockState state = this.m_9236_().m_8055_(pos);
         // Only when this check on the hit block's state passes is the entity moved one block off
         // the face.
         if (state.m_60804_(this.m_9236_(), pos)) {
            this.adjustEntityPosition(face);
         }
      }

   }

   /**
    * Shifts the position by one along the face's axis: UP is +y and DOWN is −y, NORTH is −z and
    * SOUTH is +z, WEST is −x and EAST is +x.
    */
   private void adjustEntityPosition(Direction face) {
      switch (face) {
         case UP:
            this.m_6034_(this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_());
            break;
         case DOWN:
            this.m_6034_(this.m_20185_(), this.m_20186_() - 1.0, this.m_20189_());
            break;
         case NORTH:
            this.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_() - 1.0);
            break;
         case SOUTH:
            this.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_() + 1.0);
            break;
         case WEST:
            this.m_6034_(this.m_20185_() - 1.0, this.m_20186_(), this.m_20189_());
            break;
         case EAST:
            this.m_6034_(this.m_20185_() + 1.0, this.m_20186_(), this.m_20189_());
            break;
         default:
            break;
      }

   }

   public void setBounceStrength(double strength) {
      this.bounceStrength = strength;
   }

   private void createSmokeCloud() {
      // Ten particles per cloud, offset by up to one block each way horizontally and upward by
      // twice a random draw. A ServerLevel sends them with m_8767_, and any other level adds them
      // locally with m_7106_.
      for(int i = 0; i < 10; ++i) {
         double offsetX = (this.f_19796_.m_188500_() - 0.5) * 2.0;
         double offsetY = this.f_19796_.m_188500_() * 2.0;
         double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 2.0;
         if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleRegistry.SMOKE_PARTICLE.get(), this.m_20185_() + offsetX, this.m_20186_() + offsetY, this.m_20189_() + offsetZ, 0, 0.0, 0.1, 0.0, 1.0);
         } else {
            this.m_9236_().m_7106_(ParticleRegistry.SMOKE_PARTICLE.get(), this.m_20185_() + offsetX, this.m_20186_() + offsetY, this.m_20189_() + offsetZ, 0.0, 0.1, 0.0);
         }
      }

   }

   private void dissipateSmoke() {
      // After 700 increments, the next call discards the entity with reason DISCARDED.
      if (this.dissipateTimer < 700) {
         ++this.dissipateTimer;
         if (this.dissipateTimer % 20 == 0 && this.m_9236_().f_46443_) {
            this.createSmokeCloud();
         }
      } else {
         this.m_142687_(RemovalReason.DISCARDED);
      }

   }

   public void m_142687_(RemovalReason reason) {
      super.m_142687_(reason);
      if (this.m_9236_().f_46443_) {
         this.dissipateTimer = 0;
      }

   }
}
