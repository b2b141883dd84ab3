// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.client.event;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class RenderHandEvent extends net.minecraftforge.eventbus.api.Event {
    private final InteractionHand hand;
    private final float partialTick;

    public RenderHandEvent(InteractionHand hand, float partialTick) {
        this.hand = hand;
        this.partialTick = partialTick;
    }

    public InteractionHand getHand() { return hand; }

    public float getPartialTick() { return partialTick; }
}
