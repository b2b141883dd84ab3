/*
 * Sends the Kokakumo Yuri state of one caster from server to client, together with every bound
 * target id, a speed multiplier and a fatigue tier. handle passes them as a whole to
 * KokaKumoYuriVfxTracker.receive on the main thread. Unlike the single-target VFX packets, it
 * carries a variable-length id list prefixed by its count.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.nara.KokaKumoYuriVfxTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C — Kokakumo Yuri VFX signal.
 *
 * <p>States: {@link #STATE_ACTIVE}, {@link #STATE_PINNED}, {@link #STATE_RELEASED}.
 *
 * <p>{@code targetIds} lists the bound targets; the count is sent as a single
 *  unsigned byte.
 */
public final class S2CKokaKumoYuriVfx {

    public static final byte STATE_ACTIVE   = 0;
    public static final byte STATE_PINNED   = 1;
    public static final byte STATE_RELEASED = 2;

    private final int     casterId;
    private final byte    state;
    private final int[]   targetIds;
    private final float   speedMult;
    private final byte    fatigueTier;

    public S2CKokaKumoYuriVfx(int casterId, byte state, int[] targetIds, float speedMult, byte fatigueTier) {
        this.casterId    = casterId;
        this.state       = state;
        this.targetIds   = targetIds;
        this.speedMult   = speedMult;
        this.fatigueTier = fatigueTier;
    }

    public static void encode(S2CKokaKumoYuriVfx m, FriendlyByteBuf buf) {
        buf.writeInt(m.casterId);
        buf.writeByte(m.state);
        // Only the low eight bits of the length are written, so a list must hold at most 255 ids
        // to survive the trip. Three targets give 11 + 4*3 = 23 bytes.
        buf.writeByte(m.targetIds.length);
        for (int id : m.targetIds) buf.writeInt(id);
        buf.writeFloat(m.speedMult);
        buf.writeByte(m.fatigueTier);
    }

    public static S2CKokaKumoYuriVfx decode(FriendlyByteBuf buf) {
        int    casterId    = buf.readInt();
        byte   state       = buf.readByte();
        // Masking with 0xFF reads the count as unsigned, so a length of 200 comes back as 200
        // instead of -56.
        int    count       = buf.readByte() & 0xFF;
        int[]  ids         = new int[count];
        // The ids must be read before the float and the tier, matching the order in encode.
        for (int i = 0; i < count; i++) ids[i] = buf.readInt();
        float  speedMult   = buf.readFloat();
        byte   fatigueTier = buf.readByte();
        return new S2CKokaKumoYuriVfx(casterId, state, ids, speedMult, fatigueTier);
    }

    public static void handle(S2CKokaKumoYuriVfx m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                KokaKumoYuriVfxTracker.receive(
                        m.casterId, m.state, m.targetIds, m.speedMult, m.fatigueTier));
        ctx.get().setPacketHandled(true);
    }
}
