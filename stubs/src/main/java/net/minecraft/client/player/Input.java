// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.player;

/** The movement keys as read this tick: impulses in -1..1 and the held flags. */
public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean f_108568_;
    public boolean f_108569_;
    public boolean f_108570_;
    public boolean f_108571_;
    public boolean f_108572_;
    public boolean f_108573_;
}
