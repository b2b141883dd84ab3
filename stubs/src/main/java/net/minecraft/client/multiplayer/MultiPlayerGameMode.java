// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import standin.Host;

/** The client's side of interacting: what it asks of the server reaches that player's server objects. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** handleInventoryButtonClick: the server's open menu with that id is told the button was clicked. */
    public void m_105208_(int containerId, int buttonId) {
        ServerPlayer player = Host.playerOf(minecraft);
        if (player == null) return;
        AbstractContainerMenu menu = player.f_36096_;
        if (menu != null && menu.f_38840_ == containerId && menu.m_6366_(player, buttonId)) menu.m_38946_();
    }

    /** handleInventoryMouseClick: the server's open menu with that id is clicked at the slot. */
    public void m_171799_(int containerId, int slot, int button, ClickType type, Player local) {
        ServerPlayer player = Host.playerOf(minecraft);
        AbstractContainerMenu menu = player == null ? null : player.f_36096_;
        if (menu == null || menu.f_38840_ != containerId) return;
        menu.m_150399_(slot, button, type, player);
        menu.m_38946_();
    }
}
