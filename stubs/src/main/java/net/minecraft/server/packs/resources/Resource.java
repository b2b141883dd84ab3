// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** A found resource, opened anew on each call. */
public class Resource {
    public interface Opener {
        InputStream open() throws IOException;
    }

    private final Opener opener;

    public Resource(Opener opener) { this.opener = opener; }

    public InputStream m_215507_() throws IOException { return opener.open(); }
}
