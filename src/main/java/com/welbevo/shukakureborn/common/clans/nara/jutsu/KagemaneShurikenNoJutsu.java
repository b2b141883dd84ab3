package com.welbevo.shukakureborn.common.clans.nara.jutsu;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.item.ItemKunai;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CShadowKunaiChargeProgress;
import com.welbevo.shukakureborn.common.network.S2CShadowKunaiResistState;
import com.welbevo.shukakureborn.common.network.S2CShadowKunaiVfx;
import com.welbevo.shukakureborn.common.network.S2CToggleMovementLock;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Kagemane Shuriken no Jutsu: Nara Clan unique jutsu.
 *
 * <h3>Phase 1 — Charge (3 s)</h3>
 * After 60 ticks of charging, one uncharged kunai in the inventory gets
 * <code>shadow_charged = true</code> in its NBT. At most 3 charged kunai can
 * be held at the same time; each charge costs 50 chakra.
 *
 * <h3>Phase 2 — Landing</h3>
 * When a charged kunai lands, the closest living non-ally entity within the
 * shadow radius is paralysed for up to 120 ticks, until the kunai or the
 * target is gone, or until someone other than the caster pulls the kunai out.
 *
 * <h3>Resistance</h3>
 * <ul>
 *   <li>Player targets break free by pressing the prompted keys enough times.</li>
 *   <li>Mob targets roll a resistance chance every 20 ticks, based on their
 *       max health against the caster's strength + endurance.</li>
 * </ul>
 *
 * On release a retraction VFX is sent to nearby clients.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KagemaneShurikenNoJutsu implements ISkill {

    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "kagemane_shuriken");

    /** NBT key set on a kunai once its shadow charge is complete. */
    public static final String NBT_CHARGED = "shadow_charged";

    private static final int   CHAKRA_COST        = 50;
    private static final int   MAX_CHARGES         = 3;
    /** 3 seconds at 20 tps. */
    private static final int   CHARGE_TICKS        = 60;
    /** 6 seconds freeze before self-release. */
    private static final int   PARALYZE_TICKS      = 120;
    private static final double SHADOW_RADIUS      = 2.0;
    /** Ticks between resistance-key challenges on a frozen player. */
    private static final int   CHALLENGE_INTERVAL  = 25;
    private static final double ALLY_PULL_RANGE    = 4.0;

    /** GLFW key codes for W, A, S, D, Q, E, R, F. */
    private static final int[] RESIST_KEYS = {87, 65, 83, 68, 81, 69, 82, 70};

    private static final Random RANDOM = new Random();

    // ── State ─────────────────────────────────────────────────────────────────

    private static final Map<UUID, PendingSession>      PENDING        = new ConcurrentHashMap<>();
    private static final Map<Integer, ParalysisSession> SESSIONS       = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer>             TARGET_TO_KUNAI = new ConcurrentHashMap<>();

    // ── ISkill ────────────────────────────────────────────────────────────────

    @Override public ResourceLocation id()        { return ID; }
    @Override public int  baseCost()              { return CHAKRA_COST; }
    @Override public int  cooldownTicks()         { return 0; }
    @Override public boolean isCopyable()         { return false; }

    /**
     * The pending check comes first so a second press while charging always passes and reaches the
     * cancel branch in apply, even when the other checks would now fail, such as chakra being
     * below 50 after paying.
     */
    @Override
    public boolean canCast(ServerPlayer player, CastContext ctx) {
        // Already charging? Allow (same player pressing key to cancel)
        if (PENDING.containsKey(player.m_20148_())) return true;
        // Only one Nara technique can run at a time
        if (NaraTechniqueState.hasOtherActive(player.m_20148_(), ID)) return false;
        boolean isNara = player.getCapability(NinjaDataProvider.CAPABILITY)
                .map(d -> d.getClan() == Clan.NARA).orElse(false);
        if (!isNara) return false;
        // Max charges already
        if (countChargedKunai(player) >= MAX_CHARGES) return false;
        // Must have an uncharged kunai
        if (!hasUnchargedKunai(player)) return false;
        // Must be able to pay
        var stats = player.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        return stats != null && stats.getChakra() >= CHAKRA_COST;
    }

    /**
     * Acts as a toggle. Cancelling only drops the pending entry and hides the bar; the chakra paid
     * at start is not returned.
     */
    @Override
    public void apply(ServerPlayer player, CastContext ctx) {
        // Toggle: if already charging → cancel and notify client
        if (PENDING.containsKey(player.m_20148_())) {
            PENDING.remove(player.m_20148_());
            NetworkHandler.send(player, new S2CShadowKunaiChargeProgress(-1f));
            return;
        }

        // Payment comes before the session is created, so a failed payment leaves no pending
        // charge.
        if (!SkillEconomy.tryPay(player, CHAKRA_COST)) return;

        // The level is stored so the tick handler can find the player by UUID through its server.
        // A player who can no longer be found is dropped from PENDING.
        PENDING.put(player.m_20148_(), new PendingSession(player.m_284548_()));
        NetworkHandler.send(player, new S2CShadowKunaiChargeProgress(0f)); // start HUD
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12554_, SoundSource.PLAYERS, 0.5f, 0.4f);
    }

    // ── Called when a shadow kunai lands ──────────────────────────────────────

    public static void onShadowKunaiLanded(AbstractArrow kunai) {
        // Only server-side kunai start a paralysis.
        if (!(kunai.m_9236_() instanceof ServerLevel level)) return;
        Entity owner = kunai.m_19749_();

        // The search area is a box, not a sphere: ±2 blocks horizontally, from 1 block below to 3
        // above the kunai. Corners up to about 2.83 blocks away horizontally still count.
        AABB box = new AABB(
                kunai.m_20185_() - SHADOW_RADIUS, kunai.m_20186_() - 1.0, kunai.m_20189_() - SHADOW_RADIUS,
                kunai.m_20185_() + SHADOW_RADIUS, kunai.m_20186_() + 3.0, kunai.m_20189_() + SHADOW_RADIUS);
        // With no owner, isAlly returns false, so every living entity in the box qualifies.
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, box,
                e -> e != owner && e.m_6084_() && !isAlly(owner, e));
        if (candidates.isEmpty()) return;

        // Only the closest candidate to the kunai is grabbed; each kunai holds one target.
        candidates.sort(Comparator.comparingDouble(e -> e.m_20280_(kunai)));
        LivingEntity target = candidates.get(0);
        int kunaiId = kunai.m_19879_();

        ParalysisSession session = new ParalysisSession(level, kunaiId, owner, target);
        // A target hit by a second kunai keeps both sessions, but TARGET_TO_KUNAI now points only
        // at the newest one until it ends, then at another kunai still holding the target. Key
        // presses count toward that session alone.
        SESSIONS.put(kunaiId, session);
        TARGET_TO_KUNAI.put(target.m_20148_(), kunaiId);

        if (target instanceof ServerPlayer tp) {
            NetworkHandler.send(tp, new S2CToggleMovementLock(true));
            // Player targets are locked and prompted at once. sendNewChallenge also starts the
            // 25-tick prompt timer.
            sendNewChallenge(session, target); // sends wiggle state to all nearby clients
        }

        // Tell nearby clients to start the shadow VFX
        NetworkHandler.sendNearby(kunai, new S2CShadowKunaiVfx(kunaiId, target.m_19879_(), (byte) 0));

        // Impact sound at the kunai's position
        level.m_6263_(null, kunai.m_20185_(), kunai.m_20186_(), kunai.m_20189_(),
                SoundEvents.f_11686_, SoundSource.PLAYERS, 0.8f, 0.28f);
    }

    // ── Server tick ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // Iterates over a copy because entries are removed inside the loop.
        for (UUID uuid : List.copyOf(PENDING.keySet())) {
            PendingSession ps = PENDING.get(uuid);
            if (ps == null) continue;
            ServerPlayer player = ps.level.m_7654_().m_6846_().m_11259_(uuid);
            if (player == null) { PENDING.remove(uuid); continue; }
            ps.ticks++;
            // Push charge progress to the HUD every 4 ticks
            if (ps.ticks % 4 == 0) {
                // Progress is ticks / 60: tick 4 gives about 0.067, and tick 60 gives 1.0. Since
                // 60 % 4 == 0, the full bar is sent before the -1 hide.
                NetworkHandler.send(player, new S2CShadowKunaiChargeProgress((float) ps.ticks / CHARGE_TICKS));
            }
            // The charge leaves PENDING before marking. If markKunai finds no room or no uncharged
            // kunai, the charge still ends, no refund is made, and the bar is hidden anyway.
            if (ps.ticks >= CHARGE_TICKS) {
                PENDING.remove(uuid);
                if (markKunai(player)) {
                    player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_11736_, SoundSource.PLAYERS, 0.4f, 1.4f);
                }
                // Signal charge complete (-1 = hide bar)
                NetworkHandler.send(player, new S2CShadowKunaiChargeProgress(-1f));
            }
        }

        for (Integer kunaiId : List.copyOf(SESSIONS.keySet())) {
            ParalysisSession session = SESSIONS.get(kunaiId);
            if (session == null) continue;
            Entity ke = session.level.m_6815_(kunaiId);
            LivingEntity target = findByUUID(session.level, session.targetId);
            // The session ends as soon as the kunai or the target is missing or not alive.
            if (ke == null || !ke.m_6084_() || target == null || !target.m_6084_()) {
                release(kunaiId); continue;
            }
            session.ticks++;
            // A hard cap of 120 ticks applies whatever the resistance progress.
            if (session.ticks >= PARALYZE_TICKS) { release(kunaiId); continue; }

            if (target instanceof ServerPlayer tp) {
                // Counts down from 25, so a frozen player gets a new key every 25 ticks even
                // without input.
                session.challengeCooldown--;
                if (session.challengeCooldown <= 0) sendNewChallenge(session, tp);
                // No passive resistance roll for players — they break free through key presses
            } else if (target instanceof Mob mob) {
                mob.m_21573_().m_26573_();
                // Rolls happen at ticks 20, 40, 60, 80 and 100. Tick 120 releases first, so a mob
                // gets at most 5 rolls.
                if (session.ticks % 20 == 0) {
                    LivingEntity caster = findByUUID(session.level, session.casterId);
                    // If the caster cannot be found, rollMobResistance returns false, and the mob
                    // stays until the cap or a release.
                    if (rollMobResistance(caster, target, session)) release(kunaiId);
                }
            }
        }
    }

    /**
     * SESSIONS is removed first, so a repeated call for the same kunai returns early. The target
     * mapping is dropped, even when the target is gone, unless another kunai still holds the target.
     */
    private static void release(int kunaiId) {
        ParalysisSession session = SESSIONS.remove(kunaiId);
        if (session == null) return;
        TARGET_TO_KUNAI.remove(session.targetId, kunaiId);
        ParalysisSession other = SESSIONS.values().stream()
                .filter(s -> session.targetId.equals(s.targetId)).findFirst().orElse(null);
        if (other != null) TARGET_TO_KUNAI.putIfAbsent(session.targetId, other.kunaiEntityId);
        Entity ke = session.level.m_6815_(kunaiId);
        LivingEntity target = findByUUID(session.level, session.targetId);

        if (other == null && target instanceof ServerPlayer tp) {
            NetworkHandler.send(tp, new S2CToggleMovementLock(false));
            // Clear wiggle/prompt state for all nearby clients (gives tp's entity ID)
            NetworkHandler.sendNearby(tp, new S2CShadowKunaiResistState(tp.m_19879_(), -1, 0, 0));
        }

        if (ke != null) {
            // Tell nearby clients: spawn the arc retraction VFX
            NetworkHandler.sendNearby(ke, new S2CShadowKunaiVfx(kunaiId, target != null ? target.m_19879_() : -1, (byte) 1));
            ke.m_146870_();
        }
    }

    public static void tryRemoveKunai(ServerPlayer player, int kunaiEntityId) {
        ParalysisSession session = SESSIONS.get(kunaiEntityId);
        if (session == null) return;
        // The caster cannot pull their own kunai through this path. Anyone else within 4 blocks,
        // 4.0 included, can.
        if (player.m_20148_().equals(session.casterId)) return;
        Entity ke = session.level.m_6815_(kunaiEntityId);
        if (ke != null && !(ke.m_20270_(player) > ALLY_PULL_RANGE)) release(kunaiEntityId);
    }

    public static void onResistKey(ServerPlayer controlled, int keyCode) {
        Integer kunaiId = TARGET_TO_KUNAI.get(controlled.m_20148_());
        if (kunaiId == null) return;
        ParalysisSession session = SESSIONS.get(kunaiId);
        if (session == null) return;
        LivingEntity caster = findByUUID(session.level, session.casterId);

        // Reaching pressesNeeded correct presses frees the target and gives the caster a 100-tick
        // effect.
        if (keyCode == session.challengeKey) {
            session.pressesAccum++;
            if (session.pressesAccum >= session.pressesNeeded) {
                if (caster instanceof ServerPlayer cp) {
                    cp.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 0, false, false));
                }
                release(kunaiId);
                return;
            }
            session.challengeCooldown = 0; // fire next challenge immediately
        } else {
            // A wrong key resets progress to zero but keeps the target frozen.
            session.pressesAccum = 0;
            session.challengeCooldown = 0; // wrong key → progress reset, new key, keep frozen
            controlled.m_6330_(SoundEvents.f_12209_.get(), SoundSource.PLAYERS, 0.5f, 0.5f);
        }
        // Every key press, right or wrong, draws a new key and restarts the 25-tick timer.
        sendNewChallenge(session, controlled);
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp)) return;
        UUID uuid = sp.m_20148_();
        // While charging or frozen, a toss is cancelled and a copy of the tossed stack goes back
        // into the inventory.
        if (!PENDING.containsKey(uuid) && !TARGET_TO_KUNAI.containsKey(uuid)) return;
        event.setCanceled(true);
        sp.m_150109_().m_36054_(event.getEntity().m_32055_().m_41777_());
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    public static int countChargedKunai(ServerPlayer player) {
        // Counts items, not stacks: one stack of 3 charged kunai alone reaches MAX_CHARGES.
        int count = 0;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof ItemKunai
                    && stack.m_41782_() && stack.m_41783_().m_128471_(NBT_CHARGED)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /** Returns true if the given player currently has this technique active (charging or captured). */
    public static boolean isActiveCaster(UUID uuid) {
        if (PENDING.containsKey(uuid)) return true;
        // Linear scan over all paralysis sessions.
        return SESSIONS.values().stream().anyMatch(s -> uuid.equals(s.casterId));
    }

    private static boolean hasUnchargedKunai(ServerPlayer player) {
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof ItemKunai) {
                if (!stack.m_41782_() || !stack.m_41783_().m_128471_(NBT_CHARGED)) return true;
            }
        }
        return false;
    }

    /**
     * Takes one uncharged kunai: the whole slot when its count is 1, otherwise one item split off.
     * The tagged kunai is re-added separately because its tag differs. If re-adding fails, it goes
     * back into the emptied slot or regrows the original stack by one. Returns true only when a
     * kunai was tagged and stored.
     */
    private static boolean markKunai(ServerPlayer player) {
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof ItemKunai) {
                if (!stack.m_41782_() || !stack.m_41783_().m_128471_(NBT_CHARGED)) {
                    ItemStack charged;
                    if (stack.m_41613_() == 1) {
                        charged = stack.m_41777_();
                        inv.m_6836_(i, ItemStack.f_41583_);
                    } else {
                        charged = stack.m_41620_(1);
                    }
                    charged.m_41784_().m_128379_(NBT_CHARGED, true);
                    if (!inv.m_36054_(charged)) {
                        // No room: put the kunai back where it came from
                        if (inv.m_8020_(i).m_41619_()) inv.m_6836_(i, charged);
                        else stack.m_41769_(1);
                        return false;
                    }
                    inv.m_6596_();
                    return true;
                }
            }
        }
        return false;
    }

    private static void sendNewChallenge(ParalysisSession session, LivingEntity target) {
        // Drawn from 8 keys, so the same key can repeat.
        session.challengeKey = RESIST_KEYS[RANDOM.nextInt(RESIST_KEYS.length)];
        session.challengeCooldown = CHALLENGE_INTERVAL;
        // Broadcasts to all nearby clients so they can position the lasso above the head
        NetworkHandler.sendNearby(target, new S2CShadowKunaiResistState(
                target.m_19879_(), session.challengeKey, session.pressesAccum, session.pressesNeeded));
    }

    /**
     * Two entities are allies if the caster is on a scoreboard team that is
     * allied to the target's team. Otherwise the entity can be shadow-grabbed.
     */
    private static boolean isAlly(Entity caster, LivingEntity target) {
        // With no caster there is no ally. Only the team check below makes one.
        if (caster == null) return false;

        // Scoreboard team qualification
        if (caster.m_5647_() != null && caster.m_5647_().m_83536_(target.m_5647_())) return true;

        return false;
    }

    private static LivingEntity findByUUID(ServerLevel level, UUID id) {
        if (id == null) return null;
        // Scans every entity in the level. The tick handler calls this for each session every
        // tick.
        for (Entity e : level.m_8583_()) {
            if (id.equals(e.m_20148_()) && e instanceof LivingEntity le) return le;
        }
        return null;
    }

    private static boolean rollMobResistance(LivingEntity caster, LivingEntity target, ParalysisSession session) {
        if (!(caster instanceof ServerPlayer sp)) return false;
        var stats = sp.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null) return false;
        int casterPower = stats.getStrength() + stats.getEndurance();
        // Example: max health 100 gives 28. With caster power 10, diff is 18, so chance is 0.70.
        // Max health 20 gives 5, and with power 20, diff is -15, so chance is 0.0.
        int hp = (int)(target.m_21233_() / 3.5f);
        int diff = hp - casterPower;
        double chance = diff <= -10 ? 0.0 : diff <= 0 ? 0.10 : diff <= 10 ? 0.30 : diff <= 25 ? 0.70 : 1.0;
        // No random draw: chance accumulates until it reaches 1.0. At 1.0 the mob frees at tick
        // 20, at 0.70 at tick 40, and at 0.30 after 4 rolls (tick 80). At 0.10 it never frees
        // within the 5 rolls allowed.
        session.resistAccum += chance;
        if (session.resistAccum >= 1.0) { session.resistAccum = 0; return true; }
        return false;
    }

    /**
     * Required correct key presses to break a shadow grab.
     * Compares the caster's strength + endurance (cp) with the target's power (tp):
     * a player target's strength + endurance (20 if unknown), otherwise max HP / 3.5.
     * With diff = tp - cp:
     *   diff ≥ 30  → 3
     *   diff ≥ 15  → 4
     *   diff ≥ 0   → 5
     *   diff ≥ -15 → 7
     *   diff ≥ -30 → 10
     *   else       → 14
     */
    private static int computePressesNeeded(Entity caster, LivingEntity target) {
        // Defaults to 5 when the caster is not a player or has no stats.
        if (!(caster instanceof ServerPlayer sp)) return 5;
        var stats = sp.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null) return 5;
        int cp = stats.getStrength() + stats.getEndurance();
        int tp;
        if (target instanceof ServerPlayer tsp) {
            tp = tsp.getCapability(PlayerStatsProvider.CAPABILITY)
                    .map(d -> d.getStrength() + d.getEndurance()).orElse(20);
        } else {
            tp = (int)(target.m_21233_() / 3.5f);
        }
        int diff = tp - cp;
        if (diff >= 30)  return 3;
        if (diff >= 15)  return 4;
        if (diff >= 0)   return 5;
        if (diff >= -15) return 7;
        if (diff >= -30) return 10;
        return 14;
    }

    // ── Inner classes ─────────────────────────────────────────────────────────

    private static final class PendingSession {
        final ServerLevel level;
        int ticks = 0;
        PendingSession(ServerLevel level) { this.level = level; }
    }

    private static final class ParalysisSession {
        final ServerLevel level;
        final int kunaiEntityId;
        final UUID casterId;
        final UUID targetId;
        final int pressesNeeded;
        int ticks = 0;
        int challengeKey = -1;
        int challengeCooldown = 0;
        int pressesAccum = 0;
        double resistAccum = 0;

        ParalysisSession(ServerLevel level, int kunaiEntityId, Entity owner, LivingEntity target) {
            this.level          = level;
            this.kunaiEntityId  = kunaiEntityId;
            // Null when the kunai has no owner. findByUUID then returns null, so mobs never roll
            // resistance.
            this.casterId       = owner != null ? owner.m_20148_() : null;
            this.targetId       = target.m_20148_();
            // Fixed when the kunai lands; later stat changes do not affect it.
            this.pressesNeeded  = computePressesNeeded(owner, target);
        }
    }
}
