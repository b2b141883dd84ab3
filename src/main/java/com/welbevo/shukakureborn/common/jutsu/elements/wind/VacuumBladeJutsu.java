/*
 * Grants charges instead of spawning anything. After paying 150 chakra and starting a 200-tick
 * cooldown, it plays a rat-bird-dog sign chain. When the chain completes, it plays the cast sound
 * and writes AMMO_COUNT into the player's persistent data under "sr_vacuum_blade_ammo". The same
 * count is then sent in S2CSyncVacuumBladeAmmo so the client holds the value just stored.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.wind;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CSyncVacuumBladeAmmo;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.util.AnimHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public class VacuumBladeJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "wind_vacuum_blade");
    private static final int COST = 150;
    private static final int CD = 200;
    /**
     * Public, and used both for the stored value and for the sync packet, so both carry 3.
     */
    public static final int AMMO_COUNT = 3;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return CD; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // False without a stats capability. Otherwise the caster needs at least the
        // intellect-adjusted form of 150 chakra.
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, baseCost());
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // A failed payment returns before the cooldown, the sign chain or any ammo change.
        if (!com.welbevo.shukakureborn.common.skill.SkillEconomy.tryPay(p, baseCost())) return;

        // The cooldown is tied to the cast itself and starts before the chain, not when the
        // charges run out.
        SkillCapability.getOrThrow(p).startCd(id(), cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(id(), cooldownTicks()));

        // 2. Sinais Seamless
        AnimHelper.playSeamlessChainWithStepSound(p, p.m_9236_(), ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_rat",
                "shukakureborn:signs/sign_bird",
                "shukakureborn:signs/sign_dog"
        ).thenRun(() -> {
            // The level is fetched from the player again inside the callback. The NBT write and
            // the sync packet that follow run in the same callback, so the charges exist only
            // after the chain, and the packet is sent after the value is written.
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), com.welbevo.shukakureborn.common.sounds.ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.5f, 1.0f);

            // 4. Aplica o NBT (Munição)
            p.getPersistentData().m_128405_("sr_vacuum_blade_ammo", AMMO_COUNT);

            // 5. Sincroniza a munição com o cliente
            NetworkHandler.send(p, new S2CSyncVacuumBladeAmmo(AMMO_COUNT));
        });
    }
}
