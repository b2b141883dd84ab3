/*
 * An item that, on the server, spawns a FireBreathEntity at the user when the shift check passes,
 * plays the sign and blast sounds, and then sets a 60-tick cooldown whether or not the breath
 * fired. The use handler first checks the client flag and any running cooldown, then hands off to
 * useFireBreath. useFireBreath spawns the entity and then calls playFireBreathSounds, which
 * schedules its last sound 300 ms later on the level's executor. A nested FlameThreadJutsu offers
 * a static cast that adds a FlameThreadEntity built with a caster as owner and a given target.
 * findLivingAlong sweeps a box along a ray for the first matching living entity.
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

/**
 * Shukaku item: eğilerek sağ tıklayınca Fire Breath kullanır.
 */
public class ShukakuFireBreathItem extends Item {
        /**
         * Sixty ticks, three seconds at 20 ticks per second, applied after every server-side use,
         * sneaking or not.
         */
        private static final int COOLDOWN_TICKS = 60;

        public ShukakuFireBreathItem(Properties props) {
                super(props);
        }

    
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
                ItemStack stack = player.m_21120_(hand);
                // All work happens only on the server, and the ServerPlayer pattern supplies sp
                // for the cooldown and spawn calls.
                if (!level.m_5776_() && player instanceof ServerPlayer sp) {
                        // While this item is still cooling down, the use returns early without
                        // spawning anything or resetting the timer.
                        if (sp.m_36335_().m_41519_(this)) {
                                return InteractionResultHolder.m_19098_(stack);
                        }

                        // Shift + Right Click: Fire Breath jutsu
                        if (player.m_6047_()) {
                                useFireBreath(sp, level);
                        }

                        // This sits outside the shift check, so a plain use also starts the
                        // cooldown.
                        sp.m_36335_().m_41524_(this, COOLDOWN_TICKS);
                }
                return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        /** Fire Breath jutsu kullanımı */
        private void useFireBreath(ServerPlayer player, Level level) {
                // Server tarafında entity oluştur
                FireBreathEntity fireBreath = new FireBreathEntity(level, player);
                level.m_7967_(fireBreath);

                playFireBreathSounds(level, player);
        }

        /** Fire Breath jutsu sesleri */
        private void playFireBreathSounds(Level level, ServerPlayer player) {
                // SIGN_SOUND sesi
                if (ModSounds.SIGN_SOUND.get() != null) {
                        // The sign sound plays only when the supplier yields a value, and its
                        // pitch is 0.8 plus the player's random value times 0.4, so 0.5 gives 1.0.
                        // The third sound is handed to the level's executor after 300 ms and reads
                        // the player's position when it runs, not when it is scheduled.
                        level.m_6269_(null, player, ModSounds.SIGN_SOUND.get(), net.minecraft.sounds.SoundSource.PLAYERS,
                                        1.0F, 0.8F + player.m_217043_().m_188501_() * 0.4F);
                }

                // Ateş püfleme sesi
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11874_,
                                net.minecraft.sounds.SoundSource.PLAYERS, 1.2F,
                                0.7F + player.m_217043_().m_188501_() * 0.3F);

                // İkinci ses (sadece SoundEvent kullan), 0.3 saniye sonra sunucu iş parçacığında
                CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS, level.m_7654_()).execute(() ->
                                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                                                net.minecraft.sounds.SoundEvents.f_11936_,
                                                net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.3F));
        }

        /** Look direction + ray yöntemiyle, aralıkta canlı olan ilk hedefi döndür. */
        private static LivingEntity findLivingAlong(
                ServerPlayer sp, Vec3 from, Vec3 to, double range) {
                // dir is the displacement from 'from' to 'to', so from plus dir lands back on 'to'
                // as the ray end.
                Vec3 dir = to.m_82546_(from);
                // The search box is the player's box stretched along dir and grown by one block on
                // every side, so entities just off the ray are still tested.
                AABB sweep = sp.m_20191_().m_82369_(dir).m_82377_(1.0, 1.0, 1.0);

                // The filter keeps living entities other than the caster that also pass two flag
                // checks. The last argument is a squared distance, so range 10 becomes 100.
                EntityHitResult hit = ProjectileUtil.m_37287_(
                                sp, from, from.m_82549_(dir), sweep,
                                e -> e instanceof LivingEntity
                                                && e.m_6087_()
                                                && e.m_6084_()
                                                && e != sp, // kendin değil
                                range * range); // maxDistSq

                // Null comes back when nothing was hit or the hit entity is not a LivingEntity.
                if (hit != null && hit.m_82443_() instanceof LivingEntity le)
                        return le;
                return null;
        }

        /**
         * Stateless cast: FlameThreadEntity oluşturup dünyaya ekler.
         */
        public final class FlameThreadJutsu {
                private FlameThreadJutsu() {
                }

                /**
                 * A null caster or target makes this a silent no-op.
                 */
                public static void cast(ServerPlayer caster, LivingEntity target) {
                        if (caster == null || target == null)
                                return;
                        // After this check, the entity is added to the caster's own level and the
                        // sign sound plays at the caster with volume and pitch 1.
                        if (caster.m_9236_().m_5776_())
                                return; // server-only

                        FlameThreadEntity e = new FlameThreadEntity(
                                        caster.m_9236_(), // world
                                        caster, // owner
                                        target); // target

                        caster.m_9236_().m_7967_(e);

                        caster.m_9236_().m_6269_(
                                        null,
                                        caster,
                                        ModSounds.SIGN_SOUND.get(),
                                        SoundSource.PLAYERS,
                                        1.0f, 1.0f);
                }
        }

}
