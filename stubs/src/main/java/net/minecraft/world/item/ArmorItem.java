// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A piece of armour: its material and the slot it is worn in. */
public class ArmorItem extends Item {
    protected final ArmorMaterial f_40377_;
    protected final Type f_265916_;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.m_41499_(material.m_266425_(type)));
        this.f_40377_ = material; this.f_265916_ = type;
    }

    public ArmorMaterial m_40401_() { return f_40377_; }
    public Type m_266204_() { return f_265916_; }
    public EquipmentSlot m_40402_() { return f_265916_.m_266308_(); }
    public int m_40404_() { return f_40377_.m_7366_(f_265916_); }
    public float m_40405_() { return f_40377_.m_6651_(); }

    /** Use: puts the piece on in its slot, handing back what was worn there. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand), worn = player.m_6844_(m_40402_());
        if (ItemStack.m_41728_(held, worn)) return InteractionResultHolder.m_19100_(held);
        player.m_8061_(m_40402_(), held.m_41777_());
        if (!player.m_150110_().f_35937_) held.m_41764_(0);
        return InteractionResultHolder.m_19092_(worn.m_41619_() ? held : worn.m_41777_(), level.f_46443_);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;
        Type(EquipmentSlot slot) { this.slot = slot; }
        public EquipmentSlot m_266308_() { return slot; }
    }
}
