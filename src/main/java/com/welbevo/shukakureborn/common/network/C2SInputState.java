/*
 * Carries one snapshot of input values and copies it into the sender's CloneInputCapability. The
 * nine values travel as four floats and five booleans and are passed on in declaration order.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.clone.CloneInputCapability;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record C2SInputState(float f,float s,boolean j,boolean sp,boolean sn,float yaw,float pitch,boolean atk,boolean use){
    public static void encode(C2SInputState m, FriendlyByteBuf b){
        // The write order here and the read order in decode must match field for field, because
        // decode feeds the constructor positionally.
        b.writeFloat(m.f); b.writeFloat(m.s); b.writeBoolean(m.j); b.writeBoolean(m.sp); b.writeBoolean(m.sn);
        b.writeFloat(m.yaw); b.writeFloat(m.pitch); b.writeBoolean(m.atk); b.writeBoolean(m.use);
    }
    public static C2SInputState decode(FriendlyByteBuf b){
        return new C2SInputState(b.readFloat(), b.readFloat(), b.readBoolean(), b.readBoolean(), b.readBoolean(),
                b.readFloat(), b.readFloat(), b.readBoolean(), b.readBoolean());
    }
    public static void handle(C2SInputState m, Supplier<NetworkEvent.Context> ctx){
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender(); if (sp==null) return;
            // Players without the capability are skipped silently.
            sp.getCapability(CloneInputCapability.CAPABILITY).ifPresent(cap -> cap.set(m.f(),m.s(),m.j(),m.sp(),m.sn(),m.yaw(),m.pitch(),m.atk(),m.use()));
        });
        ctx.get().setPacketHandled(true);
    }
}
