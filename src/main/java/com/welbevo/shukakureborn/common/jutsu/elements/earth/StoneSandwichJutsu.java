/*
 * Traps the living entity closest to the caster's aim inside a stone sandwich spawned on the
 * ground under it. apply picks the target and ground point first and returns with no cost or
 * cooldown when nothing qualifies. Only then does it charge, start and sync the cooldown, and
 * after three hand signs spawn a StoneSandwichEntity that receives the caster, the target and the
 * point fixed at cast time. StoneSandwichAnim divides elapsed ticks by CLOSE_TICKS for its closing
 * curve, so at tick 20 of 40 the progress is 0.5⁶ ≈ 0.016.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.earth;

import com.welbevo.shukakureborn.common.entity.elements.earth.StoneSandwichEntity;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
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

public class StoneSandwichJutsu implements ISkill {

    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "stone_sandwich");

    // Fases
    public static final int EMERGE_TICKS  = 20;  // 1.0 seg
    /**
     * All four phases total 220 ticks, which is under the 400-tick cooldown.
     */
    public static final int CLOSE_TICKS   = 40;  // 2.0 seg - velocidad media
    public static final int SLAMMED_TICKS  = 100; // 5.0 seg - se quedan en impacto más tiempo
    public static final int DESPAWN_TICKS = 60;  // 3.0 seg - Desaparecen elegantemente

    public static final int SLAM_TICK = 1;

    private static final int COST = 130;
    private static final int COOLDOWN = 400;
    private static final double RANGE = 20.0;
    private static final double TARGET_ANGLE_COS = 0.96; // ~16 grados

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return COOLDOWN; }
    @Override public boolean canCast(ServerPlayer p, CastContext ctx) { return p.m_20096_(); }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        Level level = p.m_9236_();

        // Searching before tryPay means a cast with no valid target costs nothing and starts no
        // cooldown.
        LivingEntity foundTarget = findTarget(p, RANGE);
        if (foundTarget == null) return;

        Vec3 rawPos = foundTarget.m_20182_();
        // Example: a target at (10.3, 64.0, −5.7) floors to block (10, 64, −6). If the check fails
        // there and passes at y 63, the sandwich spawns at (10.5, 64.0, −5.5), the centre of that
        // block's top.
        Vec3 spawnPos = findGroundPosition(level, new BlockPos(
                Mth.m_14107_(rawPos.f_82479_), Mth.m_14107_(rawPos.f_82480_), Mth.m_14107_(rawPos.f_82481_)));
        if (spawnPos == null) spawnPos = rawPos;
        // Lambdas may only capture effectively final locals, and spawnPos is reassigned above,
        // hence these copies.
        final Vec3 finalSpawnPos = spawnPos;
        final LivingEntity finalTarget = foundTarget;

        // 1. Verificación de Coste
        if (!com.welbevo.shukakureborn.common.skill.SkillEconomy.tryPay(p, baseCost())) {
            return; // No tiene suficiente chakra
        }

        // 2. Cooldown
        com.welbevo.shukakureborn.common.skill.SkillCapability.getOrThrow(p).startCd(ID, cooldownTicks());
        com.welbevo.shukakureborn.common.network.NetworkHandler.send(p,
                new com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C(ID, cooldownTicks()));

        // 3. Sellos y acción del jutsu
        AnimHelper.playSeamlessChainWithStepSound(p, level,
                ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_serpent",
                "shukakureborn:signs/sign_tiger",
                "shukakureborn:signs/sign_ram"
        ).thenRun(() -> {
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.4f, 1.0f);

            StoneSandwichEntity manager = new StoneSandwichEntity(EntityRegistry.stone_sandwich, level);
            manager.setup(p, finalTarget, finalSpawnPos);
            level.m_7967_(manager);
        });
    }

    /**
     * A candidate must pass m_6084_, must not be the caster and must fail m_5833_. The dot product
     * of the aim with the direction to its box centre must also be at least 0.96. The candidate
     * with the highest dot product, the one nearest the aim line, wins with distance ignored, and
     * an empty list gives null.
     */
    private static LivingEntity findTarget(ServerPlayer p, double range) {
        Level level = p.m_9236_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_().m_82541_();

        Predicate<LivingEntity> pred = e ->
                e.m_6084_() && e != p && !e.m_5833_()
                        && look.m_82526_(e.m_20191_().m_82399_().m_82546_(eye).m_82541_()) >= TARGET_ANGLE_COS;

        // The box is derived from the caster's with range on x and z and half of it on y, 20 and
        // 10 here.
        AABB box = p.m_20191_().m_82377_(range, range * 0.5, range);

        List<LivingEntity> list = level.m_6443_(LivingEntity.class, box, pred);
        return list.stream()
                .max(Comparator.comparingDouble(e ->
                        look.m_82526_(e.m_20191_().m_82399_().m_82546_(eye).m_82541_())))
                .orElse(null);
    }

    @Nullable
    private Vec3 findGroundPosition(Level level, BlockPos startPos) {
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos(
                startPos.m_123341_(), startPos.m_123342_(), startPos.m_123343_());
        // Walks down at most 15 blocks from startPos and returns the first block that fails
        // m_60795_ and passes m_60783_ for its top face. It returns null if none qualifies, and
        // apply then uses the raw target position.
        for (int i = 0; i < 15; i++) {
            BlockState state = level.m_8055_(mutablePos);
            if (!state.m_60795_() && state.m_60783_(level, mutablePos, Direction.UP)) {
                return new Vec3(
                        mutablePos.m_123341_() + 0.5,
                        mutablePos.m_123342_() + 1.0,
                        mutablePos.m_123343_() + 0.5);
            }
            mutablePos.m_122173_(Direction.DOWN);
        }
        return null;
    }
}
