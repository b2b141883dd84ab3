/*
 * Keeps a hitbox-only entity pinned to an owner's mid-body through an untimed charging phase and a
 * timed active phase, and discards it when time runs out, a hit lands or the owner is gone. The
 * owner UUID and the charging flag live in synced data so client and server agree on both.
 * Construction starts charging, activate() starts the active phase, and onHit() ends it early.
 * Client ticks start the hand VFX once charging ends, and removal returns a player owner to idle
 * and stops the VFX.
 */
package com.welbevo.shukakureborn.common.entity.jutsu;

import com.welbevo.shukakureborn.client.vfx.ChidoriHandVfxTracker;
import com.welbevo.shukakureborn.common.registry.AnimationsRegistry;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ChidoriActiveEntity extends Entity {

    /**
     * Defaults for both accessors are set in the synced-data definer below: an empty owner and
     * charging set to true.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_ID = SynchedEntityData.m_135353_(ChidoriActiveEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> IS_CHARGING = SynchedEntityData.m_135353_(ChidoriActiveEntity.class, EntityDataSerializers.f_135035_);
    /**
     * lifeTicks only grows during the active phase on the server, so this limit never runs out
     * while charging.
     */
    private static final int MAX_DURATION = 200; // 10 segundos máximo
    
    private int lifeTicks = 0;
    private boolean vfxSpawned = false;
    /**
     * Set by onHit; the active-phase check also discards the entity when it is set.
     */
    private boolean hitPerformed = false;
    @SuppressWarnings("FieldMayBeFinal")
    public Object clientEmitter;

    /**
     * The no-physics flag lets the entity ignore collisions while it follows the owner.
     */
    public ChidoriActiveEntity(EntityType<?> type, Level level) { super(type, level); this.f_19794_ = true; }

    /**
     * Stores the owner's UUID, starts charging and places the entity at the owner's feet; the
     * first tick lifts it to mid-height.
     */
    public ChidoriActiveEntity(Level level, LivingEntity owner) {
        super(EntityRegistry.chidori_active, level);
        this.setOwner(owner);
        this.setCharging(true); // <--- Inicia cargando
        this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
    }

    /**
     * Turning charging off starts lifeTicks counting on the server and lets the next client tick
     * spawn the VFX; the reset guarantees the full 200 active ticks.
     */
    public void activate() {
        this.setCharging(false);
        this.lifeTicks = 0; // Reseteamos contador de vida para que empiece la duración
        
        // Al activarse, si tenemos animación de loop, la ponemos
        if (this.getOwner() instanceof Player player) {
            playEFAnim(AnimationsRegistry.CHIDORI_IDLE, player);
        }
    }

    private void setOwner(LivingEntity owner) { this.f_19804_.m_135381_(OWNER_ID, Optional.ofNullable(owner != null ? owner.m_20148_() : null)); }
    /**
     * Resolves the stored UUID through the level's player lookup, so this is null when no id is
     * stored or that player is not in this level.
     */
    public LivingEntity getOwner() { return this.f_19804_.m_135370_(OWNER_ID).map(id -> this.m_9236_().m_46003_(id)).orElse(null); }
    public void setCharging(boolean charging) { this.f_19804_.m_135381_(IS_CHARGING, charging); }
    public boolean isCharging() { return this.f_19804_.m_135370_(IS_CHARGING); }

    @Override protected void m_8097_() { 
        this.f_19804_.m_135372_(OWNER_ID, Optional.empty());
        this.f_19804_.m_135372_(IS_CHARGING, true); // Empieza cargando
    }

    @Override
    public void m_8119_() {
        // Sincronización VFX Cliente
        if (this.m_9236_().f_46443_ && !isCharging() && !vfxSpawned) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.spawnVfx(this));
            vfxSpawned = true;
        }
        
        super.m_8119_();
        
        // With a missing or dead owner the server discards the entity, while a client just skips
        // the tick and waits for the server's removal.
        LivingEntity owner = getOwner();
        if (owner == null || !owner.m_6084_()) { if(!this.m_9236_().f_46443_) this.m_146870_(); return; }

        // VFX "Hand VFX" se mueve solo en el cliente via Tracker, pero nosotros movemos la hitbox
        this.m_6034_(owner.m_20185_(), owner.m_20186_() + owner.m_20206_() * 0.5, owner.m_20189_());

        // Lógica de Servidor
        if (!this.m_9236_().f_46443_) {
            // Returning before lifeTicks grows means charging lasts until activate() is called.
            if (isCharging()) {
                // FASE DE CARGA: No hacemos daño, ni borramos por tiempo. Solo esperamos.
                return; 
            }

            // FASE ACTIVA
            this.lifeTicks++;
            // The effect lasts 5 ticks and is reapplied every active tick, so it holds while the
            // entity lives and lapses within 5 ticks after.
            owner.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 5, 2, false, false));

            // lifeTicks is incremented first, so with >= the discard happens on the 200th active
            // tick.
            if (this.lifeTicks >= MAX_DURATION || hitPerformed) {
                this.m_146870_();
                return;
            }
            // tickCount multiples of 10 play the sound every 10 ticks, at volume 0.5 and pitch
            // 1.5.
            if (this.f_19797_ % 10 == 0) this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12512_, SoundSource.PLAYERS, 0.5f, 1.5f);
        }
    }

    /**
     * On the server this plays one particle and a sound at the entity and discards it at once; on
     * a client only the flag is set.
     */
    public void onHit() {
        this.hitPerformed = true;
        if (!this.m_9236_().f_46443_) {
            ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123812_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0,0,0,0);
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 1.2f);
            this.m_146870_();
        }
    }

    /**
     * Runs on both sides: each side replays idle for a player owner, and only the client stops the
     * VFX before super completes removal.
     */
    @Override
    public void m_142687_(RemovalReason reason) {
        LivingEntity owner = getOwner();
        // REGRESAR A IDLE al morir/terminar
        if (owner instanceof Player player) {
            playEFAnim(Animations.BIPED_IDLE, player);
        }
        
        if (this.m_9236_().f_46443_) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.stopVfx(this));
        super.m_142687_(reason);
    }

    /**
     * Exceptions from the animation system are swallowed, so a failed animation never interrupts
     * activation or removal.
     */
    private static void playEFAnim(StaticAnimation anim, Player player) {
        if (anim == null) return;
        try {
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
            if (patch != null) patch.playAnimationSynchronized(anim, 0.0f);
        } catch (Exception e) {}
    }

    private static class ClientHandler {
        public static void spawnVfx(ChidoriActiveEntity entity) {
            // Failures are printed and leave clientEmitter unset, which stopVfx then passes along
            // as is.
            try {
                entity.clientEmitter = ChidoriHandVfxTracker.start(entity.getOwner(), entity.m_19879_());
            } catch (Exception e) { e.printStackTrace(); }
        }

        public static void stopVfx(ChidoriActiveEntity entity) {
            ChidoriHandVfxTracker.stop(entity.getOwner(), entity.clientEmitter);
            entity.clientEmitter = null;
        }
    }

    /**
     * The owner is read only when the tag holds a UUID, so a missing key keeps the empty default;
     * a missing IsCharging key reads as false.
     */
    @Override protected void m_7378_(CompoundTag nbt) { 
        this.lifeTicks = nbt.m_128451_("Age"); 
        if (nbt.m_128403_("Owner")) this.f_19804_.m_135381_(OWNER_ID, Optional.of(nbt.m_128342_("Owner")));
        this.setCharging(nbt.m_128471_("IsCharging"));
    }
    @Override protected void m_7380_(CompoundTag nbt) { 
        nbt.m_128405_("Age", this.lifeTicks); 
        // The owner is saved only while it resolves, so an owner absent from the level is not
        // written.
        if (this.getOwner() != null) nbt.m_128362_("Owner", this.getOwner().m_20148_());
        nbt.m_128379_("IsCharging", this.isCharging());
    }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
