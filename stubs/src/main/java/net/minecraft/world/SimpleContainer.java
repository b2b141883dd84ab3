// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A fixed number of slots held in a list. */
public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) {
        ItemStack[] a = new ItemStack[size];
        Arrays.fill(a, ItemStack.f_41583_);
        items = Arrays.asList(a);
    }

    @Override public int m_6643_() { return items.size(); }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }

    @Override public ItemStack m_7407_(int slot, int count) {
        ItemStack part = m_8020_(slot).m_41620_(count);
        if (!part.m_41619_()) m_6596_();
        return part;
    }

    @Override public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    /**
     * Does nothing here; the game's SimpleContainer calls its added listeners on each change, and
     * this one holds no listeners.
     */
    @Override public void m_6596_() {}
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_); m_6596_(); }
}
