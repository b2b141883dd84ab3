// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** A shape as the list of boxes (block-local coordinates 0..1) it is made of. */
public class VoxelShape {
    private final List<AABB> boxes;
    public VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }
    public boolean m_83281_() { return boxes.isEmpty(); }
    public List<AABB> m_83299_() { return boxes; }
}
