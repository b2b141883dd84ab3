// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;

import java.util.List;

/** Places the mod's overlays (ids in the mod's namespace) into the drawing order. */
public class RegisterGuiOverlaysEvent extends net.minecraftforge.eventbus.api.Event {
    private final List<NamedGuiOverlay> order;
    private final String namespace;

    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> order, String namespace) {
        this.order = order;
        this.namespace = namespace;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        order.add(new NamedGuiOverlay(new ResourceLocation(namespace, id), overlay));
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        int i = 0;
        while (i < order.size() && !order.get(i).id().equals(other)) i++;
        if (i == order.size()) throw new IllegalArgumentException("No overlay " + other);
        order.add(i + 1, new NamedGuiOverlay(new ResourceLocation(namespace, id), overlay));
    }
}
