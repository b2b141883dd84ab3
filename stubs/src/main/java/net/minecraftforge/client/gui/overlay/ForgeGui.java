// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.client.gui.overlay;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import java.util.ArrayList;
import java.util.List;

/** The HUD drawn as overlays: each one framed by RenderGuiOverlayEvent.Pre (which may skip it) and Post. */
public class ForgeGui extends Gui {
    /** All overlays in drawing order: the vanilla ones, then where RegisterGuiOverlaysEvent placed the mod's. */
    public static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();

    static {
        for (VanillaGuiOverlay o : VanillaGuiOverlay.values()) OVERLAYS.add(o.type());
    }

    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
    }

    @Override
    public void m_280421_(GuiGraphics g, float partialTick) {
        Window window = f_92986_.m_91268_();
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, g, partialTick))) return;
        for (NamedGuiOverlay overlay : OVERLAYS) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, g, partialTick, overlay))) continue;
            overlay.overlay().render(this, g, partialTick, window.m_85445_(), window.m_85446_());
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, g, partialTick, overlay));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, g, partialTick));
    }
}
