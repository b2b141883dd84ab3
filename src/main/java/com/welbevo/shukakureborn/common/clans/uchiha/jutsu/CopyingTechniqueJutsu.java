/*
 * Implements a two-stage Sharingan skill whose stage depends on the copied skill id stored in
 * UchihaData. When no copy is stored, a cast scans other players for a recently cast, copyable
 * skill, pays COPY_COST and stores that id. It then syncs the id to the client with
 * S2CSharinganCopySync. When a copy is stored, the next cast runs that skill through its own
 * canCast and apply. It then starts this skill's cooldown and clears the copy, so each copy is
 * used once.
 */
package com.welbevo.shukakureborn.common.clans.uchiha.jutsu;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.clans.uchiha.UchihaAPI;
import com.welbevo.shukakureborn.common.clans.uchiha.UchihaAwakeningSystem;
import com.welbevo.shukakureborn.common.clans.uchiha.UchihaData;
import com.welbevo.shukakureborn.common.clans.uchiha.UchihaDataProvider;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CSharinganCopySync;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.skill.SkillRegistry;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class CopyingTechniqueJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "sharingan_copy");

    /**
     * Base chakra for the copy stage: it is returned by baseCost, passed to SkillEconomy.tryPay,
     * and reduced by Chakra.costAfterIntellect in the affordability check.
     */
    private static final int COPY_COST = 30;
    private static final int COPY_RANGE = 20;
    /**
     * This class starts the cooldown only in launchCopied, so a copy-stage cast leaves the skill
     * ready for the launch cast.
     */
    private static final int CD_TICKS = 200;

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public int baseCost() {
        return COPY_COST;
    }

    @Override
    public int cooldownTicks() {
        return CD_TICKS;
    }

    @Override
    public boolean isCopyable() {
        return false;
    }

    @Override
    public boolean canCast(ServerPlayer player, CastContext ctx) {
        return UchihaAPI.isSharinganActive(player);
    }

    @Override
    public void apply(ServerPlayer player, CastContext ctx) {
        // apply repeats the Sharingan check so it does nothing when called without a passing
        // canCast.
        if (!UchihaAPI.isSharinganActive(player)) {
            return;
        }

        UchihaData data = UchihaDataProvider.getOrNull(player);
        if (data == null) {
            return;
        }

        // A null id selects the copy stage and any other id selects the launch stage, so the two
        // stages alternate across casts.
        ResourceLocation copied = data.getCopiedSkillId();
        if (copied == null) {
            tryCopy(player, data, ctx);
            return;
        }

        launchCopied(player, data, copied, ctx);
    }

    private void tryCopy(ServerPlayer player, UchihaData data, CastContext ctx) {
        IPlayerStats stats = player.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null) {
            return;
        }

        ResourceLocation found = null;
        // The first player that passes every check wins and the loop stops, so the order of this
        // list decides between several candidates.
        for (ServerPlayer other : player.m_284548_().m_6907_()) {
            if (other == player) {
                continue;
            }

            if (player.m_20270_(other) > COPY_RANGE || !player.m_142582_(other)) {
                continue;
            }

            ResourceLocation skillId = UchihaAwakeningSystem.getRecentCast(other.m_20148_());
            if (skillId == null) {
                continue;
            }

            ISkill skill = SkillRegistry.get(skillId);
            if (skill == null || !skill.isCopyable()) {
                continue;
            }

            // The copy is accepted only if chakra covers both the copy and the later launch, both
            // after intellect: if these came to 27 and 45, at least 72 chakra is needed.
            int copyCost = Chakra.costAfterIntellect(stats, COPY_COST);
            int launchCost = Chakra.costAfterIntellect(stats, skill.baseCost());

            if (stats.getChakra() >= copyCost + launchCost) {
                found = skillId;
                break;
            }
        }

        // found stays null when no one qualifies: out of range, failing m_142582_, no recent cast,
        // an unknown or non-copyable skill, or too little chakra.
        if (found == null) {
            player.m_5661_(Component.m_237113_("§cНет видимых техник для копирования."), true);
            return;
        }

        // Payment comes only after a candidate is found; if it fails, nothing is stored and the
        // next cast tries to copy again.
        if (!SkillEconomy.tryPay(player, COPY_COST)) {
            player.m_5661_(Component.m_237113_("§cНедостаточно чакры."), true);
            return;
        }

        data.setCopiedSkillId(found);
        NetworkHandler.send(player, new S2CSharinganCopySync(found.toString()));

        // Builds the shown label from the m_135815_ string by turning underscores into spaces, so
        // fire_ball is shown as fire ball.
        String name = found.m_135815_().replace('_', ' ');
        player.m_5661_(Component.m_237113_("§bТехника скопирована: §e" + name), true);
    }

    private void launchCopied(ServerPlayer player, UchihaData data, ResourceLocation copiedId, CastContext ctx) {
        ISkill copiedSkill = SkillRegistry.get(copiedId);
        // An id the registry no longer knows is dropped without a message, so the next cast goes
        // back to copying.
        if (copiedSkill == null) {
            clearCopied(player, data);
            return;
        }

        // When the copied skill refuses the cast, the copy is kept and no cooldown starts, so the
        // player can retry.
        if (!copiedSkill.canCast(player, ctx)) {
            player.m_5661_(Component.m_237113_("§cНе удаётся использовать скопированную технику."), true);
            return;
        }

        // The cooldown is recorded under this skill's ID, not the copied one, and is sent to the
        // client before the copied skill runs.
        SkillCapability.getOrThrow(player).startCd(ID, CD_TICKS);
        NetworkHandler.send(player, new StartSkillCooldownS2C(ID, CD_TICKS));

        copiedSkill.apply(player, ctx);
        // Clearing after apply makes each copy single-use.
        clearCopied(player, data);
    }

    private void clearCopied(ServerPlayer player, UchihaData data) {
        data.setCopiedSkillId(null);
        // The empty string tells the client that no copy is held, matching the null stored on the
        // server.
        NetworkHandler.send(player, new S2CSharinganCopySync(""));
    }
}
