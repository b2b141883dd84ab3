/*
 * A fire-breath emitter placed just in front of and below a caster's eyes. It freezes the caster's
 * yaw and pitch in synched data at creation. Each call to m_8119_ raises lifetime. On the server,
 * every third call spawns a burst of FireStreamEntity streams, and the burst size shrinks as
 * progress = lifetime / 100 grows. Mouth flares are added early and smoke late. The entity removes
 * itself after 100 calls or once a known caster fails m_6084_. If the caster reference is null, it
 * is looked up again from the synched CASTER_ID.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkHooks;

public class FireBreathEntity extends Entity {
   /**
    * Synched caster entity id. The value -1, set in m_8097_, means no caster, and m_8119_ skips
    * the lookup on it.
    */
   private static final EntityDataAccessor<Integer> CASTER_ID;
   private static final EntityDataAccessor<Float> YAW;
   private static final EntityDataAccessor<Float> PITCH;
   private static final int MAX_LIFETIME = 100;
   private static final float MAX_RANGE = 16.0F;
   private static final int STREAMS_PER_BURST = 6;
   private static final int BURST_INTERVAL = 3;
   /**
    * Kept only in memory. It is null after loading or on a fresh instance until m_8119_ resolves
    * it from CASTER_ID, and a null caster never stops the breath early.
    */
   private LivingEntity caster;
   /**
    * Raised before each check, so the first call sees 1 and the last active call sees 100.
    */
   private int lifetime;

   public FireBreathEntity(EntityType<?> type, Level level) {
      super(type, level);
      this.lifetime = 0;
      this.m_20242_(true);
   }

   public FireBreathEntity(Level level, LivingEntity caster) {
         super(EntityRegistry.fire_breath, level);
         this.lifetime = 0;
         this.caster = caster;
         Vec3 eyePos = caster.m_146892_();
         Vec3 lookVec = caster.m_20252_(1.0F);
         // The mouth is half a look vector ahead of the eyes, and the position is lowered a
         // further 0.2.
         Vec3 mouthPos = eyePos.m_82549_(lookVec.m_82490_(0.5));
         this.m_6034_(mouthPos.f_82479_, mouthPos.f_82480_ - 0.2, mouthPos.f_82481_);
         this.f_19804_.m_135381_(CASTER_ID, caster.m_19879_());
         this.f_19804_.m_135381_(YAW, caster.m_146908_());
         this.f_19804_.m_135381_(PITCH, caster.m_146909_());
   }

   protected void m_8097_() {
      this.f_19804_.m_135372_(CASTER_ID, -1);
      this.f_19804_.m_135372_(YAW, 0.0F);
      this.f_19804_.m_135372_(PITCH, 0.0F);
   }

   protected void m_7378_(CompoundTag tag) {
      // Only the lifetime is restored here. The caster must be found again through CASTER_ID.
      this.lifetime = tag.m_128451_("Lifetime");
      if (tag.m_128403_("CasterUUID")) {
      }

   }

   protected void m_7380_(CompoundTag tag) {
      tag.m_128405_("Lifetime", this.lifetime);
      if (this.caster != null) {
         tag.m_128362_("CasterUUID", this.caster.m_20148_());
      }

   }

   public Packet<ClientGamePacketListener> m_5654_() {
      // Uses the Forge spawning packet so clients create this entity when the server adds it.
      return NetworkHooks.getEntitySpawningPacket(this);
   }

   public void m_8119_() {
      super.m_8119_();
      // Looks the caster up by id only while it is unknown and m_5776_ is false. If the id belongs
      // to a non-living entity, the caster stays null.
      if (this.caster == null && !this.m_9236_().m_5776_()) {
         int casterId = (Integer)this.f_19804_.m_135370_(CASTER_ID);
         if (casterId != -1) {
            Entity entity = this.m_9236_().m_6815_(casterId);
            if (entity instanceof LivingEntity) {
               this.caster = (LivingEntity)entity;
            }
         }
      }

      ++this.lifetime;
      // Calls 1 through 100 stay active. Call 101, or any call after the caster fails m_6084_,
      // triggers m_146870_ instead.
      if (this.lifetime <= MAX_LIFETIME && (this.caster == null || this.caster.m_6084_())) {
         if (!this.m_9236_().m_5776_() && this.m_9236_() instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel)this.m_9236_();
            this.spawnFireStreams(serverLevel);
         }

      } else {
         this.m_146870_();
      }
   }

   private void spawnFireStreams(ServerLevel level) {
      // Bursts fall on lifetimes 3, 6, …, 99, which gives 33 bursts over a full life.
      if (this.lifetime % BURST_INTERVAL != 0) {
      } else {
         float yaw = (Float)this.f_19804_.m_135370_(YAW);
         float pitch = (Float)this.f_19804_.m_135370_(PITCH);
         Vec3 baseDirection = Vec3.m_82498_(pitch, yaw);
         float progress = (float)this.lifetime / MAX_LIFETIME;
         // At lifetime 3, 6 × 1.17 = 7.02 is capped to 6. Lifetime 60 gives 6 × 0.6 = 3.6, so 3
         // streams, and lifetime 99 gives 1.26, so 1 stream. The floor of 1 keeps every burst
         // non-empty.
         int streamsToSpawn = (int)(6.0F * (1.2F - progress));
         streamsToSpawn = Math.max(1, Math.min(STREAMS_PER_BURST, streamsToSpawn));

         for(int i = 0; i < streamsToSpawn; ++i) {
            this.spawnSingleStream(level, baseDirection, progress, i);
         }

         // Combined with the every-4th check inside createMouthEffects, flares appear only at
         // lifetimes 12 and 24. At 30, progress is exactly 0.3 and fails the test.
         if (progress < 0.3F) {
            this.createMouthEffects(level, baseDirection);
         }

         if (progress > 0.8F) {
            this.createEndingEffects(level, baseDirection, progress);
         }
      }
   }

   private void spawnSingleStream(ServerLevel level, Vec3 baseDirection, float progress, int streamIndex) {
      // Each stream starts 0.3 plus up to 0.3 ahead along the frozen direction, then gets a small
      // random nudge on each axis.
      Vec3 startPos = this.m_20182_().m_82549_(baseDirection.m_82490_(0.3 + this.f_19796_.m_188501_() * 0.3));
      startPos = startPos.m_82520_((double)((this.f_19796_.m_188501_() - 0.5F) * 0.4F),
              (double)((this.f_19796_.m_188501_() - 0.5F) * 0.3F),
              (double)((this.f_19796_.m_188501_() - 0.5F) * 0.4F));
      // Jitters the frozen yaw within a 30-degree span and pitch within a 20-degree span, then
      // builds the direction pitch-first, as getBreathDirection does.
      float yawDeviation = (this.f_19796_.m_188501_() - 0.5F) * 30.0F;
      float pitchDeviation = (this.f_19796_.m_188501_() - 0.5F) * 20.0F;
      float newYaw = (Float)this.f_19804_.m_135370_(YAW) + yawDeviation;
      float newPitch = (Float)this.f_19804_.m_135370_(PITCH) + pitchDeviation;
      Vec3 streamDirection = Vec3.m_82498_(newPitch, newYaw);
      float sideOffset = (this.f_19796_.m_188501_() - 0.5F) * 1.5F;
      float vertOffset = (this.f_19796_.m_188501_() - 0.5F) * 1.0F;
      FireStreamEntity.StreamType streamType;
      float typeRandom = this.f_19796_.m_188501_();
      // Stream 0 is always CORE, so every burst has one. The others draw by bands: below 0.4 is
      // CORE, below 0.7 is SIDE, below 0.9 is VORTEX, and the rest is SPARK. For example, 0.75
      // gives VORTEX.
      if (streamIndex == 0 || typeRandom < 0.4F) {
         streamType = FireStreamEntity.StreamType.CORE;
      } else if (typeRandom < 0.7F) {
         streamType = FireStreamEntity.StreamType.SIDE;
      } else if (typeRandom < 0.9F) {
         streamType = FireStreamEntity.StreamType.VORTEX;
      } else {
         streamType = FireStreamEntity.StreamType.SPARK;
      }

      FireStreamEntity stream = new FireStreamEntity(level, startPos, streamDirection, streamType, sideOffset, vertOffset);
      level.m_7967_(stream);
   }

   private void createMouthEffects(ServerLevel level, Vec3 baseDirection) {
      // Emits three flare particles scattered close to the mouth, each with a small random
      // velocity.
      if (this.lifetime % 4 == 0) {
         for(int i = 0; i < 3; ++i) {
            Vec3 flarePos = this.m_20182_().m_82549_(baseDirection.m_82490_(0.2 + this.f_19796_.m_188501_() * 0.4));
            flarePos = flarePos.m_82520_((double)((this.f_19796_.m_188501_() - 0.5F) * 0.3F),
                    (double)((this.f_19796_.m_188501_() - 0.5F) * 0.3F),
                    (double)((this.f_19796_.m_188501_() - 0.5F) * 0.3F));
            level.m_8767_(ParticleRegistry.FIRE_THREAD.get(),
                    flarePos.f_82479_, flarePos.f_82480_, flarePos.f_82481_,
                    1,
                    (double)((this.f_19796_.m_188501_() - 0.5F) * 0.2),
                    (double)((this.f_19796_.m_188501_() - 0.5F) * 0.2),
                    (double)((this.f_19796_.m_188501_() - 0.5F) * 0.2),
                    0.1);
         }
      }

   }

   private void createEndingEffects(ServerLevel level, Vec3 baseDirection, float progress) {
      // Maps progress 0.8–1.0 onto 0–1. Lifetime 90 gives 0.5 and lifetime 99 gives about 0.95.
      float fadeProgress = (progress - 0.8F) / 0.2F;

      // The particle count is the floor of 3 × fadeProgress. Lifetime 90 gives 1 and lifetime 99
      // gives 2, so bursts at 81 and 84 emit none.
      for(int i = 0; i < (int)(3.0F * fadeProgress); ++i) {
         float distance = 8.0F + this.f_19796_.m_188501_() * 6.0F;
         Vec3 smokePos = this.m_20182_().m_82549_(baseDirection.m_82490_(distance));
         smokePos = smokePos.m_82520_((double)((this.f_19796_.m_188501_() - 0.5F) * 3.0F),
                 (double)(this.f_19796_.m_188501_() * 2.0F),
                 (double)((this.f_19796_.m_188501_() - 0.5F) * 3.0F));
         // Smoke sits 8 to 14 blocks ahead, spread sideways and raised. About 60% of particles use
         // the upward-drifting type and the rest drift downward.
         if (this.f_19796_.m_188501_() < 0.6F) {
            level.m_8767_(ParticleTypes.f_123755_,
                    smokePos.f_82479_, smokePos.f_82480_, smokePos.f_82481_,
                    1,
                    (double)((this.f_19796_.m_188501_() - 0.5F) * 0.1),
                    (double)(this.f_19796_.m_188501_() * 0.15),
                    (double)((this.f_19796_.m_188501_() - 0.5F) * 0.1),
                    0.05);
         } else {
            level.m_8767_(ParticleTypes.f_123756_,
                    smokePos.f_82479_, smokePos.f_82480_, smokePos.f_82481_,
                    1,
                    (double)((this.f_19796_.m_188501_() - 0.5F) * 0.1),
                    (double)(-this.f_19796_.m_188501_() * 0.15),
                    (double)((this.f_19796_.m_188501_() - 0.5F) * 0.1),
                    0.03);
         }
      }

   }

   public LivingEntity getCaster() {
      return this.caster;
   }

   public float getProgress() {
      // Same ratio that drives burst size. For example, lifetime 50 gives 0.5.
      return (float)this.lifetime / MAX_LIFETIME;
   }

   @OnlyIn(Dist.CLIENT)
   public Vec3 getBreathDirection() {
      // Reads the synched pitch and yaw, so clients see the direction frozen on the server at
      // creation.
      return Vec3.m_82498_((Float)this.f_19804_.m_135370_(PITCH), (Float)this.f_19804_.m_135370_(YAW));
   }

   static {
      // Registers the caster id as an integer and yaw and pitch as floats. These must exist before
      // m_8097_ defines their defaults.
      CASTER_ID = SynchedEntityData.m_135353_(FireBreathEntity.class, EntityDataSerializers.f_135028_);
      YAW = SynchedEntityData.m_135353_(FireBreathEntity.class, EntityDataSerializers.f_135029_);
      PITCH = SynchedEntityData.m_135353_(FireBreathEntity.class, EntityDataSerializers.f_135029_);
   }
}
