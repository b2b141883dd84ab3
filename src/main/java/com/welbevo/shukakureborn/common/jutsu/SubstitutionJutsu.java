/*
 * A substitution skill runs through the ISkill interface. canCast checks the caster's stats
 * capability, m_6084_, whether a window is already open, and chakra against the Intellect-adjusted
 * cost. apply pays, starts the cooldown and plays a chain of three hand-sign animations. Once that
 * chain finishes, it opens a SubstitutionHandler window anchored at a position picked from the
 * caster's view, and SubstitutionHandler holds the window state and the upward safe-position
 * search.
 */
package com.welbevo.shukakureborn.common.jutsu;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.util.AnimHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Заместительная техника:
 * - ID: shukakureborn:substitution
 * - Cost: базовая стоимость чакры + скейлинг от Intellect
 * - CD: 8 сек
 * - Окно: 5 сек
 * - Якорь: ближайший блок впереди (до 24 м), иначе точка в 8 м впереди; затем поиск безопасной позиции выше
 */
public final class SubstitutionJutsu implements ISkill {

    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "substitution");

    // === Тюнинг ===
    private static final int ACTIVE_TICKS   = 100;     // 5 сек
    /**
     * 4 * 40 = 160 ticks, which is 8 seconds at 20 ticks per second.
     */
    private static final int COOLDOWN_TICKS = 4 * 40;      // 8 сек
    private static final int BASE_COST      = 6;

    // Дальность рейкаста
    private static final double MARK_MAX_DIST = 24.0;  // «ближайший блок впереди»

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return BASE_COST; }
    @Override public int cooldownTicks() { return COOLDOWN_TICKS; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null || !p.m_6084_()) return false;
        // A cast is refused while an earlier window is still open, so windows never stack.
        if (com.welbevo.shukakureborn.common.jutsu.utility.SubstitutionHandler.isActive(p)) return false;

        // Chakra is only compared with the Intellect-adjusted cost here; the payment itself is
        // made by SkillEconomy.tryPay in apply.
        int cost = Chakra.costAfterIntellect(stats, baseCost());
        return stats.getChakra() >= cost;
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // 1) списываем чакру и CD
        if (!SkillEconomy.tryPay(p, baseCost())) {
            // If payment fails nothing else runs: no cooldown, animation or window.
            return;
        }
        // The cooldown starts as soon as chakra is paid, before the signs play, so it counts down
        // during the animations.
        SkillCapability.getOrThrow(p).startCd(ID, cooldownTicks());

        // 2) знаки руками (цепочка анимаций + звук шага)
        Level level = p.m_9236_();
        // The window opens in the future's thenRun callback, so the target is picked from where
        // the player looks when the signs end, not when casting began.
        AnimHelper.playSeamlessChainWithStepSound(
                p, level, ModSounds.SIGN_SOUND, 1.2f, 1.0f,
                "shukakureborn:signs/sign_boar",
                "shukakureborn:signs/sign_ram",
                "shukakureborn:signs/sign_bird"
        ).thenRun(() -> {
            // мини-SFX постановки
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.25f, 1.0f);

            // 3) ищем «ближайший блок впереди»
            BlockPos target = pickTarget(p);
            // 4) открываем окно
            com.welbevo.shukakureborn.common.jutsu.utility.SubstitutionHandler.startWindow(p, ACTIVE_TICKS, target);

        });
    }

    // ==== helpers ====

    private static BlockPos pickTarget(ServerPlayer p) {
        ServerLevel lvl = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();

        // 1) рейкаст до блока
        Vec3 end = eye.m_82549_(look.m_82490_(MARK_MAX_DIST));
        // The ray runs from the eye along look scaled by 24 and ignores fluids, so water does not
        // stop it.
        HitResult hr = lvl.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (hr.m_6662_() == HitResult.Type.BLOCK) {
            BlockHitResult bhr = (BlockHitResult) hr;
            // The position steps from the hit block by bhr.m_82434_(), the face that was struck,
            // before searching upward for up to 32 blocks.
            BlockPos pos = bhr.m_82425_().m_121945_(bhr.m_82434_());
            return com.welbevo.shukakureborn.common.jutsu.utility.SubstitutionHandler.findSafeAbove(lvl, pos, 32);
        }

        // 2) нет блока — восходящая колонна от точки впереди
        Vec3 ahead = eye.m_82549_(look.m_82490_(8.0));
        // Math.floor keeps negative coordinates right: ahead.x = -1.3 floors to -2, whereas an int
        // cast alone would give -1.
        BlockPos approx = new BlockPos((int) Math.floor(ahead.f_82479_), (int) Math.floor(ahead.f_82480_), (int) Math.floor(ahead.f_82481_));
        return com.welbevo.shukakureborn.common.jutsu.utility.SubstitutionHandler.findSafeAbove(lvl, approx, 32);
    }


}
