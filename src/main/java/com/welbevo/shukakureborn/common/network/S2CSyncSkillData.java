/*
 * Replaces the client player's SkillData with a full NBT snapshot sent by the server. The
 * constructor substitutes an empty CompoundTag for null, so write always has a tag to encode. read
 * wraps whatever tag comes back, and handle loads it into the local player's SkillCapability on
 * the main thread.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/**
 * Syncs the full SkillData NBT tag to the client.
 */
public class S2CSyncSkillData {

    private final CompoundTag tag;

    public S2CSyncSkillData(CompoundTag tag) {
        this.tag = tag != null ? tag : new CompoundTag();
    }

    public static void write(S2CSyncSkillData msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.tag);
    }

    public static S2CSyncSkillData read(FriendlyByteBuf buf) {
        // If the buffer yields a null tag, the constructor turns it into an empty one, so load
        // never receives null from this path.
        return new S2CSyncSkillData(buf.m_130260_());
    }

    public static void handle(S2CSyncSkillData msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> applyClient(msg.tag));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Marked client-only because it reads the LocalPlayer from the Minecraft instance.
     */
    @OnlyIn(Dist.CLIENT)
    private static void applyClient(CompoundTag tag) {

        LocalPlayer player =
                Minecraft.m_91087_().f_91074_;
        // A snapshot that arrives before the local player exists is discarded and not kept for
        // later, so the player's state only appears once a later snapshot arrives.
        if (player == null) return;
        player.getCapability(SkillCapability.CAPABILITY).ifPresent(cap -> {
            ((SkillData) cap).load(tag);
        });
    }
}
