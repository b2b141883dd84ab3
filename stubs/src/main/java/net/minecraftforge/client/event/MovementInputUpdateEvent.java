// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.client.event;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;

/** Posted after the player's movement input was read from the keys, before it moves; listeners may change it. */
public class MovementInputUpdateEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
    private final Input input;

    public MovementInputUpdateEvent(Player player, Input input) {
        super(player);
        this.input = input;
    }

    public Input getInput() {
        return input;
    }
}
