package com.welbevo.shukakureborn.common.clans.uchiha;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

/**
 * <h2>Uchiha Progression Facade</h2>
 * <p>
 * Entry point for external code to read and change the Uchiha awakening state.
 * </p>
 *
 * <h3>Integration Recipes</h3>
 *
 * <h4>1. Through player persistent data:</h4>
 * 
 * <pre>{@code
 *   //  { "rq_uchiha_progress": 600 }
 * }</pre>
 *
 * <h4>2. Adding progress directly:</h4>
 * 
 * <pre>{@code
 * UchihaAPI.addProgress(player, 300, "loot_chest");
 * }</pre>
 *
 * <h4>3. Instant awakening:</h4>
 * 
 * <pre>{@code
 * UchihaAPI.awaken(player);   // instant Sharingan unlock
 * }</pre>
 *
 * <h4>4. Gating on an active Sharingan:</h4>
 * 
 * <pre>{@code
 * if (!UchihaAPI.canUseSharinganTechniques(player)) {
 *     return; // Sharingan not active
 * }
 * }</pre>
 */
public final class UchihaAPI {

    private UchihaAPI() {
    }

    private static final int MAX_PROGRESS = 1000;
    private static final int MC_DAY_TICKS = 24000;
    /**
     * Three days of 24000 ticks each, so 72000 penalty ticks.
     */
    private static final int DEFAULT_PENALTY = MC_DAY_TICKS * 3;

    /**
     * Chakra drained per second while the Sharingan is active.
     */
    public static final int SHARINGAN_CHAKRA_COST_PER_SECOND = 5;

    /**
     * Adds awakening progress.
     * If the add pushes the player over the threshold, the player is immediately
     * awakened.
     *
     * @param player the target player
     * @param amount number of points to add
     * @param source short identifier of where the progress came from
     */
    public static void addProgress(ServerPlayer player, int amount, String source) {
        if (!isUchiha(player))
            return;
        UchihaData data = UchihaDataProvider.getOrNull(player);
        if (data == null || data.hasAwakened())
            return;
        // The add is capped at MAX_PROGRESS, so at 990 adding 300 returns 10. Only a positive net
        // gain reaches the progress hook, which awakens the player at 1000.
        int added = data.addAwakeningProgress(amount);
        if (added <= 0)
            return;
        UchihaAwakeningSystem.onProgressChanged(player, data, source);
    }

    /**
     * Hard-set the progress (clamped 0..MAX).
     */
    public static void setProgress(ServerPlayer player, int amount) {
        UchihaData data = UchihaDataProvider.getOrNull(player);
        if (data == null)
            return;
        // Unlike addProgress, this skips the clan check and never awakens the player, even when
        // set to 1000. It only syncs.
        data.setAwakeningProgress(amount);
        UchihaAwakeningSystem.sync(player, data);
    }

    public static int getProgress(ServerPlayer player) {
        UchihaData data = UchihaDataProvider.getOrNull(player);
        return data != null ? data.getAwakeningProgress() : 0;
    }

    /**
     * Instant Sharingan awakening, no penalty.
     */
    public static void awaken(ServerPlayer player) {
        awaken(player, 0, "api_direct");
    }

    /**
     * Forced awakening: applies the default penalty, marks the player as
     * {@code forceAwakened}.
     */
    public static void forceAwaken(ServerPlayer player) {
        awaken(player, DEFAULT_PENALTY, "force");
    }

    /** Same as above but with an explicit penalty in MC days. */
    public static void forceAwaken(ServerPlayer player, int penaltyDays) {
        // Two days gives 48000 ticks. Zero or fewer days leaves penaltyTicks at or below 0, so the
        // awakening is treated as natural, not forced.
        awaken(player, penaltyDays * MC_DAY_TICKS, "force_custom");
    }

    static void awaken(ServerPlayer player, int penaltyTicks, String source) {
        UchihaData data = UchihaDataProvider.getOrNull(player);
        // A second call on an awakened player does nothing, so a penalty is never reapplied or
        // extended through this path.
        if (data == null || data.hasAwakened())
            return;
        boolean forced = penaltyTicks > 0;
        data.setAwakeningProgress(MAX_PROGRESS);
        data.setSharinganStage(1);
        // The Sharingan starts off on awakening. A forced awakening also gets its penalty right
        // after, which blocks activation until the penalty runs out.
        data.setSharinganActive(false);
        data.setForceAwakened(forced);
        if (forced)
            data.setPenaltyTicks(penaltyTicks);
        // The stage is mirrored into player persistent data under "sharingan_stage", alongside the
        // capability state.
        player.getPersistentData().m_128405_("sharingan_stage", data.getSharinganStage());

        // Posted once the data is final, so listeners see the awakened state before the messages
        // and the skill grant in onAwaken.
        MinecraftForge.EVENT_BUS.post(new SharinganAwakeningEvent(player, forced, source));
        UchihaAwakeningSystem.onAwaken(player, data, forced);
    }

    public static boolean hasAwakened(ServerPlayer player) {
        UchihaData d = UchihaDataProvider.getOrNull(player);
        return d != null && d.hasAwakened();
    }

    public static boolean hasPenalty(ServerPlayer player) {
        UchihaData d = UchihaDataProvider.getOrNull(player);
        return d != null && d.hasPenalty();
    }

    public static boolean canUseSharingan(ServerPlayer player) {
        UchihaData d = UchihaDataProvider.getOrNull(player);
        return isUchiha(player) && d != null && d.hasAwakened() && !d.hasPenalty();
    }

    public static boolean canUseSharinganTechniques(ServerPlayer player) {
        return isSharinganActive(player);
    }

    public static boolean isSharinganActive(ServerPlayer player) {
        UchihaData d = UchihaDataProvider.getOrNull(player);
        // A stored active flag reads false once the clan, awakening or penalty condition fails.
        return d != null && d.isSharinganActive() && canUseSharingan(player);
    }

    public static boolean setSharinganActive(ServerPlayer player, boolean active) {
        UchihaData d = UchihaDataProvider.getOrNull(player);
        if (d == null)
            return false;
        // Turning the Sharingan off is always allowed, and turning it on needs canUseSharingan.
        // Returns the state actually stored.
        boolean allowed = !active || canUseSharingan(player);
        d.setSharinganActive(active && allowed);
        UchihaAwakeningSystem.sync(player, d);
        return d.isSharinganActive();
    }

    public static boolean isUchiha(ServerPlayer player) {
        // Players without the ninja data capability count as non-Uchiha.
        return player.getCapability(NinjaDataProvider.CAPABILITY)
                .map(nd -> nd.getClan() == Clan.UCHIHA)
                .orElse(false);
    }
}
