/*
 * Implements the Great Fireball skill, which only Uchiha-blooded players can use. `canCast` checks
 * clan membership, a living player and enough chakra after the intellect discount. `apply` checks
 * the clan again, charges the cost, starts the cooldown and plays four hand signs. When the player
 * is still alive after the signs, it spawns the fireball from a mouth position along the look
 * direction held in the cast context.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.fire;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.clans.uchiha.UchihaAPI;
import com.welbevo.shukakureborn.common.entity.ObjEntity;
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class UchihaGreatFireballJutsu implements ISkill {

    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "uchiha_great_fireball");

    // ---- tune me ----
    private static final int COST = 50;      // base chakra before intellect
    /**
     * 200 ticks at 20 ticks per second, counted from the start of the sign chain.
     */
    private static final int CD  = 200;     // 10s

    @Override public ResourceLocation id() { return ID; }

    @Override public int baseCost() { return COST; }

    @Override public int cooldownTicks() { return CD; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        // Require Uchiha blood trait just for sanity here as well
        if (!UchihaAPI.isUchiha(p)) return false;

        // Without the stats capability there is no chakra to compare against, so the cast is
        // refused.
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null) return false;

        // The base cost is adjusted by `Chakra.costAfterIntellect`, so the chakra threshold here
        // can differ from `COST`.
        int needed = Chakra.costAfterIntellect(stats, baseCost());
        return p.m_6084_() && stats.getChakra() >= needed;
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // `apply` can be reached without `canCast`, so the clan check is repeated before any
        // chakra is charged.
        if (!UchihaAPI.isUchiha(p)) return;

        // Consume chakra + start CD
        if (!SkillEconomy.tryPay(p, baseCost())) return;

        // Chakra and cooldown are both spent before the signs; if the player dies during the
        // chain, the `p.m_6084_()` check below skips the fireball and nothing is refunded.
        SkillCapability.getOrThrow(p).startCd(ID, cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(ID, cooldownTicks()));

        Level level = p.m_9236_();

        AnimHelper.playSeamlessChainWithStepSound(p, level, ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_horse",
                "shukakureborn:signs/sign_tiger",
                "shukakureborn:signs/sign_ox",
                "shukakureborn:signs/sign_hare"
        ).thenRun(() -> {
            if (!p.m_6084_()) return;

            // Visual + audio
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.5f, 1.0f);
            AnimHelper.playOnce(p, "shukakureborn:jutsu/firethrow_jutsu");

            // The direction comes from `ctx` as it was captured at cast time, not from the
            // player's view after the signs, and it is normalised before it reaches
            // `spawnGreatFireball`.
            Vec3 look = ctx.look().m_82541_();
            Vec3 pos = ObjEntity.mouthPosition(p, 0.90, 0.18);

            // The cast to `ServerLevel` holds because the caster is a `ServerPlayer`.
            ObjEntity.spawnGreatFireball((ServerLevel) p.m_9236_(), p, pos, look);
        });
    }


    
}
