// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** A count of one item with an optional NBT tag. */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(@Nullable Item item) { this(item, 1); }
    public ItemStack(Block block) { this(block.m_5456_()); }
    public ItemStack(@Nullable Item item, int count) { this.item = item == Items.f_41852_ ? null : item; this.count = count; }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public boolean m_41619_() { return this == f_41583_ || item == null || count <= 0; }
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41769_(int n) { m_41764_(count + n); }
    public void m_41774_(int n) { m_41769_(-n); }
    public int m_41741_() { return m_41720_().m_41459_(); }

    /** Takes up to n items off into a new stack. */
    public ItemStack m_41620_(int n) {
        int taken = Math.min(n, m_41613_());
        ItemStack part = m_41777_();
        part.m_41764_(taken);
        m_41774_(taken);
        return part;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /**
     * True for an empty tag too here; the game's hasTag also needs the tag to hold at least one
     * entry.
     */
    public boolean m_41782_() { return !m_41619_() && tag != null; }
    @Nullable public CompoundTag m_41783_() { return tag; }
    public void m_41751_(@Nullable CompoundTag tag) { this.tag = tag; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && (a.m_41619_() && b.m_41619_() || java.util.Objects.equals(a.tag, b.tag));
    }

    public static boolean m_41728_(ItemStack a, ItemStack b) { return a.m_41613_() == b.m_41613_() && m_150942_(a, b); }

    /** Saves as {id, Count, tag}. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation key = m_41619_() ? null : ForgeRegistries.ITEMS.getKey(item);
        out.m_128359_("id", key == null ? "minecraft:air" : key.toString());
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null && !m_41619_()) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public static ItemStack m_41712_(CompoundTag in) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(in.m_128461_("id")));
        ItemStack stack = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128425_("tag", Tag.TAG_COMPOUND)) stack.tag = in.m_128469_("tag").m_6426_();
        return stack.m_41619_() ? f_41583_ : stack;
    }

    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) { return m_41720_().m_7203_(level, player, hand); }
    /** Uses the stack on a block; a player who may not build (abilities' f_35938_) uses nothing, as the game's useOn. */
    public InteractionResult m_41661_(UseOnContext ctx) {
        // Unlike the game, a player who may not build is refused even where the stack's CanPlaceOn
        // tag allows the block, and no use statistic is awarded.
        return ctx.m_43723_() != null && !ctx.m_43723_().m_150110_().f_35938_ ? InteractionResult.PASS : m_41720_().m_6225_(ctx);
    }

    /** Forge's canEquip: armour may be worn in its own slot, anything else only held in the main hand. */
    public boolean canEquip(EquipmentSlot slot, Entity entity) { return (m_41720_() instanceof ArmorItem armor ? armor.m_40402_() : EquipmentSlot.MAINHAND) == slot; }

    public void m_41666_(Level level, Entity entity, int slot, boolean selected) { if (!m_41619_()) item.m_6883_(this, level, entity, slot, selected); }

    /** Level of an enchantment from the "Enchantments" list ({id, lvl}). */
    public int getEnchantmentLevel(Enchantment enchantment) {
        if (tag == null) return 0;
        ListTag list = tag.m_128437_("Enchantments", Tag.TAG_COMPOUND);
        String id = enchantment.key();
        for (int i = 0; i < list.size(); i++)
            if (id.equals(list.m_128728_(i).m_128461_("id"))) return list.m_128728_(i).m_128451_("lvl");
        return 0;
    }

    public void m_41663_(Enchantment enchantment, int level) {
        CompoundTag e = new CompoundTag();
        e.m_128359_("id", enchantment.key());
        // Stored as an int here, where the game stores the level as a short.
        e.m_128405_("lvl", level);
        ListTag list = m_41784_().m_128437_("Enchantments", Tag.TAG_COMPOUND);
        list.add(e);
        tag.m_128365_("Enchantments", list);
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
