package com.welbevo.shukakureborn.common.jutsu.elements.earth;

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

/**
 * Doton: Dosekiheki (Stone Wall)
 * - Se invoca siempre al frente del jugador (lógica en StoneWallHandler).
 * - No daña, solo bloquea.
 * - Fallo si no estás en el suelo (onGround).
 */
public class StoneWallJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "stone_wall");

    // Config
    private static final int MAX_CHARGES   = 3;
    private static final int CHARGE_COOLDOWN = 0;     // CD corto entre cargas
    /**
     * 200 ticks at 20 ticks per second.
     */
    private static final int FINAL_COOLDOWN  = 200;   // 10s
    private static final String CHARGE_KEY = "sr_wall_charges";
    private static final int COST = 25;
    private static final int CAST_DELAY_TICKS = 0;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost()       { return COST; }
    @Override public int cooldownTicks()  { return FINAL_COOLDOWN; }

    /** CD “reportado” al cliente: si quedan cargas → CHARGE_COOLDOWN, si no → FINAL_COOLDOWN */
    @Override
    public int getCooldown(ServerPlayer p) {
        // Any positive charge count reports CHARGE_COOLDOWN (0); an empty count reports
        // FINAL_COOLDOWN.
        int ch = p.getPersistentData().m_128451_(CHARGE_KEY);
        return (ch > 0) ? CHARGE_COOLDOWN : FINAL_COOLDOWN;
    }

    /** Validación previa al cast: tiene que estar en el suelo; si no quedan cargas, se recargan. */
    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        // Casting is refused in the air, before charges are touched.
        if (!p.m_20096_()) return false;

        int ch = p.getPersistentData().m_128451_(CHARGE_KEY);
        // An empty or negative count is refilled to MAX_CHARGES, and the cast is still allowed.
        if (ch <= 0) {
            p.getPersistentData().m_128405_(CHARGE_KEY, MAX_CHARGES);
        }
        return true;
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // If payment fails, nothing else happens: no cooldown, no animation, no wall.
        if (!SkillEconomy.tryPay(p, baseCost())) return;

        int ch = p.getPersistentData().m_128451_(CHARGE_KEY);
        p.getPersistentData().m_128405_(CHARGE_KEY, Math.max(0, ch - 1));
        int cd = getCooldown(p);

        // The server cooldown and the client notice both use the same value, so the two stay in
        // step.
        SkillCapability.getOrThrow(p).startCd(ID, cd);
        NetworkHandler.send(p, new StartSkillCooldownS2C(ID, cd));

        Level level = p.m_9236_();

        // Sellos + construcción
        AnimHelper.playSeamlessChainWithStepSound(
                p, level, ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_serpent",
                "shukakureborn:signs/sign_tiger"
        ).thenCompose(v -> {
            // Runs only after both seal animations finish.
            level.m_6263_(null,
                    p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.5f, 1.0f);
            // The wall spawns once this 15-tick animation wait completes.
            return AnimHelper.playAndAwait("shukakureborn:jutsu/earth_wall", p, 15);
        }).thenRun(() ->
                StoneWallHandler.spawn(p)
        );
    }
}
