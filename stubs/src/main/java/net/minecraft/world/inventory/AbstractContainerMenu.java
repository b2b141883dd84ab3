// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The slots a screen shows, the stack carried by the cursor, and moving stacks between slots. */
public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    @Nullable private final MenuType<?> menuType;
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_, lastCarried = ItemStack.f_41583_;
    @Nullable private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) { this.menuType = menuType; this.f_38840_ = containerId; }

    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    public Slot m_38853_(int index) { return f_38839_.get(index); }
    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack stack) { carried = stack; }

    public abstract ItemStack m_7648_(Player player, int index);
    public abstract boolean m_6875_(Player player);
    public boolean m_6366_(Player player, int id) { return false; }

    /** Closing: the carried stack goes back to the player (dropped when it does not fit). */
    public void m_6877_(Player player) {
        if (carried.m_41619_() || player.m_9236_().f_46443_) return;
        if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
        carried = ItemStack.f_41583_;
    }

    /** Moves the stack into slots start..end-1: onto like stacks first, then into empty slots. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack in = slot.m_7993_();
                if (pass == 0 && !in.m_41619_() && ItemStack.m_150942_(in, stack)) {
                    int n = Math.min(stack.m_41613_(), slot.m_5866_(in) - in.m_41613_());
                    if (n > 0) { in.m_41769_(n); stack.m_41774_(n); slot.m_6654_(); moved = true; }
                } else if (pass == 1 && in.m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** A click on a slot: PICKUP (button 0 whole stack, 1 half or one) or QUICK_MOVE. */
    public void m_150399_(int index, int button, ClickType type, Player player) {
        if (index < 0 || index >= f_38839_.size()) return;
        Slot slot = f_38839_.get(index);
        if (type == ClickType.QUICK_MOVE) {
            if (slot.m_8010_(player)) m_7648_(player, index);
            return;
        }
        ItemStack in = slot.m_7993_();
        if (carried.m_41619_()) {
            if (in.m_41619_() || !slot.m_8010_(player)) return;
            carried = slot.m_6201_(button == 0 ? in.m_41613_() : (in.m_41613_() + 1) / 2);
            if (slot.m_7993_().m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            slot.m_142406_(player, carried);
        } else if (slot.m_5857_(carried)) {
            int room = slot.m_5866_(carried) - (in.m_41619_() ? 0 : in.m_41613_());
            if (in.m_41619_()) {
                slot.m_5852_(carried.m_41620_(Math.min(button == 0 ? carried.m_41613_() : 1, room)));
            } else if (ItemStack.m_150942_(in, carried)) {
                int n = Math.min(button == 0 ? carried.m_41613_() : 1, room);
                if (n > 0) { in.m_41769_(n); carried.m_41774_(n); slot.m_6654_(); }
            } else if (slot.m_8010_(player) && carried.m_41613_() <= slot.m_5866_(carried)) {
                slot.m_5852_(carried);
                carried = in;
            }
        }
        if (carried.m_41619_()) carried = ItemStack.f_41583_;
    }

    public void m_150416_(ContainerSynchronizer synchronizer) { this.synchronizer = synchronizer; }

    /** Tells the synchronizer of each slot (and the carried stack) that changed since the last call. */
    public void m_38946_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(now, lastSlots.get(i))) {
                lastSlots.set(i, now.m_41777_());
                if (synchronizer != null) synchronizer.m_142074_(this, i, now.m_41777_());
            }
        }
        if (!ItemStack.m_41728_(carried, lastCarried)) {
            lastCarried = carried.m_41777_();
            if (synchronizer != null) synchronizer.m_142529_(this, carried.m_41777_());
        }
    }

    /** Sets a slot from the other side (the client's copy of the menu). */
    public void m_182406_(int index, ItemStack stack) { if (index >= 0 && index < f_38839_.size()) f_38839_.get(index).m_5852_(stack); }
}
