/*
 * Runs a timed insect dome that infects nearby hostile living entities, and a server-wide
 * infection that damages, slows and spreads between targets. Each dome counts its own lifeTicks on
 * the server. For the first DOME_LIFE_TICKS it infects every valid target within DOME_RADIUS of
 * its centre. It then sets the synced DISSOLVING flag, plays closing sounds and removes itself
 * DISSOLVE_TICKS later. Infections live in the static INFECTED map keyed by target UUID and are
 * advanced by onServerTick, not by a dome, so they outlast the dome that caused them. The client
 * side starts the dome effect once and sprays bug particles every third tick until dissolving
 * begins.
 */
package com.welbevo.shukakureborn.common.clans.aburame.entity;

import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CKodokuInfectVfx;
import com.welbevo.shukakureborn.common.network.S2CKodokuTransferVfx;
import com.welbevo.shukakureborn.common.network.S2CRinkaichuPoisonVfx;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class KodokuDomeEntity extends Entity {

    /**
     * Active infecting phase; with DISSOLVE_TICKS added, the entity exists for 320 ticks in all.
     */
    public static final int    DOME_LIFE_TICKS   = 300;
    /**
     * Used for both the box query and the squared-distance filter, so the infecting area is a
     * sphere of radius 15 around the entity position.
     */
    public static final double DOME_RADIUS        = 15.0;

    /**
     * Bug particles are centred one block below the entity.
     */
    private static final double BUG_Y_OFFSET       = -1.0;
    /**
     * Scales the bug sphere to 0.85 of the dome radius, 12.75 blocks before the random distance
     * factor.
     */
    private static final double BUG_RADIUS_MULT    = 0.85;
    /**
     * With theta over the full 2π, cos(theta) spans -1 to 1, so bugs fill both the upper and lower
     * halves of the sphere.
     */
    private static final double BUG_MAX_THETA      = 2.0 * Math.PI;


    /**
     * Countdown length of every infection; re-infecting a target resets it to this value.
     */
    private static final int   INFECTION_DURATION_TICKS = 1200;
    private static final int   DAMAGE_INTERVAL_TICKS    = 20;
    /**
     * Dealt once per DAMAGE_INTERVAL_TICKS, so an unrefreshed 1200-tick infection gives up to 60
     * hits of 15.
     */
    private static final float TICK_DAMAGE              = 15.0f;
    /**
     * MULTIPLY_TOTAL with -0.15 leaves movement speed at 0.85 of its total; the fixed SLOW_UUID
     * lets the modifier be checked for and removed by id.
     */
    private static final double SLOW_AMOUNT             = -0.15;
    private static final UUID   SLOW_UUID               = UUID.fromString("7f3c9a21-dbed-4831-a8c7-e10f9f2d0ac1");

    /**
     * Each infected target tries to spread every 10 ticks to entities within 2 blocks of its
     * bounding box; IMMUNITY_TICKS blocks spread back to the source for 60 ticks.
     */
    private static final int SPREAD_INTERVAL_TICKS = 10;
    private static final double SPREAD_RADIUS      = 2.0;
    private static final int IMMUNITY_TICKS        = 60;
    private static final int DISSOLVE_TICKS        = 20;

    /**
     * Synced so the client stops spawning bugs once the server starts dissolving.
     */
    private static final EntityDataAccessor<Boolean> DISSOLVING =
            SynchedEntityData.m_135353_(KodokuDomeEntity.class, EntityDataSerializers.f_135035_);

    /**
     * One entry per target UUID, shared across all domes, casters and levels; a second infection
     * of the same target never adds a second entry.
     */
    private static final Map<UUID, InfectionState> INFECTED =
            new ConcurrentHashMap<>();

    /**
     * Null when the entity was built by the type constructor and no saved caster was read;
     * infectEnemiesInDome then does nothing.
     */
    private UUID casterUUID;
    private int  lifeTicks;
    /**
     * Shared by onAddedToWorld and the tick so the dome effect is started at most once per client
     * instance.
     */
    private boolean vfxSpawned;


    /**
     * Leaves casterUUID unset; it is filled only from the saved tag.
     */
    public KodokuDomeEntity(EntityType<?> type, Level level) {
        super((EntityType<KodokuDomeEntity>) type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Used by KodokuJarEntity when it triggers, placing the dome at the jar's position.
     */
    public KodokuDomeEntity(Level level, UUID casterUUID, double x, double y, double z) {
        super(EntityRegistry.kodoku_dome, level);
        this.casterUUID = casterUUID;
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_6034_(x, y, z);
    }


    /**
     * Adds or refreshes the target in the global infection map.
     */
    public static void infect(UUID casterId, LivingEntity target, ServerLevel level) {
        UUID id = target.m_20148_();
        // A repeat infection only resets ticksLeft: damage and spread timers, spread immunity and
        // the first caster id are kept, and no slow, sound or packets are sent again.
        if (INFECTED.containsKey(id)) {
            // refresh
            INFECTED.get(id).refresh();
            return;
        }
        INFECTED.put(id, new InfectionState(casterId, level, id));

        // applySlowModifier skips targets that already carry the modifier.
        applySlowModifier(target);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11691_, SoundSource.HOSTILE, 0.55f, 0.35f);

        // Poison overlay on the infected entity
        NetworkHandler.sendNearby(target, new S2CRinkaichuPoisonVfx(target.m_19879_(), INFECTION_DURATION_TICKS));

        // Infection VFX around the infected entity
        NetworkHandler.sendNearby(target, new S2CKodokuInfectVfx(target.m_19879_(), true));
    }

    public static boolean isInfected(UUID uuid) { return INFECTED.containsKey(uuid); }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DISSOLVING, false);
    }

    public boolean isDissolving() { return this.f_19804_.m_135370_(DISSOLVING); }
    private void setDissolving()  { this.f_19804_.m_135381_(DISSOLVING, true); }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Only the client copy starts visuals.
        if (m_9236_().f_46443_ && !vfxSpawned) {
            final KodokuDomeEntity self = this;
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVfxHandler.start(self));
            vfxSpawned = true;
        }
    }

    // ---- Tick ----
    @Override
    public void m_8119_() {
        super.m_8119_();

        if (m_9236_().f_46443_) {

            if (!vfxSpawned) {
                final KodokuDomeEntity self = this;
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVfxHandler.start(self));
                vfxSpawned = true;
            }
            // Three bugs every third tick averages one bug per tick; spawning stops once
            // DISSOLVING arrives from the server.
            if (!isDissolving() && f_19797_ % 3 == 0) {
                final KodokuDomeEntity self = this;
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVfxHandler.spawnBugs(self));
            }
            return;
        }

        // lifeTicks is saved, so a reloaded dome resumes its timeline instead of restarting.
        lifeTicks++;

        // Opening sounds play on the first server tick only.
        if (lifeTicks == 1) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12031_, SoundSource.PLAYERS, 1.2f, 0.45f);
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11691_, SoundSource.HOSTILE, 0.9f, 0.28f);
        }
        // Ambient sound at ticks 60, 120, 180, 240 and 300; the entity is gone before 360.
        if (lifeTicks % 60 == 0) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12434_, SoundSource.HOSTILE, 0.22f, 0.5f);
        }

        // Runs every tick while active; because infect only refreshes existing entries, a target
        // that stays inside keeps its infection at the full 1200 ticks.
        if (!isDissolving()) {
            infectEnemiesInDome();
        }

        // Equality makes the dissolve switch and closing sounds fire on exactly one tick.
        if (lifeTicks == DOME_LIFE_TICKS) {
            setDissolving();
            spawnExplosionEffect();
        }

        // Removes the dome at tick 320, after the 20-tick dissolve.
        if (lifeTicks >= DOME_LIFE_TICKS + DISSOLVE_TICKS) {
            m_146870_();
        }
    }

    private void infectEnemiesInDome() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        LivingEntity caster = getCaster(sl);
        // Without a caster found in this level, no one is infected that tick.
        if (caster == null) return;

        AABB area = new AABB(
                m_20185_() - DOME_RADIUS, m_20186_() - DOME_RADIUS, m_20189_() - DOME_RADIUS,
                m_20185_() + DOME_RADIUS, m_20186_() + DOME_RADIUS, m_20189_() + DOME_RADIUS
        );

        // The box is only a coarse query; the squared-distance test trims it to a sphere. For
        // example, an offset of (10, 0, 10) gives 200 ≤ 225 and is inside, while (11, 0, 11) gives
        // 242 and is rejected even though it lies in the box.
        List<LivingEntity> targets = sl.m_6443_(LivingEntity.class, area,
                e -> isValidTarget(caster, e) && e.m_20238_(m_20182_()) <= DOME_RADIUS * DOME_RADIUS
        );

        for (LivingEntity t : targets) {
            // The dome's own caster id is stored in the new state and reused by every later
            // spread.
            infect(casterUUID, t, sl);
        }
    }

    private void spawnExplosionEffect() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // Explosion sound
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12031_, SoundSource.HOSTILE, 1.5f, 0.42f);
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11691_, SoundSource.HOSTILE, 1.1f, 0.22f);
    }

    /**
     * Rejects dead targets and armor stands, accepts anything else when the caster is null, and
     * rejects the caster and allies in either direction. For two players it also rejects a shared
     * non-negative team number.
     */
    private boolean isValidTarget(LivingEntity caster, LivingEntity target) {
        if (!target.m_6084_() || target instanceof ArmorStand) return false;
        if (caster == null) return true;
        if (target == caster || caster.m_7307_(target) || target.m_7307_(caster))
            return false;
        // Team check for players
        if (caster instanceof ServerPlayer cp && target instanceof ServerPlayer tp) {
            int ct = cp.getCapability(NinjaDataProvider.CAPABILITY).map(NinjaData::getTeamNumber).orElse(-1);
            int tt = tp.getCapability(NinjaDataProvider.CAPABILITY).map(NinjaData::getTeamNumber).orElse(-1);
            // A missing capability yields -1, so ct=2, tt=2 is rejected, while ct=-1, tt=-1 is
            // accepted because ct >= 0 fails.
            if (ct >= 0 && ct == tt) return false;
        }
        return true;
    }

    /**
     * Looks only in this dome's level, so a caster in another level counts as absent.
     */
    private LivingEntity getCaster(ServerLevel sl) {
        if (casterUUID == null) return null;
        Entity e = sl.m_8791_(casterUUID);
        return (e instanceof LivingEntity l) ? l : null;
    }

    // ---- Infection tick (server) ----

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick at the END phase and returns at once when nothing is infected.
        if (event.phase != TickEvent.Phase.END || INFECTED.isEmpty()) return;
        // Iterates a snapshot because removeInfection and spreadInfection add and remove map
        // entries during the loop.
        for (InfectionState state : List.copyOf(INFECTED.values())) {
            // The target is looked up only in the level recorded at infection time; if it has
            // moved or unloaded, the else branch ends the infection.
            Entity entity = state.level.m_8791_(state.targetId);
            if (entity instanceof LivingEntity target && target.m_6084_()) {
                // Periodic damage every 20 ticks (1 second)
                state.damageTimer++;
                // damageTimer starts at 0, so the first hit lands on the 20th tick after
                // infection.
                if (state.damageTimer >= DAMAGE_INTERVAL_TICKS) {
                    state.damageTimer = 0;
                    // Cleared before the hit so the damage applies even if the target was hurt
                    // moments earlier.
                    target.f_19802_ = 0;
                    target.m_6469_(target.m_269291_().m_269425_(), TICK_DAMAGE);
                    // Clear invulnerability frames again after the damage tick
                    target.f_19802_ = 0;
                    // Sound on the target
                    state.level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                            SoundEvents.f_11970_, SoundSource.HOSTILE, 0.45f, 0.42f);
                }

                // Spread to nearby targets every SPREAD_INTERVAL_TICKS
                state.spreadTimer++;
                // Spreads on every 10th tick of this infection, independently of the damage timer.
                if (state.spreadTimer >= SPREAD_INTERVAL_TICKS) {
                    state.spreadTimer = 0;
                    spreadInfection(state, target);
                }

                // Counts down only while the target is found alive: 1200 ticks, or 60 seconds,
                // unless refreshed.
                state.ticksLeft--;
                if (state.ticksLeft <= 0) {
                    removeInfection(state.targetId, state.level);
                }
            } else {
                removeInfection(state.targetId, state.level);
            }
        }
    }

    // ---- Heal cleanup ----

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        // Any heal event on an infected entity ends the infection, whatever the amount; the heal
        // itself is not cancelled.
        UUID id = event.getEntity().m_20148_();
        if (!INFECTED.containsKey(id)) return;
        if (!(event.getEntity().m_9236_() instanceof ServerLevel sl)) return;
        removeInfection(id, sl);
    }

    // ---- Viral spread ----

    private static void spreadInfection(InfectionState state, LivingEntity infected) {
        // Grows the infected entity's bounding box by 2 on every side.
        AABB area = infected.m_20191_().m_82400_(SPREAD_RADIUS);
        // Game time is the clock for the absolute expiry values stored in spreadImmunity.
        long now = state.level.m_46467_();

        // Pre-fetch caster LivingEntity for alliance checks (null skips them)
        Entity casterEntity = state.level.m_8791_(state.casterId);
        // The caster is resolved in the infection's level; if it is not found there, the alliance
        // checks below are skipped.
        final LivingEntity caster = (casterEntity instanceof LivingEntity l) ? l : null;

        List<LivingEntity> nearby = state.level.m_6443_(LivingEntity.class, area,
                e -> {
                    if (!e.m_6084_() || e instanceof ArmorStand) return false;
                    // Excludes the spreading target itself and the original caster.
                    if (e.m_20148_().equals(state.targetId)) return false;
                    if (e.m_20148_().equals(state.casterId)) return false;
                    // Already directly infected
                    if (INFECTED.containsKey(e.m_20148_())) return false;
                    // On post-spread cooldown from this source
                    if (state.spreadImmunity.getOrDefault(e.m_20148_(), 0L) > now) return false;
                    // Alliance check
                    if (caster != null) {
                        if (caster.m_7307_(e) || e.m_7307_(caster)) return false;
                        // Server-side team-number fallback for ninja players
                        if (caster instanceof ServerPlayer cp && e instanceof ServerPlayer tp) {
                            int ct = cp.getCapability(NinjaDataProvider.CAPABILITY)
                                    .map(NinjaData::getTeamNumber).orElse(-1);
                            int tt = tp.getCapability(NinjaDataProvider.CAPABILITY)
                                    .map(NinjaData::getTeamNumber).orElse(-1);
                            // Same team rule as isValidTarget: equal team numbers block spread
                            // only when the caster's is 0 or more.
                            if (ct >= 0 && ct == tt) return false;
                        }
                    }
                    return true;
                }
        );

        // Every spread passes the original casterId on, so chains of infection keep checking
        // alliances against the first caster.
        for (LivingEntity target : nearby) {
            // Full infect() call so the new entity gets slow, poison overlay, etc.
            infect(state.casterId, target, state.level);
            NetworkHandler.sendNearby(target, new S2CKodokuTransferVfx(infected.m_19879_(), target.m_19879_()));
            // The filter rejected already-infected entities, so infect has just created this
            // entry.
            InfectionState newState = INFECTED.get(target.m_20148_());
            if (newState != null) {
                // The newly infected target won't spread back to its source for IMMUNITY_TICKS
                newState.spreadImmunity.put(state.targetId, now + IMMUNITY_TICKS);
            }
        }
    }

    /**
     * Safe to call twice for one target: the second call finds no entry and returns.
     */
    private static void removeInfection(UUID targetId, ServerLevel level) {
        // The map entry is removed first, so a second removal does nothing. The slow and the VFX
        // are only cleared when the entity can still be resolved; a player is found in any level.
        InfectionState state = INFECTED.remove(targetId);
        if (state == null) return;
        Entity entity = level.m_8791_(targetId);
        if (entity == null) entity = level.m_7654_().m_6846_().m_11259_(targetId);
        if (entity instanceof LivingEntity target) {
            removeSlowModifier(target);
            NetworkHandler.sendNearby(target, new S2CKodokuInfectVfx(target.m_19879_(), false));
        }
    }

    /**
     * The existence check keeps at most one slow modifier per entity, however many times it is
     * infected.
     */
    private static void applySlowModifier(LivingEntity target) {
        AttributeInstance attr = target.m_21051_(Attributes.f_22279_);
        if (attr != null && attr.m_22111_(SLOW_UUID) == null) {
            attr.m_22118_(new AttributeModifier(
                    SLOW_UUID, "kodoku_infection_slow", SLOW_AMOUNT,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void removeSlowModifier(LivingEntity target) {
        AttributeInstance attr = target.m_21051_(Attributes.f_22279_);
        // Removes by the fixed id, so the 0.15 reduction is undone whatever else changed the
        // speed.
        if (attr != null) attr.m_22120_(SLOW_UUID);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The caster is optional in the tag; LifeTicks restores the count so the dome continues
        // where it stopped.
        if (tag.m_128403_("CasterUUID")) casterUUID = tag.m_128342_("CasterUUID");
        lifeTicks = tag.m_128451_("LifeTicks");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The caster is written only when known, matching the optional read.
        if (casterUUID != null) tag.m_128362_("CasterUUID", casterUUID);
        tag.m_128405_("LifeTicks", lifeTicks);
    }

    /**
     * Uses Forge's spawn packet so the client creates this entity.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    @Override public boolean m_6087_()                                   { return false; }
    @Override public boolean m_6094_()                                    { return false; }

    /**
     * Per-target record: its level, caster and target ids, the remaining countdown, the damage and
     * spread timers, and spreadImmunity mapping an entity UUID to the game time until which this
     * target will not spread to it.
     */
    private static final class InfectionState {
        final ServerLevel level; final UUID casterId, targetId;
        int ticksLeft, damageTimer, spreadTimer;
        final Map<UUID, Long> spreadImmunity = new ConcurrentHashMap<>();
        InfectionState(UUID casterId, ServerLevel level, UUID targetId) {
            this.casterId = casterId; this.level = level; this.targetId = targetId;
            this.ticksLeft = INFECTION_DURATION_TICKS;
        }
        /**
         * Resets only the countdown; the timers keep running from their current values.
         */
        void refresh() { ticksLeft = INFECTION_DURATION_TICKS; }
    }

    // ---- Client VFX ----

    private static final class ClientVfxHandler {
        private static void start(KodokuDomeEntity entity) {
            // Any exception from the particle library is swallowed, so a failure leaves the dome
            // without its effect and does not stop the tick.
            try {
                // The effect is bound to the entity at zero offset and scale 8, so it follows the
                // dome.
                AAALevel.addParticle(
                        entity.m_9236_(), false,
                        ModEffeks.KODOKU_DOME.clone()
                                .bindOnEntity(entity)
                                .position(0, 0, 0)
                                .rotation(0, 0, 0)
                                .scale(8.0f));
            } catch (Exception ignored) {}
        }

        private static void spawnBugs(KodokuDomeEntity entity) {
            if (!(entity.m_9236_() instanceof ClientLevel clientLevel)) return;
            RandomSource rng = clientLevel.m_213780_();
            double cx = entity.m_20185_(), cy = entity.m_20186_() + BUG_Y_OFFSET, cz = entity.m_20189_();
            // Three bugs per call.
            int count = 3;
            for (int i = 0; i < count; i++) {
                double theta = rng.m_188500_() * BUG_MAX_THETA;
                double phi   = rng.m_188500_() * 2.0 * Math.PI;
                // The factor 0.10 + rand × 0.75 lies between 0.10 and 0.85 and is multiplied by
                // 12.75, giving distances from about 1.28 to 10.84 blocks.
                double dist  = (0.10 + rng.m_188500_() * 0.75) * DOME_RADIUS * BUG_RADIUS_MULT;
                // Spherical coordinates around the lowered centre.
                double bx = cx + dist * Math.sin(theta) * Math.cos(phi);
                double by = cy + dist * Math.cos(theta);
                double bz = cz + dist * Math.sin(theta) * Math.sin(phi);
                // Small random drift, up to ±0.05 horizontally and ±0.03 vertically.
                double vx = (rng.m_188500_() - 0.5) * 0.10;
                double vy = (rng.m_188500_() - 0.5) * 0.06;
                double vz = (rng.m_188500_() - 0.5) * 0.10;
                clientLevel.m_7106_(ParticleRegistry.KODOKU_DOME_BUG.get(),
                        bx, by, bz, vx, vy, vz);
            }
        }
    }
}
