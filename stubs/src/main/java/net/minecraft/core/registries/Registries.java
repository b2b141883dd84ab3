// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;

/** Registry keys: the key of the registry of X is a ResourceKey<X> named after that registry. */
public class Registries {
    public static final ResourceKey<Level> f_256858_ = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    public static final ResourceKey<CreativeModeTab> f_279569_ = ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab"));
}
