/*
 * Casts a volley of twelve stone projectiles that arc toward the point the caster was aiming at.
 * apply charges the cost, starts the cooldown on the server and tells the client, and fixes the
 * aim point. After the two-sign hand chain it plays the cast sounds and calls launchStoneVolley.
 * That method places each stone at a random spot in a fan ahead of the caster. It then asks
 * calculateBallisticVelocity for a launch vector from that spot to the shared aim point, so stones
 * starting from different spots still converge.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.earth;

import com.welbevo.shukakureborn.common.entity.elements.earth.StoneProjectileEntity;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FloatingStonesJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "floating_stones");

    // --- Ajustes técnicos ---
    private static final int STONE_COUNT = 12; // Cantidad de piedras
    private static final float SPREAD_DEGREES = 60.0f; // Abanico
    private static final float DAMAGE_PER_STONE = 15f;
    private static final double MAX_RANGE = 40.0; // Rango de disparo

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return 200; }
    @Override public int cooldownTicks() { return 180; }
    @Override public float baseDamage() { return DAMAGE_PER_STONE; }

    @Override public boolean canCast(ServerPlayer p, CastContext ctx) {
        return p.m_20096_();
    }

    /**
     * Payment is checked first, so a failed tryPay starts no cooldown. After payment the cooldown
     * is set before the sign animation, not when the stones fly.
     */
    @Override public void apply(ServerPlayer p, CastContext ctx) {
        // 1. Verificación de Coste (Base) y Cooldown
        if (!com.welbevo.shukakureborn.common.skill.SkillEconomy.tryPay(p, baseCost())) {
            return; // No tiene suficiente chakra para pagar el coste base
        }
        com.welbevo.shukakureborn.common.skill.SkillCapability.getOrThrow(p).startCd(ID, cooldownTicks());
        com.welbevo.shukakureborn.common.network.NetworkHandler.send(p, new com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C(ID, cooldownTicks()));

        Level level = p.m_9236_();
        // The aim point is fixed here, before the signs play, so turning during the animation does
        // not change where the stones are sent.
        Vec3 targetPos = getAimTarget(p);

        // 2. Secuencia de Sellos (toca el sonido en seamless)
        com.welbevo.shukakureborn.util.AnimHelper.playSeamlessChainWithStepSound(p, level,
                ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_serpent",
                "shukakureborn:signs/sign_tiger"
        ).thenRun(() -> {

            // Sonido de cast + retumbo
            level.m_5594_(null, p.m_20183_(),
                    ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.4f, 1.0f);

            level.m_5594_(null, p.m_20183_(),
                    ModSounds.STONE_WAVE.get(), SoundSource.BLOCKS, 1.0f, 0.8f);

            // Lanzamiento de piedras
            launchStoneVolley(p, targetPos);
        });
    }

    private void launchStoneVolley(ServerPlayer caster, Vec3 targetPos) {
        // Dirección de la mirada
        Vec3 forward = caster.m_20154_();
        // When the magnitude of forward.f_82480_ reaches 0.99 the helper axis switches from
        // (0,1,0) to (1,0,0), so the two vectors that m_82537_ combines into right are never
        // nearly parallel.
        Vec3 worldUp = (Math.abs(forward.f_82480_) < 0.99) ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 right = forward.m_82537_(worldUp).m_82541_();

        for (int i = 0; i < STONE_COUNT; i++) {
            // Crear la piedra
            StoneProjectileEntity stone = new StoneProjectileEntity(caster.m_9236_(), caster);

            // Posición Inicial (Abanico)
            // Mezcla lateral para que salgan de todo el frente y no pegadas a la cámara
            double angleOffset = (caster.m_217043_().m_188500_() - 0.5) * Math.toRadians(150);
            // Example: a draw of 0.9 gives angleOffset (0.9 − 0.5)·150° = 60°. With distOffset 2.5
            // the stone then starts 2.5 along forward and 2.5·sin 60° ≈ 2.17 along right.
            double distOffset = 1.5 + (caster.m_217043_().m_188500_() * 2.5);

            Vec3 spawnPos = caster.m_20182_().m_82549_(forward.m_82490_(distOffset))
                    .m_82549_(right.m_82490_(Math.sin(angleOffset) * distOffset));
            // Replacing y drops whatever height forward contributed, so every stone starts 0.5
            // below the caster's m_20186_ value however steep forward is.
            spawnPos = new Vec3(spawnPos.f_82479_, caster.m_20186_() - 0.5, spawnPos.f_82481_);

            stone.m_146884_(spawnPos);
            stone.setDamage(baseDamage());

            // Calcular trayectoria balística para dar en el blanco
            Vec3 velocity = calculateBallisticVelocity(spawnPos, targetPos, 1.0f);

            // Añadir un poco de caos (aleatoriedad) para que no vuelen idénticas
            velocity = velocity.m_82520_(
                    (caster.m_217043_().m_188500_() - 0.5) * 0.2,
                    (caster.m_217043_().m_188500_() - 0.5) * 0.15,
                    (caster.m_217043_().m_188500_() - 0.5) * 0.2
            );

            stone.m_20256_(velocity);

            // Escala y rotación aleatoria
            stone.setRandomScale(0.8f + caster.m_217043_().m_188501_() * 0.8f);
            stone.setRandomRotationSpeed(10f + caster.m_217043_().m_188501_() * 20f);

            caster.m_9236_().m_7967_(stone);
        }
    }

    // Helper: Laser para saber dónde apuntas
    @Nullable
    private static Vec3 getAimTarget(ServerPlayer player) {
        HitResult hitResult = player.m_19907_(MAX_RANGE, 0.0F, false);
        return hitResult.m_82450_();
    }

    // Helper: Matemáticas de Arco Parabólico
    public static Vec3 calculateBallisticVelocity(Vec3 startPos, Vec3 targetPos, float arcFactor) {
        // Uses v² = g·d² / (2·cos²θ·(d·tanθ − h)), where θ = 45°·arcFactor, d is the horizontal
        // distance dxz, h is the height change dy and g is the gravity value 0.04.
        float gravity = 0.04f;
        double dx = targetPos.f_82479_ - startPos.f_82479_;
        double dy = targetPos.f_82480_ - startPos.f_82480_;
        double dz = targetPos.f_82481_ - startPos.f_82481_;
        double dxz = Math.sqrt(dx * dx + dz * dz);

        // A target straight above or below the start has no horizontal direction, so a fixed (0,
        // 1.5, 0) is returned.
        if (dxz < 1.0E-6) return new Vec3(0, 1.5, 0);

        float angleRad = (float) Math.toRadians(45.0f * arcFactor);
        double tangent = Math.tan(angleRad);

        double projectileTerm = gravity * dxz * dxz;
        double denominator = 2.0 * (dxz * tangent - dy) * (Math.cos(angleRad) * Math.cos(angleRad));

        // The denominator is ≤ 0 when h ≥ d·tanθ, where no speed reaches the target at angle θ.
        // For example, d 5 and h 6 at 45° give 2·(5 − 6)·0.5 = −1, so the direct vector (dx, dy,
        // dz) goes through m_82541_ and m_82490_(2.0) instead.
        if (denominator <= 0) return new Vec3(dx, dy, dz).m_82541_().m_82490_(2.0);

        double speed = Math.sqrt(projectileTerm / denominator);
        // Example: start (0,0,0), target (10,0,0) and arcFactor 1 give term 0.04·100 = 4,
        // denominator 2·10·0.5 = 10 and speed √0.4 ≈ 0.63. The vector (10, 10, 0) has y equal to
        // d·tanθ, so it rises at θ before being given that speed.
        Vec3 horizontalVelocity = new Vec3(dx, dxz * tangent, dz).m_82541_().m_82490_(speed);
        return horizontalVelocity;
    }
}
