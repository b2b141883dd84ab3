// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.items;

import java.util.Arrays;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;

/** Item slots kept in a list; inserting and extracting respect each slot's limit. */
public class ItemStackHandler implements INBTSerializable<CompoundTag> {
    protected List<ItemStack> stacks;

    public ItemStackHandler() { this(1); }
    public ItemStackHandler(int size) { setSize(size); }

    public void setSize(int size) {
        ItemStack[] a = new ItemStack[size];
        Arrays.fill(a, ItemStack.f_41583_);
        // Arrays.asList accepts null, so setStackInSlot with null stores it here; Forge's non-null
        // list throws instead.
        stacks = Arrays.asList(a);
    }

    public int getSlots() { return stacks.size(); }
    public ItemStack getStackInSlot(int slot) { validate(slot); return stacks.get(slot); }
    public void setStackInSlot(int slot, ItemStack stack) { validate(slot); stacks.set(slot, stack); onContentsChanged(slot); }
    public int getSlotLimit(int slot) { return 64; }
    public boolean isItemValid(int slot, ItemStack stack) { return true; }

    /** Puts what fits of the stack into the slot; returns the rest. simulate: change nothing. */
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        if (!isItemValid(slot, stack)) return stack;
        ItemStack in = getStackInSlot(slot);
        int limit = Math.min(getSlotLimit(slot), stack.m_41741_());
        if (!in.m_41619_()) {
            if (!ItemStack.m_150942_(in, stack)) return stack;
            limit -= in.m_41613_();
        }
        if (limit <= 0) return stack;
        int n = Math.min(limit, stack.m_41613_());
        if (!simulate) {
            if (in.m_41619_()) { ItemStack put = stack.m_41777_(); put.m_41764_(n); stacks.set(slot, put); }
            else in.m_41769_(n);
            onContentsChanged(slot);
        }
        if (n == stack.m_41613_()) return ItemStack.f_41583_;
        ItemStack rest = stack.m_41777_();
        rest.m_41764_(stack.m_41613_() - n);
        return rest;
    }

    /** Takes up to amount out of the slot. simulate: change nothing. */
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        // The slot is checked before the amount, so a bad slot throws even when amount is 0; Forge
        // returns the empty stack for amount 0 before checking the slot.
        ItemStack in = getStackInSlot(slot);
        if (amount <= 0 || in.m_41619_()) return ItemStack.f_41583_;
        int n = Math.min(amount, in.m_41613_());
        ItemStack out = in.m_41777_();
        out.m_41764_(n);
        if (!simulate) {
            if (n == in.m_41613_()) stacks.set(slot, ItemStack.f_41583_); else in.m_41774_(n);
            onContentsChanged(slot);
        }
        return out;
    }

    /** {Items: [{Slot, id, Count, tag}], Size} */
    @Override public CompoundTag serializeNBT() {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            t.m_128405_("Slot", i);
            items.add(stacks.get(i).m_41739_(t));
        }
        CompoundTag nbt = new CompoundTag();
        nbt.m_128365_("Items", items);
        nbt.m_128405_("Size", stacks.size());
        return nbt;
    }

    @Override public void deserializeNBT(CompoundTag nbt) {
        setSize(nbt.m_128425_("Size", Tag.TAG_INT) ? nbt.m_128451_("Size") : stacks.size());
        ListTag items = nbt.m_128437_("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag t = items.m_128728_(i);
            int slot = t.m_128451_("Slot");
            if (slot >= 0 && slot < stacks.size()) stacks.set(slot, ItemStack.m_41712_(t));
        }
        onLoad();
    }

    protected void validate(int slot) {
        if (slot < 0 || slot >= stacks.size()) throw new RuntimeException("Slot " + slot + " not in valid range - [0," + stacks.size() + ")");
    }

    protected void onLoad() {}
    protected void onContentsChanged(int slot) {}
}
