/*
 * Handles a right-click on the server side. If the ServerPlayer's cooldown check passes, it may
 * spawn a FireBreathEntity and play sounds, then always sets a 60-tick cooldown for this item.
 * useFireBreath adds the entity to the level and hands off to playFireBreathSounds, which plays
 * two sounds at once and schedules a third on the level's m_7654_ executor. findLivingAlong runs a
 * swept entity search along a segment. The nested FlameThreadJutsu exposes a static cast that
 * spawns a FlameThreadEntity built with a caster and a target.
 */
package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.common.entity.FireBreathEntity;
import com.welbevo.shukakureborn.common.entity.FlameThreadEntity;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class FireBreathItem extends Item {
    private static final int COOLDOWN_TICKS = 60; // 3 секунды кулдаун

    public FireBreathItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Everything below runs only when m_5776_ is false and the user is a ServerPlayer;
        // otherwise control falls straight through to the result at the end.
        if (!level.m_5776_() && player instanceof ServerPlayer sp) {
            // Проверка кулдауна
            if (sp.m_36335_().m_41519_(this)) {
                // An item that is still cooling down returns here at once, so no entity is spawned
                // and the cooldown is not restarted.
                return InteractionResultHolder.m_19098_(stack);
            }

            // The breath is spawned only when m_6047_ is true, but the cooldown below is set
            // either way, so a use that spawns nothing still starts the wait.
            if (player.m_6047_()) {
                useFireBreath(sp, level);
            }

            // Установка кулдауна
            sp.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    private void useFireBreath(ServerPlayer player, Level level) {
        // Создаем огненное дыхание
        FireBreathEntity fireBreath = new FireBreathEntity(level, player);
        level.m_7967_(fireBreath);

        // Звуковые эффекты
        playFireBreathSounds(level, player);
    }

    private void playFireBreathSounds(Level level, ServerPlayer player) {
        if (ModSounds.SIGN_SOUND.get() != null) {
            // Pitch varies per cast: a value of 0.5 from m_188501_ gives 0.8 + 0.5 * 0.4 = 1.0.
            level.m_6269_(null, player, ModSounds.SIGN_SOUND.get(),
                    SoundSource.PLAYERS, 1f, 0.8f + player.m_217043_().m_188501_() * 0.4f);
        }
        // This built-in sound plays even when SIGN_SOUND yields null; with 0.5 from m_188501_ its
        // pitch is 0.7 + 0.15 = 0.85.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS,
                1.2f, 0.7f + player.m_217043_().m_188501_() * 0.3f);

        // This task is handed to the m_7654_ executor after a 300 ms delay. The player's position is
        // read after the delay.
        CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS, level.m_7654_()).execute(() -> {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11936_, SoundSource.PLAYERS,
                        0.8f, 1.3f);
        });
    }

    private static LivingEntity findLivingAlong(ServerPlayer sp, Vec3 from, Vec3 to, double range) {
        Vec3 dir = to.m_82546_(from);
        AABB sweep = sp.m_20191_().m_82369_(dir).m_82377_(1, 1, 1);
        // range is squared before the call, so callers pass a plain distance: range 8 hands over
        // 64. The filter keeps only LivingEntity instances other than sp for which both m_6087_
        // and m_6084_ hold.
        EntityHitResult hit = ProjectileUtil.m_37287_(sp, from, from.m_82549_(dir), sweep,
                e -> e instanceof LivingEntity && e.m_6087_() && e.m_6084_() && e != sp, range * range);
        // Returns null when nothing matched or when the hit entity is not a LivingEntity.
        return (hit != null && hit.m_82443_() instanceof LivingEntity le) ? le : null;
    }

    public final class FlameThreadJutsu {
        private FlameThreadJutsu() {}
        public static void cast(ServerPlayer caster, LivingEntity target) {
            // Returns with no effect on a null caster or target, or when the caster's level
            // reports m_5776_ as true.
            if (caster == null || target == null || caster.m_9236_().m_5776_()) return;
            FlameThreadEntity e = new FlameThreadEntity(caster.m_9236_(), caster, target);
            caster.m_9236_().m_7967_(e);
            caster.m_9236_().m_6269_(null, caster, ModSounds.SIGN_SOUND.get(), SoundSource.PLAYERS, 1f, 1f);
        }
    }
}
