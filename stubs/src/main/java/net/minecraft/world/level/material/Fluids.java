// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level.material;

public class Fluids {
    /** empty */
    public static final Fluid f_76191_ = new Fluid("empty");
    /** water */
    public static final Fluid f_76193_ = new Fluid("water");
}
