/*
 * Creates a lightning net at its owner's feet that pins the owner in place for its whole lifetime
 * and, after an arming delay, stuns, shocks and damages nearby living entities. Construction locks
 * a player owner's movement on the client. Each server tick then zeroes the owner's motion and
 * processes targets, while the client starts a particle effect once. On removal the server clears
 * the owner's active marker, unlocks movement and only then starts the stored skill cooldown, so
 * the cooldown begins when the net ends. The owner, life, duration, skill id and cooldown are all
 * saved.
 */
package com.welbevo.shukakureborn.common.entity.elements.lightning;

import com.welbevo.shukakureborn.common.effect.ServerStunHandler;
import com.welbevo.shukakureborn.common.network.ImmobilizationPacket;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CStartBoneVfx;
import com.welbevo.shukakureborn.common.network.S2CToggleMovementLock;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.List;
import java.util.UUID;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

public class LightningNetEntity extends Entity {

    private UUID ownerUUID;
    private int lifeTicks = 0;
    private int maxDuration = 300;
    public static final String ACTIVE_TAG = "sr_lightning_web_active";
    /**
     * Key in each target's persistent data that holds the game time of its last shock effect, so
     * that packet is throttled per target.
     */
    private static final String SHOCK_VFX_TIME = "sr_shock_vfx_last";
    /**
     * The skill id is kept as a string so it can be saved, and its cooldown is applied on removal
     * rather than at spawn.
     */
    private String skillIdToCooldown = "";
    private int cooldownTicksToApply = 0;
    private static final float WEB_RADIUS = 3.5f;
    private static final float WEB_HEIGHT = 1.0f;
    /**
     * Both delays compare against the entity's tick count. The client effect appears after 8 ticks
     * and targets are affected only from tick 28, while the owner is frozen from the first tick.
     */
    private static final int VFX_START_DELAY_TICKS = 8;
    private static final int WEB_ARM_DELAY_TICKS = 28;
    private boolean vfxSpawned = false;

    public Object clientEmitter;

    public LightningNetEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public LightningNetEntity(Level level, LivingEntity owner, int duration, ResourceLocation skillId, int cooldown) {
        super(EntityRegistry.lightning_net_entity, level);
        this.ownerUUID = owner.m_20148_();
        this.maxDuration = duration;
        this.skillIdToCooldown = skillId.toString();
        this.cooldownTicksToApply = cooldown;

        this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());

        this.m_6210_();
        
        if (owner instanceof ServerPlayer sp) {
            // Only players get the lock packet; cleanupOwnerState undoes it when the net is
            // removed.
            NetworkHandler.send(sp, new S2CToggleMovementLock(true));
        }
    }

    @Override
    protected void m_8097_() {}

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
    }

    @Override
    public void m_8119_() {
        // Runs before the super tick, so the effect is requested on the first client tick at or
        // after the delay. vfxSpawned is set even if spawning fails, so there is no retry.
        if (this.m_9236_().f_46443_ && !vfxSpawned && this.f_19797_ >= VFX_START_DELAY_TICKS) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVfxHandler.spawnVfx(this));
            vfxSpawned = true;
        }

        super.m_8119_();

        // With the default of 300, lifeTicks is active from 0 to 299, and removal happens on the
        // tick that reads 300.
        if (lifeTicks++ >= maxDuration) { this.m_146870_(); return; }

        if (!this.m_9236_().f_46443_) {
            // The owner is looked up among online players only; an absent or non-player owner is
            // simply not frozen.
            ServerPlayer ownerPlayer = ownerUUID != null && this.m_9236_().m_7654_() != null 
                ? this.m_9236_().m_7654_().m_6846_().m_11259_(ownerUUID) : null;

            if (ownerPlayer != null) {
                // Zeroing motion each tick and marking it changed sends the stop to the owner's
                // client, holding the owner still for the net's lifetime.
                ownerPlayer.m_20334_(0, 0, 0);
                ownerPlayer.f_19864_ = true;
            }

            if (this.f_19797_ < WEB_ARM_DELAY_TICKS) return;

            // The entity box is 7 by 1 blocks, so inflating it by 5, 1.5 and 5 gives a 17 by 4 by
            // 17 region.
            AABB box = m_20191_().m_82377_(5.0, 1.5, 5.0);
            
            List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, box);
            long now = this.m_9236_().m_46467_();
            for (LivingEntity target : targets) {
                if (ownerUUID != null && target.m_20148_().equals(ownerUUID)) continue;
                
                // Stun and immobilize both last 25 ticks and are resent every tick, so they hold
                // while a target is inside and for about 25 ticks after.
                ServerStunHandler.stun(target, 25);
                NetworkHandler.sendNearby(target, ImmobilizationPacket.immobilize(target, 25));
                
                long lastShock = target.getPersistentData().m_128454_(SHOCK_VFX_TIME);
                // A target never shocked reads 0 here; otherwise the shock effect is resent only
                // once more than 20 game ticks have passed.
                if (now - lastShock > 20L) {
                    NetworkHandler.sendNearby(target, new S2CStartBoneVfx(target.m_19879_(), "electricshock", "Torso", 25));
                    target.getPersistentData().m_128356_(SHOCK_VFX_TIME, now);
                }
                
                // Damage of 4.0 pulses every 20 ticks and is credited to the owner when it
                // resolves as a living entity in the server level.
                if (this.f_19797_ % 20 == 0) {
                    DamageSource ds = this.m_269291_().m_269425_();
                    if (this.m_9236_() instanceof ServerLevel sl && ownerUUID != null) {
                        Entity owner = sl.m_8791_(ownerUUID);
                        if (owner instanceof LivingEntity lo) ds = this.m_269291_().m_269104_(this, lo);
                    }
                    target.m_6469_(ds, 4.0f); 
                    this.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12521_, SoundSource.HOSTILE, 0.5f, 2.0f);
                }
            }
        }
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        if (this.m_9236_().f_46443_) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVfxHandler.stopVfx(this));
        if (!this.m_9236_().f_46443_) cleanupOwnerState();
        super.m_142687_(reason);
    }

    private void cleanupOwnerState() {
        // Nothing is restored when there is no owner, no server, or the owner player is offline;
        // the marker, lock and cooldown then stay as they were.
        if (ownerUUID == null) return;
        if (this.m_9236_().m_7654_() == null) return;
        ServerPlayer player = this.m_9236_().m_7654_().m_6846_().m_11259_(ownerUUID);
        if (player != null) {
            player.getPersistentData().m_128473_(ACTIVE_TAG);
            NetworkHandler.send(player, new S2CToggleMovementLock(false));

            // The cooldown starts on the server's skill data and is mirrored to the client; it is
            // skipped when no skill data is attached.
            if (!skillIdToCooldown.isEmpty()) {
                ResourceLocation loc = new ResourceLocation(skillIdToCooldown);
                SkillData data = SkillCapability.getOrNull(player);
                if (data != null) {
                    data.startCd(loc, cooldownTicksToApply);
                    NetworkHandler.send(player, new StartSkillCooldownS2C(loc, cooldownTicksToApply));
                }
            }
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20398_(WEB_RADIUS * 2.0f, WEB_HEIGHT);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) this.ownerUUID = tag.m_128342_("Owner");
        this.lifeTicks = tag.m_128451_("Life");
        this.maxDuration = tag.m_128451_("Max");
        this.skillIdToCooldown = tag.m_128461_("SkillId");
        this.cooldownTicksToApply = tag.m_128451_("CD");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        tag.m_128405_("Life", lifeTicks);
        tag.m_128405_("Max", maxDuration);
        tag.m_128359_("SkillId", skillIdToCooldown);
        tag.m_128405_("CD", cooldownTicksToApply);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    private static class ClientVfxHandler {
        public static void spawnVfx(LightningNetEntity entity) {
            try {
                AAALevel.addParticle(entity.m_9236_(), false, ModEffeks.LIGHTNING_NET.clone()
                        .bindOnEntity(entity)
                        .position(0, 0.1f, 0)
                        .rotation(0, 0, 0)
                        .scale(2.5f));
            } catch (Exception ignored) {}
        }

        public static void stopVfx(LightningNetEntity entity) {
        }
    }
}
