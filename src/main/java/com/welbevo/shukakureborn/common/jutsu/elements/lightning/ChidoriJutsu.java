/*
 * Implements the Chidori skill in two phases. After payment, the cooldown start and three hand
 * signs, it starts an Epic Fight forming animation and spawns a `ChidoriActiveEntity` bound to the
 * player. Twenty ticks later it plays the Chidori sound and calls `activate`, but only if that
 * entity is still alive. `playEFAnim` wraps the Epic Fight call so that a missing patch or an
 * exception never stops the entity from spawning.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.lightning;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.entity.jutsu.ChidoriActiveEntity;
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

public class ChidoriJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "chidori");

    private static final int COST = 150; // base chakra
    /**
     * 240 ticks is 12 s at 20 ticks per second, and it starts when the signs begin.
     */
    private static final int CD   = 240; // 12s cooldown

    @Override public ResourceLocation id() { return ID; }

    @Override public int baseCost() { return COST; }

    @Override public int cooldownTicks() { return CD; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // Refuses the cast when the stats capability is absent; otherwise compares chakra with the
        // intellect-adjusted cost, so at least 150 before adjustment.
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, baseCost());
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // Returns before touching the cooldown when payment fails, so a refused cast costs
        // nothing.
        if (!SkillEconomy.tryPay(p, baseCost())) return;

        SkillCapability.getOrThrow(p).startCd(ID, cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(ID, cooldownTicks()));

        Level level = p.m_9236_();

        AnimHelper.playSeamlessChainWithStepSound(p, level, ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_ox",
                "shukakureborn:signs/sign_hare",
                "shukakureborn:signs/sign_monkey")
                .thenRun(() -> {
                    // 1) Start Epic Fight "forming" animation
                    playEFAnim(AnimationsRegistry.CHIDORI_FORMING, p);

                    // 2) Spawn the chidori entity
                    ChidoriActiveEntity chidori = new ChidoriActiveEntity(level, p);
                    // The entity is in the world during the whole 20-tick forming delay, before it
                    // is active.
                    level.m_7967_(chidori);

                    // 3) After 20 ticks, play the chidori sound and activate the entity
                    AnimHelper.waitTicks(20).thenRun(() -> {
                        // only if the entity is still alive
                        if (chidori.m_6084_()) {
                            // The sound plays at the player's position at activation time, not at
                            // the position where the entity was spawned.
                            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.CHIDORI.get(), SoundSource.PLAYERS, 1f, 1f);
                            // If the entity was removed during the delay, neither the sound nor
                            // the activation happens.
                            chidori.activate(); // flip entity into active mode
                        }
                    });
                });
    }

    /**
     * A null animation is ignored, and a player with no living-entity patch gets no animation.
     */
    private static void playEFAnim(StaticAnimation anim, Player player) {
        if (anim == null) return;
        // Any exception is swallowed, so animation problems never stop the code after the call,
        // such as the entity spawn.
        try {
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
            if (patch != null) patch.playAnimationSynchronized(anim, 0.0f);
        } catch (Exception ignored) {}
    }
}
