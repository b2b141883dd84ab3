// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft;

import java.util.UUID;

public final class Util {
    public static final UUID f_137441_ = new UUID(0L, 0L);
    private Util() {}
    public static long m_137569_() { return System.nanoTime(); }
}
