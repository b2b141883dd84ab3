// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(0), OFFHAND(1), FEET(0), LEGS(1), CHEST(2), HEAD(3);

    private final int index;
    EquipmentSlot(int index) { this.index = index; }

    /** The index within its kind (hand slots, armor slots from the feet up). */
    public int m_20749_() { return index; }
}
