// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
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
}
