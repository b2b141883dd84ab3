/*
 * Handles the water shibuki skill. canCast checks chakra against the intellect-adjusted 75. apply
 * pays through SkillEconomy, starts the 200-tick cooldown on server and client, and runs a
 * four-sign chain: tiger, ox, monkey, hare. When the chain completes, it plays a vanilla sound at
 * volume 2.0 and pitch 0.6, plays the throw animation and adds a WaterTornadoEntity created from
 * the player. As with the lightning net shot, the cooldown and payment happen before the signs, so
 * the whole cost is spent even if the chain does not finish.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.water;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.entity.elements.water.WaterTornadoEntity;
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

public class ShibukiJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "water_shibuki");

    private static final int COST = 75;
    private static final int CD   = 200;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return CD; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // A missing stats capability yields false, not an exception.
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, baseCost());
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // A refused payment returns early, so no cooldown starts and no signs play.
        if (!SkillEconomy.tryPay(p, baseCost())) return;

        var sc = SkillCapability.getOrThrow(p);
        sc.startCd(ID, cooldownTicks());
        // Sends the same ID and tick count used on the server, keeping the client cooldown display
        // in step.
        NetworkHandler.send(p, new StartSkillCooldownS2C(ID, cooldownTicks()));

        Level level = p.m_9236_();
        AnimHelper.playSeamlessChainWithStepSound(
                p,
                level,
                ModSounds.SIGN_SOUND,
                1.5f, 1.0f,
                "shukakureborn:signs/sign_tiger",
                "shukakureborn:signs/sign_ox",
                "shukakureborn:signs/sign_monkey",
                "shukakureborn:signs/sign_hare"
        ).thenRun(() -> {
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    SoundEvents.f_11781_, SoundSource.PLAYERS, 2.0f, 0.6f);

            AnimHelper.playOnce(p, "shukakureborn:jutsu/firethrow_jutsu");

            // The tornado is built from the player's state when the signs end, not from when the
            // skill was cast.
            var tornado = new WaterTornadoEntity(level, p);
            level.m_7967_(tornado);
        });
    }
}
