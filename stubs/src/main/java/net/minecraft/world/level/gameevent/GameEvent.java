// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level.gameevent;

/** A named game event that a level records (vibrations etc.). */
public class GameEvent {
    /** entity_place */
    public static final GameEvent f_157810_ = new GameEvent("entity_place", 16);

    private final String name;
    private final int notificationRadius;

    public GameEvent(String name, int notificationRadius) { this.name = name; this.notificationRadius = notificationRadius; }

    public String m_157821_() { return name; }
    public int m_157827_() { return notificationRadius; }
    @Override public String toString() { return "GameEvent{" + name + "}"; }
}
