/*
 * Loads the caster with six stone shots rather than firing anything itself. apply charges the
 * cost, starts and syncs the cooldown, and plays two hand signs and then the cast sound. After a
 * further ten ticks it records AMMO_COUNT under "sr_stone_ammo" in the player's persistent data
 * and sends the same count to the client.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.earth;

import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CSyncStoneAmmo;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.util.AnimHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class StoneSpitJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "stone_spit");

    // Ajustes
    public static final int AMMO_COUNT = 6;
    public static final float BASE_DAMAGE = 20.0f;
    public static final float PROJECTILE_SPEED = 2.8f;
    public static final float INACCURACY = 1.0f;
    public static final int FIRE_RATE_TICKS = 6;

    private static final int COST = 50;
    private static final int CD = 200;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return CD; }
    @Override public float baseDamage() { return BASE_DAMAGE; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        return p.m_20096_();
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // 0. Verificación de Coste
        if (!com.welbevo.shukakureborn.common.skill.SkillEconomy.tryPay(p, baseCost())) {
            return; // No tiene suficiente chakra
        }

        // 1. Cooldown
        com.welbevo.shukakureborn.common.skill.SkillCapability.getOrThrow(p).startCd(ID, cooldownTicks());
        com.welbevo.shukakureborn.common.network.NetworkHandler.send(p, new com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C(ID, cooldownTicks()));

        Level level = p.m_9236_();

        // 2. Animación de Jutsu
        AnimHelper.playSeamlessChainWithStepSound(p, level,
                ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_serpent",
                "shukakureborn:signs/sign_tiger"
        ).thenCompose(v -> {

            // 3. Sonido de Preparación (Start Fire)
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.5f, 1.0f);


           // Returning the waitTicks stage from thenCompose makes the following thenRun wait for
           // these extra ten ticks, not just for the signs.
           return AnimHelper.waitTicks(10);

        }).thenRun(() -> {

            // The count is set rather than added, so a new cast resets the ammo to 6 instead of
            // stacking onto leftover shots.
            p.getPersistentData().m_128405_("sr_stone_ammo", AMMO_COUNT);

            // The S2CSyncStoneAmmo packet carries the same value so the client's count matches the
            // server's.
            NetworkHandler.send(p, new S2CSyncStoneAmmo(AMMO_COUNT));
        });;
    }

}
