// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.client.renderer.patched.entity;

import net.minecraft.client.player.AbstractClientPlayer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;

public class PPlayerRenderer extends PatchedLivingEntityRenderer<AbstractClientPlayer, AbstractClientPlayerPatch<AbstractClientPlayer>> {
}
