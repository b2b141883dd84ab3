// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        this.m_6034_(x, y, z);
        this.item = stack;
    }

    @Override
    protected void m_8097_() {
    }

    public ItemStack m_32055_() { return item; }

    public void m_32045_(ItemStack stack) { item = stack; }

    public void m_32010_(int ticks) { pickupDelay = ticks; }

    /** Falls and slides with drag; despawns after five minutes or once its stack is empty. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0) --pickupDelay;
        if (!this.m_20068_()) this.m_20256_(this.m_20184_().m_82520_(0.0, -0.04, 0.0));
        this.m_6478_(MoverType.SELF, this.m_20184_());
        // Drag is a flat 0.98 each tick here, whereas Minecraft also multiplies in the friction of
        // the block below while on the ground; Minecraft also merges nearby stacks of the same
        // item, which this stub never does.
        this.m_20256_(this.m_20184_().m_82490_(0.98));
        if (!this.m_9236_().f_46443_ && (++age >= 6000 || item.m_41619_())) this.m_146870_();
    }

    /** A player touching the item picks it up unless the pickup event is cancelled; what does not fit stays. */
    @Override
    public void m_6123_(Player player) {
        if (this.m_9236_().f_46443_ || pickupDelay > 0 || item.m_41619_()) return;
        if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) return;
        player.m_150109_().m_36054_(item);
        if (item.m_41619_()) this.m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
        if (tag.m_128441_("Item")) item = ItemStack.m_41712_(tag.m_128469_("Item"));
    }
}
