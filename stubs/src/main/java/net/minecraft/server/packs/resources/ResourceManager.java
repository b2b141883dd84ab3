// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Finds resources by location (the stand-in's one is standin.ClassPathResources). */
public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation location);
}
