// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** The HUD: holds the action-bar (overlay) message for 60 ticks. */
public class Gui {
    protected final Minecraft f_92986_;
    public Component overlayMessage;
    public int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.f_92986_ = minecraft;
    }

    /** setOverlayMessage */
    public void m_93063_(Component message, boolean animate) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    /** tick */
    public void m_93066_() {
        if (overlayMessageTime > 0 && --overlayMessageTime == 0) overlayMessage = null;
    }

    public Font m_93082_() {
        return f_92986_.f_91062_;
    }

    /** render */
    public void m_280421_(GuiGraphics g, float partialTick) {
    }
}
