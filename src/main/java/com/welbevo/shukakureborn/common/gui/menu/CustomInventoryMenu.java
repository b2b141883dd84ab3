/*
 * Lays the player's vanilla inventory and a 21-slot extended inventory, taken from the player's
 * capability, onto a custom screen. The constructor adds slots in a fixed order, giving these menu
 * indices: 0–26 main inventory (vanilla 9–35), 27–29 extended 0–2, 30–38 hotbar, 39–42 armor, 43
 * offhand, 44–52 left pocket (extended 3–11) and 53–61 right pocket (extended 12–20). Shift-click
 * handling in m_7648_ depends on exactly these ranges, so reordering the additions changes where
 * items move.
 */
package com.welbevo.shukakureborn.common.gui.menu;

import com.welbevo.shukakureborn.common.inventory.ExtendedInventoryCapability;
import com.welbevo.shukakureborn.common.registry.MenuTypeRegistry;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class CustomInventoryMenu extends AbstractContainerMenu {

    // --- KOORDİNATLAR ---
    private static final int INV_START_X = 288;
    private static final int INV_START_Y = 181;

    private static final int HOTBAR_START_X = 187;
    private static final int HOTBAR_START_Y = 388;

    private static final int ARMOR_START_X = 179;
    private static final int ARMOR_START_Y = 199;

    private static final int POCKET_LEFT_X = 18;
    private static final int POCKET_LEFT_Y = 253;

    private static final int POCKET_RIGHT_X = 488;
    private static final int POCKET_RIGHT_Y = 253;

    private static final int SLOT_SIZE = 22;
    private static final int CUSTOM_SLOT_COUNT = 21;

    public CustomInventoryMenu(int containerId, Inventory playerInv, Player player) {
        super(MenuTypeRegistry.CUSTOM_INVENTORY.get(), containerId);

        // Throws IllegalStateException when the player has no extended-inventory capability, and
        // the cast expects the capability value to be an ItemStackHandler.
        ItemStackHandler internalInv = (ItemStackHandler) player.getCapability(ExtendedInventoryCapability.CAPABILITY)
                .orElseThrow(() -> new IllegalStateException("Missing extended inventory capability on player"));

        // Güvenlik Kontrolü
        if (internalInv.getSlots() < CUSTOM_SLOT_COUNT) {
            System.out.println("ERROR: Extra inventory is too small! Expected " + CUSTOM_SLOT_COUNT + ", got " + internalInv.getSlots());
        }

        int currentCustomIndex = 0;

        // 1. ANA GRID (30 Slot: 27 vanilla + 3 özel)
        int cols = 5;
        // Thirty cells in five columns give six rows. For example, i = 27 lands at col 2, row 5,
        // so x = 288 + 44 = 332 and y = 181 + 110 = 291; it is the first extended slot.
        for (int i = 0; i < 30; i++) {
            int col = i % cols;
            int row = i / cols;
            int x = INV_START_X + col * SLOT_SIZE;
            int y = INV_START_Y + row * SLOT_SIZE;

            if (i < 27) {
                // Ana Envanter: Vanilla'da 0-8 Hotbar, 9-35 Main.
                this.m_38897_(new Slot(playerInv, 9 + i, x, y));
            } else {
                // Gridin son 3 slotu özel envantere bağlı
                this.m_38897_(new SlotItemHandler(internalInv, currentCustomIndex, x, y));
                currentCustomIndex++;
            }
        }

        // 2. HOTBAR (9 Slot - Vanilla 0-8)
        for (int col = 0; col < 9; col++) {
            int x = HOTBAR_START_X + col * SLOT_SIZE;
            int y = HOTBAR_START_Y;
            this.m_38897_(new Slot(playerInv, col, x, y));
        }

        // 3. ZIRHLAR
        for (int i = 0; i < 4; i++) {
            // Rows go from top to bottom as head, chest, legs, feet, mapping to vanilla indices
            // 39, 38, 37, 36.
            int armorIndex = 39 - i;
            final EquipmentSlot equipmentSlot = new EquipmentSlot[] {
                    EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }[i];
            int x = ARMOR_START_X;
            int y = ARMOR_START_Y + i * SLOT_SIZE;
            // The anonymous slot overrides m_6641_ to return 1. Its m_5857_ accepts only stacks
            // for which canEquip passes for this row's equipment slot and the player.
            this.m_38897_(new Slot(playerInv, armorIndex, x, y) {
                @Override public int m_6641_() { return 1; }
                @Override public boolean m_5857_(ItemStack stack) { return stack.canEquip(equipmentSlot, player); }
            });
        }

        // 4. OFFHAND (ekran dışında)
        this.m_38897_(new Slot(playerInv, 40, -1000, -1000));

        // 5. CEPLER
        // SOL CEP (Row 0 -> 2)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int x = POCKET_LEFT_X + col * SLOT_SIZE;
                int y = POCKET_LEFT_Y + row * SLOT_SIZE;
                // currentCustomIndex 3'ten başlar.
                this.m_38897_(new SlotItemHandler(internalInv, currentCustomIndex, x, y));
                currentCustomIndex++;
            }
        }

        // SAĞ CEP (Row 0 -> 2)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int x = POCKET_RIGHT_X + col * SLOT_SIZE;
                int y = POCKET_RIGHT_Y + row * SLOT_SIZE;
                // currentCustomIndex 12'den başlar.
                this.m_38897_(new SlotItemHandler(internalInv, currentCustomIndex, x, y));
                currentCustomIndex++;
            }
        }

        // After both pockets, currentCustomIndex should be 21; any other count only prints a
        // warning.
        if (currentCustomIndex != CUSTOM_SLOT_COUNT) {
            System.out.println("WARNING: Custom slots count mismatch! Used: " + currentCustomIndex);
        }
    }

    @Override
    public boolean m_6875_(Player player) { return true; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = (Slot) this.f_38839_.get(index);

        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            result = stack.m_41777_();

            // These bounds are menu indices, not vanilla ones, and the end is exclusive. So 30..39
            // covers the hotbar, and 0..30 includes the extended grid slots 27–29.
            int GRID_END = 30; // 0'dan 29'a kadar (Ana grid)
            int HOTBAR_END = 39; // 30'dan 38'e kadar (Hotbar)

            // --- GRID -> HOTBAR (Shift+Click) ---
            if (index < GRID_END) {
                // A false result from m_38903_ returns an empty stack and leaves the slot as it
                // was.
                if (!this.m_38903_(stack, GRID_END, HOTBAR_END, false)) {
                    return ItemStack.f_41583_;
                }
            }
            // --- HOTBAR -> GRID (Shift+Click) ---
            else if (index >= GRID_END && index < HOTBAR_END) {
                // Ana gride geri al
                if (!this.m_38903_(stack, 0, GRID_END, false)) {
                    return ItemStack.f_41583_;
                }
            }
            // --- ZIRH / OFFHAND / CEPLER -> GRID ---
            else if (!this.m_38903_(stack, 0, GRID_END, false)) {
                return ItemStack.f_41583_;
            }

            // An emptied source stack is replaced with ItemStack.f_41583_; otherwise m_6654_ is
            // called on the slot. The caller receives the copy taken before merging.
            if (stack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }
        return result;
    }
}
