// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import net.minecraft.resources.ResourceLocation;

/** Player skins: no skin service is reachable, so a profile's textures are never found and no callback comes. */
public class SkinManager {
    /** registerSkins */
    public void m_118817_(GameProfile profile, SkinTextureCallback callback, boolean requireSecure) {
    }

    public interface SkinTextureCallback {
        void m_118856_(MinecraftProfileTexture.Type type, ResourceLocation location, MinecraftProfileTexture texture);
    }
}
