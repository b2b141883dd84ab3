/*
 * Runs a toggled poison-touch skill on the server. A successful cast pays chakra and registers the
 * player in ACTIVE_CASTERS. While registered, a server tick drains sustain chakra every 60 ticks
 * and re-sends the hand effect every 100 ticks. Each melee hit the caster lands while registered
 * puts an Infection in ACTIVE_BY_TARGET, which deals 15 damage every 20 ticks and cancels healing
 * until it expires. Other entities, such as clones, can start an infection through infectByBugs
 * without the caster mode. All state lives in the two concurrent maps and DOT_DAMAGE_TARGETS, and
 * it is read and changed from the server tick and from the hurt and heal events.
 */
package com.welbevo.shukakureborn.common.clans.aburame.jutsu;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.item.SkillItem;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CRinkaichuPoisonVfx;
import com.welbevo.shukakureborn.common.network.S2CStartBoneVfx;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.utils.math.Vec3f;

/**
 * Registered on the Forge bus so the static onServerTick, onBareHandHit and onHeal handlers
 * receive events. The instance methods serve the ISkill cast path.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DokumushiNoJutsu implements ISkill {

    public static final ResourceLocation ID =
            new ResourceLocation("shukakureborn", "rinkaichu_bite");

    /**
     * The raw activation price. canCast scales it through Chakra.costAfterIntellect, while apply
     * passes it unscaled to SkillEconomy.tryPay.
     */
    private static final int ACTIVATION_COST = 60;
    private static final int COOLDOWN_TICKS = 0;
    /**
     * 240 ticks, started only when the sustain drain fails and ends the mode. Casting again is
     * already blocked while the mode is active by the ACTIVE_CASTERS check in canCast.
     */
    private static final int END_COOLDOWN_TICKS = 20 * 12;

    /**
     * Charged every SUSTAIN_INTERVAL_TICKS (60 ticks), after the same intellect scaling as the
     * activation cost.
     */
    private static final int SUSTAIN_COST = 10;
    private static final int SUSTAIN_INTERVAL_TICKS = 20 * 3;

    /**
     * With a 20-tick interval, an infection lasting 120 ticks lands hits at ages 20, 40 and so on
     * up to 120. That is 6 hits of DOT_DAMAGE, 90 damage in total, because damage is applied
     * before the expiry check in the same tick.
     */
    private static final int DOT_DURATION_TICKS = 20 * 6;
    private static final int DOT_INTERVAL_TICKS = 20;
    private static final int HAND_VFX_TICKS = DOT_DURATION_TICKS;
    /**
     * Refreshing at 100 ticks while each hand effect is sent for 120 ticks re-sends the effect 20
     * ticks before the previous one runs out.
     */
    private static final int HAND_VFX_REFRESH_TICKS = 20 * 5;
    private static final float DOT_DAMAGE = 15.0f;

    private static final double CONTACT_RANGE = 1.0D;
    private static final double LOOK_AIM_DOT = 0.45D;

    private static final String HAND_EFFECT = ModEffeks.DOKUMUSHI_HANDS.effek.m_135815_();
    private static final String TARGET_EFFECT = ModEffeks.DOKUMUSHI_ON_TARGET.effek.m_135815_();

    private static final String NEED_ABURAME = "§8[Aburame] §7Trebuetsya klan Aburame.";
    private static final String NEED_FREE_HAND = "§8[Dokumushi] §7Ruka dolzhna byt svobodna.";
    private static final String NEED_CHAKRA = "§8[Chakra] §7Nedostatochno chakry.";
    private static final String ALREADY_ACTIVE = "§8[Dokumushi] §7Rezhim yadovityh zhukov uzhe aktiven.";

    /**
     * Keyed by target UUID, so a target holds at most one infection. A new infection replaces the
     * old one and restarts its timers.
     */
    private static final Map<UUID, Infection> ACTIVE_BY_TARGET = new ConcurrentHashMap<>();
    /**
     * Keyed by caster UUID. Presence here is what marks the mode as active for canCast and
     * onBareHandHit.
     */
    private static final Map<UUID, ActiveCaster> ACTIVE_CASTERS = new ConcurrentHashMap<>();
    // Targets currently taking poison tick damage; their hurt events must not re-infect them.
    private static final Set<UUID> DOT_DAMAGE_TARGETS = ConcurrentHashMap.newKeySet();

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public int baseCost() {
        return ACTIVATION_COST;
    }

    @Override
    public int cooldownTicks() {
        return COOLDOWN_TICKS;
    }

    @Override
    public boolean isCopyable() {
        return false;
    }

    /**
     * Every check must pass: the player is in the Aburame clan, both hands are free, the mode is
     * not already active, and the stats capability holds at least the intellect-scaled activation
     * cost.
     */
    @Override
    public boolean canCast(ServerPlayer p, CastContext cx) {

        if (!isAburame(p)) return false;
        if (!hasFreeHands(p)) return false;
        if (ACTIVE_CASTERS.containsKey(p.m_20148_())) return false;

        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);

        return stats != null &&
                stats.getChakra() >= Chakra.costAfterIntellect(stats, ACTIVATION_COST);
    }

    /**
     * Hands are checked again because items may change between canCast and apply. If tryPay fails,
     * nothing is registered.
     */
    @Override
    public void apply(ServerPlayer p, CastContext cx) {

        if (!hasFreeHands(p)) return;
        if (!SkillEconomy.tryPay(p, ACTIVATION_COST)) return;

        // The level is stored so the tick can find the player again by UUID. An entry put for a
        // player already present replaces the old ActiveCaster and resets its counters.
        ACTIVE_CASTERS.put(
                p.m_20148_(),
                new ActiveCaster(p.m_284548_(), p.m_20148_())
        );

        playCasterVfx(p);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {

        // The tick event fires in both START and END phases. Filtering to END makes the timers
        // advance once per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        if (!ACTIVE_CASTERS.isEmpty()) {
            // Snapshots of the values are iterated because tickActiveCaster and tickInfection
            // remove map entries during the loop.
            for (ActiveCaster active : List.copyOf(ACTIVE_CASTERS.values())) {
                tickActiveCaster(active);
            }
        }

        if (ACTIVE_BY_TARGET.isEmpty()) return;

        for (Infection infection : List.copyOf(ACTIVE_BY_TARGET.values())) {
            tickInfection(infection);
        }
    }

    /**
     * Fires for every living entity taking damage. Only hits a registered caster deals directly
     * while keeping both hands free infect anyone.
     */
    @SubscribeEvent
    public static void onBareHandHit(LivingHurtEvent event) {

        Entity sourceEntity = event.getSource().m_7639_();
        Entity direct = event.getSource().m_7640_();

        // The attributed source entity is preferred, and the direct entity is the fallback, so the
        // player may be found through either.
        ServerPlayer caster =
                sourceEntity instanceof ServerPlayer sourcePlayer ? sourcePlayer :
                        direct instanceof ServerPlayer directPlayer ? directPlayer :
                                null;

        if (caster == null) return;
        // If something other than the player delivered the hit, for example a projectile, the
        // direct entity differs from the caster and the hit is ignored.
        if (direct != null && direct != caster) return;

        LivingEntity target = event.getEntity();

        // Poison ticks pass the caster as the damage source, so without this guard each tick would
        // re-infect the target and restart its duration forever.
        if (DOT_DAMAGE_TARGETS.contains(target.m_20148_())) return;
        if (!ACTIVE_CASTERS.containsKey(caster.m_20148_())) return;

        if (!hasFreeHands(caster) || !isValidTarget(target)) return;

        infectTarget(caster, target);
    }

    /**
     * Any heal on an entity that has an infection entry is cancelled, whichever infection path
     * created it.
     */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {

        if (ACTIVE_BY_TARGET.containsKey(event.getEntity().m_20148_())) {
            event.setCanceled(true);
        }
    }

    public static boolean isInfected(UUID targetId) {
        return ACTIVE_BY_TARGET.containsKey(targetId);
    }

    /**
     * Used when a clone touches a target. The clone's box, grown by CONTACT_RANGE (1 block) on
     * each side, must overlap the target's box.
     */
    public static boolean castDokumushiTouchFromClone(LivingEntity clone, LivingEntity target, int durationTicks) {

        if (clone == null || target == null) return false;
        // The hand effect plays only after the contact check passes. An infection may still fail
        // afterwards in infectByBugs.
        if (!clone.m_20191_().m_82400_(CONTACT_RANGE).m_82381_(target.m_20191_())) return false;

        playDokumushiHandsOnEntity(clone, HAND_VFX_TICKS);

        return infectByBugs(clone, target, durationTicks);
    }

    public static void playDokumushiHandsOnEntity(LivingEntity caster, int durationTicks) {

        if (caster == null || caster.m_9236_().f_46443_) return;

        playCasterHandVfx(caster, durationTicks);
    }

    /**
     * Starts an infection from any living source without needing the caster mode. It returns false
     * on null entities, a non-server level, an entity failing the m_6084_ check, or an invalid
     * target.
     */
    public static boolean infectByBugs(
            LivingEntity source,
            LivingEntity target,
            int durationTicks
    ) {

        if (source == null || target == null) return false;
        if (source.m_9236_().f_46443_) return false;

        if (!(source.m_9236_() instanceof ServerLevel level)) return false;
        if (!source.m_6084_() || !target.m_6084_()) return false;
        if (!isValidTarget(target)) return false;

        // Clamps the duration to at least one damage interval. For example, a request of 5 ticks
        // becomes 20, which gives exactly one 15-damage hit.
        int actualDuration = Math.max(DOT_INTERVAL_TICKS, durationTicks);

        Infection infection = new Infection(
                level,
                source.m_20148_(),
                target.m_20148_(),
                actualDuration,
                false
        );

        // sourceRequired is false on this path, so the poison keeps ticking after the source
        // disappears and then uses the target's own damage source.
        ACTIVE_BY_TARGET.put(target.m_20148_(), infection);

        playTargetVfx(target, actualDuration);
        playContactSounds(source, target);

        return true;
    }

    /**
     * Unlike finish, this removes by key alone, so it clears whatever infection the target
     * currently has.
     */
    public static void clearInfection(LivingEntity target) {

        Infection infection = ACTIVE_BY_TARGET.remove(target.m_20148_());
        if (infection != null) playEndSounds(target);
    }

    /**
     * Entities are looked up again by UUID every tick. A target that is unloaded, in another
     * level, or failing m_6084_ returns null or fails, and the infection ends.
     */
    private static void tickInfection(Infection infection) {

        LivingEntity target = infection.target();
        LivingEntity source = infection.source();

        if (target == null || !target.m_6084_()) {
            finish(infection);
            return;
        }

        // A missing source ends only infections started by a player hit. Clone infections carry
        // on.
        if (source == null || !source.m_6084_()) {
            if (infection.sourceRequired) {
                finish(infection);
                return;
            }
        }

        // ageTicks measures total lifetime against durationTicks, and tickTimer counts toward the
        // next damage hit and is reset after each hit.
        infection.ageTicks++;
        infection.tickTimer++;

        if (infection.tickTimer >= DOT_INTERVAL_TICKS) {

            infection.tickTimer = 0;
            // Reset invulnerability frames so every poison tick lands.
            target.f_19802_ = 0;
            // The UUID is marked only around the damage call so onBareHandHit can tell poison
            // damage apart from a real hit. The finally block removes the mark even if the damage
            // call throws.
            DOT_DAMAGE_TARGETS.add(target.m_20148_());

            try {
                if (source != null && source.m_6084_()) {
                    target.m_6469_(
                            source.m_269291_().m_269104_(source, source),
                            DOT_DAMAGE
                    );
                } else {
                    // Used when the source is gone, which only happens for non-player infections
                    // given the earlier check.
                    target.m_6469_(
                            target.m_269291_().m_269425_(),
                            DOT_DAMAGE
                    );
                }
            } finally {
                DOT_DAMAGE_TARGETS.remove(target.m_20148_());
            }

            playTickSound(target);
        }

        // The damage above may kill the target, so its state is checked again here to end the
        // infection in the same tick.
        if (infection.ageTicks >= infection.durationTicks || !target.m_6084_()) {
            finish(infection);
        }
    }

    /**
     * A caster who is missing or fails m_6084_ is dropped from the map directly, without the end
     * cooldown.
     */
    private static void tickActiveCaster(ActiveCaster active) {

        ServerPlayer caster = active.caster();

        if (caster == null || !caster.m_6084_()) {
            ACTIVE_CASTERS.remove(active.casterId, active);
            return;
        }

        active.ageTicks++;
        active.sustainTicks++;
        active.vfxRefreshTicks++;

        // Each counter is reset on its own, so the 100-tick effect refresh and the 60-tick drain
        // run on independent schedules.
        if (active.vfxRefreshTicks >= HAND_VFX_REFRESH_TICKS) {
            active.vfxRefreshTicks = 0;
            playCasterVfx(caster);
        }

        // If the drain fails, the mode ends. The failing drain has already set chakra to 0.
        if (active.sustainTicks >= SUSTAIN_INTERVAL_TICKS) {
            active.sustainTicks = 0;

            if (!drainSustainChakra(caster)) {
                finishActiveCaster(active);
            }
        }
    }

    /**
     * Returns true only when the full scaled cost was paid. On a shortfall, or when the stats
     * capability is missing, it returns false and the caller ends the mode.
     */
    private static boolean drainSustainChakra(ServerPlayer caster) {

        IPlayerStats stats = caster.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null) return false;

        int cost = Chakra.costAfterIntellect(stats, SUSTAIN_COST);

        // When chakra cannot cover the cost, the remainder is zeroed rather than left in place,
        // and markDirty flags the change.
        if (stats.getChakra() < cost) {
            stats.setChakra(0);
            stats.markDirty();
            return false;
        }

        stats.setChakra(stats.getChakra() - cost);
        stats.markDirty();
        return true;
    }

    private static void finishActiveCaster(ActiveCaster active) {

        // The two-argument remove succeeds only if this exact ActiveCaster is still registered. A
        // replaced or already removed entry starts no cooldown.
        if (!ACTIVE_CASTERS.remove(active.casterId, active)) return;

        ServerPlayer caster = active.caster();

        if (caster != null) {
            startEndCooldown(caster);
        }
    }

    /**
     * Player-hit infections always last DOT_DURATION_TICKS (120) and set sourceRequired to true.
     * The mode itself is not consumed, so every qualifying hit starts a new infection.
     */
    private static void infectTarget(ServerPlayer caster, LivingEntity target) {

        Infection infection = new Infection(
                caster.m_284548_(),
                caster.m_20148_(),
                target.m_20148_(),
                DOT_DURATION_TICKS,
                true
        );

        ACTIVE_BY_TARGET.put(target.m_20148_(), infection);

        playTargetVfx(target, DOT_DURATION_TICKS);
        playContactSounds(caster, target);
    }

    /**
     * The two-argument remove keeps a stale infection that was replaced by a newer one on the same
     * target from deleting the newer entry or playing end sounds.
     */
    private static void finish(Infection infection) {

        if (!ACTIVE_BY_TARGET.remove(infection.targetId, infection)) return;

        LivingEntity target = infection.target();
        if (target != null) playEndSounds(target);
    }

    private static boolean isAburame(ServerPlayer p) {

        return p.getCapability(NinjaDataProvider.CAPABILITY)
                .map(data -> data.getClan() == Clan.ABURAME)
                .orElse(false);
    }

    /**
     * Both hands count as free only when each stack passes the m_41619_ check or holds a
     * SkillItem.
     */
    private static boolean hasFreeHands(ServerPlayer p) {

        return isFreeHandItem(p.m_21205_()) && isFreeHandItem(p.m_21206_());
    }

    private static boolean isFreeHandItem(ItemStack stack) {

        return stack.m_41619_() || stack.m_41720_() instanceof SkillItem;
    }

    /**
     * Armour stands, entities of the MobType.f_21641_ type, and any entity whose registry path
     * contains "golem" are excluded.
     */
    private static boolean isValidTarget(LivingEntity target) {

        if (target instanceof ArmorStand) return false;
        if (target.m_6336_() == MobType.f_21641_) return false;

        String entityId =
                target.m_6095_()
                        .m_204041_()
                        .m_205785_()
                        .m_135782_()
                        .m_135815_();

        return !entityId.contains("golem");
    }

    private static LivingEntity findTouchTarget(ServerPlayer p) {

        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();

        List<LivingEntity> candidates = p.m_9236_().m_6443_(
                LivingEntity.class,
                p.m_20191_().m_82400_(CONTACT_RANGE),
                e -> e != p && e.m_6084_() && canTouch(p, e) && p.m_142582_(e)
        );

        LivingEntity looked = null;
        double bestDot = LOOK_AIM_DOT;

        for (LivingEntity e : candidates) {

            Vec3 toTarget = e.m_146892_().m_82546_(eye);
            if (toTarget.m_82556_() < 1.0E-7D) continue;

            double dot = toTarget.m_82541_().m_82526_(look);

            if (dot > bestDot) {
                bestDot = dot;
                looked = e;
            }
        }

        if (looked != null) return looked;

        return candidates.stream()
                .min(Comparator.comparingDouble(p::m_20270_))
                .orElse(null);
    }

    private static boolean canTouch(ServerPlayer p, LivingEntity target) {

        return p.m_20191_().m_82400_(CONTACT_RANGE).m_82381_(target.m_20191_());
    }

    private static void playCasterVfx(ServerPlayer p) {

        NetworkHandler.sendNearby(
                p,
                new S2CRinkaichuPoisonVfx(
                        p.m_19879_(),
                        HAND_VFX_TICKS
                )
        );

        playCasterHandVfx(p, HAND_VFX_TICKS);
    }

    /**
     * Sends two bone effects with the same numeric arguments, one to "Hand_L" and one to "Hand_R",
     * to players near the caster.
     */
    private static void playCasterHandVfx(
            LivingEntity caster,
            int durationTicks
    ) {

        NetworkHandler.sendNearby(
                caster,
                new S2CStartBoneVfx(
                        caster.m_19879_(),
                        HAND_EFFECT,
                        "Hand_L",
                        durationTicks,
                        4.0F,
                        new Vec3f(0.0F, 0.4F, 0.0F)
                )
        );

        NetworkHandler.sendNearby(
                caster,
                new S2CStartBoneVfx(
                        caster.m_19879_(),
                        HAND_EFFECT,
                        "Hand_R",
                        durationTicks,
                        4.0F,
                        new Vec3f(0.0F, 0.4F, 0.0F)
                )
        );
    }

    /**
     * Pairs the poison effect packet with a bone effect on the "entity" bone, both lasting as long
     * as the infection.
     */
    private static void playTargetVfx(LivingEntity target, int durationTicks) {

        NetworkHandler.sendNearby(
                target,
                new S2CRinkaichuPoisonVfx(
                        target.m_19879_(),
                        durationTicks
                )
        );

        NetworkHandler.sendNearby(
                target,
                new S2CStartBoneVfx(
                        target.m_19879_(),
                        TARGET_EFFECT,
                        "entity",
                        durationTicks,
                        1.3F,
                        new Vec3f(
                                0.0F,
                                0.38F,
                                0.0F
                        )
                )
        );
    }

    /**
     * Requires a server level, then plays three layered sounds at the target's position with a
     * null player argument.
     */
    private static void playContactSounds(
            LivingEntity source,
            LivingEntity target
    ) {

        if (!(source.m_9236_() instanceof ServerLevel level)) return;

        level.m_6263_(
                null,
                target.m_20185_(),
                target.m_20186_(),
                target.m_20189_(),
                SoundEvents.f_12388_,
                SoundSource.PLAYERS,
                0.9f,
                0.55f
        );

        level.m_6263_(
                null,
                target.m_20185_(),
                target.m_20186_(),
                target.m_20189_(),
                SoundEvents.f_11691_,
                SoundSource.PLAYERS,
                0.45f,
                1.55f
        );

        level.m_6263_(
                null,
                target.m_20185_(),
                target.m_20186_(),
                target.m_20189_(),
                SoundEvents.f_12434_,
                SoundSource.PLAYERS,
                0.7f,
                0.45f
        );
    }

    /**
     * Played once per damage hit, right after the damage call.
     */
    private static void playTickSound(LivingEntity target) {

        target.m_9236_().m_6263_(
                null,
                target.m_20185_(),
                target.m_20186_(),
                target.m_20189_(),
                SoundEvents.f_11970_,
                SoundSource.HOSTILE,
                0.65f,
                0.6f
        );
    }

    /**
     * Played from finish and clearInfection only when an infection was actually removed.
     */
    private static void playEndSounds(LivingEntity target) {

        target.m_9236_().m_6263_(
                null,
                target.m_20185_(),
                target.m_20186_(),
                target.m_20189_(),
                SoundEvents.f_11691_,
                SoundSource.HOSTILE,
                0.25f,
                0.75f
        );

        target.m_9236_().m_6263_(
                null,
                target.m_20185_(),
                target.m_20186_(),
                target.m_20189_(),
                SoundEvents.f_12320_,
                SoundSource.HOSTILE,
                0.35f,
                0.8f
        );
    }

    /**
     * Records the cooldown in the server-side SkillData and sends the same ID and duration to the
     * player. If the skill capability is missing, it does nothing.
     */
    private static void startEndCooldown(ServerPlayer p) {

        SkillData data = SkillCapability.getOrNull(p);
        if (data == null) return;

        data.startCd(ID, END_COOLDOWN_TICKS);

        NetworkHandler.send(
                p,
                new StartSkillCooldownS2C(
                        ID,
                        END_COOLDOWN_TICKS
                )
        );
    }

    /**
     * Holds only UUIDs and the level, so the entities are looked up again every tick instead of
     * being held as references. ageTicks and tickTimer are changed only from the server tick.
     */
    private static final class Infection {

        private final ServerLevel level;
        private final UUID sourceId;
        private final UUID targetId;
        private final int durationTicks;
        /**
         * true for player-hit infections, where the poison ends with its source; false for
         * infections started through infectByBugs.
         */
        private final boolean sourceRequired;

        private int ageTicks;
        private int tickTimer;

        private Infection(
                ServerLevel level,
                UUID sourceId,
                UUID targetId,
                int durationTicks,
                boolean sourceRequired
        ) {
            this.level = level;
            this.sourceId = sourceId;
            this.targetId = targetId;
            this.durationTicks = durationTicks;
            this.sourceRequired = sourceRequired;
        }

        private LivingEntity source() {

            // Returns null when the UUID is not found in the stored level or resolves to something
            // that is not a LivingEntity.
            Entity entity = level.m_8791_(sourceId);
            return entity instanceof LivingEntity living ? living : null;
        }

        private LivingEntity target() {

            Entity entity = level.m_8791_(targetId);
            return entity instanceof LivingEntity living ? living : null;
        }
    }

    /**
     * Tracks one active caster's mode. The sustainTicks and vfxRefreshTicks counters advance once
     * per server tick and are reset when their interval is reached.
     */
    private static final class ActiveCaster {

        private final ServerLevel level;
        private final UUID casterId;

        private int ageTicks;
        private int sustainTicks;
        private int vfxRefreshTicks;

        private ActiveCaster(
                ServerLevel level,
                UUID casterId
        ) {
            this.level = level;
            this.casterId = casterId;
        }

        /**
         * Returns null when the player is not found in the level stored at cast time, and
         * tickActiveCaster then drops the entry.
         */
        private ServerPlayer caster() {

            Entity entity = level.m_8791_(casterId);
            return entity instanceof ServerPlayer player ? player : null;
        }
    }
}
