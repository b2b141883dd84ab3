// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/** A player's connection: a teleport moves the server player and its client's player together. */
public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_9743_ = player;
    }

    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        // An absolute teleport also stops the player, on both sides.
        f_9743_.m_7678_(x, y, z, yRot, xRot);
        f_9743_.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        Minecraft client = Host.clientOf(f_9743_);
        if (client != null && client.f_91074_ != null) {
            client.f_91074_.m_7678_(x, y, z, yRot, xRot);
            client.f_91074_.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        }
    }
}
