/*
 * Defines an item that throws an EntityPoisonSmokeGrenade along the player's look vector, shrinks
 * the given stack by one and plays ModSounds.THROW_SOUND. Both m_6225_ (only when the context has
 * a player) and m_7203_ route into launchGrenade. launchGrenade does its work only while the
 * level's f_46443_ flag is false. m_7373_ builds a Russian tooltip, and Screen.m_96638_ decides
 * whether the lore block or a hint line is appended.
 */
package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.common.entity.EntityPoisonSmokeGrenade;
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

public class ItemPoisonSmokeBomb extends Item {

    public ItemPoisonSmokeBomb(Properties properties) {
        super(properties);
    }

    // Set the item's use animation to BOW
    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;  // Using the bow animation when throwing
    }
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();

        // A UseOnContext may carry no player; then nothing is launched, yet SUCCESS is still
        // returned.
        if (player != null) {
            launchGrenade(level, player, context.m_43722_());
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // launchGrenade repeats this f_46443_ check, so this outer test only avoids the call.
        if (!level.f_46443_) {
            launchGrenade(level, player, player.m_21120_(hand));
        }

        // The holder wraps the stack read from the hand after launchGrenade has run on it.
        return InteractionResultHolder.m_19090_(player.m_21120_(hand));
    }

    /**
     * The caller supplies the stack to shrink: m_6225_ passes context.m_43722_(), and m_7203_
     * passes the hand's stack.
     */
    private void launchGrenade(Level level, Player player, ItemStack itemStack) {
        if (!level.f_46443_) {

            Vec3 lookVec = player.m_20154_();  // Get player view direction

            // Create the grenade entity
            EntityPoisonSmokeGrenade grenade = new EntityPoisonSmokeGrenade(level);
            // The X and Z come from m_20185_ and m_20189_, and the height is 0.1 below m_20188_.
            grenade.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());  // Set position

            // Throw it in the player's view direction
            grenade.m_6686_(lookVec.f_82479_, lookVec.f_82480_, lookVec.f_82481_, 1.5F, 1.0F);  // Adjusted speed

            // Add the grenade entity to the level (server-side)
            level.m_7967_(grenade);

            // Consume one item
            itemStack.m_41774_(1);
            // The sound is placed at m_20186_ rather than at the grenade's spawn height, with
            // volume and pitch both fixed at 1.0.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.THROW_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level world, List<Component> tooltip, TooltipFlag flag) {
        // Blank entries before and after the contents and source lines act as spacing rows in the
        // tooltip.
        tooltip.add(Component.m_237113_( ""));
        tooltip.add(Component.m_237113_( "Содержит в себе: Дымное вещество | \u00A7cПаралитический яд"));
        tooltip.add(Component.m_237113_("Можно приобрести у продавца \"Снаряжения нинзя\"  или произвести самому, при должном навыке\nКатегория: C\u043dаряжение ниндзя"));
        tooltip.add(Component.m_237113_( ""));

        //Показано, если шифт не нажат
        if (!Screen.m_96638_()) {
            // The two m_96638_ checks are opposites, so each call appends exactly one of this hint
            // or the lore block below.
            tooltip.add(Component.m_237113_("Нажмите на шифт для дополнительной информации."));
        }

        // Показано, если шифт нажат
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237113_( ""));
            tooltip.add(Component.m_237113_( "Дымовая Шашка 煙玉 — создаёт облако дыма при взрыве. Она может представлять из себя маленькие бумажные шары, или, более условно, как банка. Дымовые бомбы обычно используются для ослепления противника и облегчения атаки. Кроме того, ниндзя могут использовать дымовые бомбы на себе, чтобы противники не могли следить за тем, что они делают."));
            tooltip.add(Component.m_237113_( ""));
            tooltip.add(Component.m_237113_( "Дымовые шашки не ограничиваются одним дымом, и фактически могут содержать любой другой газ, такой как яд или усыпляющий газ."));
        }
    }


}
