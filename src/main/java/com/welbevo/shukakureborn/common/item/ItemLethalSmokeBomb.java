/*
 * Defines a throwable lethal smoke bomb. Using it in the air and using it on a block both go
 * through launchGrenade, which spawns an EntityLethalSmokeGrenade along the player's look
 * direction, removes one item and plays a throw sound, but only where the level flag f_46443_ is
 * unset. The tooltip adds fixed Russian text and shows the longer description only while
 * Screen.m_96638_ is true.
 */
package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.common.entity.EntityLethalSmokeGrenade;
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

public class ItemLethalSmokeBomb extends Item {
    public ItemLethalSmokeBomb(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        // Reports the BOW use animation for this stack.
        return UseAnim.BOW;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();

        // The context player can be null, in which case nothing is thrown but SUCCESS is still
        // returned.
        if (player != null) {
            launchGrenade(level, player, context.m_43722_());
        }

        // Returned on both sides, whatever the side check inside launchGrenade decides.
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Repeats the check that is also inside launchGrenade; the block-use path relies on the
        // inner check alone.
        if (!level.f_46443_) {
            launchGrenade(level, player, player.m_21120_(hand));
        }
        // Returns the held stack, which is the same stack launchGrenade has already shrunk.
        return InteractionResultHolder.m_19090_(player.m_21120_(hand));
    }

    private void launchGrenade(Level level, Player player, ItemStack itemStack) {
        if (!level.f_46443_) {
            Vec3 lookVec = player.m_20154_();

            EntityLethalSmokeGrenade grenade = new EntityLethalSmokeGrenade(level);

            // Starts 0.1 below eye height and is shot along the look vector with speed 1.5 and
            // inaccuracy 1.0.
            grenade.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());

            grenade.m_6686_(lookVec.f_82479_, lookVec.f_82480_, lookVec.f_82481_, 1.5f, 1.0f);

            level.m_7967_(grenade);

            // One item is removed on every throw, with no check of the player's ability flags.
            itemStack.m_41774_(1);

            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.THROW_SOUND.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }
    @Override
    public void m_7373_(ItemStack stack, Level world, List<Component> tooltip, TooltipFlag flag) {


        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("Содержит в себе: Дымное вещество | §2Смертоносный яд"));
        tooltip.add(Component.m_237113_("Можно приобрести у продавца \"Снаряжения ниндзя\"  или произвести самому, при должном навыке\nКатегория: Cнаряжение ниндзя"));
        tooltip.add(Component.m_237113_(""));

        // Exactly one of these two blocks is shown: the shift prompt while m_96638_ is false, and
        // the longer lore while it is true.
        if (!Screen.m_96638_()) {
            tooltip.add(Component.m_237113_("Нажмите на шифт для дополнительной информации."));
        }

        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("Дымовая Шашка 煙玉 — создаёт облако дыма при взрыве. Она может представлять из себя маленькие бумажные шары, или, более условно, как банка. Дымовые бомбы обычно используются для ослепления противника и облегчения атаки. Кроме того, ниндзя могут использовать дымовые бомбы на себе, чтобы противники не могли следить за тем, что они делают."));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("Дымовые шашки не ограничиваются одним дымом, и фактически могут содержать любой другой газ, такой как яд или усыпляющий газ."));


        }
    }
}
