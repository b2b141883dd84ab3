// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's slots: 0-35 main (0-8 the hotbar), 36-39 armour (feet to head), 40 the off hand. */
public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = slots(36), f_35975_ = slots(4), f_35976_ = slots(1);
    private final List<List<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) { this.f_35978_ = player; }

    private static List<ItemStack> slots(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.f_41583_);
        return Arrays.asList(a);
    }

    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }

    @Override public int m_6643_() { return 41; }

    @Override public ItemStack m_8020_(int slot) {
        for (List<ItemStack> c : compartments) {
            if (slot < c.size()) return slot >= 0 ? c.get(slot) : ItemStack.f_41583_;
            slot -= c.size();
        }
        return ItemStack.f_41583_;
    }

    @Override public void m_6836_(int slot, ItemStack stack) {
        for (List<ItemStack> c : compartments) {
            if (slot < c.size()) { c.set(slot, stack); return; }
            slot -= c.size();
        }
    }

    @Override public ItemStack m_7407_(int slot, int count) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_()) return ItemStack.f_41583_;
        ItemStack part = s.m_41620_(count);
        if (s.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        m_6596_();
        return part;
    }

    private boolean hasRoomFor(ItemStack in, ItemStack stack) {
        return !in.m_41619_() && ItemStack.m_150942_(in, stack) && in.m_41613_() < Math.min(in.m_41741_(), m_6893_());
    }

    /** The slot (selected, off hand, then main) holding this kind of stack with room left, or -1. */
    public int m_36050_(ItemStack stack) {
        if (hasRoomFor(m_8020_(f_35977_), stack)) return f_35977_;
        if (hasRoomFor(m_8020_(40), stack)) return 40;
        for (int i = 0; i < f_35974_.size(); i++) if (hasRoomFor(f_35974_.get(i), stack)) return i;
        return -1;
    }

    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }

    /** Adds the stack (it shrinks by what fits); true when all of it went in (or the player builds instantly). */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        while (!stack.m_41619_()) {
            int slot = m_36050_(stack);
            if (slot == -1) slot = m_36062_();
            if (slot == -1) break;
            ItemStack in = m_8020_(slot);
            if (in.m_41619_()) {
                int n = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), m_6893_()));
                m_6836_(slot, stack.m_41620_(n));
            } else {
                int n = Math.min(stack.m_41613_(), Math.min(in.m_41741_(), m_6893_()) - in.m_41613_());
                in.m_41769_(n);
                stack.m_41774_(n);
            }
        }
        m_6596_();
        if (!stack.m_41619_() && f_35978_.m_150110_().f_35937_) stack.m_41764_(0);
        return stack.m_41619_();
    }

    /** Each stack's inventoryTick, once per player tick. */
    public void m_36068_() {
        for (List<ItemStack> c : compartments)
            for (int i = 0; i < c.size(); i++)
                if (!c.get(i).m_41619_()) c.get(i).m_41666_(f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
    }

    @Override public void m_6596_() { timesChanged++; }
    public int m_36072_() { return timesChanged; }
    /**
     * Minecraft accepts any player within eight blocks of an owner that has not been removed; this
     * stub accepts only the owning player itself.
     */
    @Override public boolean m_6542_(Player player) { return player == f_35978_; }
    @Override public void m_6211_() { for (List<ItemStack> c : compartments) for (int i = 0; i < c.size(); i++) c.set(i, ItemStack.f_41583_); }
}
