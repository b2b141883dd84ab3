/*
 * Carries the Kagenui state of one caster-target pair from server to client, with a speed
 * multiplier and a fatigue tier. handle passes all five values to KageNuiVfxTracker.receive on the
 * main thread. S2CKageKubiShibariVfx reuses the state codes 0, 1 and 2, so the two packets share
 * one numbering.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.nara.KageNuiVfxTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C — Kagenui VFX signal.
 *
 *  <p>Handled client-side by {@link KageNuiVfxTracker}.
 *
 *  <p>State machine:
 *  <ol>
 *    <li>{@link #STATE_SEARCHING}
 *    <li>{@link #STATE_PINNED}
 *    <li>{@link #STATE_RELEASED}
 *  </ol> */
public final class S2CKageNuiVfx {

    /** Ability state sent to client. */
    public static final byte STATE_SEARCHING = 0;
    public static final byte STATE_PINNED    = 1;
    public static final byte STATE_RELEASED  = 2;

    private final int  casterId;
    private final int  targetId;
    private final byte state;
    private final float speedMult;
    private final byte  fatigueTier;

    public S2CKageNuiVfx(int casterId, int targetId, byte state, float speedMult, int fatigueTier) {
        this.casterId   = casterId;
        this.targetId   = targetId;
        this.state      = state;
        this.speedMult  = speedMult;
        // Narrowed to a byte to match the one-byte wire slot, so a tier of 200 is stored as -56.
        this.fatigueTier = (byte) fatigueTier;
    }

    /** Defaults speedMult=1.0, fatigueTier=0. */
    public S2CKageNuiVfx(int casterId, int targetId, byte state) {
        // Lets callers send only the state; the tracker then receives a speed multiplier of 1.0
        // and a tier of 0.
        this(casterId, targetId, state, 1.0f, 0);
    }

    public static void encode(S2CKageNuiVfx m, FriendlyByteBuf buf) {
        buf.writeInt(m.casterId);
        buf.writeInt(m.targetId);
        buf.writeByte(m.state);
        buf.writeFloat(m.speedMult);
        buf.writeByte(m.fatigueTier);
    }

    /**
     * Reads in the order encode writes: int, int, byte, float, byte.
     */
    public static S2CKageNuiVfx decode(FriendlyByteBuf buf) {
        int  casterId   = buf.readInt();
        int  targetId   = buf.readInt();
        byte state      = buf.readByte();
        float speedMult = buf.readFloat();
        byte fatigueTier = buf.readByte();
        return new S2CKageNuiVfx(casterId, targetId, state, speedMult, fatigueTier);
    }

    public static void handle(S2CKageNuiVfx m, Supplier<NetworkEvent.Context> ctx) {
        // Runs the tracker update on the main thread instead of the network thread.
        ctx.get().enqueueWork(() ->
                KageNuiVfxTracker.receive(
                        m.casterId, m.targetId, m.state, m.speedMult, m.fatigueTier));
        ctx.get().setPacketHandled(true);
    }
}
