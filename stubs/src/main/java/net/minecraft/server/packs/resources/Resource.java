// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.server.packs.resources;

public class Resource {
}
