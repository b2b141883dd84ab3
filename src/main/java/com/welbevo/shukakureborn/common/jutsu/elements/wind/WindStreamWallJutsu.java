/*
 * Server-side skill that charges 150 chakra, starts a 100-tick cooldown and syncs it to the
 * client, then plays a short bird-serpent sign chain. When the chain completes, it plays the
 * custom cast sound and a second sound, starts the firethrow animation and spawns a
 * WindStreamWallEntity for the caster. If tryPay fails, nothing after it runs.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.wind;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.entity.elements.wind.WindStreamWallEntity;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.util.AnimHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class WindStreamWallJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "wind_stream_wall");
    private static final int COST = 150;
    /**
     * 100 ticks, half the 200-tick cooldown of the other 150-cost wind skills here.
     */
    private static final int CD = 100;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return CD; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // False when the stats capability is missing. Otherwise chakra is compared against the
        // cost after Chakra.costAfterIntellect.
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, baseCost());
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // Payment comes first so that a caster who cannot pay gets no cooldown. The server-side
        // cooldown is then set before the packet tells the client about it.
        if (!SkillEconomy.tryPay(p, baseCost())) return;
        SkillCapability.getOrThrow(p).startCd(id(), cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(id(), cooldownTicks()));

        // Captured once and reused inside the callback for both sounds and the spawn.
        Level level = p.m_9236_();

        // Sinais Seamless Menores
        AnimHelper.playSeamlessChainWithStepSound(p, level, ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_bird",
                "shukakureborn:signs/sign_serpent"
        ).thenRun(() -> {
            // Runs only after the two-sign chain, and uses the caster's position at that moment.
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), com.welbevo.shukakureborn.common.sounds.ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.5f, 1.0f);
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11886_, SoundSource.PLAYERS, 2.0f, 0.5f);

            // Animação
            AnimHelper.playOnce(p, "shukakureborn:jutsu/firethrow_jutsu");

            // Constructed from only the level and the caster. No scale or damage argument is
            // passed, unlike GreatBreakthroughEntity.
            WindStreamWallEntity wall = new WindStreamWallEntity(level, p);
            level.m_7967_(wall);
        });
    }
}
