// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.world.entity.player.Player;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    public PlayerPatch(T original) {
        super(original);
    }
}
