/*
 * Implements the Lightning Ball skill, the most expensive and slowest to recover of these
 * lightning skills. `apply` charges the cost, starts the cooldown and plays a six-sign chain. When
 * the chain ends, it plays a loud, low-pitched Chidori sound and the fire-throw animation, then
 * spawns a `LightningBallProjectileEntity` owned by the player. `canCast` checks only the stats
 * capability and the chakra after the intellect discount.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.lightning;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.entity.elements.lightning.LightningBallProjectileEntity;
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

public class LightningBallJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "lightning_ball");
    /**
     * The base cost before the intellect adjustment used in `canCast`.
     */
    private static final int COST = 250;
    /**
     * 400 ticks is 20 s at 20 ticks per second, and it includes the six-sign chain.
     */
    private static final int CD = 400; // 20s cooldown

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return CD; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // A player without the stats capability can never cast this.
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, baseCost());
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // `tryPay` gates the cast, so a failed payment returns before the cooldown and the
        // animations.
        if (!SkillEconomy.tryPay(p, baseCost())) return;

        // The cooldown starts before the signs and runs even if the projectile is never spawned.
        SkillCapability.getOrThrow(p).startCd(ID, cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(ID, cooldownTicks()));

        // The signs, the sound and the projectile all use this level, which is read when the cast
        // starts.
        Level level = p.m_9236_();

        // 6 step signs chain
        AnimHelper.playSeamlessChainWithStepSound(
                p, level, ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_ox",
                "shukakureborn:signs/sign_hare",
                "shukakureborn:signs/sign_monkey",
                "shukakureborn:signs/sign_rat",
                "shukakureborn:signs/sign_horse",
                "shukakureborn:signs/sign_tiger"
        ).thenRun(() -> {
            // Spawn casting sound and animation
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.CHIDORI.get(), SoundSource.PLAYERS, 2.0f, 0.5f);
            
            // deploy big jutsu animation
            AnimHelper.playOnce(p, "shukakureborn:jutsu/firethrow_jutsu");


            // The projectile is built with the player and spawns with no check that the player is
            // still alive when the signs finish.
            LightningBallProjectileEntity ball = new LightningBallProjectileEntity(level, p);
            level.m_7967_(ball);
        });
    }
}
