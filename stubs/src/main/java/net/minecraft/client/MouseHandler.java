// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client;

/** The mouse: where it is in GUI coordinates and which buttons are held (set by the host). */
public class MouseHandler {
    public double x;
    public double y;
    public boolean leftPressed;
    public boolean rightPressed;

    public boolean m_91560_() {
        return leftPressed;
    }

}
