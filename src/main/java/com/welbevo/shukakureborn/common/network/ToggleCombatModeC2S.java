/*
 * Fieldless client request that flips combat mode on the server. The server then sends the whole
 * hotbar data back, so the client learns the resulting mode instead of assuming it.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.combatbar.CombatHotbarProvider;
import com.welbevo.shukakureborn.common.combatbar.ICombatHotbarData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: flip combat mode (no fields). */
public record ToggleCombatModeC2S() {

    public static ToggleCombatModeC2S read(FriendlyByteBuf b) { return new ToggleCombatModeC2S(); }
    public void write(FriendlyByteBuf b) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            ICombatHotbarData data = CombatHotbarProvider.get(sp);
            // The client sends no target state, only a flip, so two requests in a row end in the
            // starting mode.
            data.setCombatMode(!data.isCombatMode());

            NetworkHandler.send(sp, new SyncCombatHotbarS2C(data.save()));
        });
        ctx.setPacketHandled(true);
    }
}
