/*
 * Contract for per-player combat hotbar state: a mode flag, a selected slot, SLOT_COUNT item
 * slots, a reset, and a tag save/load pair.
 */
package com.welbevo.shukakureborn.common.combatbar;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public interface ICombatHotbarData {

    int SLOT_COUNT = 8;

    boolean isCombatMode();
    void setCombatMode(boolean value);

    int getSelected();
    void setSelected(int idx);

    ItemStack getSlot(int idx);
    void setSlot(int idx, ItemStack stack);

    void clear();

    CompoundTag save();
    void load(CompoundTag tag);
}
