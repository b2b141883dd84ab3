// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A piece of armour: its material and the slot it is worn in. */
public class ArmorItem extends Item {
    protected final ArmorMaterial f_40377_;
    protected final Type f_265916_;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.m_41499_(material.m_266425_(type)));
        this.f_40377_ = material; this.f_265916_ = type;
        // Only armour and toughness are given here; the game's armour also adds knockback
        // resistance when its material has any. The game's constructor also registers a dispenser
        // behaviour that equips the piece, which this one does not.
        defaultModifiers = ImmutableMultimap.of(
                Attributes.f_22284_, new AttributeModifier(type.uuid, "Armor modifier", m_40404_(), AttributeModifier.Operation.ADDITION),
                Attributes.f_22285_, new AttributeModifier(type.uuid, "Armor toughness", m_40405_(), AttributeModifier.Operation.ADDITION));
    }

    public ArmorMaterial m_40401_() { return f_40377_; }
    public Type m_266204_() { return f_265916_; }
    public EquipmentSlot m_40402_() { return f_265916_.m_266308_(); }
    public int m_40404_() { return f_40377_.m_7366_(f_265916_); }
    public float m_40405_() { return f_40377_.m_6651_(); }

    /** Armour and toughness from the material, while worn in its slot. */
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return slot == m_40402_() ? defaultModifiers : super.m_7167_(slot); }

    /** Use: puts the piece on in its slot, handing back what was worn there. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand), worn = player.m_6844_(m_40402_());
        // Like the game, using a piece identical to what is already worn fails and changes
        // nothing.
        if (ItemStack.m_41728_(held, worn)) return InteractionResultHolder.m_19100_(held);
        player.m_8061_(m_40402_(), held.m_41777_());
        if (!player.m_150110_().f_35937_) held.m_41764_(0);
        return InteractionResultHolder.m_19092_(worn.m_41619_() ? held : worn.m_41777_(), level.f_46443_);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "2AD3F246-FEE1-4E67-B886-69FD380BB150"), CHESTPLATE(EquipmentSlot.CHEST, "9F3D476D-C118-4544-8365-64846904B48E"),
        LEGGINGS(EquipmentSlot.LEGS, "D8499B04-0E66-4726-AB29-64469D734E0D"), BOOTS(EquipmentSlot.FEET, "845DB27C-C624-495F-8C9F-6020A9A58B6B");

        private final EquipmentSlot slot;
        private final UUID uuid;
        Type(EquipmentSlot slot, String uuid) { this.slot = slot; this.uuid = UUID.fromString(uuid); }
        public EquipmentSlot m_266308_() { return slot; }
    }
}
