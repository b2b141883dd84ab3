/*
 * Defines a kunai item that works both as a melee weapon and as a throwable, and is drawn from an
 * OBJ model. The constructor builds a fixed set of attribute modifiers, which is returned only for
 * the main hand. Using the item plays a throw sound. Where the level flag f_46443_ is unset, it
 * reads the stack's tag to choose between a single throw, which may be a shadow kunai, and a burst
 * of up to three regular kunai, and it consumes items unless the ability flag f_35937_ is set.
 * Every use then sets a 15-tick cooldown.
 */
package com.welbevo.shukakureborn.common.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.welbevo.shukakureborn.common.entity.EntityKunai;
import com.welbevo.shukakureborn.common.entity.EntityShadowKunai;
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

public class ItemKunai extends Item implements IHasObjModel {
    private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "models/entity/kunai.obj");
    private static final ResourceLocation TEX = new ResourceLocation("shukakureborn", "textures/entity/kunai.png");

    /**
     * These values are applied with ADDITION, so 5 adds to damage and -2 lowers speed;
     * PROJECTILE_DAMAGE is the base damage set on each spawned kunai.
     */
    private static final float MELEE_DAMAGE = 5.0F;
    private static final float MELEE_SPEED = -2.0F;
    private static final double PROJECTILE_DAMAGE = 4.0;

    /**
     * Built once in the constructor and immutable, so the same instance is returned on every
     * main-hand query.
     */
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public ItemKunai() {
        super(new Item.Properties().m_41487_(16));

        // setup melee‑stats
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        // Fixed UUIDs give these modifiers the same identity on every stack of this item.
        b.put(Attributes.f_22281_, new AttributeModifier(
                UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF"),
                "Weapon modifier", MELEE_DAMAGE, AttributeModifier.Operation.ADDITION));
        b.put(Attributes.f_22283_, new AttributeModifier(
                UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3"),
                "Weapon modifier", MELEE_SPEED, AttributeModifier.Operation.ADDITION));
        defaultModifiers = b.build();
    }


    /**
     * The renderer is created on first request and then reused by this extension instance; it
     * receives this item, whose objModel, objTexture and baseScale supply the mesh, texture and
     * scale.
     */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new ObjItemRenderer(ItemKunai.this);
                }
                return renderer;
            }
        });
    }

    @Override
    public Multimap<Attribute,AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Any slot other than the main hand falls back to the parent's modifiers.
        return slot == EquipmentSlot.MAINHAND ? defaultModifiers : super.m_7167_(slot);
    }

    @Override
    public ResourceLocation objModel()  { return MODEL; }
    @Override
    public ResourceLocation objTexture(){ return TEX;   }
    @Override
    public float baseScale()            { return 1F;   }


        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack itemstack = player.m_21120_(hand);
            // Plays on both sides. Pitch is 0.4 / (r * 0.4 + 0.8), so r = 0.5 gives 0.4 and r = 0
            // gives 0.5.
            level.m_6263_(
                    null,
                    player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12473_, SoundSource.NEUTRAL,
                    0.5F, 0.4F / (level.m_213780_().m_188501_() * 0.4F + 0.8F)
            );

            if (!level.f_46443_) {
                CompoundTag tag = itemstack.m_41784_();
                // The "multiple" boolean in the stack tag selects burst mode; a missing key reads
                // as false, which gives a single throw.
                boolean shootMultiple = tag.m_128471_("multiple");

                // The animation follows the mode; a player that is not a ServerPlayer still throws
                // but plays no animation.
                if (player instanceof ServerPlayer sp) {
                    if (shootMultiple) {
                        AnimHelper.playOnce(sp, "shukakureborn:throwing/kunaithrowlr");
                    } else {
                        AnimHelper.playOnce(sp, "shukakureborn:throwing/kunaithrowr");
                    }
                }
                if (!shootMultiple) {
                    boolean charged = tag.m_128471_("shadow_charged");
                    // The charge is removed before the kunai spawns, so only the next single throw
                    // becomes an EntityShadowKunai.
                    if (charged) { tag.m_128473_("shadow_charged"); }

                    EntityKunai kunai = charged
                            ? new EntityShadowKunai(level)
                            : new EntityKunai(level);
                    // Spawns 0.1 below eye height and launches along the player's rotation with
                    // speed 2 and inaccuracy 1.
                    kunai.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
                    kunai.m_5602_(player);
                    kunai.m_36781_(PROJECTILE_DAMAGE);
                    kunai.m_37251_(player, player.m_146909_(), player.m_146908_(), 0, 2, 1);
                    level.m_7967_(kunai);

                    if (!player.m_150110_().f_35937_) {
                        itemstack.m_41774_(1);
                    }
                } else {
                    // Burst mode never spawns a shadow kunai and leaves shadow_charged untouched.
                    // The count is 3, or the remaining stack size when f_35937_ is unset and fewer
                    // than 3 remain, so a stack of 2 throws 2.
                    int countToShoot = 3;
                    if (!player.m_150110_().f_35937_ && itemstack.m_41613_() < 3) {
                        countToShoot = itemstack.m_41613_();
                    }

                    float spread = 5.0F;
                    float speed = 3.0F;
                    for (int i = 0; i < countToShoot; i++) {
                        EntityKunai kunai = new EntityKunai(level);
                        kunai.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
                        kunai.m_5602_(player);
                        kunai.m_36781_(PROJECTILE_DAMAGE);
                        // A lone kunai in burst mode uses the single-throw speed 2 and inaccuracy
                        // 1; two or three kunai use speed 3 with spread 5.
                        if (countToShoot > 1) {
                            kunai.m_37251_(player, player.m_146909_(), player.m_146908_(), 0, speed, spread);
                        } else {
                            kunai.m_37251_(player, player.m_146909_(), player.m_146908_(), 0, 2, 1);
                        }
                        level.m_7967_(kunai);
                    }

                    if (!player.m_150110_().f_35937_) {
                        // Removes exactly as many items as were thrown, so the stack can reach
                        // zero but is never asked to shrink below it.
                        itemstack.m_41774_(countToShoot);
                    }
                }
            }

            // Set outside the side check, so both sides apply the 15-tick cooldown.
            player.m_36335_().m_41524_(this, 15);
            return InteractionResultHolder.m_19092_(itemstack, level.m_5776_());
        }

}
