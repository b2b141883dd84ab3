/*
 * Defines a throwable shuriken that also carries melee modifiers and is drawn from an OBJ model.
 * The constructor passes 16 to m_41487_ and builds one immutable modifier map, which m_7167_ hands
 * out only for MAINHAND. initializeClient supplies an extension whose ObjItemRenderer is built
 * around this item, which exposes MODEL, TEX and scale 1.0 through IHasObjModel. m_7203_ plays a
 * sound on both sides. Only where f_46443_ is false does it choose a single throw or a volley of
 * up to three from the stack's "multiple" tag, send an animation and spawn EntityShuriken
 * entities. In the same branch it consumes items unless the player's f_35937_ ability is set, and
 * on every call it adds a cooldown of 10.
 */
package com.welbevo.shukakureborn.common.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.welbevo.shukakureborn.common.entity.EntityShuriken;
import com.welbevo.shukakureborn.common.objloader.IHasObjModel;
import com.welbevo.shukakureborn.common.objloader.ObjItemRenderer;
import com.welbevo.shukakureborn.util.AnimHelper;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ItemShuriken extends Item implements IHasObjModel {

    /**
     * Both paths are in the shukakureborn namespace, and objModel and objTexture return them for
     * the OBJ renderer.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "models/entity/shuriken.obj");
    private static final ResourceLocation TEX = new ResourceLocation("shukakureborn", "textures/entity/shuriken.png");

    /**
     * These are ADDITION amounts for f_22281_ and f_22283_; MELEE_SPEED is negative, so it lowers
     * that attribute by 1.5.
     */
    private static final float MELEE_DAMAGE = 2f;
    private static final float MELEE_SPEED = -1.5f;
    /**
     * Built once per instance in the constructor and shared by every MAINHAND call to m_7167_; as
     * an ImmutableMultimap, callers cannot alter it.
     */
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public ItemShuriken() {
        super(new Properties().m_41487_(16));

        // Set up attack modifiers like vanilla
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        // Each modifier gets a fixed UUID parsed from a constant string, so every build yields
        // modifiers with the same identity.
        builder.put(Attributes.f_22281_, new AttributeModifier(
                UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF"),
                "Weapon modifier", MELEE_DAMAGE, AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22283_, new AttributeModifier(
                UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3"),
                "Weapon modifier", MELEE_SPEED, AttributeModifier.Operation.ADDITION));
        this.defaultModifiers = builder.build();
    }

    @Override
    public ResourceLocation objModel() { return MODEL; }

    @Override
    public ResourceLocation objTexture() { return TEX; }

    @Override
    public float baseScale() { return 1.0f; }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on first request and then reused by this extension
                // object.
                if (this.renderer == null) {
                    this.renderer = new ObjItemRenderer(ItemShuriken.this);
                }
                return this.renderer;
            }
        });
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Any slot other than MAINHAND falls back to Item's own result.
        return slot == EquipmentSlot.MAINHAND ? this.defaultModifiers : super.m_7167_(slot);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);


        // The sound runs before the side check, so both sides play it. Pitch is 0.4 / (r * 0.4 +
        // 0.8) with r from m_188501_: r = 0.5 gives 0.4 / 1.0 = 0.4, and r = 0 gives 0.5.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12473_,
                SoundSource.NEUTRAL, 0.5F, 0.4F / (level.m_213780_().m_188501_() * 0.4F + 0.8F));

        if (!level.f_46443_) {

            // The boolean "multiple" from the stack's tag chooses between the single throw and the
            // volley below.
            CompoundTag tag = itemstack.m_41784_();
            boolean shootMultiple = tag.m_128471_("multiple");

            // Animations are sent only to ServerPlayer instances; other Player types still throw
            // but get no animation.
            if (player instanceof ServerPlayer sp) {
                if (shootMultiple) {
                    // Однократная прокрутка: шурикены
                    AnimHelper.playOnce(sp, "shukakureborn:throwing/kunaithrowlr");
                } else {
                    // Одиночный бросок: куная
                    AnimHelper.playOnce(sp, "shukakureborn:throwing/kunaithrowr");
                }
            }

            if (!shootMultiple) {

                EntityShuriken shuriken = new EntityShuriken(level);
                // Spawns 0.1 below m_20188_. m_5602_ records the player on the entity before
                // m_37251_ aims it from m_146909_ and m_146908_ with 3.0F and 1.0F as its last two
                // arguments.
                shuriken.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
                shuriken.m_5602_(player);
                shuriken.m_37251_(player, player.m_146909_(), player.m_146908_(), 0, 3.0F, 1.0F);
                level.m_7967_(shuriken);

                // The stack shrinks only when the player's f_35937_ ability is false.
                if (!player.m_150110_().f_35937_) {
                    itemstack.m_41774_(1);
                }
            } else {

                // The default volley is 3. Only a player without f_35937_ holding fewer is limited
                // to the stack count: a stack of 2 fires 2 and shrinks by 2, while an f_35937_
                // player fires 3 even from a stack of 1.
                int countToShoot = 3;

                // if count is less than shots to shoot
                if (!player.m_150110_().f_35937_ && itemstack.m_41613_() < 3) {
                    countToShoot = itemstack.m_41613_();
                }

                float spread = 5.0F;
                float speed = 3.0F;

                for (int i = 0; i < countToShoot; i++) {
                    EntityShuriken shuriken = new EntityShuriken(level);
                    shuriken.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
                    shuriken.m_5602_(player);

                    // A volley passes the speed and spread variables (3.0 and 5.0); a lone
                    // shuriken from a one-item stack gets 2.0 and 1.0 instead.
                    if (countToShoot > 1) {
                        shuriken.m_37251_(player,
                                player.m_146909_(),
                                player.m_146908_(),
                                0, speed, spread);
                    } else {
                        shuriken.m_37251_(player,
                                player.m_146909_(),
                                player.m_146908_(),
                                0, 2.0F, 1.0F);
                    }
                    level.m_7967_(shuriken);
                }

                if (!player.m_150110_().f_35937_) {
                    // The stack shrinks by exactly the number spawned, so a short stack is used up
                    // to zero.
                    itemstack.m_41774_(countToShoot);
                }
            }
        }
        // The cooldown is added on both sides and on every use, including when f_35937_ spares the
        // stack.
        player.m_36335_().m_41524_(this, 10);

        // The result's flag comes from level.m_5776_(), and the holder wraps the same itemstack
        // that may have been shrunk above.
        return InteractionResultHolder.m_19092_(itemstack, level.m_5776_());
    }

    // Set the item's use animation to NONE
    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }
}
