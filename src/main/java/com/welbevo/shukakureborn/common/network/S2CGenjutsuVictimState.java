/*
 * Server message telling a client that its player has entered or left an illusion. The single
 * boolean is written and read as one byte; on the client, true calls GenjutsuVictimState.enter and
 * false calls exit.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.genjutsu.GenjutsuVictimState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> victim's client: the illusion starts (true) or ends (false). */
public class S2CGenjutsuVictimState {
    private final boolean victim;

    public S2CGenjutsuVictimState(boolean victim) {
        this.victim = victim;
    }

    public static void encode(S2CGenjutsuVictimState msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.victim);
    }

    public static S2CGenjutsuVictimState decode(FriendlyByteBuf buf) {
        return new S2CGenjutsuVictimState(buf.readBoolean());
    }

    public static void handle(S2CGenjutsuVictimState msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                    if (msg.victim) {
                        GenjutsuVictimState.enter();
                    } else {
                        GenjutsuVictimState.exit();
                    }
                }));
        ctx.get().setPacketHandled(true);
    }
}
