// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.player;

public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
}
