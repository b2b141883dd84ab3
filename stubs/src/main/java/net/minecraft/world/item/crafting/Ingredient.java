// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The items a recipe slot accepts. */
public class Ingredient implements Predicate<ItemStack> {
    /** accepts nothing */
    public static final Ingredient f_43901_ = new Ingredient(List.of());

    private final List<Item> items;

    private Ingredient(List<Item> items) { this.items = items; }

    @Override public boolean test(ItemStack stack) { return stack != null && !stack.m_41619_() && items.contains(stack.m_41720_()); }
}
