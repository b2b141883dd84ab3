/*
 * Surrounds the entity nearest the caster's aim with four stone spikes, one on each side along the
 * x and z axes. apply chooses the target and the ground under it before paying, so a miss costs
 * nothing. Once paid, it sets and syncs the cooldown and, after two hand signs, calls
 * spawnSpikeToward for each direction. Each spike sits RING_RADIUS from the centre and faces
 * inward. It receives TRAVEL_DIST, the caster as owner and DAMAGE, and plays its own shot sound.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.earth;

import com.welbevo.shukakureborn.common.entity.elements.earth.EntityStoneSpike;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.util.AnimHelper;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class StoneSpikeJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "stone_spike");

    // Configuración
    private static final float RING_RADIUS = 0.9f; // Qué tan cerca del centro nacen
    private static final float TRAVEL_DIST = 3.0f; // Cuánto avanzan hacia el lado

    private static final int COST = 130;
    private static final int COOLDOWN = 300;

    private static final float DAMAGE = 40f;
    private static final double RANGE = 17.0;
    private static final double TARGET_ANGLE_COS = 0.96;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return COOLDOWN; }
    @Override public float baseDamage() { return DAMAGE; }
    @Override public boolean canCast(ServerPlayer p, CastContext ctx) { return p.m_20096_(); }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        Level level = p.m_9236_();

        // 1. BUSCAR OBJETIVO (Solo para tomar la coordenada, sin snap-aim)
        LivingEntity target = findTarget(p, RANGE);
        // Returning here, before tryPay, leaves chakra and cooldown untouched when no entity
        // passes the 17-block cone search.
        if (target == null) return;

        // Encontrar suelo debajo del objetivo
        Vec3 targetGroundPos = findGround(level, target.m_20182_());
        // Falls back to the target's own position when no supporting block is found within ten
        // blocks below it.
        if (targetGroundPos == null) targetGroundPos = target.m_20182_();

        final Vec3 finalPos = targetGroundPos;

        // 2. VERIFICACIÓN DE COSTE Y COOLDOWN
        if (!com.welbevo.shukakureborn.common.skill.SkillEconomy.tryPay(p, baseCost())) {
            return;
        }

        // Consumir cooldown y avisar al cliente
        com.welbevo.shukakureborn.common.skill.SkillCapability.getOrThrow(p).startCd(ID, cooldownTicks());
        com.welbevo.shukakureborn.common.network.NetworkHandler.send(p,
                new com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C(ID, cooldownTicks()));

        // Sellos; al terminar se lanza el jutsu
        AnimHelper.playSeamlessChainWithStepSound(p, level,
                ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_serpent",
                "shukakureborn:signs/sign_tiger"
        ).thenRun(() -> {

            // Sonido de activación al terminar los sellos
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.4f, 1.0f);

            // Cuatro pinchos alrededor del objetivo, uno por dirección cardinal
            spawnSpikeToward(level, p, finalPos, new Vec3(1, 0, 0),  TRAVEL_DIST, RING_RADIUS, DAMAGE);
            spawnSpikeToward(level, p, finalPos, new Vec3(-1, 0, 0), TRAVEL_DIST, RING_RADIUS, DAMAGE);
            spawnSpikeToward(level, p, finalPos, new Vec3(0, 0, 1),  TRAVEL_DIST, RING_RADIUS, DAMAGE);
            spawnSpikeToward(level, p, finalPos, new Vec3(0, 0, -1), TRAVEL_DIST, RING_RADIUS, DAMAGE);

        });
    }

    // --- HELPERS ---

    private static LivingEntity findTarget(ServerPlayer p, double range) {
        Level level = p.m_9236_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_().m_82541_();

        Predicate<LivingEntity> pred = e -> e.m_6084_() && e != p && !e.m_5833_() &&
                look.m_82526_(e.m_20191_().m_82399_().m_82546_(eye).m_82541_()) >= TARGET_ANGLE_COS;

        // This is the same query as the sandwich jutsu: range 17 on x and z and 8.5 on y. The
        // entity with the largest dot product toward the aim wins regardless of its distance.
        AABB box = p.m_20191_().m_82377_(range, range * 0.5, range);

        List<LivingEntity> list = level.m_6443_(LivingEntity.class, box, pred);
        return list.stream()
                .max(Comparator.comparingDouble(e ->
                        look.m_82526_(e.m_20191_().m_82399_().m_82546_(eye).m_82541_())))
                .orElse(null);
    }

    @Nullable
    private static Vec3 findGround(Level level, Vec3 startPos) {
        // The block position is built straight from the target's doubles. The loop checks up to
        // ten blocks downward and takes the first that fails m_60795_ and passes m_60783_ for its
        // top face, returning the centre of that top.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(startPos.f_82479_, startPos.f_82480_, startPos.f_82481_);
        for (int i = 0; i < 10; i++) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_() && state.m_60783_(level, pos, Direction.UP)) {
                return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5);
            }
            pos.m_122173_(Direction.DOWN);
        }
        return null;
    }

    private static float yawFromDir(Vec3 dir) {
        // Converts the Mth.m_14136_ result from radians to degrees with 180/π, then adds 180.
        return (float)(Mth.m_14136_(dir.f_82479_, dir.f_82481_) * 180.0 / Math.PI) + 180f;
    }

    // Crea un pincho a ringR del centro en la dirección dada, orientado hacia el centro
    private static void spawnSpikeToward(Level level, ServerPlayer owner, Vec3 centerPos, Vec3 dirCardinal, float sideDist, float ringR, float damage) {
        Vec3 dir = dirCardinal.m_82541_();

        // Posición en el anillo alrededor del centro
        Vec3 finalPos = centerPos.m_82549_(dir.m_82490_(ringR));
        // Example: a centre at (10.5, 64.0, −5.5) with direction (1,0,0) puts the spike at (11.4,
        // 63.9, −5.5), 0.9 out along the axis and 0.10 lower.
        finalPos = finalPos.m_82520_(0, -0.10 , 0 ); // Bajamos un poco la posición

        // Yaw comes from the reversed direction, pointing from the spike back to the centre, so
        // all four spikes face inward.
        float yaw = yawFromDir(dir.m_82490_(-1));

        // Crear y configurar el pincho
        EntityStoneSpike spike = new EntityStoneSpike(level, finalPos.f_82479_, finalPos.f_82480_, finalPos.f_82481_, yaw);
        spike.setSideDistance(sideDist);
        spike.setOwner(owner);
        spike.setDamage(damage);

        level.m_7967_(spike);

        // Sonido de disparo de piedra con tono algo aleatorio
        level.m_6263_(null, finalPos.f_82479_, finalPos.f_82480_, finalPos.f_82481_,
                ModSounds.STONE_BULLET_SHOOT.get(), SoundSource.BLOCKS, 0.9f, 0.8f + owner.m_217043_().m_188501_() * 0.2f);
    }
}
