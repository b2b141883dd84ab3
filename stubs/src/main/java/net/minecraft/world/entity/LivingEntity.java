// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

/**
 * Living entities with synced health: hurt posts the Forge attack, hurt and damage events and
 * applies the armour formula before lowering health, while the tick runs item use, server-side
 * equipment modifiers, movement and death time, and the base tick counts down hurt time, effects
 * and the arm swing.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public float f_20900_, f_20901_, f_20902_;
    public boolean f_20911_;
    public InteractionHand f_20912_;
    public int f_20913_;
    public float f_20920_, f_20921_;
    public int f_20916_, f_20917_, f_20919_;
    protected boolean f_20890_, f_20899_;
    private float lastHurt;
    private LivingEntity lastHurtMob;
    protected ItemStack f_20935_;
    protected int f_20936_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.f_20935_ = ItemStack.f_41583_;
        m_21153_(m_21233_());
        f_20883_ = f_20884_ = f_20885_ = f_20886_ = m_146908_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_() { f_19804_.m_135372_(DATA_HEALTH_ID, 1.0F); }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only these two values are saved and read back here; Minecraft also saves active effects
        // and attributes, among others.
        tag.m_128350_("Health", m_21223_());
        tag.m_128379_("Dead", f_20890_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
        f_20890_ = tag.m_128471_("Dead");
    }

    // ---- health and attributes

    public float m_21223_() { return f_19804_.m_135370_(DATA_HEALTH_ID); }
    public void m_21153_(float health) { f_19804_.m_135381_(DATA_HEALTH_ID, Math.max(0, Math.min(health, m_21233_()))); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public boolean m_21224_() { return m_21223_() <= 0; }
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0; }
    public AttributeMap m_21204_() { return attributes; }
    public AttributeInstance m_21051_(Attribute a) { return attributes == null ? null : attributes.m_22146_(a); }
    public double m_21133_(Attribute a) {
        AttributeInstance i = m_21051_(a);
        return i == null ? 0 : i.m_22135_();
    }
    public MobType m_6336_() { return MobType.f_21640_; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_() && !m_5833_(); }

    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        if (amount > 0 && m_21223_() > 0) m_21153_(m_21223_() + amount);
    }

    // ---- damage

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        boolean fresh = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20917_ = f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity l) l.lastHurtMob = this;
        if (fresh) {
            Entity direct = source.m_7640_();
            if (direct != null && direct != this) {
                double dx = direct.m_20185_() - m_20185_(), dz = direct.m_20189_() - m_20189_();
                if (dx * dx + dz * dz > 1.0E-8) m_147240_(0.4, dx, dz);
            }
            f_19864_ = true;
        }
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** Applies the damage after the hurt and damage events, which may change or cancel it. */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        // Minecraft also wears down the armour here and then lowers the damage by resistance,
        // protection enchantments and absorption hearts; this stub does none of that.
        amount = m_21161_(source, amount);
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        amount = damage.getAmount();
        if (amount != 0) m_21153_(m_21223_() - amount);
    }

    /** The damage the armour lets through (CombatRules), unless the damage bypasses armour. */
    protected float m_21161_(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268490_)) return amount;
        float armor = (float) Math.floor(m_21133_(Attributes.f_22284_)), toughness = (float) m_21133_(Attributes.f_22285_);
        return amount * (1.0F - Mth.m_14036_(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F) / 25.0F);
    }

    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || f_20890_) return;
        // Unlike Minecraft, dying here drops no loot and credits no killer; it only marks the
        // entity dead and starts the death timer.
        f_20890_ = true;
        f_20919_ = 0;
    }

    /** Counts the death time; non-players are removed after 20 ticks. */
    protected void m_6153_() {
        if (++f_20919_ >= 20 && !m_9236_().f_46443_ && !(this instanceof Player)) m_142687_(RemovalReason.KILLED);
    }

    @Override
    public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); }

    public LivingEntity m_21214_() { return lastHurtMob; }
    public void m_21335_(Entity e) { if (e instanceof LivingEntity l) lastHurtMob = l; }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Minecraft posts the Forge fall event first and takes jump boost off the distance; this
        // stub does neither.
        int dmg = (int) Math.ceil((distance - 3.0F) * multiplier);
        if (dmg <= 0) return false;
        m_6469_(source, dmg);
        return true;
    }

    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength = event.getStrength() * (1.0 - m_21133_(Attributes.f_22278_));
        if (strength <= 0) return;
        f_19812_ = true;
        Vec3 m = m_20184_();
        Vec3 d = new Vec3(event.getRatioX(), 0, event.getRatioZ()).m_82541_().m_82490_(strength);
        m_20334_(m.f_82479_ / 2 - d.f_82479_, m_20096_() ? Math.min(0.4, m.f_82480_ / 2 + strength) : m.f_82480_, m.f_82481_ / 2 - d.f_82481_);
    }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        if (to.m_82554_(from) > 128) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // ---- effects

    public boolean m_7292_(MobEffectInstance inst) { return m_147207_(inst, null); }
    public boolean m_147207_(MobEffectInstance inst, Entity source) {
        MobEffectInstance old = activeEffects.get(inst.m_19544_());
        if (old == null) {
            activeEffects.put(inst.m_19544_(), inst);
            // No Forge applicable or added event is posted here, unlike Minecraft with Forge, and
            // any entity accepts any effect.
            inst.m_19544_().m_6385_(this, attributes, inst.m_19564_());
            return true;
        }
        int amp = old.m_19564_();
        boolean changed = old.m_19558_(inst);
        if (changed && amp != old.m_19564_()) {
            old.m_19544_().m_6386_(this, attributes, amp);
            old.m_19544_().m_6385_(this, attributes, old.m_19564_());
        }
        return changed;
    }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public boolean m_21195_(MobEffect effect) {
        if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect))) return false;
        MobEffectInstance inst = activeEffects.remove(effect);
        if (inst == null) return false;
        effect.m_6386_(this, attributes, inst.m_19564_());
        return true;
    }
    protected void m_21217_() {
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance inst = activeEffects.get(effect);
            if (inst != null && !inst.m_19552_(this, () -> { })) {
                MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst));
                activeEffects.remove(effect);
                effect.m_6386_(this, attributes, inst.m_19564_());
            }
        }
    }

    // ---- equipment, hands, using items

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    /** The attribute modifiers of what is held and worn: those of a changed slot's old stack go, its new stack's come. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.f_41583_), now = m_6844_(slot);
            if (ItemStack.m_41728_(now, old)) continue;
            attributes.m_22161_(old.m_41720_().m_7167_(slot));
            attributes.m_22178_(now.m_41720_().m_7167_(slot));
            lastEquipment.put(slot, now.m_41777_());
        }
    }

    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    public void m_21011_(InteractionHand hand, boolean fromServer) {
        // The swing lasts a fixed 6 ticks and may restart from its third tick on; Minecraft scales
        // the length with haste and mining fatigue and restarts from half of it.
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) {
            f_20913_ = -1;
            f_20911_ = true;
            f_20912_ = hand;
        }
    }
    private void updateSwing() {
        if (f_20911_) {
            if (++f_20913_ >= 6) { f_20913_ = 0; f_20911_ = false; }
        } else f_20913_ = 0;
        f_20921_ = f_20913_ / 6.0F;
    }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        f_20935_ = stack;
        f_20936_ = stack.m_41720_().m_8105_(stack);
        usedHand = hand;
    }
    public boolean m_6117_() { return !f_20935_.m_41619_(); }
    public void m_5810_() {
        f_20935_ = ItemStack.f_41583_;
        f_20936_ = 0;
    }
    /** Lets go of the item in use: the item's release runs with the ticks left. */
    public void m_21253_() {
        if (!f_20935_.m_41619_()) f_20935_.m_41720_().m_5551_(f_20935_, m_9236_(), this, f_20936_);
        m_5810_();
    }
    private void updateUsingItem() {
        if (!m_6117_()) return;
        if (m_21120_(usedHand) != f_20935_) { m_5810_(); return; }
        if (f_20936_ > 0) f_20935_.m_41720_().m_5929_(m_9236_(), this, f_20935_, f_20936_);
        // When the count runs out Minecraft finishes using the item, letting it replace the held
        // stack, and posts Forge use events along the way; this stub just stops using it.
        if (--f_20936_ == 0) m_5810_();
    }

    public boolean m_21255_() { return fallFlying(); }

    // ---- rotation

    @Override public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float v) { f_20885_ = v; }
    @Override public void m_5618_(float v) { f_20883_ = v; }

    // ---- ticking

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        updateUsingItem();
        if (!m_9236_().f_46443_) detectEquipmentUpdates();
        m_8107_();
        float diff = wrap(m_146908_() - f_20883_);
        f_20883_ += Math.max(-50, Math.min(50, diff));
        if (m_21224_()) m_6153_();
    }

    private static float wrap(float a) {
        a %= 360;
        if (a >= 180) a -= 360;
        if (a < -180) a += 360;
        return a;
    }

    @Override
    public void m_6075_() {
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        f_20920_ = f_20921_;
        super.m_6075_();
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        if (!m_9236_().f_46443_) m_21217_();
        updateSwing();
    }

    /** Whether this side runs the entity's movement (the server for mobs, the client for its own player). */
    public boolean m_6109_() { return !m_9236_().f_46443_; }

    /** The living step: jumping, then travelling by the input and the motion. */
    public void m_8107_() {
        if (!m_6109_() || m_21224_()) return;
        if (f_20899_ && m_20096_()) m_6135_();
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
    }

    protected void m_6135_() {
        Vec3 m = m_20184_();
        // The jump speed is fixed here; Minecraft scales it by the block's jump factor and adds
        // jump boost.
        m_20334_(m.f_82479_, 0.42, m.f_82481_);
        f_19812_ = true;
    }

    /** Moves by the input (relative to the yaw) and the motion, with gravity and friction. */
    public void m_7023_(Vec3 input) {
        boolean water = m_20069_();
        double gravity = m_20068_() ? 0 : water ? 0.02 : 0.08;
        float speed = m_20096_() ? (float) m_21133_(Attributes.f_22279_) : 0.02F;
        double len = input.m_82556_();
        if (len > 1.0E-7) {
            Vec3 in = (len > 1 ? input.m_82541_() : input).m_82490_(speed);
            double s = Math.sin(Math.toRadians(m_146908_())), c = Math.cos(Math.toRadians(m_146908_()));
            m_20256_(m_20184_().m_82520_(in.f_82479_ * c - in.f_82481_ * s, in.f_82480_, in.f_82481_ * c + in.f_82479_ * s));
        }
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 m = m_20184_();
        // Every block is taken as friction 0.6 (0.6 × 0.91 = 0.546) and the ground speed is the
        // raw attribute; Minecraft uses each block's own friction and scales the speed by it.
        double drag = water ? 0.8 : m_20096_() ? 0.546 : 0.91;
        m_20334_(m.f_82479_ * drag, (m.f_82480_ - gravity) * (water ? 0.8 : 0.98), m.f_82481_ * drag);
    }
}
