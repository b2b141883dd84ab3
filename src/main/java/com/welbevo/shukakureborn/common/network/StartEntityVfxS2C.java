/*
 * Starts a named visual effect on an entity, on the client, for a set number of ticks. The entity
 * id, the effect key string and the duration are written and read in that order. The handler hands
 * all three to FireVfxClientRuntime.start on the client main thread, inside a client-only
 * DistExecutor block.
 */
package com.welbevo.shukakureborn.common.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class StartEntityVfxS2C {
    private final int entityId;
    private final String effectKey;
    private final int durationTicks;
    /**
     * The key is passed through as a string. Its meaning is resolved by FireVfxClientRuntime.
     */
    public StartEntityVfxS2C(int entityId, String effectKey, int durationTicks){ this.entityId=entityId; this.effectKey=effectKey; this.durationTicks=durationTicks; }
    /**
     * The id and duration use m_130130_ and the key uses m_130070_. decode must call the matching
     * readers in the same order, or later fields would be misread.
     */
    public static void encode(StartEntityVfxS2C msg, FriendlyByteBuf buf){ buf.m_130130_(msg.entityId); buf.m_130070_(msg.effectKey); buf.m_130130_(msg.durationTicks); }
    public static StartEntityVfxS2C decode(FriendlyByteBuf buf){ int id=buf.m_130242_(); String key=buf.m_130277_(); int dur=buf.m_130242_(); return new StartEntityVfxS2C(id,key,dur); }
    public static void handle(StartEntityVfxS2C msg, Supplier<NetworkEvent.Context> ctx){
        // The effect is only started on the client distribution, and only after the packet has
        // already been marked handled.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            com.welbevo.shukakureborn.client.handlers.FireVfxClientRuntime.start(msg.entityId, msg.effectKey, msg.durationTicks);
        }));
        ctx.get().setPacketHandled(true);
    }
}
