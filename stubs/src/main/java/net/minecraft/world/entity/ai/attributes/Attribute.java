// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private boolean syncable;

    protected Attribute(String descriptionId, double defaultValue) { this.descriptionId = descriptionId; this.defaultValue = defaultValue; }

    public double m_22082_() { return defaultValue; }

    /** setSyncable: whether the server sends its changes to the clients. */
    public Attribute m_22084_(boolean value) { syncable = value; return this; }

    public boolean m_22086_() { return syncable; }

    public double m_6740_(double value) { return value; }

    public String m_22087_() { return descriptionId; }
}
