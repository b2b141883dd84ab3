// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
}
