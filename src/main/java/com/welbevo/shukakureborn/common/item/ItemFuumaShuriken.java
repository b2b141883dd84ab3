/*
 * A melee weapon with a stack size of 1 that is also thrown as EntityFuumaShuriken projectiles and
 * drawn with an OBJ model. The constructor builds an immutable multimap of two ADDITION modifiers,
 * 7 and -3, which m_7167_ returns only for MAINHAND. The IHasObjModel methods supply model,
 * texture and scale, and initializeClient lazily creates an ObjItemRenderer given this item.
 * m_7203_ plays a sound and, when f_46443_ is false, uses the stack's "multiple" flag to pick an
 * animation and a single or multiple throw; it then sets a 30-tick cooldown on both sides.
 */
package com.welbevo.shukakureborn.common.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.welbevo.shukakureborn.common.entity.EntityFuumaShuriken;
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
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ItemFuumaShuriken extends Item implements IHasObjModel {

    /**
     * Both resources live in the shukakureborn namespace; the model is an .obj file under
     * models/entity.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("shukakureborn", "models/entity/fuumashuriken.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/entity/fuumashuriken.png");

    /**
     * MELEE_DAMAGE and MELEE_SPEED feed the MAINHAND modifiers, while PROJECTILE_BASE_DAMAGE is
     * handed to each thrown EntityFuumaShuriken through m_36781_.
     */
    private static final float MELEE_DAMAGE = 7.0F;
    private static final float MELEE_SPEED = -3.0F;
    private static final double PROJECTILE_BASE_DAMAGE = 8.0;

    // === Attribute modifiers ===
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public ItemFuumaShuriken() {
        // With a stack size of 1, the countToShoot logic below caps a multiple throw at one
        // shuriken unless f_35937_ is set.
        super(new Properties().m_41487_(1));
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        // The UUIDs are fixed constants, so each construction produces modifiers with the same
        // identities.
        builder.put(Attributes.f_22281_, new AttributeModifier(
                UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF"), "Weapon modifier", MELEE_DAMAGE,
                AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22283_, new AttributeModifier(
                UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3"), "Weapon modifier", MELEE_SPEED,
                AttributeModifier.Operation.ADDITION));
        // Built once; m_7167_ returns this same immutable map on every MAINHAND query rather than
        // a new one.
        this.defaultModifiers = builder.build();
    }

    // === IHasObjModel ===
    @Override public ResourceLocation objModel()   { return MODEL; }
    @Override public ResourceLocation objTexture() { return TEX; }
    @Override public float baseScale() { return 1f; }

    // === Client renderer ===
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer field starts null and is filled on the first getCustomRenderer call, then
        // reused, so ObjItemRenderer is only built once it is first requested.
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new ObjItemRenderer(ItemFuumaShuriken.this);
                }
                return renderer;
            }
        });
    }

    // === Attribute modifiers for melee ===
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Every slot other than MAINHAND falls back to the superclass modifiers.
        return slot == EquipmentSlot.MAINHAND ? this.defaultModifiers : super.m_7167_(slot);
    }

    // === Throwing behavior ===
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12520_, SoundSource.NEUTRAL, 0.5F,
                0.4F / (level.m_213780_().m_188501_() * 0.4F + 0.8F));

        if (!level.f_46443_) {
            CompoundTag tag = itemstack.m_41784_();
            boolean shootMultiple = tag.m_128471_("multiple");
            // Animations only play when the player is a ServerPlayer; "multiple" selects
            // kunaithrowlr, otherwise kunaithrowr.
            if (player instanceof ServerPlayer sp) {
                if (shootMultiple) {
                    AnimHelper.playOnce(sp, "shukakureborn:throwing/kunaithrowlr");
                } else {
                    AnimHelper.playOnce(sp, "shukakureborn:throwing/kunaithrowr");
                }
            }


            if (!shootMultiple) {
                EntityFuumaShuriken fuuma = new EntityFuumaShuriken(level, player);
                fuuma.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
                fuuma.m_5602_(player);
                fuuma.m_36781_(PROJECTILE_BASE_DAMAGE);
                fuuma.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.5F, 1.0F);
                level.m_7967_(fuuma);

                if (!player.m_150110_().f_35937_) {
                    itemstack.m_41774_(1);
                }
            } else {
                // For example, without f_35937_ and a stack of 1, countToShoot drops to 1; with
                // f_35937_ it stays 3 whatever the count.
                int countToShoot = 3;
                if (!player.m_150110_().f_35937_ && itemstack.m_41613_() < 3) {
                    countToShoot = itemstack.m_41613_();
                }
                float spread = 5.0F;
                float speed = 1.5F;
                for (int i = 0; i < countToShoot; i++) {
                    EntityFuumaShuriken fuuma = new EntityFuumaShuriken(level, player);
                    fuuma.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
                    fuuma.m_5602_(player);
                    fuuma.m_36781_(PROJECTILE_BASE_DAMAGE);

                    // A single shuriken from this branch uses the single-throw spread of 1.0; two
                    // or more use spread 5.0, all at speed 1.5.
                    if (countToShoot > 1) {
                        fuuma.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, speed, spread);
                    } else {
                        fuuma.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.5F, 1.0F);
                    }
                    level.m_7967_(fuuma);
                }
                if (!player.m_150110_().f_35937_) {
                    // Removes exactly the number thrown, so the stack cannot be asked to shrink
                    // below what it held.
                    itemstack.m_41774_(countToShoot);
                }
            }
        }

        // Set outside the f_46443_ check, so the cooldown applies on both sides even when nothing
        // was spawned.
        player.m_36335_().m_41524_(this, 30);
        return InteractionResultHolder.m_19092_(itemstack, level.m_5776_());
    }
}
