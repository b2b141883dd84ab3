/*
 * Server message that starts a skill's cool-down display. The skill id and its length in ticks
 * travel to the client, where ClientCooldowns.start records them for the combat hotbar.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.gui.ClientCooldowns;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: a skill's cool-down started, shown on the combat hotbar. */
public record StartSkillCooldownS2C(ResourceLocation skillId, int ticks) {

    public static StartSkillCooldownS2C read(FriendlyByteBuf b) { return new StartSkillCooldownS2C(b.m_130281_(), b.m_130242_()); }
    /**
     * Ticks go as a variable-length int, so small values such as 60 take one byte, and read must
     * use the same encoding.
     */
    public void write(FriendlyByteBuf b) { b.m_130085_(skillId); b.m_130130_(ticks); }

    public void handle(Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientCooldowns.start(skillId, ticks)));
        ctx.setPacketHandled(true);
    }
}
