/*
 * Implements Chidori Nagashi, which has no sign chain: it charges the cost, starts the cooldown
 * and plays a cast animation at once. Ten ticks later it plays the Epic Fight idle animation and
 * the Chidori sound at a lower pitch, then spawns a `ChidoriNagashiEntity` bound to the player.
 * `canCast` checks only the stats capability and the chakra after the intellect discount.
 * `playEFAnim` ignores a null animation, a missing patch and any thrown exception.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.lightning;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.entity.elements.lightning.ChidoriNagashiEntity;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.registry.AnimationsRegistry;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ChidoriNagashiJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "chidori_nagashi");

    private static final int COST = 150; // base cost before intellect adjustments
    /**
     * 200 ticks is 10 s at 20 ticks per second, counted from the cast animation.
     */
    private static final int CD   = 200; // 10s cooldown

    @Override public ResourceLocation id() { return ID; }

    @Override
    public int baseCost() { return COST; }

    @Override public int cooldownTicks() { return CD; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null) return false;
        int need = Chakra.costAfterIntellect(stats, baseCost());
        // The intellect-adjusted cost is compared here, while `apply` passes the unadjusted base
        // cost to `tryPay`.
        return stats.getChakra() >= need;
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // Charge chakra
        if (!SkillEconomy.tryPay(p, baseCost())) return;

        // The cooldown starts before the 10-tick delay, so it already runs while the cast
        // animation plays.
        SkillCapability.getOrThrow(p).startCd(ID, cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(ID, cooldownTicks()));

        // Captured before the delay; the sound and the entity both go into this level even if the
        // player's level changes during the 10 ticks.
        Level level = p.m_9236_();

        // 1) Play the cast animation
        AnimHelper.playOnce(p,"shukakureborn:jutsu/nagashi");

        // 2) After cast time, play Epic Fight idle (NAGASHI_IDLE) via patch, then spawn entity
        AnimHelper.waitTicks(10).thenRun(() -> {
            // Play Epic Fight animation on the player (via patch)
            playEFAnim(AnimationsRegistry.NAGASHI_IDLE, p);

            // Play cast sound
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.CHIDORI.get(), SoundSource.PLAYERS, 1.2f, 0.8f);

            // Spawn Nagashi entity
            ChidoriNagashiEntity nagashi = new ChidoriNagashiEntity(level, p);
            // Spawned last, after the idle animation and sound, and with no check that the player
            // is still alive.
            level.m_7967_(nagashi);
        });
    }

    /**
     * Returns quietly for a null animation or a player without a living-entity patch.
     */
    private static void playEFAnim(StaticAnimation anim, Player player) {
        if (anim == null) return;
        // Exceptions from the Epic Fight lookup or playback are swallowed, so the sound and the
        // spawn after this call still run.
        try {
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
            if (patch != null) patch.playAnimationSynchronized(anim, 0.0f);
        } catch (Exception ignored) {}
    }
}
