/*
 * Stone wave skill that can be cast only when the player's m_20096_ is true. apply first charges
 * the cost, then starts the same 400-tick cooldown on the server and on the client. It then chains
 * two hand signs, a cast sound and the earth_step animation, and only when all of these finish
 * does it spawn the wave entity. A failed payment returns before any cooldown, sound or entity.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.earth;

import com.welbevo.shukakureborn.common.entity.elements.earth.StoneWaveSequenceEntity;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.util.AnimHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class StoneWaveJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "stone_wave");

    private static final int COST = 200;
    private static final int CD   = 20 * 20; // 20s
    private static final float DAMAGE = 60;
    /**
     * This is the tick count handed to playAndAwait for earth_step, which holds off the wave
     * spawn.
     */
    private static final int CAST_DELAY_TICKS = 10;

    @Override public ResourceLocation id(){ return ID; }
    @Override public int baseCost(){ return COST; }
    @Override public int cooldownTicks(){ return CD; }
    @Override public float baseDamage(){ return DAMAGE; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        // No chakra check happens here; whether the cost can be paid is only found out in apply.
        return p.m_20096_();
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        if (!SkillEconomy.tryPay(p, baseCost())) return;
        // Both the server cooldown and the client notice use cooldownTicks(), so the two agree at
        // 400 ticks.
        SkillCapability.getOrThrow(p).startCd(ID, cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(ID, cooldownTicks()));

        var level = p.m_9236_();
        // thenCompose waits for the sign chain and then for the animation's own future, so thenRun
        // spawns the wave only after both have finished.
        AnimHelper.playSeamlessChainWithStepSound(
                p, level, ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_serpent",
                "shukakureborn:signs/sign_tiger"
        ).thenCompose(v -> {
            // The cast sound plays at the player's position when the signs end, before earth_step
            // starts.
            level.m_6263_(null,
                    p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    ModSounds.JUTSU_CAST.get(),
                    SoundSource.PLAYERS, 1.4f, 1.0f
            );
            return AnimHelper.playAndAwait("shukakureborn:jutsu/earth_step", p, CAST_DELAY_TICKS);
        }).thenRun(() -> {
            spawnStoneWave(level, p);
        });
    }


    private void spawnStoneWave(Level level, ServerPlayer owner) {
        Vec3 lookAngle = owner.m_20154_();
        double distance = 2.5;

        // Only the look vector's x and z are used and the height is fixed 0.5 below the player:
        // looking along (1, 0, 0) from (10, 64, 10) gives (12.5, 63.5, 10). A steep look up or
        // down shrinks x and z, so the wave starts nearer the feet.
        Vec3 spawnPos = owner.m_20182_().m_82520_(
                lookAngle.f_82479_ * distance,
                -0.5,
                lookAngle.f_82481_ * distance
        );

        // The entity takes the owner's m_146908_ value as its rotation, along with the owner
        // itself.
        StoneWaveSequenceEntity wave = new StoneWaveSequenceEntity(
                level,
                spawnPos.m_7096_(),
                spawnPos.m_7098_(),
                spawnPos.m_7094_(),
                owner.m_146908_(),
                owner
        );
        level.m_7967_(wave);

        // The pitch is 0.7 plus a fifth of the owner's random float, so a roll of 0.5 gives 0.8.
        level.m_6263_(null,
                spawnPos.m_7096_(),
                spawnPos.m_7098_(),
                spawnPos.m_7094_(),
                ModSounds.STONE_WAVE.get(),
                SoundSource.BLOCKS,
                1.2f,
                0.7f + owner.m_217043_().m_188501_() * 0.2f
        );
    }

}
