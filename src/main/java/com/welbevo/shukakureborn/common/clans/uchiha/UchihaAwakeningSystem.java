/*
 * Drives the Uchiha progression on the server. UchihaAPI changes UchihaData and then calls
 * onProgressChanged or onAwaken, which push the new state to clients through sync and grant the
 * first skill-tree stage. On each player tick, onServerTick first consumes request keys left in
 * the player's persistent data, then counts down any penalty, then runs tickSharinganMode to drain
 * chakra or switch the Sharingan off. Separately, trackCast and getRecentCast keep a short,
 * time-limited record of each caster's last copyable skill, and revealCast sends cast icons to
 * nearby observers whose Sharingan is active.
 */
package com.welbevo.shukakureborn.common.clans.uchiha;

import com.welbevo.shukakureborn.common.ShukakuReborn;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CRevealCastIcon;
import com.welbevo.shukakureborn.common.network.S2CSyncSkillData;
import com.welbevo.shukakureborn.common.network.S2CUchihaSync;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;
import com.welbevo.shukakureborn.common.skill.SkillRegistry;
import com.welbevo.shukakureborn.common.skilltree.SkillTreeDefinitions;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * High-level orchestration of the Uchiha progression:
 * <ul>
 *   <li>Awaken and force-awaken flows - sync, messages, sounds, penalty</li>
 *   <li>Periodic ticking: quest requests, penalty countdown, Sharingan chakra drain</li>
 *   <li>Recent-cast tracking and cast reveal for Sharingan users</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UchihaAwakeningSystem {

    private UchihaAwakeningSystem() {}

    // ==========================================================
    // Copy State
    // ==========================================================

    /**
     * Per-player "last copyable cast" tracker.
     *
     * Key: caster UUID -> ResourceLocation of the recently cast skill,
     * with the cast time kept alongside.
     */
    private static final Map<UUID, ResourceLocation> recentCasts = new ConcurrentHashMap<>();
    /**
     * Written together with recentCasts under the same caster key. getRecentCast reads only this
     * map to decide expiry, so the two maps must always be updated as a pair.
     */
    private static final Map<UUID, Long> recentCastTimes = new ConcurrentHashMap<>();
    /**
     * The window is measured in wall-clock milliseconds, not game ticks: a cast recorded at time T
     * is still returned at T+3000 and dropped at T+3001.
     */
    private static final long CAST_WINDOW_MS = 3000;

    /** Records a cast by the given caster if the skill is copyable. */
    public static void trackCast(UUID casterId, ResourceLocation skillId) {
        // Unregistered or non-copyable skills return before anything is written, so a caster's
        // earlier copyable cast stays visible until it ages out.
        ISkill skill = SkillRegistry.get(skillId);
        if (skill == null || !skill.isCopyable()) return;
        recentCasts.put(casterId, skillId);
        recentCastTimes.put(casterId, System.currentTimeMillis());
    }

    /** Returns the most-recent copyable cast from caster, or null if none within the window. */
    @Nullable
    public static ResourceLocation getRecentCast(UUID casterId) {
        Long time = recentCastTimes.get(casterId);
        // Expiry is checked only when an entry is read: a stale or missing entry is removed from
        // both maps here before null is returned.
        if (time == null || System.currentTimeMillis() - time > CAST_WINDOW_MS) {
            recentCasts.remove(casterId); recentCastTimes.remove(casterId); return null;
        }
        return recentCasts.get(casterId);
    }

    // ==========================================================
    // Per-tick state machine
    // ==========================================================

    @SubscribeEvent
    public static void onServerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the work runs once per player tick, and the pattern
        // check limits it to server-side players.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        UchihaData data = UchihaDataProvider.getOrNull(player);
        if (data == null) return;

        CompoundTag pd = player.getPersistentData();
        // Request keys let other code trigger progression through persistent data instead of
        // calling the API. Each key is read and removed in the same tick, so a request is applied
        // once. Progress runs before force-awaken and plain awaken, and a zero amount is dropped.
        if (pd.m_128441_("rq_uchiha_progress")) {
            int amt = pd.m_128451_("rq_uchiha_progress");
            pd.m_128473_("rq_uchiha_progress");
            if (amt != 0) UchihaAPI.addProgress(player, amt, "quest");
        }
        if (pd.m_128441_("rq_uchiha_force_awaken")) {
            // The stored int is a number of days, and forceAwaken multiplies it by 24000, so 3
            // gives 72000 penalty ticks. A value of 0 gives a zero penalty and therefore an
            // unforced awakening.
            int penaltyDays = pd.m_128451_("rq_uchiha_force_awaken");
            pd.m_128473_("rq_uchiha_force_awaken");
            UchihaAPI.forceAwaken(player, penaltyDays);
        }
        // UchihaAPI.awaken returns early for an already awakened player, so if a force-awaken ran
        // earlier in this tick, this request changes nothing.
        if (pd.m_128441_("rq_uchiha_awaken")) {
            pd.m_128473_("rq_uchiha_awaken");
            UchihaAPI.awaken(player);
        }

        // While a penalty runs, the Sharingan is kept off and the counter drops by one each tick,
        // so 72000 ticks last 72000 player ticks. When it reaches zero, a message is sent and the
        // state is synced at once. Otherwise clients are synced only when f_19797_ is a multiple
        // of 40.
        if (data.hasPenalty()) {
            data.setSharinganActive(false);
            data.tickPenalty();
            if (!data.hasPenalty()) {
                player.m_213846_(Component.m_237113_(
                        "\u00A7a\u0416\u0436\u0435\u043D\u0438\u0435 \u0432 \u0433\u043B\u0430\u0437\u0430\u0445 \u043F\u0440\u043E\u0448\u043B\u043E. \u0428\u0430\u0440\u0438\u043D\u0433\u0430\u043D \u0433\u043E\u0442\u043E\u0432 \u043A \u0438\u0441\u043F\u043E\u043B\u044C\u0437\u043E\u0432\u0430\u043D\u0438\u044E."));
                sync(player, data);
            } else if (player.f_19797_ % 40 == 0) {
                sync(player, data);
            }
        }

        // Runs after the penalty step, so a penalty that is still running has already cleared
        // sharinganActive by this point.
        tickSharinganMode(player, data);
    }

    /**
     * Eligibility is checked every tick, but chakra is charged only when f_19797_ is a multiple of
     * 20. Example: with 12 chakra, the charges leave 7, then 2; the next charge finds 2 below the
     * cost of 5 and switches the Sharingan off with a notice.
     */
    private static void tickSharinganMode(ServerPlayer player, UchihaData data) {
        if (!data.isSharinganActive()) return;
        // Handles a clan change, a lost awakening or a new penalty that arrived after activation:
        // the flag is cleared and synced right away.
        if (!UchihaAPI.canUseSharingan(player)) {
            data.setSharinganActive(false);
            sync(player, data);
            return;
        }
        if (player.f_19797_ % 20 != 0) return;

        IPlayerStats stats =
                player.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // Without a stats capability no chakra can be charged, so the mode is switched off instead
        // of running for free.
        if (stats == null) {
            data.setSharinganActive(false);
            sync(player, data);
            return;
        }

        int chakra = stats.getChakra();
        if (chakra < UchihaAPI.SHARINGAN_CHAKRA_COST_PER_SECOND) {
            data.setSharinganActive(false);
            player.m_5661_(Component.m_237113_(
                    "\u00A7c\u0428\u0430\u0440\u0438\u043d\u0433\u0430\u043d \u043e\u0442\u043a\u043b\u044e\u0447\u0435\u043d: \u043d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u0447\u0430\u043a\u0440\u044b."), true);
            sync(player, data);
            return;
        }

        stats.setChakra(chakra - UchihaAPI.SHARINGAN_CHAKRA_COST_PER_SECOND);
        // While the mode is active, this sync happens once per 20 ticks, on each charge.
        sync(player, data);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Pushes the saved state to the joining client so its display matches the server before
        // any later change.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UchihaData data = UchihaDataProvider.getOrNull(player);
        if (data != null) sync(player, data);
    }

    // ==========================================================
    // Transition hooks (called from UchihaAPI)
    // ==========================================================

    static void onProgressChanged(ServerPlayer player, UchihaData data, String source) {
        // UchihaAPI.addProgress calls this only after progress actually grew. UchihaData caps
        // progress at 1000, so this check fires exactly when the cap is reached.
        int progress = data.getAwakeningProgress();
        // Reaching the full 1000 points awakens the Sharingan without penalty.
        if (progress >= 1000 && !data.hasAwakened()) {
            // Returning here skips the plain sync because awaken ends in onAwaken, which syncs by
            // itself. The source gets a prefix, so quest becomes progress_quest.
            UchihaAPI.awaken(player, 0, "progress_" + source);
            return;
        }
        sync(player, data);
        ShukakuReborn.LOGGER.debug("[Uchiha] {} progress {} ({})",
                player.m_7755_().getString(), progress, source);
    }

    /**
     * Runs after UchihaAPI.awaken has set stage, progress and penalty and posted
     * SharinganAwakeningEvent, so this sync already carries the awakened state.
     */
    static void onAwaken(ServerPlayer player, UchihaData data, boolean forced) {
        sync(player, data);

        // Grant the first Uchiha skill-tree stage if it is not learned yet
        SkillData skillData = SkillCapability.getOrNull(player);
        // The learned check stops repeat calls from learning the stage again. The clan section is
        // unlocked before learning, and the whole skill data is then sent to the client.
        if (skillData != null && !skillData.isLearned(SkillTreeDefinitions.UCHIHA_STAGE_1)) {
            skillData.unlockSection("clan");
            skillData.learn(SkillTreeDefinitions.UCHIHA_STAGE_1);
            NetworkHandler.send(player,
                    new S2CSyncSkillData(skillData.save()));
        }

        // Forced and natural awakenings differ here only in their messages and in the sound with
        // its volume and pitch. The penalty itself was already set by UchihaAPI.awaken.
        if (forced) {
            player.m_213846_(Component.m_237113_(
                    "\u00A74\u00A7l\u0428\u0430\u0440\u0438\u043d\u0433\u0430\u043d \u043f\u0440\u043e\u0431\u0443\u0434\u0438\u043b\u0441\u044f... \u043d\u043e \u0446\u0435\u043d\u0430 \u0432\u0435\u043b\u0438\u043a\u0430. \u0413\u043B\u0430\u0437\u0430 \u0436\u0433\u0443\u0442 \u043E\u0442 \u0431\u043E\u043B\u0438."));
            player.m_213846_(Component.m_237113_(
                    "\u00A7c\u0412\u044B \u043D\u0435 \u043C\u043E\u0436\u0435\u0442\u0435 \u0438\u0441\u043F\u043E\u043B\u044C\u0437\u043E\u0432\u0430\u0442\u044C \u0428\u0430\u0440\u0438\u043D\u0433\u0430\u043D \u043F\u043E\u043A\u0430 \u0436\u0436\u0435\u043D\u0438\u0435 \u043D\u0435 \u0443\u0442\u0438\u0445\u043D\u0435\u0442."));
            player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12563_, SoundSource.PLAYERS, 0.5f, 0.6f);
        } else {
            player.m_213846_(Component.m_237113_(
                    "\u00A76\u00A7l\u0412\u0430\u0448 \u0428\u0430\u0440\u0438\u043d\u0433\u0430\u043d \u043F\u0440\u043E\u0431\u0443\u0434\u0438\u043B\u0441\u044F!"));
            player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8f, 0.8f);
        }
    }

    // ==========================================================
    // Network helpers
    // ==========================================================

    public static void sync(ServerPlayer player, UchihaData data) {
        // Sent with the player's m_19879_ value to nearby players, not only the owner, so they can
        // show this player's stage, penalty and active state. Callers decide how often it runs.
        NetworkHandler.sendNearby(player, new S2CUchihaSync(
                player.m_19879_(),
                data.getAwakeningProgress(),
                data.getSharinganStage(),
                data.getPenaltyTicks(),
                data.isSharinganActive()));
    }

    /**
     * Sends a cast reveal icon to all nearby players with an active Sharingan.
     *
     * @param caster     the player who cast the skill
     * @param skillId    ID of the cast skill
     */
    public static void revealCast(ServerPlayer caster, ResourceLocation skillId) {
        if (caster.m_9236_().m_5776_()) return;
        // Observers are drawn from the caster's own level only. The caster is skipped, and only
        // observers for whom UchihaAPI.isSharinganActive holds are considered.
        for (ServerPlayer observer : caster.m_284548_().m_6907_()) {
            if (observer == caster) continue;
            if (!UchihaAPI.isSharinganActive(observer)) continue;
            // Only send to players within 32 blocks of the caster
            if (observer.m_20280_(caster) > 32 * 32) continue;
            // The distance check compares against 1024, the square of 32. Each observer that
            // passes gets its own packet naming the caster's m_19879_ value and the skill.
            NetworkHandler.send(observer, new S2CRevealCastIcon(caster.m_19879_(), skillId));
        }
    }
}
