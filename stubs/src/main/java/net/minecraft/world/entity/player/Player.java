// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private static final int OFFHAND_SLOT = 40;
    private final GameProfile profile;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public AbstractContainerMenu f_36096_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        this.m_20084_(profile.getId());
        this.inventory = new Inventory(this);
        this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0);
        this.m_21051_(Attributes.f_22279_).m_22100_(0.1);
        this.m_21051_(Attributes.f_22281_).m_22100_(1.0);
    }

    /**
     * Fixed at 1.62 for every pose, unlike Minecraft, which lowers the eyes when crouching,
     * swimming or sleeping.
     */
    @Override protected float m_6380_(net.minecraft.world.entity.Pose pose, net.minecraft.world.entity.EntityDimensions d) { return 1.62F; }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    @Override public Component m_7755_() { return Component.m_237113_(profile.getName()); }

    public abstract boolean m_7500_();
    @Override public abstract boolean m_5833_();

    /** Sends the abilities to the client (server players); nothing to do elsewhere. */
    public void m_6885_() { }

    @Override public boolean m_6109_() { return false; }

    // ---- chat

    public void m_213846_(Component message) { m_5661_(message, false); }
    public void m_5661_(Component message, boolean actionBar) { }

    // ---- items

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (inventory == null) return super.m_6844_(slot);
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_8020_(inventory.f_35977_);
        if (slot == EquipmentSlot.OFFHAND && inventory.m_6643_() > OFFHAND_SLOT) return inventory.m_8020_(OFFHAND_SLOT);
        if (slot.ordinal() > 1) return inventory.f_35975_.get(slot.m_20749_());
        return super.m_6844_(slot);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.m_6836_(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND && inventory.m_6643_() > OFFHAND_SLOT) inventory.m_6836_(OFFHAND_SLOT, stack);
        else if (slot.ordinal() > 1) inventory.f_35975_.set(slot.m_20749_(), stack);
        else super.m_8061_(slot, stack);
    }

    /** Throws the stack from the eyes; a cancelled toss event keeps it from the world. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        item.m_20256_(m_20154_().m_82490_(0.3));
        if (m_9236_().f_46443_) return item;
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) return null;
        m_9236_().m_7967_(item);
        return item;
    }

    /**
     * Position, face and stack are ignored here; Minecraft also lets a player who may not build
     * place where the stack's adventure-mode tag allows.
     */
    public boolean m_36204_(BlockPos pos, Direction face, ItemStack stack) { return abilities.f_35938_; }

    public void m_7938_(Entity entity, int count) { }

    public void m_6915_() {
        if (f_36096_ != null) f_36096_.m_6877_(this);
        // Minecraft sets the open menu back to the player's own inventory menu rather than to
        // null.
        f_36096_ = null;
    }

    /** Attacks the entity with this player's attack damage, after the attack event. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        if (target.m_5833_()) return;
        // Unlike Minecraft, there is no attack-strength scaling, critical hit, sweep, knockback or
        // enchantment bonus, so the damage is the attack damage attribute alone.
        if (target.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(Attributes.f_22281_))) m_6674_(InteractionHand.MAIN_HAND);
    }

    /** Right-click on an entity. */
    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        return m_5833_() ? InteractionResult.PASS : target.m_6096_(this, hand);
    }

    // ---- ticking and saving

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.m_41518_();
        inventory.m_36068_();
        if (!m_9236_().f_46443_) foodData.m_38710_(this);
        if (!m_9236_().f_46443_ && m_6084_() && !m_5833_()) for (Entity e : m_9236_().m_45933_(this, m_20191_().m_82377_(1, 0.5, 1))) e.m_6123_(this);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Unlike Minecraft, the inventory contents and abilities are not written, so they are lost
        // across a save and load.
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128405_("foodLevel", foodData.m_38702_());
        tag.m_128350_("foodSaturationLevel", foodData.m_38722_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        if (tag.m_128441_("foodLevel")) foodData.m_38705_(tag.m_128451_("foodLevel"));
        if (tag.m_128441_("foodSaturationLevel")) foodData.m_38717_(tag.m_128457_("foodSaturationLevel"));
    }
}
