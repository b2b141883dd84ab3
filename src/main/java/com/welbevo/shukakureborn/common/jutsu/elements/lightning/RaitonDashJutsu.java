/*
 * Handles the raiton dash skill, which acts at once with no hand signs. canCast and apply both
 * compare chakra against the flat COST of 80, with no intellect adjustment and no SkillEconomy.
 * apply subtracts the chakra directly, starts the 260-tick cooldown on server and client, and
 * plays the chidori sound at pitch 1.5. It then adds a RaitonDashEntity built from the player.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.lightning;

import com.welbevo.shukakureborn.common.entity.elements.lightning.RaitonDashEntity;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class RaitonDashJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "raiton_dash");
    private static final int COST = 80;
    private static final int CD   = 260;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return CD; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // Uses the raw 80, so intellect never lowers this skill's requirement.
        return stats != null && stats.getChakra() >= COST;
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // Rechecks chakra because it may have changed since canCast. For example, 79 chakra fails
        // here and nothing is charged.
        if (stats == null || stats.getChakra() < COST) return;

        // The deduction is done by hand. For example, 100 chakra becomes 20, and the check above
        // keeps the result from going negative.
        stats.setChakra(stats.getChakra() - COST);

        var sc = SkillCapability.getOrThrow(p);
        sc.startCd(ID, cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(ID, cooldownTicks()));

        Level level = p.m_9236_();
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                ModSounds.CHIDORI.get(), SoundSource.PLAYERS, 0.8f, 1.5f);

        var dash = new RaitonDashEntity(level, p);
        level.m_7967_(dash);
    }
}
