// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
