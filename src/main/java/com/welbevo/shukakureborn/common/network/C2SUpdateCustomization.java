/*
 * Carries the player's appearance choices from client to server: nine string ids and an int pupil
 * colour. The server stores them in the sender's NinjaData and broadcasts the result as
 * S2CPacketSyncNinjaData to the sender and to players tracking them. The buffer holds no field
 * names, so write and read must list the fields in the same order. Nulls become empty strings both
 * when writing and when storing.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record C2SUpdateCustomization(
        String skinTexture,
        String eyeShape,
        String hairModel,
        String lashTexture,
        String faceTexture,
        String eyeModel,
        String mouthTexture,
        String noseTexture,
        String scarsTexture,
        int pupilColor
) {

    /**
     * The same limit is passed to every string write and read, so both sides agree on the largest
     * id accepted.
     */
    private static final int MAX_ID_LENGTH = 64;

    public static C2SUpdateCustomization read(FriendlyByteBuf buf) {
        // The order must match write: the nine strings in declaration order, then the int.
        return new C2SUpdateCustomization(
                buf.m_130136_(MAX_ID_LENGTH),
                buf.m_130136_(MAX_ID_LENGTH),
                buf.m_130136_(MAX_ID_LENGTH),
                buf.m_130136_(MAX_ID_LENGTH),
                buf.m_130136_(MAX_ID_LENGTH),
                buf.m_130136_(MAX_ID_LENGTH),
                buf.m_130136_(MAX_ID_LENGTH),
                buf.m_130136_(MAX_ID_LENGTH),
                buf.m_130136_(MAX_ID_LENGTH),
                buf.readInt()
        );
    }

    public void write(FriendlyByteBuf buf) {
        // safe swaps null for an empty string, so every field is still written and the field count
        // read back stays fixed.
        buf.m_130072_(safe(this.skinTexture), MAX_ID_LENGTH);
        buf.m_130072_(safe(this.eyeShape), MAX_ID_LENGTH);
        buf.m_130072_(safe(this.hairModel), MAX_ID_LENGTH);
        buf.m_130072_(safe(this.lashTexture), MAX_ID_LENGTH);
        buf.m_130072_(safe(this.faceTexture), MAX_ID_LENGTH);
        buf.m_130072_(safe(this.eyeModel), MAX_ID_LENGTH);
        buf.m_130072_(safe(this.mouthTexture), MAX_ID_LENGTH);
        buf.m_130072_(safe(this.noseTexture), MAX_ID_LENGTH);
        buf.m_130072_(safe(this.scarsTexture), MAX_ID_LENGTH);
        buf.writeInt(this.pupilColor);
    }

    /**
     * Unlike the static handlers of the other messages, this is an instance method that reads the
     * record's own fields.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;

            sender.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(given -> {
                NinjaData cap = (NinjaData) given;
                cap.setSkinTexture(safe(this.skinTexture));
                cap.setEyeShape(safe(this.eyeShape));
                cap.setHairModel(safe(this.hairModel));
                cap.setLashTexture(safe(this.lashTexture));
                cap.setFaceTexture(safe(this.faceTexture));
                cap.setEyeModel(safe(this.eyeModel));
                cap.setMouthTexture(safe(this.mouthTexture));
                cap.setNoseTexture(safe(this.noseTexture));
                cap.setScarsTexture(safe(this.scarsTexture));
                cap.setPupilColor(this.pupilColor);

                // Sent after all the setters run, so each receiver gets the complete new
                // appearance in one sync. Tracking players receive it too, so others see the
                // change.
                NetworkHandler.sendToTrackingAndSelf(sender,
                        new S2CPacketSyncNinjaData(sender.m_19879_(), sender.m_20148_(), cap));
            });
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Returns an empty string for null and any other value unchanged.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
