/*
 * Handles a client request to play a training animation for one stat on the server. For each of
 * STRENGTH, ENDURANCE, SPEED and INTELLECT the handler builds variants, each an ordered row of
 * animation ids. It picks one row at random and hands it to AnimHelper.playSequence as steps. Any
 * other StatType plays nothing.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.stats.StatType;
import com.welbevo.shukakureborn.util.AnimHelper;

import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class TrainingPlayAnimC2S {
    private final StatType stat;
    /**
     * One generator shared by every packet for the choice of variant.
     */
    private static final Random RAND = new Random();

    public TrainingPlayAnimC2S(StatType s) { this.stat = s; }

    public static void write(TrainingPlayAnimC2S m, FriendlyByteBuf b) { b.m_130068_(m.stat); }
    public static TrainingPlayAnimC2S read(FriendlyByteBuf b) { return new TrainingPlayAnimC2S(b.m_130066_(StatType.class)); }

    public static void handle(TrainingPlayAnimC2S msg, Supplier<NetworkEvent.Context> ctxSup) {
        var ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            // A stat equals one value, so at most one of the four blocks runs.
            if(msg.stat == StatType.STRENGTH){
                // Each row is one variant, with ids in play order: the prepare animation comes
                // before the main one.
                String[][] variants = {
                        { "shukakureborn:leveling/strenght/pushup_prepare", "shukakureborn:leveling/strenght/pushup" },
                        { "shukakureborn:leveling/strenght/onearm_pushup_prepare", "shukakureborn:leveling/strenght/onearm_pushup" },
                        { "shukakureborn:leveling/strenght/abdominals_prepare", "shukakureborn:leveling/strenght/abdominals" }
                };
                playRandom(sp, variants);
            }
            if(msg.stat == StatType.ENDURANCE){
                String[][] variants = {
                        { "shukakureborn:leveling/strenght/jumpingjacks_prepare", "shukakureborn:leveling/strenght/jumpingjacks" }
                };
                playRandom(sp, variants);
            }
            if(msg.stat == StatType.SPEED){
                // Speed rows have three steps, ending with an _end animation, so the step count
                // depends on the variant.
                String[][] variants = {
                        { "shukakureborn:leveling/speed/sprints_prepare","shukakureborn:leveling/speed/sprints","shukakureborn:leveling/speed/sprints_end" },
                        { "shukakureborn:leveling/speed/agility_prepare","shukakureborn:leveling/speed/agility","shukakureborn:leveling/speed/agility_end" }
                };
                playRandom(sp, variants);
            }
            if(msg.stat == StatType.INTELLECT){
                String[][] variants = {
                        { "shukakureborn:leveling/strenght/meditation_prepare", "shukakureborn:leveling/strenght/meditation" }
                };
                playRandom(sp, variants);
            }

        });
        ctx.setPacketHandled(true);
    }

    private static void playRandom(ServerPlayer sp, String[][] variants) {
        // nextInt(length) gives an index from 0 to length-1. With STRENGTH's three rows that is 0,
        // 1 or 2; ENDURANCE's single row is always 0. An empty list would throw here, so each list
        // needs at least one row.
        String[] pick = variants[RAND.nextInt(variants.length)];
        AnimHelper.Step[] steps = new AnimHelper.Step[pick.length];
        // Each id becomes a Step with a null second argument, and the array keeps the row's order.
        for (int i = 0; i < pick.length; i++) steps[i] = new AnimHelper.Step(pick[i], null);
        AnimHelper.playSequence(sp, steps);
    }
}
