// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.List;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** An item: its properties and the overridable behaviour the host calls. */
public class Item {
    private final int maxStackSize, maxDamage;

    public Item(Properties properties) { this.maxStackSize = properties.maxStackSize; this.maxDamage = properties.maxDamage; }

    public int m_41459_() { return maxStackSize; }
    public int m_41462_() { return maxDamage; }

    /** Right click in the air. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.m_19098_(player.m_21120_(hand)); }
    /** Right click on a block. */
    public InteractionResult m_6225_(UseOnContext ctx) { return InteractionResult.PASS; }
    /** Ticks a stack is being used for (0: not used over time). */
    public int m_8105_(ItemStack stack) { return 0; }
    /**
     * No food is modelled, so the use animation is always NONE and the use duration is always 0.
     * The game gives edible items an eating animation and duration, and starts eating on use.
     */
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remainingTicks) {}
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int remainingTicks) {}
    public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {}
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) { return false; }

    public static class Properties {
        /**
         * Only stack size and durability are kept; the game's Properties also carry food, rarity,
         * fire resistance, a crafting remainder and more.
         */
        int maxStackSize = 64, maxDamage;

        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            maxStackSize = size; return this;
        }

        public Properties m_41499_(int damage) { if (maxDamage == 0) { maxDamage = damage; maxStackSize = 1; } return this; }
    }
}
