/*
 * Grants nine wind charges. After paying 300 chakra and starting a 400-tick cooldown, it plays a
 * dog-boar sign chain. When the chain completes, it plays the cast sound, stores AMMO_COUNT under
 * "sr_wind_ammo" in the player's persistent data and sends the same count in S2CSyncWindAmmo.
 * Public damage, speed and fire-rate constants sit beside the ammo count, though this file reads
 * only BASE_DAMAGE, through baseDamage(). A private helper plays an Epic Fight animation on a
 * player through its LivingEntityPatch.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.wind;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CSyncWindAmmo;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class WindVacuumSphereJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "wind_vacuum_sphere");
    /**
     * The number of charges written on each successful cast, shared with the sync packet so both
     * sides start from 9.
     */
    public static final int AMMO_COUNT = 9;
    public static final float BASE_DAMAGE = 20.0f;
    public static final float PROJECTILE_SPEED = 3.5f;

    /**
     * The highest cost among these wind skills. canCast checks its intellect-adjusted form, and
     * tryPay receives 300.
     */
    private static final int COST = 300;
    private static final int CD = 400;

    public static final int FIRE_RATE_TICKS = 4;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return CD; }
    @Override public float baseDamage() { return BASE_DAMAGE; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // False without a stats capability, so a player with no stats can never start this skill.
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, baseCost());
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // Returning here leaves the existing "sr_wind_ammo" value and the cooldown untouched.
        if (!SkillEconomy.tryPay(p, baseCost())) return;
        SkillCapability.getOrThrow(p).startCd(id(), cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(id(), cooldownTicks()));

        // Captured for the sign chain and reused by the sound call in the callback.
        Level level = p.m_9236_();

        // Sinais Seamless
        AnimHelper.playSeamlessChainWithStepSound(p, level, ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_dog",
                "shukakureborn:signs/sign_boar"
        ).thenRun(() -> {
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), com.welbevo.shukakureborn.common.sounds.ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.5f, 1.0f);

            // Stored on the player's persistent data because the skill object holds no per-player
            // state.
            p.getPersistentData().m_128405_("sr_wind_ammo", AMMO_COUNT);
            // Sent after the write so the client receives the value just stored on the server.
            NetworkHandler.send(p, new S2CSyncWindAmmo(AMMO_COUNT));
        });
    }

    /**
     * Motor de Animação do Epic Fight
     */
    private static void playEFAnim(StaticAnimation anim, Player player) {
        // A null animation is ignored instead of reaching the patch lookup.
        if (anim == null) return;

        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        // Players without an Epic Fight LivingEntityPatch are skipped silently. Otherwise the
        // animation is played synchronized with 0.0F as its second argument.
        if (patch != null) {
            // Execução Pontual
            patch.playAnimationSynchronized(anim, 0.0F);
        }
    }
}
