/*
 * On each server tick for a player holding a RasenganItem in either hand, this applies a short
 * effect and strikes nearby living entities, each once. A hit plays a level event and a sound,
 * spawns a particle burst and a ring, deals 1 damage, knocks the target back, stops the player and
 * clears the item from a hand. The two static collections are shared across all players. A struck
 * target stays recorded until the player who hit it ticks without the item, which after a hit is
 * usually the very next tick.
 */
package com.welbevo.shukakureborn.client;

import com.welbevo.shukakureborn.common.item.RasenganItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class RasenganEffectHandler {
    /**
     * Static, so one set serves every player. It holds UUIDs of targets already hit, so each is
     * struck once. On any tick where the ticking player holds no RasenganItem, the targets that
     * player hit are removed from it.
     */
    private static final Set<UUID> affectedTargets = new HashSet<>();

    /**
     * Maps a player UUID to the targets that player struck, so only that player's entries are
     * taken out of affectedTargets.
     */
    private static final Map<UUID, Set<UUID>> targetsByPlayer = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (player.m_9236_().f_46443_) return;

        boolean holdingRasengan = isHoldingRasengan(player);
        if (holdingRasengan) {
            // This is re-applied every tick with a 5-tick duration, so it lapses soon after the
            // item leaves both hands.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 5, 1, true, false));
            // Candidates overlap the box built from the player's block position, passed through
            // m_82400_ with 0.1. The filter drops the player itself and anything that isn't
            // living.
            List<Entity> nearby = player.m_9236_().m_6249_(
                    player,
                    new AABB(player.m_20183_()).m_82400_(0.1),
                    entity -> entity instanceof LivingEntity && entity != player
            );
            for (Entity entity : nearby) {
                // Targets already in the shared set are skipped, even ones struck by a different
                // player.
                if (entity instanceof LivingEntity living && !affectedTargets.contains(entity.m_20148_())) {
                    triggerRasenganHit(player, living);
                }
            }
        } else {
            // Removing the map entry and its UUIDs from the shared set lets those targets be
            // struck again.
            Set<UUID> own = targetsByPlayer.remove(player.m_20148_());
            if (own != null) affectedTargets.removeAll(own);
        }
    }

    private static void triggerRasenganHit(Player player, LivingEntity target) {
        if (player.m_9236_().f_46443_) return;

        ServerLevel serverLevel = (ServerLevel) player.m_9236_();

        // Rasenganの音
        serverLevel.m_5898_(
                null,
                1016,
                target.m_20183_(),
                0
        );

        serverLevel.m_5594_(null,
                target.m_20183_(),
                SoundEvents.f_11913_,
                SoundSource.PLAYERS,
                2.0F,
                1.0F);

        // パーティクル
        serverLevel.m_8767_(
                ParticleTypes.f_123796_,
                target.m_20185_(),
                target.m_20186_(),
                target.m_20189_(),
                50,
                1.0, 1.0, 1.0,
                0.1
        );

        // With i * 7.2 degrees, the 50 steps cover 0 to 352.8 degrees, an even circle of radius
        // 1.8 around the target. Only y is randomised, with a zero-centred offset scaled by 1.2.
        for (int i = 0; i < 50; i++) {
            double angle = Math.toRadians(i * 7.2);
            double x = Math.cos(angle) * 1.8;
            double z = Math.sin(angle) * 1.8;
            double y = (serverLevel.f_46441_.m_188500_() - 0.5) * 1.2;

            serverLevel.m_8767_(
                    ParticleTypes.f_123810_,
                    target.m_20185_() + x,
                    target.m_20186_() + y,
                    target.m_20189_() + z,
                    1,
                    0.0, 0.0, 0.0,
                    0.0
            );
        }

        float damage = 1.0F;
        DamageSource source = serverLevel.m_269111_().m_269075_(player);
        target.m_6469_(source, damage);

        // 吹き飛ばし
        double knockbackForce = 2.8;
        // The knockback runs along the player-to-target direction, scaled to length 2.8.
        Vec3 knockVec = target.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(knockbackForce);
        target.m_20256_(knockVec);
        target.f_19864_ = true;

        // プレイヤーはその場で停止
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;

        // The target is recorded in both collections so later ticks skip it and the owner's
        // cleanup can find it.
        affectedTargets.add(target.m_20148_());
        targetsByPlayer.computeIfAbsent(player.m_20148_(), k -> new HashSet<>()).add(target.m_20148_());

        // 手のアイテムを消費
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        // Only one stack is cleared, the main hand first. If both hands hold the item, the
        // off-hand one stays, so the player keeps holding it and its targets stay recorded.
        if (main.m_41720_() instanceof RasenganItem) {
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        } else if (off.m_41720_() instanceof RasenganItem) {
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        }
    }

    public static boolean isHoldingRasengan(Player player) {
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();
        return mainHand.m_41720_() instanceof RasenganItem || offHand.m_41720_() instanceof RasenganItem;
    }

    /**
     * This returns the live shared set itself, so callers see every change and can modify it.
     */
    public static Set<UUID> getAffectedTargets() {
        return affectedTargets;
    }
}
