/*
 * Replaces a normal bow shot with three arrows whenever the bow carries the TRIPLE_SHOT
 * enchantment. On each release the handler checks the bow, cancels the event, and then spawns its
 * own arrows. Each arrow gets its own random turn away from the shooter's facing and a speed
 * scaled from the draw. The arrows can be picked up only in creative, and they are set on fire
 * when the bow also has the f_44990_ enchantment.
 */
package com.welbevo.shukakureborn.common.enchats;

import java.util.Random;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class BowShootEventHandler {
    @SubscribeEvent
    public static void onArrowLoose(ArrowLooseEvent event) {
        LivingEntity entity = event.getEntity();
        ItemStack bow = event.getBow();
        Random random = new Random();

        // Any level above zero counts and the level is not used further, so every enchanted shot
        // makes three arrows.
        if (bow.getEnchantmentLevel(ModEnchantments.TRIPLE_SHOT.get()) > 0) {
            // 取消默认行为
            event.setCanceled(true);

            // 检查是否有火焰附加
            boolean isFlaming = bow.getEnchantmentLevel(Enchantments.f_44990_) > 0;

            // The event is already cancelled here, so a short draw on an enchanted bow fires
            // nothing at all rather than falling back to the normal shot.
            float power = BowItem.m_40661_(event.getCharge());
            // As the game's bow: a draw under 0.1 power looses nothing.
            if (power < 0.1F) {
                return;
            }

            // 发射三支箭
            for (int i = 0; i < 3; i++) {
                Arrow arrow = new Arrow(entity.m_20193_(), entity);
                // Creative-only pickup stops the volley from handing back three arrows, and
                // nothing here takes ammunition from the shooter either.
                arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;

                // 计算发射角度偏移
                double angleOffset = random.nextDouble() * 35.0 - 15.0; // -15到20度之间的随机偏移

                // 计算方向向量
                double dx = -Math.sin(Math.toRadians(entity.m_146908_() + angleOffset));
                double dz = Math.cos(Math.toRadians(entity.m_146908_() + angleOffset));
                double dy = -Math.tan(Math.toRadians(entity.m_146909_() + angleOffset))
                        * Math.signum(Math.cos(Math.toRadians(entity.m_146909_() + angleOffset)));

                // 标准化方向向量
                double dist = Math.sqrt(dx * dx + dz * dz);
                dx /= dist;
                dz /= dist;
                dy /= dist;

                // Speed is power times 3: a draw at power 0.5 gives 1.5, and the 0.1 cutoff gives
                // 0.3.
                arrow.m_6686_(dx, dy, dz, power * 3.0F, 1.0F); // 初速度最高为3.0F

                if (isFlaming) {
                    arrow.m_20254_(100); // 点燃箭，燃烧100秒
                }

                entity.m_20193_().m_7967_(arrow);
            }
        }
    }
}
