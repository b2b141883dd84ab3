// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.item;

public class Items {
    /** air: the item of an empty stack */
    public static final Item f_41852_ = new Item(new Item.Properties());
    /** bow (the host registers it as minecraft:bow) */
    public static final Item f_42411_ = new BowItem(new Item.Properties().m_41487_(1));
    /** arrow */
    public static final Item f_42412_ = new Item(new Item.Properties());
}
