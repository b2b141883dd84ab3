// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own menu: slots 0-35 main (0-8 hotbar), 36-39 armour, 40 off hand, as in the Inventory. */
public class InventoryMenu extends AbstractContainerMenu {
    /** the block texture atlas */
    public static final ResourceLocation f_39692_ = new ResourceLocation("textures/atlas/blocks.png");

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        for (int i = 0; i < inventory.m_6643_(); i++) m_38897_(new Slot(inventory, i, 8 + i % 9 * 18, 84 + i / 9 * 18));
    }

    /** Hotbar to main and main to hotbar. */
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_(), before = stack.m_41777_();
        if (!(index < 9 ? m_38903_(stack, 9, 36, false) : m_38903_(stack, 0, 9, false))) return ItemStack.f_41583_;
        slot.m_5852_(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        return before;
    }

    @Override public boolean m_6875_(Player player) { return true; }
}
