/*
 * Instant-cast wind skill. After payment of 150 chakra and a 200-tick cooldown synced to the
 * client, apply plays a kunai-throw animation, plays two sounds and spawns a WindBladeEntity, all
 * within the same call. It uses no sign chain or thenRun, so the blade appears on the same tick
 * the skill is applied.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.wind;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.entity.elements.wind.WindBladeEntity;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.util.AnimHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class WindWavesJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "wind_waves");
    private static final int COST = 150;
    private static final int CD = 200;
    /**
     * The highest base damage among these wind skills, exposed through baseDamage(). It is not
     * passed to the blade constructor.
     */
    private static final float DAMAGE = 65.0f;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return CD; }
    @Override public float baseDamage() { return DAMAGE; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // Returns false when stats are absent. Otherwise the caster's chakra must reach the cost
        // after intellect adjustment.
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, baseCost());
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // Without this early return, the animation, sounds and blade would fire even when the
        // caster could not pay.
        if (!SkillEconomy.tryPay(p, baseCost())) return;
        SkillCapability.getOrThrow(p).startCd(id(), cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(id(), cooldownTicks()));

        // Fetched once and used directly, since nothing here is deferred.
        Level level = p.m_9236_();

        // 1. Inicia a animação de arremesso
        AnimHelper.playOnce(p, "shukakureborn:throwing/kunaithrowlr");

        // 2. O Som de Tempestade de Chakra
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 2.0f, 0.5f);

        // Pitch ~1.2f para ser o som de chakra/vento
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11886_, SoundSource.PLAYERS, 1.0f, 1.2f);

        // 3. Spawn das Lâminas
        WindBladeEntity blade = new WindBladeEntity(level, p);

        // One blade per cast. The entity receives only the level and the caster.
        level.m_7967_(blade);
    }
}
