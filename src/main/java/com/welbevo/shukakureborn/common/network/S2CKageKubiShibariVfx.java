/*
 * Sends a caster id, a target id, an ability state, a speed multiplier and a fatigue tier from
 * server to client so KageKubiShibariVfxTracker can draw the technique. Its state codes are the
 * same as those of S2CKageNuiVfx. encode and decode walk the same five fields in the same order,
 * and handle forwards them unchanged to the tracker on the main thread.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.nara.KageKubiShibariVfxTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C — Kage Kubi Shibari (影首縛り) VFX signal.
 *
 *  <p>State machine (matches {@link S2CKageNuiVfx}):
 *  <ol>
 *    <li>{@link #STATE_FLYING}
 *    <li>{@link #STATE_BOUND}
 *    <li>{@link #STATE_RELEASED}
 *  </ol> */
public final class S2CKageKubiShibariVfx {

    /** Same state codes as {@link S2CKageNuiVfx}. */
    public static final byte STATE_FLYING   = 0;
    public static final byte STATE_BOUND    = 1;
    public static final byte STATE_RELEASED = 2;

    private final int  casterId;
    private final int  targetId;
    private final byte state;
    private final float speedMult;
    private final byte  fatigueTier;

    public S2CKageKubiShibariVfx(int casterId, int targetId, byte state, float speedMult, int fatigueTier) {
        this.casterId   = casterId;
        this.targetId   = targetId;
        this.state      = state;
        this.speedMult  = speedMult;
        // The tier is narrowed to a byte so it fits its one-byte wire slot; values outside
        // -128..127 wrap, so 300 becomes 44.
        this.fatigueTier = (byte) fatigueTier;
    }

    /** Defaults speedMult=1.0, fatigueTier=0. */
    public S2CKageKubiShibariVfx(int casterId, int targetId, byte state) {
        this(casterId, targetId, state, 1.0f, 0);
    }

    /**
     * Wire layout is int, int, byte, float, byte, 14 bytes in all.
     */
    public static void encode(S2CKageKubiShibariVfx m, FriendlyByteBuf buf) {
        buf.writeInt(m.casterId);
        buf.writeInt(m.targetId);
        buf.writeByte(m.state);
        buf.writeFloat(m.speedMult);
        buf.writeByte(m.fatigueTier);
    }

    public static S2CKageKubiShibariVfx decode(FriendlyByteBuf buf) {
        int  casterId   = buf.readInt();
        int  targetId   = buf.readInt();
        byte state      = buf.readByte();
        float speedMult = buf.readFloat();
        byte fatigueTier = buf.readByte();
        return new S2CKageKubiShibariVfx(casterId, targetId, state, speedMult, fatigueTier);
    }

    public static void handle(S2CKageKubiShibariVfx m, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the tracker call off the network thread and onto the main thread.
        ctx.get().enqueueWork(() ->
                KageKubiShibariVfxTracker.receive(
                        m.casterId, m.targetId, m.state, m.speedMult, m.fatigueTier));
        ctx.get().setPacketHandled(true);
    }

}
