/*
 * Fire breath skill. canCast needs a stats capability, a true m_6084_, no running
 * FireBreathHandler phase, and enough chakra after the intellect adjustment. apply pays the cost,
 * starts a 500-tick cooldown on both sides, and tells the client to lock movement. It also stops
 * the player's horizontal motion. After four hand signs it plays the cast sound and the FIRETHROW
 * animation, then passes the phase timings to FireBreathHandler, which holds the phase state that
 * canCast reads.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.fire;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CToggleMovementLock;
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

/** Aliento de fuego: chorro por fases desde el frente del jugador. */
public final class FireBreath implements ISkill {

    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "fire_breath");

    /** Timings (ticks): precarga, chorro y fase final */
    private static final int PRECHARGE_TICKS = 6;   // ~0.30s antes de primer disparo
    private static final int JET_TICKS       = 100;  // ~5.0s de ráfaga
    private static final int RING_EXTRA_TK   = 40;   // ~2.0s extra

    /**
     * The cooldown starts when the cast begins, before the signs, so it runs down during the
     * breath itself.
     */
    private static final int COOLDOWN_TICKS  = 500;  // 25s
    private static final int BASE_COST       = 300;

    /** Rango (bloques) */
    private static final double SKILL_RANGE_BLOCKS = 25.0;

    @Override public ResourceLocation id(){ return ID; }
    @Override public int baseCost(){ return BASE_COST; }

    @Override public int cooldownTicks(){ return COOLDOWN_TICKS; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx){
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // When the capability is missing, orElse gives null, which refuses the cast instead of
        // throwing.
        if(stats == null || !p.m_6084_()) return false;
        // This check blocks a second breath while any phase of the last one is still running in
        // FireBreathHandler.
        if (FireBreathHandler.isAnyPhaseActive(p)) return false;
        // Affordability is checked against the intellect-adjusted cost, while apply hands
        // baseCost() to tryPay.
        int cost = Chakra.costAfterIntellect(stats, baseCost());
        return stats.getChakra() >= cost;
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx){
        // If payment fails, this returns before the movement lock is sent, so the player is not
        // left locked.
        if(!SkillEconomy.tryPay(p, baseCost())) return;
        SkillCapability.getOrThrow(p).startCd(ID, cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(ID, cooldownTicks()));
        Level level = p.m_9236_();

        NetworkHandler.send(p, new S2CToggleMovementLock(true));
        p.m_6858_(false);
        // Only x and z are zeroed and f_82480_ is kept, so a player in mid-fall keeps falling
        // while the signs play.
        p.m_20334_(0.0, p.m_20184_().f_82480_, 0.0);
        p.f_19864_ = true;

        // All four signs must finish before thenRun starts the sound, the animation and the jet.
        AnimHelper.playSeamlessChainWithStepSound(
                p, level, ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_tiger",
                "shukakureborn:signs/sign_ram",
                "shukakureborn:signs/sign_serpent",
                "shukakureborn:signs/sign_tiger"
        ).thenRun(() -> {
            // Sonido de lanzamiento + animación + inicio del chorro
            level.m_6263_(null,
                    p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    ModSounds.JUTSU_CAST.get(),
                    SoundSource.PLAYERS, 1.5f, 1.0f
            );

            playEFAnim(AnimationsRegistry.FIRETHROW, p);

            // The timings go in the order precharge, jet, extra, which adds up to 6 + 100 + 40 =
            // 146 ticks, with a range of 25 blocks.
            FireBreathHandler.startPhased(
                    p,
                    PRECHARGE_TICKS,
                    JET_TICKS,
                    RING_EXTRA_TK,
                    SKILL_RANGE_BLOCKS
            );
        });
    }

    /**
     * This quietly does nothing when the animation is null or the player has no LivingEntityPatch.
     */
    private static void playEFAnim(StaticAnimation anim, Player player){
        if(anim == null) return;
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        if(patch != null) patch.playAnimationSynchronized(anim, 0.0F);
    }
}
