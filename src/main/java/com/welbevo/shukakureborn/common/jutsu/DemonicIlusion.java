/*
 * An item that, on the server and when not cooling down, writes an arm tag into the player's
 * persistent data. The tag holds 100 ticks, three 64-block box radii, the item's registry id and
 * an active flag. Nothing here reads or counts down the tag or sets a cooldown, so each use
 * overwrites the previous tag.
 */
package com.welbevo.shukakureborn.common.jutsu;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Demonic Illusion: kullanıldığında oyuncunun kalıcı verisine genjutsu arm kaydını yazar.
 */
public class DemonicIlusion extends Item {
    /**
     * This key differs from DemonicIllusionJutsu.ARM_KEY, so that class's tick handler does not
     * see tags written here.
     */
    private static final String ARM_KEY = "shukakureborn_genjutsu_arm";
    private static final int ARM_TICKS = 100; // 5 sn
    private static final int RX = 64, RY = 64, RZ = 64; // yarıçaplar (kutu)

    public DemonicIlusion(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
            InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_)
            return InteractionResultHolder.m_19092_(stack, true);

        // A cooling-down item returns early and leaves any existing tag untouched.
        if (player.m_36335_().m_41519_(this))
            return InteractionResultHolder.m_19100_(stack);

        ServerPlayer sp = (ServerPlayer) player;
        CompoundTag root = sp.getPersistentData();
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("ticks", ARM_TICKS);
        tag.m_128405_("rx", RX);
        tag.m_128405_("ry", RY);
        tag.m_128405_("rz", RZ);
        ResourceLocation itemId =
                ForgeRegistries.ITEMS.getKey(this);
        // The item id is stored only when the registry knows this item, so anything reading the
        // tag must allow the entry to be missing.
        if (itemId != null)
            tag.m_128359_("item", itemId.toString());
        tag.m_128379_("active", true);
        root.m_128365_(ARM_KEY, tag);
        return InteractionResultHolder.m_19092_(stack, false);
    }
}
