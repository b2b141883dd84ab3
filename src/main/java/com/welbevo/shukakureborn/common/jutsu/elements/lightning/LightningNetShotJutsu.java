/*
 * Handles the lightning net shot skill. canCast only checks that the player has enough chakra for
 * the intellect-adjusted cost. apply charges through SkillEconomy, starts the 200-tick cooldown on
 * both server and client, then plays the serpent and rat hand signs. Once the signs finish, it
 * plays the cast sound and throw animation and adds an EntityLightningNetProjectile to the level.
 * The cooldown starts at payment, before the sign chain, so it is already running even if the
 * chain never completes.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.lightning;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.entity.elements.lightning.EntityLightningNetProjectile;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class LightningNetShotJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "lightning_net_shot");

    private static final int COST = 75;
    private static final int CD   = 200;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return CD; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // A missing stats capability makes the skill uncastable rather than throwing. The chakra
        // is compared with Chakra.costAfterIntellect, not the raw 75.
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, baseCost());
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // If payment is refused, nothing else happens: no cooldown, no animation, no projectile.
        if (!SkillEconomy.tryPay(p, baseCost())) return;

        var sc = SkillCapability.getOrThrow(p);
        sc.startCd(ID, cooldownTicks());
        // The packet carries the same ID and tick count as the server-side cooldown, so the
        // client's timer matches the server's.
        NetworkHandler.send(p, new StartSkillCooldownS2C(ID, cooldownTicks()));

        Level level = p.m_9236_();
        AnimHelper.playSeamlessChainWithStepSound(
                p,
                level,
                ModSounds.SIGN_SOUND,
                1.5f, 1.0f,
                "shukakureborn:signs/sign_serpent",
                "shukakureborn:signs/sign_rat"
        ).thenRun(() -> {
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    ModSounds.LIGHTNING_NET_SHOT.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            AnimHelper.playOnce(p, "shukakureborn:jutsu/firethrow_jutsu");

            var proj = new EntityLightningNetProjectile(level, p);
            level.m_7967_(proj);
        });
    }
}
