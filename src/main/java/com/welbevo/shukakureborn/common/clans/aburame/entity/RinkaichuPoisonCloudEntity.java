/*
 * Spawns a poison cloud that drifts sideways at a fixed speed for a fixed lifetime. On the server
 * it slows, marks and periodically damages living targets inside a sphere around it. The tick
 * method moves the cloud, plays sounds and calls tickTargets, which filters targets with
 * isValidTarget and slows them with applySlow; the cloud removes itself when its life runs out or
 * its caster can't be found. The slow outlives the cloud: applySlow records a countdown in a
 * static map shared by every cloud, and the static onServerTick handler counts it down and then
 * strips the speed modifier.
 */
package com.welbevo.shukakureborn.common.clans.aburame.entity;

import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CRinkaichuPoisonVfx;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RinkaichuPoisonCloudEntity extends Entity {
    /**
     * At 20 ticks per second, 120 ticks is six seconds; at MOVE_SPEED 0.05 blocks per tick the
     * cloud drifts 6 blocks over its life.
     */
    public static final int LIFE_TICKS = 120;
    public static final int SLOW_LINGER_TICKS = 40;
    /**
     * Serves both as the half-size of the search box and as the sphere radius, so the
     * squared-distance test compares against 30.25.
     */
    public static final double RADIUS = 5.5;
    public static final double MOVE_SPEED = 0.05;
    /**
     * A target that stays inside for the whole life is hit on life ticks 20, 40, 60, 80, 100 and
     * 120: six hits of 20, 120 in total.
     */
    public static final float TICK_DAMAGE = 20.0F;
    private static final int DAMAGE_INTERVAL_TICKS = 20;
    /**
     * Applied as MULTIPLY_TOTAL, so movement speed is multiplied by 0.8; a base of 0.1 becomes
     * 0.08.
     */
    private static final double SLOW_AMOUNT = -0.2;
    /**
     * A single fixed modifier UUID keeps overlapping clouds from stacking the slow, because
     * applySlow adds it only when it is absent.
     */
    private static final UUID SLOW_UUID = UUID.fromString("38ad0657-3754-47b0-8c97-a3b45efc5f21");
    /**
     * Static and keyed by target UUID, so a target touched by two clouds has one countdown, reset
     * by whichever cloud reached it last.
     */
    private static final Map<UUID, RinkaichuPoisonCloudEntity.SlowState> SLOWED_TARGETS = new ConcurrentHashMap<>();
    private UUID casterUUID;
    private int lifeTicks;
    private int damageTimer;
    /**
     * Never cleared, so it only decides whether a target is getting its first effect packet from
     * this cloud.
     */
    private final Set<UUID> vfxTargets = ConcurrentHashMap.newKeySet();
    private boolean vfxSpawned;

    /**
     * Leaves casterUUID null unless saved data fills it. On the server getCaster then returns
     * null, and the cloud removes itself on its first tick.
     */
    public RinkaichuPoisonCloudEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public RinkaichuPoisonCloudEntity(Level level, ServerPlayer caster, Vec3 center, Vec3 direction) {
        super(EntityRegistry.rinkaichu_poison_cloud, level);
        this.casterUUID = caster.m_20148_();
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        // Only the horizontal part of the direction is kept. If that is near zero, as when aiming
        // straight up, the heading is built from the caster's m_146908_ value.
        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        if (horizontal.m_82556_() < 1.0E-7) {
            horizontal = Vec3.m_82498_(0.0F, caster.m_146908_());
        }

        // Normalised and then scaled, so the speed is MOVE_SPEED whatever the length of the given
        // direction.
        this.m_20256_(horizontal.m_82541_().m_82490_(MOVE_SPEED));
        this.m_146922_(caster.m_146908_());
    }

    protected void m_8097_() {
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Both this hook and the tick method check vfxSpawned, so the effect starts once,
        // whichever runs first. DistExecutor reaches ClientVfxHandler only on a physical client.
        if (this.m_9236_().f_46443_ && !this.vfxSpawned) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RinkaichuPoisonCloudEntity.ClientVfxHandler.startCloudVfx(this));
            this.vfxSpawned = true;
        }

    }

    @Override
    public void m_8119_() {
        if (this.m_9236_().f_46443_ && !this.vfxSpawned) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RinkaichuPoisonCloudEntity.ClientVfxHandler.startCloudVfx(this));
            this.vfxSpawned = true;
        }

        super.m_8119_();
        // Position is advanced by hand from the stored motion; a squared length below 1e-7 counts
        // as standing still.
        Vec3 movement = this.m_20184_();
        if (movement.m_82556_() > 1.0E-7) {
            this.m_6034_(this.m_20185_() + movement.f_82479_, this.m_20186_() + movement.f_82480_, this.m_20189_() + movement.f_82481_);
        }

        ++this.lifeTicks;
        if (!this.m_9236_().f_46443_) {
            // The opening sounds play once. The periodic pair plays at 40, 80 and 120, so at 120
            // it plays together with the closing sound.
            if (this.lifeTicks == 1) {
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.9F, 0.65F);
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12320_, SoundSource.PLAYERS, 0.7F, 0.6F);
            }

            if (this.lifeTicks % 40 == 0) {
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11691_, SoundSource.HOSTILE, 0.35F, 0.55F);
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12031_, SoundSource.HOSTILE, 0.28F, 1.45F);
            }

            // Targets are handled before the lifetime check, so the final tick still slows and can
            // damage.
            this.tickTargets();
            if (this.lifeTicks >= LIFE_TICKS) {
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11937_, SoundSource.HOSTILE, 0.55F, 0.9F);
                this.m_146870_();
            }
        }

    }

    /**
     * If the caster is missing, not living or dead, the cloud removes itself instead of touching
     * anything.
     */
    private void tickTargets() {
        LivingEntity caster = this.getCaster();
        if (caster != null && caster.m_6084_()) {
            // Counts only ticks with a living caster and resets to zero on reaching
            // DAMAGE_INTERVAL_TICKS, so damage lands on every 20th such tick.
            ++this.damageTimer;
            boolean damageNow = this.damageTimer >= DAMAGE_INTERVAL_TICKS;
            if (damageNow) {
                this.damageTimer = 0;
            }

            AABB area = new AABB(this.m_20185_() - RADIUS, this.m_20186_() - RADIUS, this.m_20189_() - RADIUS, this.m_20185_() + RADIUS, this.m_20186_() + RADIUS, this.m_20189_() + RADIUS);
            // The box gathers candidates and the distance filter trims its corners to a sphere; an
            // entity 5 blocks off on two axes (squared distance 50) is left out.
            List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, area, (e) -> this.isValidTarget(caster, e) && e.m_20238_(this.m_20182_()) <= RADIUS * RADIUS);
            Iterator<LivingEntity> targetIterator = targets.iterator();

            // The inner loop slows and marks one target and skips to the next one unless this is a
            // damage tick. On a damage tick, the code below the inner loop also hits that target
            // before the outer loop continues.
            while(true) {
                LivingEntity target;
                do {
                    if (!targetIterator.hasNext()) {
                        return;
                    }

                    target = targetIterator.next();
                    this.applySlow(target);
                    // A target gets the packet on first contact with this cloud and again whenever
                    // f_19797_ is a multiple of 20 while it is inside.
                    if (this.vfxTargets.add(target.m_20148_()) || this.f_19797_ % 20 == 0) {
                        NetworkHandler.sendNearby(target, new S2CRinkaichuPoisonVfx(target.m_19879_(), 35));
                    }
                } while(!damageNow);

                // Reset invulnerability so the poison tick always lands
                target.f_19802_ = 0;
                // Starts from a generic source and switches to one built from this cloud and the
                // player when the caster is a ServerPlayer.
                DamageSource source = this.m_269291_().m_269425_();
                if (caster instanceof ServerPlayer sp) {
                    source = this.m_269291_().m_269104_(this, sp);
                }

                target.m_6469_(source, TICK_DAMAGE);
                // Cleared again after the hit, so the cooldown this hit leaves does not block the
                // target's next damage.
                target.f_19802_ = 0;
                this.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_11970_, SoundSource.HOSTILE, 0.65F, 0.55F);
                this.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12434_, SoundSource.HOSTILE, 0.35F, 0.65F);
            }
        } else {
            this.m_146870_();
        }
    }

    /**
     * Between two players, team numbers from the capability decide, with -1 when absent. Caster 2
     * against target 2 is rejected; caster 2 against 3 or -1 is accepted; a caster below zero
     * accepts any player.
     */
    private boolean isValidTarget(LivingEntity caster, LivingEntity target) {
        if (target != caster && target.m_6084_() && !(target instanceof ArmorStand) && !caster.m_7307_(target) && !target.m_7307_(caster)) {
            if (caster instanceof ServerPlayer casterPlayer && target instanceof ServerPlayer targetPlayer) {
                int casterTeam = (Integer)casterPlayer.getCapability(NinjaDataProvider.CAPABILITY).map((data) -> data.getTeamNumber()).orElse(-1);
                int targetTeam = (Integer)targetPlayer.getCapability(NinjaDataProvider.CAPABILITY).map((data) -> data.getTeamNumber()).orElse(-1);
                return casterTeam < 0 || casterTeam != targetTeam;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Each tick inside a cloud puts a fresh state with SLOW_LINGER_TICKS, which restarts the
     * linger even when the modifier is already present.
     */
    private void applySlow(LivingEntity target) {
        AttributeInstance attr = target.m_21051_(Attributes.f_22279_);
        if (attr != null && attr.m_22111_(SLOW_UUID) == null) {
            attr.m_22118_(new AttributeModifier(SLOW_UUID, "rinkaichu_poison_cloud_slow", SLOW_AMOUNT, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }

        // getCaster already requires a ServerLevel before tickTargets gets this far, so on this
        // path the check passes.
        if (this.m_9236_() instanceof ServerLevel sl) {
            SLOWED_TARGETS.put(target.m_20148_(), new RinkaichuPoisonCloudEntity.SlowState(sl, target.m_20148_(), SLOW_LINGER_TICKS));
        }

    }

    // Counts down lingering slows and removes the modifier once they expire
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !SLOWED_TARGETS.isEmpty()) {
            // A copy is iterated so entries can be removed from the live map during the loop; the
            // nested loops return once it is exhausted.
            Iterator<RinkaichuPoisonCloudEntity.SlowState> stateIterator = List.copyOf(SLOWED_TARGETS.values()).iterator();

            while(true) {
                while(true) {
                    while(stateIterator.hasNext()) {
                        RinkaichuPoisonCloudEntity.SlowState state = stateIterator.next();
                        Entity entity = state.level.m_8791_(state.targetId);
                        if (entity == null) entity = state.level.m_7654_().m_6846_().m_11259_(state.targetId);

                        // Targets that cannot be found (a player in any level), or are dead, just
                        // lose their entry.
                        if (entity instanceof LivingEntity target && target.m_6084_()) {
                            // With a start of 40, the modifier comes off on the 40th END tick
                            // after the target's last refresh.
                            --state.ticksLeft;
                            if (state.ticksLeft <= 0) {
                                AttributeInstance attr = target.m_21051_(Attributes.f_22279_);
                                if (attr != null) {
                                    attr.m_22120_(SLOW_UUID);
                                }

                                // The two-argument remove drops the entry only while it still maps
                                // to this state, so a newer state for the same target is kept.
                                SLOWED_TARGETS.remove(state.targetId, state);
                            }
                        } else {
                            SLOWED_TARGETS.remove(state.targetId, state);
                        }
                    }

                    return;
                }
            }
        }
    }

    /**
     * Returns null on the client, when no UUID is stored, or when the entity is absent from this
     * level or not living.
     */
    private LivingEntity getCaster() {
        if (this.casterUUID != null && this.m_9236_() instanceof ServerLevel sl) {
            Entity entity = sl.m_8791_(this.casterUUID);
            return entity instanceof LivingEntity living ? living : null;
        } else {
            return null;
        }
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        super.m_142687_(reason);
    }

    /**
     * A missing LifeTicks or DamageTimer reads as 0. vfxTargets and vfxSpawned are not saved, so
     * after a load the client effect starts again.
     */
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("CasterUUID")) {
            this.casterUUID = tag.m_128342_("CasterUUID");
        }

        this.lifeTicks = tag.m_128451_("LifeTicks");
        this.damageTimer = tag.m_128451_("DamageTimer");
    }

    protected void m_7380_(CompoundTag tag) {
        if (this.casterUUID != null) {
            tag.m_128362_("CasterUUID", this.casterUUID);
        }

        tag.m_128405_("LifeTicks", this.lifeTicks);
        tag.m_128405_("DamageTimer", this.damageTimer);
    }

    /**
     * Uses NetworkHooks so the client can create this entity type from the spawn packet.
     */
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    private static final class ClientVfxHandler {
        /**
         * Any exception from cloning or adding the effect is caught and dropped, leaving the cloud
         * without visuals but still ticking.
         */
        private static void startCloudVfx(RinkaichuPoisonCloudEntity entity) {
            try {
                AAALevel.addParticle(entity.m_9236_(), false, ModEffeks.RINKAICHU_CLOUD.clone().bindOnEntity(entity).position(0.0, 0.0, 0.0).rotation(0.0F, 0.0F, 0.0F).scale(2.0F));
            } catch (Exception e) {
            }

        }
    }

    private static final class SlowState {
        /**
         * The stored level is where the target is looked up first; a player is also found in another
         * level.
         */
        private final ServerLevel level;
        private final UUID targetId;
        private int ticksLeft;

        private SlowState(ServerLevel level, UUID targetId, int ticksLeft) {
            this.level = level;
            this.targetId = targetId;
            this.ticksLeft = ticksLeft;
        }
    }
}
