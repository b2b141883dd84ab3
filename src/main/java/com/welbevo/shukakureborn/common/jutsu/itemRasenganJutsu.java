/*
 * A rasengan is charged from a jutsu item. On server-side use it plays two sounds, two camera
 * shakes and a charge animation, and it records the player at zero in a static charge map. The
 * server tick handler counts each entry up; at 31 it removes the entry and calls completeRasengan,
 * which triggers an Epic Fight ground fracture around the player, uses up one jutsu item and gives
 * a rasengan item. Entries are also dropped when m_6084_ is false or the player logs out, and
 * isCharging and getChargeTicks expose the map to other code.
 */
package com.welbevo.shukakureborn.common.jutsu;

import com.welbevo.shukakureborn.common.entity.EntityCameraShake;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.utils.LevelUtil;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@SuppressWarnings("removal")
@Mod.EventBusSubscriber
public class itemRasenganJutsu extends Item {

    private static final int CHARGE_TIME_TICKS = 31; // 1 секунда = 20 тиков

    // Игрок -> число тиков зарядки
    private static final Map<Player, Integer> chargingPlayers = new ConcurrentHashMap<>();

    public itemRasenganJutsu(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // This runs only when level.f_46443_ is false, matching the side whose tick handler reads
        // the map.
        if (!level.f_46443_) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS,
                    1.5F, 1.0F);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.RASENGAN_GENERATION.get(), SoundSource.PLAYERS,
                    0.5F, 1.0F);
            EntityCameraShake.cameraShake(
                    player.m_9236_(),
                    player.m_20182_(),
                    15F,
                    0.21f,
                    35,
                    35
            );
            EntityCameraShake.cameraShake(
                    level,
                    player.m_20182_(),
                    5F,
                    0.03f,
                    35,
                    20
            );

            chargingPlayers.put(player, 0);
            playEFAnimation("shukakureborn:jutsu/rasengan/rasengan_gen", player);
        }
        return InteractionResultHolder.m_19090_(player.m_21120_(hand));
    }

    // Анимация с синхронизацией
    private static void playEFAnimation(String path, Player player) {
        StaticAnimation anim = EpicFightMod.getInstance().animationManager.findAnimationByPath(path);
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        // A missing patch or an unknown path skips playback without error.
        if (patch != null && anim != null)
            patch.playAnimationSynchronized(anim, 0);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // The keys are copied first so entries can be removed while looping.
        List<Player> playersToProcess = List.copyOf(chargingPlayers.keySet());

        for (Player player : playersToProcess) {
            if (!player.m_6084_()) {
                chargingPlayers.remove(player);
                continue;
            }

            // The count goes 1, 2 and so on at each tick's end, so an entry put at 0 on use
            // completes on the 31st server tick after it.
            int ticks = chargingPlayers.get(player) + 1;

            if (ticks >= CHARGE_TIME_TICKS) {
                chargingPlayers.remove(player);
                // The entry is removed before completing, so completeRasengan runs once per charge
                // even when it returns early.
                completeRasengan(player);
            } else {
                chargingPlayers.put(player, ticks);
            }
        }
    }

    private static void completeRasengan(Player player) {

        // If the rasengan item is not registered, the charge ends with no effect.
        if (ItemRegistry.rasenganitem == null) return;

        ItemStack item = new ItemStack(ItemRegistry.rasenganitem);
        // Takes the jutsu from the main hand, or else the off-hand, when charging finishes. One is
        // consumed unless m_7500_ returns true.
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack current = player.m_21120_(hand);
        if (!(current.m_41720_() instanceof itemRasenganJutsu)) {
            hand = InteractionHand.OFF_HAND;
            current = player.m_21120_(hand);
            // If neither hand still holds the jutsu, the charge ends with no slam and no item.
            if (!(current.m_41720_() instanceof itemRasenganJutsu)) return;
        }

        // The slam's result is not checked: the jutsu is consumed and the rasengan given even when
        // safeCircleSlam returns false.
        safeCircleSlam(player.m_9236_(), player.m_20182_(), 2.0, false);
                if (!player.m_7500_()) {
            current.m_41774_(1);
        }

        // The result replaces an emptied hand stack. Otherwise it goes to m_150109_, and to
        // m_36176_ if that returns false.
        if (current.m_41619_()) {
            // Example: a stack of 1 drops to 0 when consumed, so the rasengan takes that hand
            // slot; a stack of 3 drops to 2, so the rasengan goes to the inventory instead.
            player.m_21008_(hand, item);
        } else if (!player.m_150109_().m_36054_(item)) {
            player.m_36176_(item, false);
        }

        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6263_(
                    null,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    SoundEvents.f_12049_,
                    SoundSource.PLAYERS,
                    1.0F,
                    1.0F
            );
        }
    }

    /**
     * This is true from use until completion, until m_6084_ is false, or until logout.
     */
    public static boolean isCharging(Player player) {
        return chargingPlayers.containsKey(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        chargingPlayers.remove(event.getEntity());
    }


    /**
     * This returns 0 both for players who are not charging and on the tick of use.
     */
    public static int getChargeTicks(Player player) {
        return chargingPlayers.getOrDefault(player, 0);
    }

    /**
     * This returns false, with no fracture, when the block at or just below center fails the
     * m_49918_ test for its downward face; otherwise it returns what circleSlamFracture returns.
     */
    public static boolean safeCircleSlam(Level level, Vec3 center, double radius, boolean hurtEntities) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(center.f_82479_, center.f_82480_, center.f_82481_);
        BlockState state = level.m_8055_(pos);

        // Если пусто или без коллизии — смещаем вниз
        if (state.m_60795_() || state.m_60742_(level, pos, CollisionContext.m_82749_()).m_83281_()) {
            // The position moves down one block only once, for the case where center sits in air
            // just above the ground.
            pos.m_122173_(Direction.DOWN);
            state = level.m_8055_(pos);
        }

        boolean canFracture = Block.m_49918_(
                state.m_60742_(level, pos, CollisionContext.m_82749_()),
                Direction.DOWN
        );

        if (!canFracture) {
            System.out.println("[DEBUG] Блок не подходит для волны: " + state.m_60734_());
            return false;
        }

        // Вызываем стандартную Epic Fight фрактуру
        Vec3 fractureCenter = Vec3.m_82512_(pos);
        // The fracture is called with null as its first argument, at the point Vec3.m_82512_ gives
        // for pos, and with the caller's radius.
        return LevelUtil.circleSlamFracture(null, level, fractureCenter, radius, hurtEntities);
    }
}
