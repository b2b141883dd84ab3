/*
 * Container menu for a two-player trade over a shared 12-slot container: slots 0–5 hold player 1's
 * offer and 6–11 player 2's. Each side gets its own half as editable slots and the other half as
 * read-only. Menu slots are ordered as own offer 0–5, their offer 6–11, main inventory 12–38 and
 * hotbar 39–47, and m_7648_'s index ranges rely on that order. Button clicks and closing are
 * forwarded to TradeManager on the server.
 */
package com.welbevo.shukakureborn.common.menu;

import com.welbevo.shukakureborn.common.registry.MenuTypeRegistry;
import com.welbevo.shukakureborn.common.trade.TradeManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class TradeMenu extends AbstractContainerMenu {

  private static final int SLOT_STEP = 18;

  private static final int MY_OFFER_X = 36;
  private static final int THEIR_OFFER_X = 166;
  private static final int OFFER_Y = 58;

  private static final int INVENTORY_X = 47;
  private static final int INVENTORY_Y = 156;
  private static final int HOTBAR_Y = 214;

  private final SimpleContainer tradeContainer;
  public final boolean isPlayer1;
  public final String otherName;

  public TradeMenu(int windowId, Inventory inventory, SimpleContainer shared, boolean isPlayer1, String otherName) {
    super(MenuTypeRegistry.TRADE_MENU.get(), windowId);
    this.isPlayer1 = isPlayer1;
    this.otherName = otherName;
    this.tradeContainer = shared;


    // Player 1 edits container slots 0–5 and sees 6–11; player 2 gets the reverse.
    int myStart = isPlayer1 ? 0 : 6;
    int theirStart = isPlayer1 ? 6 : 0;

    for (int i = 0; i < 6; i++) {
      this.m_38897_(new Slot(shared, myStart + i, MY_OFFER_X + (i % 3) * SLOT_STEP, OFFER_Y + (i / 3) * SLOT_STEP));
    }
    // The other player's offer is read-only
    for (int i = 0; i < 6; i++) {
      final int si = theirStart + i;
      // Refusing both placing and taking keeps the other offer view-only.
      this.m_38897_(new Slot(shared, si, THEIR_OFFER_X + (i % 3) * SLOT_STEP, OFFER_Y + (i / 3) * SLOT_STEP) {
        @Override public boolean m_5857_(ItemStack stack) { return false; }
        @Override public boolean m_8010_(Player player) { return false; }
      });
    }


    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 9; col++) {
        // Uses inventory indices 9–35; row 1, col 2 is index 20 at x 83, y 174.
        this.m_38897_(new Slot(inventory, col + row * 9 + 9, INVENTORY_X + col * SLOT_STEP, INVENTORY_Y + row * SLOT_STEP));
      }
    }

    for (int col = 0; col < 9; col++) {
      this.m_38897_(new Slot(inventory, col, INVENTORY_X + col * SLOT_STEP, HOTBAR_Y));
    }
  }


  /**
   * Reads isPlayer1 and then the other name, so the sender must write them in that order; the
   * container here is a fresh local one.
   */
  public TradeMenu(int windowId, Inventory inventory, FriendlyByteBuf buffer) {
    this(windowId, inventory, new SimpleContainer(12), buffer.readBoolean(), buffer.m_130277_());
  }

  /**
   * Ids 0 and 2 call confirm with true and false, and id 1 cancels; this runs only when f_46443_
   * is false, and true is returned for every id.
   */
  @Override
  public boolean m_6366_(Player player, int id) {
    if (!player.m_9236_().f_46443_) {
      if (id == 0) {
        TradeManager.confirm((ServerPlayer) player, true);
      } else if (id == 1) {
        TradeManager.cancel((ServerPlayer) player);
      } else if (id == 2) {
        TradeManager.confirm((ServerPlayer) player, false);
      }
    }
    return true;
  }
  @Override
      public ItemStack m_7648_(Player player, int index) {
          Slot slot = this.f_38839_.get(index);
          if (!slot.m_6657_()) return ItemStack.f_41583_;
          ItemStack stack = slot.m_7993_();
          ItemStack original = stack.m_41777_();

          if (index < 6) {
              if (!this.m_38903_(stack, 12, this.f_38839_.size(), false)) return ItemStack.f_41583_;
          } else if (index >= 12) {
              if (!this.m_38903_(stack, 0, 6, false)) return ItemStack.f_41583_;
          }

          if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
          else slot.m_6654_();

          // Returning empty when nothing moved stops repeated shift-click moves.
          if (stack.m_41613_() == original.m_41613_()) return ItemStack.f_41583_;
          slot.m_142406_(player, stack);
          return original;
      }

  @Override
  public void m_6877_(Player player) {
    super.m_6877_(player);
    // Closing the menu on the server cancels the trade for this player.
    if (!player.m_9236_().f_46443_ && player instanceof ServerPlayer sp) {
      TradeManager.cancel(sp);
    }
  }

  @Override
  public boolean m_6875_(Player player) {
    return true;
  }
}
