/*
 * Holds a target inside a water prison: each server tick it counts down a lifetime, damages and
 * re-immobilizes the prisoner, and checks that whoever maintains the prison is still valid,
 * starting a dissolve when any check fails. While the caster holds it (phase 0), the caster must
 * stay within four blocks horizontally and pay chakra, and their movement lock is refreshed; after
 * transferToClone (phase 1) only a living clone must exist. Server code finds entities by saved
 * UUIDs and mirrors their numeric ids, phase and timers into synced data that client getters and
 * the nested client handler read. Every path that ends phase 0 sends the caster one unlock,
 * guarded by a shared flag.
 */
package com.welbevo.shukakureborn.common.entity.elements.water;

import com.welbevo.shukakureborn.common.network.ImmobilizationPacket;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CToggleMovementLock;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.util.ModEffeks;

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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

public class WaterPrisonEntity extends Entity {

    /**
     * Synced numeric entity ids use -1 for unknown; numeric ids are not saved, so they are -1
     * again after a reload until tick resolves them from the UUIDs.
     */
    private static final EntityDataAccessor<Integer> CASTER_ID =
            SynchedEntityData.m_135353_(WaterPrisonEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> PRISONER_ID =
            SynchedEntityData.m_135353_(WaterPrisonEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(WaterPrisonEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> LIFE_TICKS =
            SynchedEntityData.m_135353_(WaterPrisonEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> CLONE_HOLDER_ID =
            SynchedEntityData.m_135353_(WaterPrisonEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DISSOLVING =
            SynchedEntityData.m_135353_(WaterPrisonEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DISSOLVE_TICK =
            SynchedEntityData.m_135353_(WaterPrisonEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Ticks before a forced dissolve; LIFE_TICKS is read before it is incremented, so the dissolve
     * starts on the 201st tick.
     */
    public static final int MAX_LIFE = 200;
    public static final int FORM_TICKS = 20;
    /**
     * Ticks between starting a dissolve and discarding the entity.
     */
    public static final int DISSOLVE_TICKS = 25;
    public static final float PRISON_RADIUS = 1.5f;
    /**
     * Squared so the distance check avoids a square root; vertical distance is not part of it.
     */
    private static final double CASTER_MAX_HORIZ_SQ = 4.0 * 4.0; // 4 blocks

    private UUID casterUUID;
    private UUID prisonerUUID;
    /**
     * Server-side identities of the caster, prisoner and clone; these are saved, unlike the synced
     * numeric ids.
     */
    private UUID cloneUUID;

    /**
     * Tick counters for the periodic effects; they are neither synced nor saved, so each restarts
     * at 0 after a reload.
     */
    private int damageTick;
    private int chakraTick;
    private int immobilizeTick;
    private int lockRefreshTick;
    /**
     * Set once the caster has been sent an unlock, so startDissolve, transferToClone and removal
     * send it at most once between them.
     */
    private boolean didUnlockCaster;

    /**
     * Typed as Object so the field declaration names no client-only particle class; ClientHandler
     * casts it back.
     */
    public Object clientEmitter;

    /**
     * Registry constructor: the participants stay unset until loaded from saved data.
     */
    public WaterPrisonEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Spawns centred on the prisoner and records both participants by UUID for the server and by
     * numeric id for clients.
     */
    public WaterPrisonEntity(Level level, LivingEntity caster, LivingEntity prisoner) {
        super(EntityRegistry.water_prison, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.casterUUID = caster.m_20148_();
        this.prisonerUUID = prisoner.m_20148_();
        this.m_6034_(prisoner.m_20185_(), prisoner.m_20186_(), prisoner.m_20189_());
        this.f_19804_.m_135381_(CASTER_ID, caster.m_19879_());
        this.f_19804_.m_135381_(PRISONER_ID, prisoner.m_19879_());
        this.f_19804_.m_135381_(PHASE, 0);
        this.f_19804_.m_135381_(LIFE_TICKS, 0);
        this.f_19804_.m_135381_(CLONE_HOLDER_ID, -1);
        this.f_19804_.m_135381_(DISSOLVING, false);
        this.f_19804_.m_135381_(DISSOLVE_TICK, 0);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(CASTER_ID, -1);
        this.f_19804_.m_135372_(PRISONER_ID, -1);
        this.f_19804_.m_135372_(PHASE, 0);
        this.f_19804_.m_135372_(LIFE_TICKS, 0);
        this.f_19804_.m_135372_(CLONE_HOLDER_ID, -1);
        this.f_19804_.m_135372_(DISSOLVING, false);
        this.f_19804_.m_135372_(DISSOLVE_TICK, 0);
    }

    @Override
    public void m_8119_() {
        // The client only keeps its visual effect alive; the nested supplier keeps ClientHandler
        // from loading on the server.
        if (m_9236_().f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.ensureVfx(this));
        }
        super.m_8119_();
        if (m_9236_().f_46443_) return;

        // After a reload the synced IDs are -1; fill them in once the entities can be found.
        if (this.f_19804_.m_135370_(CASTER_ID) < 0) {
            LivingEntity c = getCasterEntity();
            if (c != null) this.f_19804_.m_135381_(CASTER_ID, c.m_19879_());
        }
        if (this.f_19804_.m_135370_(PRISONER_ID) < 0) {
            LivingEntity p = getPrisonerEntity();
            if (p != null) this.f_19804_.m_135381_(PRISONER_ID, p.m_19879_());
        }

        // During a dissolve no other rule runs; with DISSOLVE_TICKS of 25 the entity is discarded
        // on the 25th tick after startDissolve.
        if (this.f_19804_.m_135370_(DISSOLVING)) {
            int dt = this.f_19804_.m_135370_(DISSOLVE_TICK) + 1;
            this.f_19804_.m_135381_(DISSOLVE_TICK, dt);
            if (dt >= DISSOLVE_TICKS) {
                this.m_146870_();
            }
            return;
        }

        int life = this.f_19804_.m_135370_(LIFE_TICKS);
        this.f_19804_.m_135381_(LIFE_TICKS, life + 1);
        if (life >= MAX_LIFE) {
            this.startDissolve(true);
            return;
        }

        LivingEntity prisoner = getPrisonerEntity();
        // A missing or dead prisoner has nothing left to release, so no release packet is sent.
        if (prisoner == null || !prisoner.m_6084_()) {
            startDissolve(false);
            return;
        }

        int phase = this.f_19804_.m_135370_(PHASE);
        if (phase == 0) {
            LivingEntity caster = getCasterEntity();
            if (caster == null || !caster.m_6084_()) {
                startDissolve(true);
                return;
            }
            // Example: a caster 3 blocks off on both X and Z gives 9 + 9 = 18, above 16, so the
            // prison dissolves.
            double dx = caster.m_20185_() - this.m_20185_();
            double dz = caster.m_20189_() - this.m_20189_();
            if (dx * dx + dz * dz > CASTER_MAX_HORIZ_SQ) {
                startDissolve(true);
                return;
            }
            // Every 20 ticks a player caster pays 10 chakra or the prison ends; casters that are
            // not players pay nothing.
            chakraTick++;
            if (chakraTick >= 20) {
                chakraTick = 0;
                if (caster instanceof ServerPlayer sp) {
                    IPlayerStats stats = sp.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
                    if (stats == null || stats.getChakra() < 10) {
                        startDissolve(true);
                        return;
                    }
                    stats.setChakra(stats.getChakra() - 10);
                }
            }
            // Re-send the caster's movement lock every 40 ticks while the caster holds the prison.
            lockRefreshTick++;
            if (lockRefreshTick >= 40) {
                lockRefreshTick = 0;
                if (caster instanceof ServerPlayer sp) {
                    NetworkHandler.send(sp, new S2CToggleMovementLock(true));
                }
            }
        } else {
            // In phase 1 the clone is found by its synced numeric id, restored from the saved UUID
            // after a reload. -1 means no holder was set, and the prison dissolves.
            int cloneId = this.f_19804_.m_135370_(CLONE_HOLDER_ID);
            // After a reload the clone's numeric id is unknown; it is resolved from the saved UUID
            // and, if the clone is not loaded yet, the prison dissolves on this tick.
            if (cloneId == -1 && cloneUUID != null) {
                LivingEntity holder = getCloneHolderEntity();
                if (holder != null) {
                    cloneId = holder.m_19879_();
                    this.f_19804_.m_135381_(CLONE_HOLDER_ID, cloneId);
                }
            }
            if (cloneId == -1) {
                startDissolve(true);
                return;
            }
            Entity clone = m_9236_().m_6815_(cloneId);
            if (clone == null || !clone.m_6084_()) {
                startDissolve(true);
                return;
            }
        }

        // Both phases deal 10 damage to the prisoner every 20 ticks.
        damageTick++;
        if (damageTick >= 20) {
            damageTick = 0;
            prisoner.m_6469_(prisoner.m_269291_().m_269425_(), 10.0F);
        }

        // Immobilization lasts 100 ticks but is renewed every 80, so each renewal overlaps the
        // previous one by 20 ticks.
        immobilizeTick++;
        if (immobilizeTick >= 80) {
            immobilizeTick = 0;
            NetworkHandler.sendNearby(prisoner, ImmobilizationPacket.immobilize(prisoner, 100));
        }
    }

    /**
     * Idempotent: once DISSOLVING is set, later calls do nothing, so the release and unlock go out
     * once.
     */
    private void startDissolve(boolean releaseImmobilize) {
        if (this.f_19804_.m_135370_(DISSOLVING)) return;
        if (releaseImmobilize) {
            LivingEntity prisoner = getPrisonerEntity();
            if (prisoner != null) {
                NetworkHandler.sendNearby(prisoner, ImmobilizationPacket.release(prisoner));
            }
        }
        // Unlock the caster right away for a phase 0 dissolve so they don't stay frozen during the shrink.
        if (!didUnlockCaster && getPhase() == 0) {
            didUnlockCaster = true;
            LivingEntity caster = getCasterEntity();
            if (caster instanceof ServerPlayer sp) {
                NetworkHandler.send(sp, new S2CToggleMovementLock(false));
            }
        }
        // DISSOLVE_TICK is reset so the 25-tick shrink always starts from zero.
        this.f_19804_.m_135381_(DISSOLVING, true);
        this.f_19804_.m_135381_(DISSOLVE_TICK, 0);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (m_9236_().f_46443_ && clientEmitter != null) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.stopVfx(this));
        }
        // Fail-safe unlock for removal paths that skip startDissolve.
        // The didUnlockCaster flag prevents sending the unlock twice.
        if (!m_9236_().f_46443_ && !didUnlockCaster && getPhase() == 0) {
            didUnlockCaster = true;
            LivingEntity caster = getCasterEntity();
            if (caster instanceof ServerPlayer sp) {
                NetworkHandler.send(sp, new S2CToggleMovementLock(false));
            }
        }
        super.m_142687_(reason);
    }

    /**
     * Server-only; switches to phase 1 so the clone's presence replaces the caster's distance and
     * chakra checks, and frees the caster at once.
     */
    public void transferToClone(LivingEntity clone) {
        if (m_9236_().f_46443_) return;
        this.cloneUUID = clone.m_20148_();
        this.f_19804_.m_135381_(PHASE, 1);
        this.f_19804_.m_135381_(CLONE_HOLDER_ID, clone.m_19879_());
        // Release the caster once the clone takes over the prison.
        if (!didUnlockCaster) {
            didUnlockCaster = true;
            LivingEntity caster = getCasterEntity();
            if (caster instanceof ServerPlayer sp) {
                NetworkHandler.send(sp, new S2CToggleMovementLock(false));
            }
        }
    }

    /**
     * Clients resolve the synced numeric id, and the server resolves the saved UUID; either way
     * the result is null unless a loaded living entity is found.
     */
    public LivingEntity getCasterEntity() {
        if (m_9236_().f_46443_) {
            int id = this.f_19804_.m_135370_(CASTER_ID);
            if (id == -1) return null;
            Entity e = m_9236_().m_6815_(id);
            return e instanceof LivingEntity le ? le : null;
        }
        if (casterUUID == null) return null;
        Entity e = ((ServerLevel) m_9236_()).m_8791_(casterUUID);
        return e instanceof LivingEntity le ? le : null;
    }

    /**
     * Same lookup as getCasterEntity, for the prisoner.
     */
    public LivingEntity getPrisonerEntity() {
        if (m_9236_().f_46443_) {
            int id = this.f_19804_.m_135370_(PRISONER_ID);
            if (id == -1) return null;
            Entity e = m_9236_().m_6815_(id);
            return e instanceof LivingEntity le ? le : null;
        }
        if (prisonerUUID == null) return null;
        Entity e = ((ServerLevel) m_9236_()).m_8791_(prisonerUUID);
        return e instanceof LivingEntity le ? le : null;
    }

    /**
     * Same lookup, for the clone; null in phase 0, when no clone has been set.
     */
    public LivingEntity getCloneHolderEntity() {
        if (m_9236_().f_46443_) {
            int id = this.f_19804_.m_135370_(CLONE_HOLDER_ID);
            if (id == -1) return null;
            Entity e = m_9236_().m_6815_(id);
            return e instanceof LivingEntity le ? le : null;
        }
        if (cloneUUID == null) return null;
        Entity e = ((ServerLevel) m_9236_()).m_8791_(cloneUUID);
        return e instanceof LivingEntity le ? le : null;
    }

    public int getCasterId() { return this.f_19804_.m_135370_(CASTER_ID); }
    public int getPrisonerId() { return this.f_19804_.m_135370_(PRISONER_ID); }
    public int getPhase() { return this.f_19804_.m_135370_(PHASE); }
    public int getLifeTicks() { return this.f_19804_.m_135370_(LIFE_TICKS); }
    public int getCloneHolderId() { return this.f_19804_.m_135370_(CLONE_HOLDER_ID); }
    public boolean isDissolving() { return this.f_19804_.m_135370_(DISSOLVING); }
    public int getDissolveTick() { return this.f_19804_.m_135370_(DISSOLVE_TICK); }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        float d = PRISON_RADIUS * 2f;
        return EntityDimensions.m_20398_(d, d);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("CasterUUID")) casterUUID = tag.m_128342_("CasterUUID");
        if (tag.m_128403_("PrisonerUUID")) prisonerUUID = tag.m_128342_("PrisonerUUID");
        if (tag.m_128403_("CloneUUID")) cloneUUID = tag.m_128342_("CloneUUID");
        this.f_19804_.m_135381_(PHASE, tag.m_128451_("Phase"));
        this.f_19804_.m_135381_(LIFE_TICKS, tag.m_128451_("LifeTicks"));
        this.f_19804_.m_135381_(DISSOLVING, tag.m_128471_("Dissolving"));
        this.f_19804_.m_135381_(DISSOLVE_TICK, tag.m_128451_("DissolveTick"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only UUIDs and phase or timer state are written; numeric entity ids are left out because
        // they do not carry over between sessions.
        if (casterUUID != null) tag.m_128362_("CasterUUID", casterUUID);
        if (prisonerUUID != null) tag.m_128362_("PrisonerUUID", prisonerUUID);
        if (cloneUUID != null) tag.m_128362_("CloneUUID", cloneUUID);
        tag.m_128405_("Phase", this.f_19804_.m_135370_(PHASE));
        tag.m_128405_("LifeTicks", this.f_19804_.m_135370_(LIFE_TICKS));
        tag.m_128379_("Dissolving", this.f_19804_.m_135370_(DISSOLVING));
        tag.m_128405_("DissolveTick", this.f_19804_.m_135370_(DISSOLVE_TICK));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() { return false; }
    @Override
    public boolean m_6094_() { return false; }

    /** Client-only effect handling; the entity keeps its own emitter and respawns it when it is gone. */
    private static class ClientHandler {
        /**
         * Called every client tick; it spawns a new emitter whenever the current one is missing or
         * has ended.
         */
        public static void ensureVfx(WaterPrisonEntity entity) {
            if (entity.clientEmitter instanceof ParticleEmitter emitter && emitter.exists()) return;
            spawnVfx(entity);
        }

        private static void spawnVfx(WaterPrisonEntity entity) {
            try {
                EffectDefinition def = EffectRegistry.get(ModEffeks.WATER_PRISON.effek);
                // If the effect is not registered, nothing is stored, so the lookup is retried on
                // the next tick.
                if (def == null) return;
                ParticleEmitter emitter = def.play();
                entity.clientEmitter = emitter;
                emitter.setScale(1.0F, 1.0F, 1.0F);
                updateEmitterPosition(entity, emitter);
                // Before each draw the emitter follows the entity, and it stops itself once the
                // entity is no longer alive.
                emitter.addPreDrawCallback((em, pt) -> {
                    if (!entity.m_6084_()) {
                        em.stop();
                        return;
                    }
                    updateEmitterPosition(entity, em);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static void updateEmitterPosition(WaterPrisonEntity entity, ParticleEmitter emitter) {
            // Raised by PRISON_RADIUS so the effect is centred in the 3-tall box, whose origin is
            // at its base.
            emitter.setPosition((float) entity.m_20185_(), (float) (entity.m_20186_() + PRISON_RADIUS), (float) entity.m_20189_());
        }

        /**
         * Clearing the field lets a later ensureVfx spawn a fresh emitter.
         */
        public static void stopVfx(WaterPrisonEntity entity) {
            if (entity.clientEmitter instanceof ParticleEmitter emitter) {
                emitter.stop();
                entity.clientEmitter = null;
            }
        }
    }
}
