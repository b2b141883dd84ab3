/*
 * Relays a kunai entity id, a target entity id and a state byte to ShadowKunaiVfxTracker.receive
 * on the client main thread. Two state constants are defined here, but the byte is passed through
 * as given, so any value reaches the tracker.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.nara.ShadowKunaiVfxTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class S2CShadowKunaiVfx {

    /**
     * These constants travel as a single byte, so any new state value must fit in a byte.
     */
    public static final byte STATE_ACTIVE   = 0;
    public static final byte STATE_RELEASED = 1;

    private final int     kunaiEntityId;
    private final int     targetEntityId;
    private final byte    state;

    public S2CShadowKunaiVfx(int kunaiEntityId, int targetEntityId, byte state) {
        this.kunaiEntityId   = kunaiEntityId;
        this.targetEntityId  = targetEntityId;
        this.state           = state;
    }

    public static void encode(S2CShadowKunaiVfx m, FriendlyByteBuf buf) {
        buf.writeInt(m.kunaiEntityId);
        buf.writeInt(m.targetEntityId);
        // writeByte keeps only the low eight bits of its argument, which loses nothing for a byte
        // field, and decode reads it back with readByte.
        buf.writeByte(m.state);
    }

    public static S2CShadowKunaiVfx decode(FriendlyByteBuf buf) {
        return new S2CShadowKunaiVfx(buf.readInt(), buf.readInt(), buf.readByte());
    }

    public static void handle(S2CShadowKunaiVfx m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ShadowKunaiVfxTracker.receive(
                m.kunaiEntityId, m.targetEntityId, m.state));
        ctx.get().setPacketHandled(true);
    }
}
