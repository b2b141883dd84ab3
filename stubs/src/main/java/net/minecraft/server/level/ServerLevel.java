// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.server.level;

public class ServerLevel extends net.minecraft.world.level.Level {
}
