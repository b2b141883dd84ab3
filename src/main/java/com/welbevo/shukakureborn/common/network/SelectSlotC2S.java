/*
 * Changes the selected slot of a player's combat hotbar. The slot is either moved by a delta or
 * set to an absolute index, and the full hotbar state is then sent back to the client.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.combatbar.CombatHotbarProvider;
import com.welbevo.shukakureborn.common.combatbar.ICombatHotbarData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: select next/prev (delta) or absolute slot (0..7).
 */
public record SelectSlotC2S(int deltaOrAbsolute, boolean absolute) {

    /**
     * Reads the int then the boolean, mirroring write.
     */
    public static SelectSlotC2S read(FriendlyByteBuf b) {
        return new SelectSlotC2S(b.readInt(), b.readBoolean());
    }

    public void write(FriendlyByteBuf b) {
        b.writeInt(deltaOrAbsolute);
        b.writeBoolean(absolute);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            ICombatHotbarData data = CombatHotbarProvider.get(sp);
            // When combat mode is off, no selection change happens and no sync is sent.
            if (!data.isCombatMode()) return; // ignore when not in combat mode

            int sel = data.getSelected();
            if (absolute) {
                // Absolute values are clamped into 0..7. For example 9 becomes 7 and -3 becomes 0.
                sel = Math.max(0, Math.min(7, deltaOrAbsolute));
            } else {
                // Relative moves wrap around 8 slots. For example, selected 7 plus 1 gives 0, and
                // selected 0 minus 1 gives floorMod(-1, 8) = 7.
                sel = Math.floorMod(sel + deltaOrAbsolute, 8);
            }
            data.setSelected(sel);

            // The whole saved hotbar is resent, so the client is corrected even when the selection
            // did not change.
            NetworkHandler.send(sp, new SyncCombatHotbarS2C(data.save()));
        });
        ctx.setPacketHandled(true);
    }
}
