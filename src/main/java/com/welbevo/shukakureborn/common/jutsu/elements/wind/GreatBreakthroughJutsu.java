/*
 * Server-side skill that charges 100 chakra, starts a 200-tick cooldown and tells the client, then
 * plays a three-sign chain. When the chain completes, it plays two sounds at the caster and starts
 * the firethrow animation. It then reads the caster's intellect again and spawns a
 * GreatBreakthroughEntity with a scale bonus derived from that intellect. canCast only checks
 * whether the caster has enough chakra; the effects happen only if tryPay succeeds.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.wind;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.entity.elements.wind.GreatBreakthroughEntity;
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

public class GreatBreakthroughJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "wind_great_breakthrough");
    private static final int COST = 100;
    private static final int COOLDOWN = 200;
    /**
     * Reported through baseDamage(). The entity constructor below receives the scale bonus but not
     * this value.
     */
    private static final float DAMAGE = 50.0f;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return COOLDOWN; }
    @Override public float baseDamage() { return DAMAGE; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // The same gate as the other wind skills: false when no stats capability is attached,
        // otherwise chakra compared against the intellect-adjusted cost.
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, baseCost());
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // 1. Cobra
        if (!SkillEconomy.tryPay(p, baseCost())) return;
        // The cooldown starts before any sign is shown, so the 200 ticks count down while the
        // chain plays.
        SkillCapability.getOrThrow(p).startCd(id(), cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(id(), cooldownTicks()));

        // 2. Efeitos Visuais/Sonoros
        Level level = p.m_9236_();

        // Sinais Padronizados
        AnimHelper.playSeamlessChainWithStepSound(p, level, ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_dog",
                "shukakureborn:signs/sign_horse",
                "shukakureborn:signs/sign_bird"
        ).thenRun(() -> {
            // Both sounds use null as the first argument and the caster's position at the moment
            // the chain completes.
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5f, 0.5f);
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11886_, SoundSource.PLAYERS, 3.0f, 0.6f);

            // Animação
            AnimHelper.playOnce(p, "shukakureborn:jutsu/firethrow_jutsu");

            // 3. Escala da Entidade
            IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
            // Stays 0 if the stats capability is missing when the chain ends, so the blast still
            // spawns, just without a bonus.
            float scaleBonus = 0.0f;
            if (stats != null) {
                // Intellect is read at completion time, not at cast time, and divided by 100 in
                // float arithmetic. For example, intellect 40 gives 0.4 and intellect 150 gives
                // 1.5, since no cap is applied here.
                scaleBonus = stats.getIntellect() / 100.0f;
            }

            // Spawn da Entidade
            GreatBreakthroughEntity blast = new GreatBreakthroughEntity(level, p, scaleBonus);
            // Spawned through the level captured in apply rather than fetched again from the
            // player.
            level.m_7967_(blast);
        });
    }
}
