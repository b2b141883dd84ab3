// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;
    private int id = -1;

    /** A stand-in texture id: assigned once, unique in the process. */
    public int m_117963_() {
        if (id == -1) id = nextId++;
        return id;
    }

    @Override public void close() { id = -1; }
}
