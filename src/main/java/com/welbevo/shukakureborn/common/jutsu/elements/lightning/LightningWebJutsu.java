/*
 * Handles the lightning web skill. It can only be cast when p.m_20096_() holds and the player's
 * persistent data lacks the "sr_lightning_web_active" key. apply pays, writes that key and locks
 * the caster's movement on the client. It then plays three hand signs, and afterwards plays the
 * web sound and animation and adds a LightningNetEntity. Unlike the other skills here, it starts
 * no cooldown itself. It passes its ID, the 200-tick cooldown and the 300-tick duration to the
 * entity.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.lightning;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.entity.elements.lightning.LightningNetEntity;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CToggleMovementLock;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.util.AnimHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class LightningWebJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "lightning_web");

    private static final int COST = 100;
    private static final int CD   = 200;
    /**
     * Lifetime handed to LightningNetEntity; at 20 ticks a second, 300 ticks is 15 seconds.
     */
    private static final int DURATION = 300;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return CD; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        if (!p.m_20096_()) return false;
        // The key's presence blocks a second cast while one web is active, whatever its stored
        // value. Nothing in this class removes it, so the key is expected to be cleared elsewhere.
        if (p.getPersistentData().m_128441_("sr_lightning_web_active")) return false;

        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, baseCost());
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        if (!SkillEconomy.tryPay(p, baseCost())) return;

        // The flag and the movement lock are set straight after payment, before the sign chain.
        // This means a recast is blocked during the animation too.
        p.getPersistentData().m_128379_("sr_lightning_web_active", true);
        NetworkHandler.send(p, new S2CToggleMovementLock(true));

        Level level = p.m_9236_();

        AnimHelper.playSeamlessChainWithStepSound(
                p,
                level,
                ModSounds.SIGN_SOUND,
                1.5f, 1.0f,
                "shukakureborn:signs/sign_serpent",
                "shukakureborn:signs/sign_ox",
                "shukakureborn:signs/sign_tiger"
        ).thenRun(() -> {
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    ModSounds.LIGHTNING_WEB.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            AnimHelper.playOnce(p, "shukakureborn:jutsu/earth_wall");

            // Receives ID and CD so that it can start the cooldown itself, since apply never calls
            // startCd.
            var web = new LightningNetEntity(level, p, DURATION, ID, CD);
            level.m_7967_(web);

        });
    }
}
