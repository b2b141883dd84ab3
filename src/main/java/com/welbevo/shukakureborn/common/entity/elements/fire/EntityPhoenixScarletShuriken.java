/*
 * A homing projectile built on EntityShuriken that steers toward a given LivingEntity for a
 * limited number of updates. When it hits a living target, it stops, deals damage and burn, and
 * removes itself after a countdown. Steering runs only where f_46443_ is false, and only while the
 * target is alive, lies inside a cone around the current heading and has no blocks in the way. If
 * those conditions fail for loseLockGraceTicks updates in a row, the target is dropped. Hits on
 * living entities are counted in a static map keyed by entity id, and reaching five hits on one id
 * triggers an ignition burst and resets that count. Damage, burn seconds and the post-hit
 * countdown are saved to and restored from NBT.
 */
package com.welbevo.shukakureborn.common.entity.elements.fire;

import com.welbevo.shukakureborn.common.entity.EntityShuriken;
import com.welbevo.shukakureborn.common.entity.IDamageable;
import com.welbevo.shukakureborn.common.events.ScarletBurnHandler;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartEntityVfxS2C;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class EntityPhoenixScarletShuriken extends EntityShuriken {
   /**
    * Homing works only while ticksAlive is below this value.
    */
   private int maxTrackingTicks = 24;
   private double trackingStrength = 0.05;
   /**
    * Cosine of the cone's half-angle: 0.7 means the target must be within about 45.6 degrees of
    * the current heading.
    */
   private double trackingConeCos = 0.7;
   /**
    * Per-update turn cap in radians, 4 degrees by default.
    */
   private double maxTurnPerTickRad;
   private int loseLockGraceTicks;
   private int loseLockCounter;
   private float damage;
   private int burnSeconds;
   private boolean hitTriggered;
   /**
    * -1 means no removal countdown; onTargetHit sets it to 20, the value of POST_HIT_LIFE.
    */
   private int ticksToRemove;
   private static final int POST_HIT_LIFE = 20;
   /**
    * This map is static, so hit counts per entity id are shared by every shuriken. An entry is
    * cleared when its count reaches the ignition threshold or its entity is dead or no longer loaded.
    */
   private static final Map<Integer, Integer> TARGET_HIT_COUNTER = new HashMap();
   private static final int IGNITION_THRESHOLD = 5;
   private LivingEntity serverTarget;
   private int ticksAlive;
   private static final int MAX_TRACKING_TICKS = 40;
   private static final String HIT_VFX_EFFECT = "photon:firejutsu";
   private static final int HIT_VFX_DURATION = 30;

   public EntityPhoenixScarletShuriken(EntityType<? extends EntityPhoenixScarletShuriken> entityType, Level level) {
      super(entityType, level);
      this.maxTurnPerTickRad = Math.toRadians(4.0);
      this.loseLockGraceTicks = 3;
      this.loseLockCounter = 0;
      this.damage = 0.0F;
      this.burnSeconds = 0;
      this.hitTriggered = false;
      this.ticksToRemove = -1;
      this.ticksAlive = 0;
      this.m_20242_(true);
      // Pickup is DISALLOWED, so the shuriken cannot be collected; the one-argument constructor
      // does not set this.
      this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
   }

   public void setDamage(float dmg) {
      // Negative damage is clamped to 0.
      this.damage = Math.max(0.0F, dmg);
   }

   public void setBurnSeconds(int s) {
      this.burnSeconds = Math.max(0, s);
   }

   /**
    * Each input is clamped: strength and maxTicks to at least 0, coneCos into [-1, 1] (where -1
    * accepts any direction), and turn degrees to at least 0 before conversion to radians.
    */
   public void setTrackingParams(double strength, int maxTicks, double coneCos, double maxTurnDeg) {
      this.trackingStrength = Math.max(0.0, strength);
      this.maxTrackingTicks = Math.max(0, maxTicks);
      this.trackingConeCos = Math.max(-1.0, Math.min(1.0, coneCos));
      this.maxTurnPerTickRad = Math.toRadians(Math.max(0.0, maxTurnDeg));
   }

   public void setLoseLockGrace(int ticks) {
      this.loseLockGraceTicks = Math.max(0, ticks);
   }

   public EntityPhoenixScarletShuriken(Level level) {
      super(EntityRegistry.phoenix_scarlet, level);
      this.maxTurnPerTickRad = Math.toRadians(4.0);
      this.loseLockGraceTicks = 3;
      this.loseLockCounter = 0;
      this.damage = 0.0F;
      this.burnSeconds = 0;
      this.hitTriggered = false;
      this.ticksToRemove = -1;
      this.ticksAlive = 0;
      this.m_20242_(true);
   }

   public void setTarget(LivingEntity target) {
      this.serverTarget = target;
   }

   public void m_8119_() {
      super.m_8119_();
      ++this.ticksAlive;
      if (!this.m_9236_().f_46443_) {
         // After a hit the countdown steps from 20 down to 0, and removal happens on the following
         // update, which is 21 updates after the hit; the 400 lifetime check no longer runs.
         if (this.hitTriggered) {
            if (this.ticksToRemove > 0) {
               --this.ticksToRemove;
            } else if (this.ticksToRemove == 0) {
               this.m_146870_();
            }

         } else {
            // The attached fire effect is added once, on the first update that runs here.
            if (this.ticksAlive == 1) {
               this.spawnAttachedFireParticle();
            }

            if (!this.isInGround() && this.serverTarget != null && this.serverTarget.m_6084_() && this.ticksAlive < this.maxTrackingTicks) {
               Vec3 v = this.m_20184_();
               double speed = v.m_82553_();
               // A near-zero velocity cannot be normalised, so steering is skipped and
               // loseLockCounter stays unchanged.
               if (speed > 1.0E-6) {
                  Vec3 cur = v.m_82490_(1.0F / speed);
                  // The desired direction is the unit vector from this shuriken to the target's
                  // m_146892_ point.
                  Vec3 des = this.serverTarget.m_146892_().m_82546_(this.m_20182_()).m_82541_();
                  double dot = cur.m_82526_(des);
                  boolean inCone = dot >= this.trackingConeCos;
                  boolean clearLoS = this.hasClearPathTo(this.serverTarget);
                  if (inCone && clearLoS) {
                     // Homing weakens linearly as the projectile ages.
                     double age01 = Math.max(0.0F, 1.0F - (double)this.ticksAlive / (double)this.maxTrackingTicks);
                     // Example: with trackingStrength 0.05, maxTrackingTicks 24 and ticksAlive 12,
                     // age01 is 0.5 and strengthNow is 0.025.
                     double strengthNow = this.trackingStrength * age01;
                     if (strengthNow > 0.0F) {
                        Vec3 newDir = rotateTowards(cur, des, this.maxTurnPerTickRad, strengthNow);
                        this.m_20256_(newDir.m_82490_(speed));
                        this.m_146922_((float)Math.toDegrees(Math.atan2(-newDir.f_82479_, newDir.f_82481_)));
                        this.m_146926_((float)Math.toDegrees(Math.asin(-newDir.f_82480_)));
                     }

                     this.loseLockCounter = 0;
                  } else {
                     // Each update that fails the cone or line-of-sight test adds one; with the
                     // default grace of 3, three failures in a row clear serverTarget, and any
                     // passing update resets the count.
                     ++this.loseLockCounter;
                     if (this.loseLockCounter >= this.loseLockGraceTicks) {
                        this.serverTarget = null;
                     }
                  }
               }
            }

            // A hard lifetime cap of 400 on f_19797_, checked only before a hit.
            if (this.f_19797_ >= 400) {
               this.m_146870_();
            }

         }
      }
   }

   private void spawnAttachedFireParticle() {
      if (this.m_9236_() instanceof ServerLevel server) {
         Vec3 vel = this.m_20184_();
         float yaw = vel.m_82556_() > 1.0E-6 ? (float)Math.toDegrees(Math.atan2(-vel.f_82479_, vel.f_82481_)) : this.m_146908_();

         // Any exception from adding the effect is caught and ignored, so the update carries on.
         try {
            AAALevel.addParticle(server, false, ModEffeks.FIRE_BREATH.clone().bindOnEntity(this).scale(1.0F).rotation(0.0F, yaw, 0.0F));
         } catch (Exception e) {
         }
      }

   }

   protected void m_5790_(EntityHitResult result) {
      super.m_5790_(result);
      if (!this.m_9236_().f_46443_) {
         Entity target = result.m_82443_();
         // The shuriken and its owner are excluded; a non-living IDamageable takes plain damage
         // without being counted and without starting removal.
         if (target != this && target != this.m_19749_()) {
            if (target instanceof LivingEntity) {
               LivingEntity living = (LivingEntity)target;
               this.onTargetHit(living);
            } else if (target instanceof IDamageable) {
               target.m_6469_(this.m_269291_().m_269549_(), this.damage);
            }
         }
      }
   }

   private void onTargetHit(LivingEntity target) {
      this.hitTriggered = true;
      this.ticksToRemove = 20;
      // Velocity is zeroed so the shuriken stays where it hit during the post-hit countdown.
      this.m_20256_(Vec3.f_82478_);
      this.f_19794_ = true;
      int id = target.m_19879_();
      // Example: four earlier hits on the same id give hits = 5, which causes ignition and removes
      // the entry, so the next hit starts again at 1.
      int hits = (Integer)TARGET_HIT_COUNTER.getOrDefault(id, 0) + 1;
      TARGET_HIT_COUNTER.put(id, hits);
      this.sendVfxPacketToNearbyPlayers(target, "photon:firejutsu", 30);
      this.applyDamage(target);
      if (this.burnSeconds > 0) {
         target.m_20254_(this.burnSeconds);
      }

      if (hits >= 5) {
         this.igniteTarget(target);
         TARGET_HIT_COUNTER.remove(id);
      }

      this.explodeFlash(target.m_20191_().m_82399_());
      if (this.m_9236_() instanceof ServerLevel server) {
         // Every living hit prunes entries whose id is dead or found in no level, which keeps the
         // shared map from growing.
         TARGET_HIT_COUNTER.keySet().removeIf(k -> isTrackedEntityGone(server, k));
      }
   }

   /**
    * Checks each level listed by server.m_7654_().m_129785_(); the first level holding the id
    * decides by m_6084_, and an id found nowhere counts as gone.
    */
   private static boolean isTrackedEntityGone(ServerLevel server, int id) {
      for (ServerLevel level : server.m_7654_().m_129785_()) {
         Entity e = level.m_6815_(id);
         if (e != null) {
            return !e.m_6084_();
         }
      }
      return true;
   }

   private void sendVfxPacketToNearbyPlayers(LivingEntity target, String effectKey, int duration) {
      if (this.m_9236_() instanceof ServerLevel) {
         StartEntityVfxS2C packet = new StartEntityVfxS2C(target.m_19879_(), effectKey, duration);
         NetworkHandler.sendNearby(target, packet);
      }
   }

   private void applyDamage(LivingEntity target) {
      // Damage is handed to ScarletBurnHandler.applyBurn with the value 60, separately from the
      // m_20254_ burn in onTargetHit.
      ScarletBurnHandler.applyBurn(target, this.damage, 60);
   }

   protected void m_8060_(BlockHitResult result) {
      super.m_8060_(result);
   }

   private void igniteTarget(LivingEntity target) {
      if (this.m_9236_() instanceof ServerLevel server) {
         this.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), ModSounds.LESKA_GORENIE.get(), SoundSource.HOSTILE, 1.2F, 0.8F + this.m_9236_().m_213780_().m_188501_() * 0.4F);
         // Ignition damage equals damage, with a minimum of 1.
         target.m_6469_(target.m_269291_().m_269549_(), Math.max(1.0F, this.damage * 1.0F));
         this.sendVfxPacketToNearbyPlayers(target, "photon:fire_ignition", 60);
         Vec3 pos = target.m_20191_().m_82399_();
         server.m_8767_(ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 25, 0.6, 0.8, 0.6, 0.15);
      }

   }

   private void explodeFlash(Vec3 pos) {
      if (this.m_9236_() instanceof ServerLevel server) {
         this.m_9236_().m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11874_, SoundSource.NEUTRAL, 0.8F, 1.0F + this.m_9236_().m_213780_().m_188501_() * 0.3F);
         this.createExplosionEffect(pos);
      }

   }

   private void createExplosionEffect(Vec3 pos) {
      // The ±1.5 box combined with the squared-distance limit of 2.25 restricts damage to a sphere
      // of radius 1.5; damage is 20% of damage with a minimum of 0.5, so damage 10 gives 2.
      List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, new AABB(pos.m_82492_(1.5F, 1.5F, 1.5F), pos.m_82520_(1.5F, 1.5F, 1.5F)));

      for(LivingEntity e : list) {
         if (e != this.m_19749_() && !(e.m_20238_(pos) > 2.25F)) {
            e.m_6469_(this.m_269291_().m_269036_(null, this.m_19749_()), Math.max(0.5F, this.damage * 0.2F));
         }
      }

   }

   /**
    * serverTarget, ticksAlive and loseLockCounter are not saved, so after loading they keep their
    * constructor values: no target and ticksAlive 0.
    */
   public void m_7378_(CompoundTag nbt) {
      super.m_7378_(nbt);
      this.hitTriggered = nbt.m_128471_("hitTriggered");
      this.ticksToRemove = nbt.m_128451_("ticksToRemove");
      if (nbt.m_128441_("ps_damage")) {
         this.damage = nbt.m_128457_("ps_damage");
      }

      if (nbt.m_128441_("ps_burn")) {
         this.burnSeconds = nbt.m_128451_("ps_burn");
      }

   }

   public void m_7380_(CompoundTag nbt) {
      super.m_7380_(nbt);
      nbt.m_128379_("hitTriggered", this.hitTriggered);
      nbt.m_128405_("ticksToRemove", this.ticksToRemove);
      nbt.m_128350_("ps_damage", this.damage);
      nbt.m_128405_("ps_burn", this.burnSeconds);
   }

   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }

   // Turns the unit vector current toward target by at most maxTurnRad, scaled by blend.
   private static Vec3 rotateTowards(Vec3 current, Vec3 target, double maxTurnRad, double blend) {
      // The dot product is clamped to [-1, 1] so rounding cannot push acos outside its domain.
      double dot = Math.max(-1.0F, Math.min(1.0F, current.m_82526_(target)));
      double angle = Math.acos(dot);
      // Below 0.0001 radians the result snaps straight to target.
      if (angle < 1.0E-4) {
         return target;
      } else {
         double step = Math.min(angle, maxTurnRad);
         // Example: with an angle of 0.2 rad, a cap of 4 degrees (about 0.0698 rad) and a blend of
         // 0.025, t is about 0.349 × 0.025 ≈ 0.0087, applied as a normalised linear blend.
         double t = step / angle * Math.min(1.0F, blend);
         return current.m_82490_(1.0F - t).m_82549_(target.m_82490_(t)).m_82541_();
      }
   }

   private boolean hasClearPathTo(LivingEntity t) {
      if (!(this.m_9236_() instanceof ServerLevel server)) {
         // Outside a ServerLevel the path always counts as clear.
         return true;
      } else {
         // Casts a ray to the target's m_146892_ point against blocks with collision shapes,
         // ignoring fluids; any block hit means the path is blocked.
         ClipContext ctx = new ClipContext(this.m_20182_(), t.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this);
         BlockHitResult hit = server.m_45547_(ctx);
         return hit.m_6662_() == HitResult.Type.MISS;
      }
   }

   protected ItemStack m_7941_() {
      return ItemStack.f_41583_;
   }
}
