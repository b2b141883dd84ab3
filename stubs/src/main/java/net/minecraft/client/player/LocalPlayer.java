// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.player;

public class LocalPlayer extends net.minecraft.client.player.AbstractClientPlayer {
}
