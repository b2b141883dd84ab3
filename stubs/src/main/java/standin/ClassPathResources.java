// Stand-in host (see README): resources of the mod (its src/main/resources) found on the class path.
package standin;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Resource "ns:path" is the class path entry "assets/ns/path" (client resources) or "data/ns/path" (server data). */
public final class ClassPathResources implements ResourceManager {
    private final String root;

    public ClassPathResources(String root) { this.root = root; }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        String name = root + "/" + location.m_135827_() + "/" + location.m_135815_();
        URL url = ClassPathResources.class.getClassLoader().getResource(name);
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }
}
