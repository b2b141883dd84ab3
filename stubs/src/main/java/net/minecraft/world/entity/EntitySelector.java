// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public class EntitySelector {
    /** Entities that the given entity can push: alive, pushable, not spectating, not itself. */
    public static Predicate<Entity> m_20421_(Entity entity) {
        return e -> e != entity && e.m_6084_() && e.m_6094_() && !e.m_5833_();
    }
}
