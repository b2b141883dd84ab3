/*
 * Throws an EntitySmokeGrenade from the user along their look vector, whether the item is used on
 * a block or in the air. Each throw takes one item and plays THROW_SOUND. Both use paths funnel
 * into launchGrenade, which acts only when the level's f_46443_ is false. The tooltip adds a fixed
 * description, then either a hint line or two longer paragraphs, depending on Screen.m_96638_.
 */
package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.common.entity.EntitySmokeGrenade;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemSmokeGranade extends Item {

    public ItemSmokeGranade(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW; // Анимация натягивания лука
    }

    // Действие при использовании предмета на блоке
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();

        if (player != null) {
            // No side check is made here because launchGrenade guards on f_46443_ itself. A
            // context without a player throws nothing but still reports SUCCESS.
            launchGrenade(level, player, context.m_43722_());
        }

        return InteractionResult.SUCCESS;
    }

    // Действие при использовании предмета без наведения на блок
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (!level.f_46443_) {
            // The stack from the used hand is passed in, so the throw shrinks the item actually
            // held in that hand.
            launchGrenade(level, player, player.m_21120_(hand));
        }
        return InteractionResultHolder.m_19090_(player.m_21120_(hand));
    }

    // Метод для создания и запуска гранаты
    private void launchGrenade(Level level, Player player, ItemStack itemStack) {
        // This guard also covers the block path, which calls in without checking the side first.
        if (!level.f_46443_) {
            Vec3 lookVec = player.m_20154_();
            EntitySmokeGrenade grenade = new EntitySmokeGrenade(level);
            // The spawn point uses the player's x and z, with a height 0.1 below the m_20188_
            // value.
            grenade.m_6034_(player.m_20185_(), player.m_20188_() + (-0.1), player.m_20189_());
            // The look vector supplies the direction, so the grenade leaves along whatever way the
            // player faces.
            grenade.m_6686_(lookVec.f_82479_, lookVec.f_82480_, lookVec.f_82481_, 1.5F, 1.0F);
            level.m_7967_(grenade);

            // One item is taken from the stack that was passed in, after the grenade has been
            // added to the level.
            itemStack.m_41774_(1);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                          ModSounds.THROW_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level world, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("")); // Пустая строка для отступа
        tooltip.add(Component.m_237113_("Содержит в себе: Дымное вещество\nМожно приобрести у продавца \"Снаряжения ниндзя\"  или произвести самому, при должном навыке\nКатегория: Cнаряжение ниндзя"));
        tooltip.add(Component.m_237113_("")); // Пустая строка для отступа

        // This check and the next test the same call in opposite ways, so the tooltip shows either
        // the hint line or the extra paragraphs.
        if (!Screen.m_96638_()) {
            tooltip.add(Component.m_237113_("Нажмите на шифт для дополнительной информации."));
        }

        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237113_("")); // Пустая строка для отступа
            tooltip.add(Component.m_237113_("Дымовая Шашка 煙玉 — создаёт облако дыма при взрыве. Она может представлять из себя маленькие бумажные шары, или, более условно, как банка. Дымовые бомбы обычно используются для ослепления противника и облегчения атаки. Кроме того, ниндзя могут использовать дымовые бомбы на себе, чтобы противники не могли следить за тем, что они делают."));
            tooltip.add(Component.m_237113_("")); // Пустая строка для отступа
            tooltip.add(Component.m_237113_("Дымовые шашки не ограничиваются одним дымом, и фактически могут содержать любой другой газ, такой как яд или усыпляющий газ."));
        }
    }
}
