/*
 * When a ServerPlayer uses this item on the server, it plays the firethrow_jutsu_idle animation
 * once through AnimHelper and spawns nothing. The file also holds findLivingAlong, a swept search
 * for a LivingEntity along a segment, and FlameThreadJutsu. FlameThreadJutsu's static cast spawns
 * a FlameThreadEntity built with a caster and a target, then plays SIGN_SOUND at the caster. The
 * use handler calls neither of them.
 */
package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.common.entity.FlameThreadEntity;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.util.AnimHelper;

import net.minecraft.server.level.ServerPlayer;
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

public class SyringAntidoteItem extends Item {
    public SyringAntidoteItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            AnimHelper.playOnce(sp, "shukakureborn:jutsu/firethrow_jutsu_idle");
            // ничего не кидаем — только анимация
        }
        // The held stack is returned unchanged, with no item consumed and no cooldown set.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    private static LivingEntity findLivingAlong(ServerPlayer sp, Vec3 from, Vec3 to, double range) {
        Vec3 dir = to.m_82546_(from);
        AABB sweep = sp.m_20191_().m_82369_(dir).m_82377_(1, 1, 1);
        // The filter admits only living entities other than sp for which both m_6087_ and m_6084_
        // hold. The last argument is range squared, so range 5 hands over 25.
        EntityHitResult hit = ProjectileUtil.m_37287_(
                sp, from, from.m_82549_(dir),
                sweep,
                e -> e instanceof LivingEntity && e.m_6087_() && e.m_6084_() && e != sp,
                range * range
        );
        // Returns null when nothing passed the filter or when the hit entity is not a
        // LivingEntity.
        return (hit != null && hit.m_82443_() instanceof LivingEntity le) ? le : null;
    }

    // === Пример API: точечный запуск потока огня ===
    public final class FlameThreadJutsu {
        private FlameThreadJutsu() {}

        /**
         * Запустить поток огня по заданной цели.
         * @param caster сервер. игрок-кастер
         * @param target цель
         */
        public static void cast(ServerPlayer caster, LivingEntity target) {
            // A null caster or target, or a caster level reporting m_5776_ as true, ends the call
            // with nothing spawned.
            if (caster == null || target == null || caster.m_9236_().m_5776_()) return;

            FlameThreadEntity e = new FlameThreadEntity(caster.m_9236_(), caster, target);
            // The entity is added before the sound plays, and both happen in the caster's own
            // level.
            caster.m_9236_().m_7967_(e);

            // звук
            caster.m_9236_().m_6269_(null, caster,
                    ModSounds.SIGN_SOUND.get(),
                    SoundSource.PLAYERS, 1f, 1f);
        }
    }
}
