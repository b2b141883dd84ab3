/*
 * Server-side skill that charges chakra, starts and syncs its cooldown, then plays a five-sign
 * hand-seal chain. When the chain completes, it plays two sounds and a one-shot animation, and
 * spawns a DustCloudEntity for the caster. canCast only reads the stats, while apply runs its own
 * payment check through SkillEconomy.tryPay. The cooldown and its packet are sent before the chain
 * starts, so the delayed effects run after the cooldown has already begun.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.wind;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.entity.elements.wind.DustCloudEntity;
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

public class DustCloudJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "wind_dust_cloud");
    /**
     * Base chakra cost. canCast checks it after Chakra.costAfterIntellect adjusts it, and tryPay
     * receives it unadjusted.
     */
    private static final int COST = 60;
    /**
     * Zero, so startCd and StartSkillCooldownS2C both receive 0 ticks for this skill.
     */
    private static final int COOLDOWN = 0;
    private static final float DAMAGE = 6.0f;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return COOLDOWN; }
    @Override public float baseDamage() { return DAMAGE; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // Returns false rather than throwing when the stats capability is absent. Otherwise
        // current chakra must reach the intellect-adjusted value of 60.
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, baseCost());
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // 1. Cobra
        if (!SkillEconomy.tryPay(p, baseCost())) return;
        // getOrThrow runs only after tryPay has succeeded, so the chakra has already been taken
        // when the cooldown lookup happens.
        SkillCapability.getOrThrow(p).startCd(id(), cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(id(), cooldownTicks()));

        // 2. Efeitos
        Level level = p.m_9236_();

        // Sinais Padronizados
        AnimHelper.playSeamlessChainWithStepSound(p, level, ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_bird",
                "shukakureborn:signs/sign_dog",
                "shukakureborn:signs/sign_serpent",
                "shukakureborn:signs/sign_dog",
                "shukakureborn:signs/sign_bird"
        ).thenRun(() -> {
            // Runs inside thenRun, so the caster's coordinates are read when the sign chain
            // finishes, not when apply was called.
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), com.welbevo.shukakureborn.common.sounds.ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.5f, 1.0f);
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 2.0f, 1.5f);

            // Animação
            AnimHelper.playOnce(p, "shukakureborn:jutsu/firethrow_jutsu");

            // The cloud is built from the level captured in apply and the caster, with no
            // stat-based argument.
            DustCloudEntity cloud = new DustCloudEntity(level, p);
            level.m_7967_(cloud);
        });
    }
}
