// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};
    static CollisionContext m_82749_() { return EMPTY; }
}
