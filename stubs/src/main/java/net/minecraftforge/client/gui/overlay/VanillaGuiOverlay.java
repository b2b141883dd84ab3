// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** The vanilla HUD parts the mod names, in drawing order; the record overlay draws the action-bar message. */
public enum VanillaGuiOverlay {
    HOTBAR("hotbar", (gui, g, pt, w, h) -> {
    }),
    PLAYER_HEALTH("player_health", (gui, g, pt, w, h) -> {
    }),
    FOOD_LEVEL("food_level", (gui, g, pt, w, h) -> {
    }),
    RECORD_OVERLAY("record_overlay", (gui, g, pt, w, h) -> {
        if (gui.overlayMessage != null) g.m_280653_(gui.m_93082_(), gui.overlayMessage, w / 2, h - 68, 0xFFFFFF);
    });

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String id, IGuiOverlay overlay) {
        type = new NamedGuiOverlay(new ResourceLocation("minecraft", id), overlay);
    }

    public ResourceLocation id() {
        return type.id();
    }

    public NamedGuiOverlay type() {
        return type;
    }
}
