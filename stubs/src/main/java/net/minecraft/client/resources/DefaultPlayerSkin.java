// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.UUID;

public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("minecraft", "textures/entity/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("minecraft", "textures/entity/alex.png");

    /** getDefaultSkin: Alex for odd UUID hashes, Steve otherwise. */
    public static ResourceLocation m_118627_(UUID uuid) {
        return (uuid.hashCode() & 1) == 1 ? ALEX : STEVE;
    }
}
