/*
 * Drives a short forward dash of its owner. Each server tick it pushes the owner along the
 * direction they faced at creation, keeps itself at the owner's position and damages each nearby
 * living entity once. The dash ends when its eight-tick lifetime runs out, when the owner hits a
 * wall horizontally, or when the owner is dead or can no longer be found. Removal then zeroes the
 * owner's motion. The owner's UUID is synced through entity data, so the client can follow the
 * owner and attach particle effects to the owner's torso and right-hand joints until removal.
 */
package com.welbevo.shukakureborn.common.entity.elements.lightning;

import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.util.JointTrack;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;

public class RaitonDashEntity extends Entity {

    /**
     * Synced so that clients can resolve the same owner for following it and placing effects.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_ID =
            SynchedEntityData.m_135353_(RaitonDashEntity.class, EntityDataSerializers.f_135041_);

    private static final float DAMAGE = 40.0f;
    /**
     * At 2.5 blocks per tick for up to 8 pushed ticks, an unobstructed dash covers about 20
     * blocks.
     */
    private static final double DASH_SPEED = 2.5;
    private static final int MAX_DURATION = 8;
    private static final double HIT_RADIUS = 2.0;

    private int lifeTicks = 0;
    private Vec3 dashDirection = Vec3.f_82478_;
    /**
     * UUIDs of targets already damaged, so each is hit at most once per dash; the list is not
     * saved, so it starts empty after a reload.
     */
    private final List<UUID> hitEntities = new ArrayList<>();

    // VFX emitters (client-side only - not serialised)
    public Object torsoEmitter;
    public Object handEmitter;
    public Object shellEmitter;
    public Object impactEmitter;

    private boolean vfxSpawned = false;

    public RaitonDashEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public RaitonDashEntity(Level level, LivingEntity owner) {
        super(EntityRegistry.raiton_dash_entity, level);
        this.f_19804_.m_135381_(OWNER_ID, Optional.of(owner.m_20148_()));
        // The direction is fixed at creation from the owner's look vector and normalized so that
        // DASH_SPEED alone sets the speed; turning later does not steer the dash.
        this.dashDirection = owner.m_20154_().m_82541_();
        this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
    }

    @Override
    protected void m_8097_() {
        // Defines the owner slot as empty; the owner constructor fills it afterwards.
        this.f_19804_.m_135372_(OWNER_ID, Optional.empty());
    }

    @Override
    public void m_8119_() {
        // Spawn VFX on the client until it succeeds
        if (this.m_9236_().f_46443_ && !vfxSpawned) {
            // Called every client tick until it returns true. It returns false only while the
            // owner cannot yet be resolved on the client, and a null result also means another
            // try.
            Boolean success = (Boolean) DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> () -> {
                return ClientHandler.trySpawnVfx(this);
            });
            if (success != null && success) vfxSpawned = true;
        }

        super.m_8119_();

        LivingEntity owner = getOwner();
        // A missing or dead owner ends the dash. Only the server discards; the client just stops
        // updating and waits for removal.
        if (owner == null || !owner.m_6084_()) {
            if (!this.m_9236_().f_46443_) this.m_146870_();
            return;
        }

        // lifeTicks reads 0 to 7 on pushing ticks; the ninth tick reads 8 and removes the entity.
        if (lifeTicks++ >= MAX_DURATION) {
            this.m_146870_();
            return;
        }

        if (!this.m_9236_().f_46443_) {
            // Velocity is replaced, not added, each tick. Marking the owner hurt sends the new
            // motion to its client, and clearing fall distance keeps the dash from building up
            // fall damage.
            owner.m_20256_(dashDirection.m_82490_(DASH_SPEED));
            owner.f_19864_ = true;
            owner.f_19789_ = 0;

            this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());

            // Horizontal collision with blocks stops the dash
            if (owner.f_19862_) {
                this.m_146870_();
                return;
            }

            // Targets are searched in the owner's box grown by 2 blocks on every side.
            AABB damageBox = owner.m_20191_().m_82400_(HIT_RADIUS);
            List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, damageBox);

            for (LivingEntity target : targets) {
                if (target == owner || hitEntities.contains(target.m_20148_())) continue;

                DamageSource ds = this.m_269291_().m_269104_(this, owner);
                // Clearing the invulnerability timer lets the hit land even if the target was just
                // hurt by something else.
                target.f_19802_ = 0;
                
                // Only hits that the hurt call accepts are recorded, so a rejected hit is tried
                // again on the next tick while the dash lasts.
                if (target.m_6469_(ds, DAMAGE)) {
                    this.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                            ModSounds.CHIDORI.get(), SoundSource.PLAYERS, 1.0f, 1.5f);
                    hitEntities.add(target.m_20148_());
                }
            }
        } else {
            // Client-side: track owner position
            this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        }
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // Zeroing the owner's motion on the server stops the dash momentum from carrying on after
        // the entity ends, whatever ended it.
        if (!this.m_9236_().f_46443_) {
            LivingEntity owner = getOwner();
            if (owner != null) {
                owner.m_20334_(0, 0, 0);
                owner.f_19864_ = true;
            }
        }
        if (this.m_9236_().f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.stopVfx(this));
        }
        super.m_142687_(reason);
    }

    /**
     * The lookup is by player UUID, so the owner resolves only as a player present in this level;
     * any other case gives null.
     */
    public LivingEntity getOwner() {
        return this.f_19804_.m_135370_(OWNER_ID).map(id -> {
            if (this.m_9236_() instanceof ServerLevel sl) return sl.m_46003_(id);
            if (this.m_9236_().f_46443_) return this.m_9236_().m_46003_(id);
            return null;
        }).orElse(null);
    }

    // -----------------------------------------------------------------------
    // Client-side VFX handler
    // -----------------------------------------------------------------------
    private static class ClientHandler {
        public static boolean trySpawnVfx(RaitonDashEntity entity) {
            try {
                // Without a resolved owner nothing is spawned, and false asks the caller to try
                // again.
                if (entity.getOwner() == null) return false;

                // 1. Torso VFX
                EffectDefinition shellDef = EffectRegistry.get(ModEffeks.RAITON_DASH.effek);
                if (shellDef != null) {
                    ParticleEmitter emitter = shellDef.play();
                    entity.torsoEmitter = emitter;
                    emitter.setScale(1.5f, 1.5f, 1.5f);
                    // Before each draw, the emitter follows the owner's torso joint for the
                    // partial tick and stops itself once the dash entity dies or the owner is
                    // gone. The hand emitter below does the same with the right-hand joint at a
                    // third of the scale.
                    emitter.addPreDrawCallback((em, pt) -> {
                        if (entity.m_6084_() && entity.getOwner() != null) {
                            updateEmitterPosition(entity, em, Armatures.BIPED.torso, pt);
                        } else {
                            em.stop();
                        }
                    });
                }

                // 2. Hand Impact VFX
                EffectDefinition handDef = EffectRegistry.get(ModEffeks.RIVOK_IMPACT.effek);
                if (handDef != null) {
                    ParticleEmitter emitter = handDef.play();
                    entity.handEmitter = emitter;
                    emitter.setScale(0.5f, 0.5f, 0.5f);
                    emitter.addPreDrawCallback((em, pt) -> {
                        if (entity.m_6084_() && entity.getOwner() != null) {
                            updateEmitterPosition(entity, em, Armatures.BIPED.toolR, pt);
                        } else {
                            em.stop();
                        }
                    });
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // An exception still reports success, so a failing spawn is logged once and not
                // retried every tick.
                return true;
            }
        }

        private static void updateEmitterPosition(RaitonDashEntity entity, ParticleEmitter em, Joint joint, float pt) {
            Vec3 bonePos = null;
            try {
                // The joint position comes from the owner's animated armature with no offset; any
                // failure leaves bonePos null.
                bonePos = JointTrack.getJointWithTranslation(
                        entity.getOwner(),
                        new Vec3f(0f, 0f, 0f),
                        joint,
                        pt
                );
            } catch (Exception ignored) {}

            if (bonePos != null) {
                em.setPosition((float) bonePos.f_82479_, (float) bonePos.f_82480_, (float) bonePos.f_82481_);
            } else {
                // The fallback is the owner's centre: for a 1.8-block-tall owner, the emitter sits
                // 0.9 above the feet.
                em.setPosition((float) entity.getOwner().m_20185_(), (float) (entity.getOwner().m_20186_() + entity.getOwner().m_20206_() * 0.5), (float) entity.getOwner().m_20189_());
            }

            // Align rotation with the owner's yaw
            float rotY = (float) Math.toRadians(180.0f - entity.getOwner().m_146908_());
            em.setRotation(0, rotY, 0); 
        }

        public static void stopVfx(RaitonDashEntity entity) {
            // Stops whichever emitters are set and clears all four fields, so a second call does
            // nothing.
            if (entity.torsoEmitter instanceof ParticleEmitter e) e.stop();
            if (entity.handEmitter instanceof ParticleEmitter hand) hand.stop();
            if (entity.shellEmitter instanceof ParticleEmitter shell) shell.stop();
            if (entity.impactEmitter instanceof ParticleEmitter impact) impact.stop();
            entity.torsoEmitter = null;
            entity.handEmitter = null;
            entity.shellEmitter = null;
            entity.impactEmitter = null;
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) this.f_19804_.m_135381_(OWNER_ID, Optional.of(tag.m_128342_("Owner")));
        this.lifeTicks = tag.m_128451_("Age");
        // The direction is restored component by component, so a reloaded dash keeps its heading.
        this.dashDirection = new Vec3(tag.m_128459_("dX"), tag.m_128459_("dY"), tag.m_128459_("dZ"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        this.f_19804_.m_135370_(OWNER_ID).ifPresent(u -> tag.m_128362_("Owner", u));
        tag.m_128405_("Age", lifeTicks);
        tag.m_128347_("dX", dashDirection.f_82479_);
        tag.m_128347_("dY", dashDirection.f_82480_);
        tag.m_128347_("dZ", dashDirection.f_82481_);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
