/*
 * Casts a four-dragon fire attack. apply pays, starts the cooldown on server and client, then
 * plays the SERPENT and TIGER sign chain; only when that chain completes does it run the cast
 * sounds, the throw animation and spawnDragons. spawnDragons spreads four spawn points sideways
 * across the caster's view, emits a flame particle at each point immediately, and schedules each
 * GreatDragonEntity 3 ticks after the previous one. Origin, look vector and spawn points are fixed
 * when the signs finish, so later dragons keep that aim even if the caster turns.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.fire;

import com.welbevo.shukakureborn.common.entity.elements.fire.GreatDragonEntity;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.particle.fx.FlameJetFringeParticleData;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.util.AnimHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Great Dragon Jutsu.
 * • Quattro draghi frontali lanciati in sequenza con un piccolo delay.
 * • Danno diretto = <b>30</b>.
 * • Durata del fuoco = <b>5s</b>.
 * • Costo <b>175</b>, cooldown <b>300t</b> (15s).
 * <p>
 * Segni SERPENT + TIGER, poi animazione di lancio.
 */
public class GreatDragonJutsu implements ISkill {

    public static final ResourceLocation ID =
            new ResourceLocation("shukakureborn", "great_dragon_jutsu");

    private static final int COST = 175;
    private static final int CD = 20 * 15;          // 300 tick
    private static final float DAMAGE = 30.0f;

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public int baseCost() {
        return COST;
    }

    @Override
    public int cooldownTicks() {
        return CD;
    }

    @Override
    public float baseDamage() {
        return DAMAGE;
    }

    /**
     * Durata del fuoco in secondi, passata a GreatDragonEntity.
     */
    public int fireSeconds() {
        return 5;
    }

    @Override
    public boolean canCast(ServerPlayer sp, CastContext ctx) {
        // Never refuses; affordability is checked by tryPay inside apply instead.
        return true;
    }

    @Override
    public void apply(ServerPlayer sp, CastContext ctx) {
        // Cost and cooldown are committed before the sign chain, so the cast is paid and on
        // cooldown even though the dragons appear only after the chain finishes.
        if (!SkillEconomy.tryPay(sp, baseCost())) return;

        SkillCapability.getOrThrow(sp).startCd(ID, cooldownTicks());
        NetworkHandler.send(sp, new StartSkillCooldownS2C(ID, cooldownTicks()));

        Level level = sp.m_9236_();

        // Segni: SERPENT + TIGER
        AnimHelper.playSeamlessChainWithStepSound(
                sp,
                level,
                ModSounds.SIGN_SOUND,
                1.5f,
                1.0f,
                "shukakureborn:signs/sign_serpent", "shukakureborn:signs/sign_tiger"
        ).thenRun(() -> {
            // SFX di cast
            level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.4f, 1.0f);

            // Fire-breath iconico
            level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    SoundEvents.f_11705_, SoundSource.PLAYERS, 1.2f, 0.8f);

            // Animazione di lancio
            AnimHelper.playOnce(sp, "shukakureborn:jutsu/firethrow_jutsu");

            spawnDragons(sp);
        });
    }

    private void spawnDragons(ServerPlayer sp) {
        ServerLevel level = sp.m_284548_();

        // The origin is half a block in front of the eyes along the look vector, so dragons start
        // ahead of the caster's face.
        Vec3 origin = sp.m_146892_().m_82549_(sp.m_20154_().m_82490_(0.5));
        Vec3 look = sp.m_20154_();

        // Vettore perpendicolare per dispersione laterale
        Vec3 worldUp = (Math.abs(look.f_82480_) < 0.99) ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // Crossing look with the reference axis gives a sideways axis. When look is nearly
        // vertical (|y| ≥ 0.99), crossing with world up would give a near-zero vector, so world X
        // is the reference and the normalized result stays usable.
        Vec3 perp = look.m_82537_(worldUp).m_82541_();

        // 4 draghi in sequenza con piccoli offset laterali
        for (int i = 0; i < 4; i++) {
            // Offset laterale: [-0.45, -0.15, +0.15, +0.45]
            double sideOffset = (i - 1.5) * 0.30;
            // Each dragon gets its own vertical jitter of (r-0.5)*0.20 blocks. For example, r=0.75
            // lifts it by 0.05.
            double vertOffset = (sp.m_217043_().m_188500_() - 0.5) * 0.20; // Verticalità minima

            // Straight up or down, world X stands in for world up, so perp still spreads them.
            Vec3 dragonPos = origin
                    .m_82549_(perp.m_82490_(sideOffset))
                    .m_82520_(0, vertOffset, 0);

            // Muzzleflash prima di ogni proiettile
            level.m_8767_(
                    new FlameJetFringeParticleData(
                            (float) look.f_82479_,
                            (float) look.f_82480_,
                            (float) look.f_82481_,
                            0.5f,
                            15
                    ),
                    dragonPos.f_82479_, dragonPos.f_82480_, dragonPos.f_82481_,
                    1, 0, 0, 0, 0
            );

            // Delay progressivo per effetto "mitragliata"
            int delayTicks = i * 3; // 0, 3, 6, 9 tick tra draghi

            // The lambda captures this iteration's dragonPos and the shared look vector. Each
            // scheduled dragon therefore spawns where its particle already appeared, 0, 3, 6 or 9
            // ticks later.
            AnimHelper.waitTicks(delayTicks).thenRun(() -> {
                GreatDragonEntity dragon = new GreatDragonEntity(level, sp, null);
                dragon.m_6034_(dragonPos.f_82479_, dragonPos.f_82480_, dragonPos.f_82481_);
                dragon.setDamage(baseDamage());
                dragon.setFireSeconds(fireSeconds());

                // Each axis of look gets an independent nudge of (r-0.5)*0.10, then the vector is
                // renormalized and scaled to length 1.1. For example, look (0,0,1) nudged by
                // (0.02,0,-0.01) becomes (0.02,0,0.99), which ends up about (0.022,0,1.1).
                Vec3 dir = look.m_82520_(
                        (sp.m_217043_().m_188500_() - 0.5) * 0.10,
                        (sp.m_217043_().m_188500_() - 0.5) * 0.10,
                        (sp.m_217043_().m_188500_() - 0.5) * 0.10
                ).m_82541_().m_82490_(1.1);

                dragon.m_20256_(dir);
                level.m_7967_(dragon);
            });
        }
    }
}
