// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ArrowLooseEvent extends PlayerEvent {
    private final ItemStack bow;
    private final int charge;

    public ArrowLooseEvent(Player player, ItemStack bow, int charge) {
        super(player);
        this.bow = bow;
        this.charge = charge;
    }

    /** The ticks the bow was drawn. */
    public int getCharge() {
        return charge;
    }

    public ItemStack getBow() {
        return bow;
    }
}
