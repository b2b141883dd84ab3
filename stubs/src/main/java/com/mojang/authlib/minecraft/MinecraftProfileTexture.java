// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package com.mojang.authlib.minecraft;

public class MinecraftProfileTexture {
    public enum Type { SKIN }
}
