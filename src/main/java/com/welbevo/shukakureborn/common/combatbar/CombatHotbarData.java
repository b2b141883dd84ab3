/*
 * Holds one player's combat hotbar state: a combat-mode flag, a selected index and SLOT_COUNT item
 * slots. It converts that state to and from a tag. save writes every slot together with its index,
 * and load puts each entry back by that index, which is how the clone handler carries the state
 * over.
 */
package com.welbevo.shukakureborn.common.combatbar;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class CombatHotbarData implements ICombatHotbarData {

    private boolean combatMode;
    private int selected;
    private final ItemStack[] slots = new ItemStack[SLOT_COUNT];

    public CombatHotbarData() {
        // Every slot starts as ItemStack.f_41583_ rather than null, so a fresh instance has no
        // null slot for save to call into.
        for (int i = 0; i < SLOT_COUNT; i++) slots[i] = ItemStack.f_41583_;
    }

    @Override public boolean isCombatMode() { return combatMode; }
    @Override public void setCombatMode(boolean value) { combatMode = value; }

    @Override public int getSelected() { return selected; }
    /**
     * Clamps to 0..SLOT_COUNT-1: with 8 slots, -3 becomes 0 and 12 becomes 7.
     */
    @Override public void setSelected(int idx) { selected = Math.max(0, Math.min(SLOT_COUNT - 1, idx)); }

    /**
     * There is no bounds check, so an index outside 0..SLOT_COUNT-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override public ItemStack getSlot(int idx) { return slots[idx]; }
    /**
     * Unlike setSelected, idx is not clamped; the slot holds what m_41777_ returns for the given
     * stack.
     */
    @Override public void setSlot(int idx, ItemStack stack) { slots[idx] = stack.m_41777_(); }

    @Override
    public void clear() {
        for (int i = 0; i < SLOT_COUNT; i++) slots[i] = ItemStack.f_41583_;
        selected = 0;
        combatMode = false;
    }

    @Override
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("combat", combatMode);
        tag.m_128405_("sel", selected);

        ListTag list = new ListTag();
        for (int i = 0; i < SLOT_COUNT; i++) {
            CompoundTag s = new CompoundTag();
            // Each entry records its own slot index under "i", so load does not depend on list
            // order.
            s.m_128405_("i", i);
            // The item data goes into the same compound as its index.
            slots[i].m_41739_(s);
            list.add(s);
        }
        tag.m_128365_("slots", list);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        combatMode = tag.m_128471_("combat");
        selected = tag.m_128451_("sel");

        // 10 = compound tag type
        ListTag list = tag.m_128437_("slots", 10);
        // Slots with no entry in the list keep their current contents, because load does not clear
        // them first.
        for (int j = 0; j < list.size(); j++) {
            CompoundTag s = list.m_128728_(j);
            int i = s.m_128451_("i");
            // Out-of-range indices are skipped rather than thrown on: with 8 slots, an entry with
            // i = 9 is ignored.
            if (i >= 0 && i < SLOT_COUNT) {
                slots[i] = ItemStack.m_41712_(s);
            }
        }
    }
}
