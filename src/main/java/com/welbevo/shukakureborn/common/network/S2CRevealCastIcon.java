/*
 * Tells a client which skill a caster, given by entity id, is casting, so
 * SharinganCastRevealRenderer.show can display it. write puts the caster id first and the skill id
 * second, and read must take them in that same order. handle passes both values on unchanged from
 * the client main thread.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.uchiha.SharinganCastRevealRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CRevealCastIcon(
        int casterId,
        ResourceLocation skillId

) {
    public static S2CRevealCastIcon read(FriendlyByteBuf buf) {
        return new S2CRevealCastIcon(
                buf.m_130242_(),
                buf.m_130281_()
        );
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(casterId);
        buf.m_130085_(skillId);
    }

    public static void handle(S2CRevealCastIcon msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // Nothing here checks whether the client has a world or whether the caster id is known,
        // and both values go straight to show.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            SharinganCastRevealRenderer.show(msg.casterId, msg.skillId);
        }));
        ctx.setPacketHandled(true);
    }
}
