// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.multiplayer;

public class ClientLevel extends net.minecraft.world.level.Level {
}
