/*
 * Handles an empty client request that puts the sender back into the Epic Fight idle animation on
 * the server, through the player's entity patch.
 */
package com.welbevo.shukakureborn.common.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class TrainingStopAnimC2S {
    public static void write(TrainingStopAnimC2S m, FriendlyByteBuf b) { }
    public static TrainingStopAnimC2S read(FriendlyByteBuf b) { return new TrainingStopAnimC2S(); }

    public static void handle(TrainingStopAnimC2S msg, Supplier<NetworkEvent.Context> ctxSup) {
        var ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            // A player without a LivingEntityPatch gives null and is left alone.
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(sp, LivingEntityPatch.class);
            // The synchronized call is used so that other clients also see the return to idle.
            if (patch != null) {
                // вернуть игрока в айдл
                patch.playAnimationSynchronized(Animations.BIPED_IDLE, 0F);
            }
        });
        ctx.setPacketHandled(true);
    }
}
