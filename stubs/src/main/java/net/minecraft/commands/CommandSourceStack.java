// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;

/**
 * Who runs a command, where. A player's permission comes from the server (its op list); other
 * sources carry their own level (the server console has 4). Messages go to the player, or to the
 * log for a source without one.
 */
public class CommandSourceStack {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permissionLevel) {
        this.server = server; this.level = level; this.position = position; this.entity = entity; this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) { return entity instanceof ServerPlayer p ? p.m_20310_(level) : permissionLevel >= level; }
    public MinecraftServer m_81377_() { return server; }
    public ServerLevel m_81372_() { return level; }
    public Vec3 m_81371_() { return position; }
    public Entity m_81373_() { return entity; }
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here", null, -1);
    }

    public void m_288197_(Supplier<Component> message, boolean informAdmins) { send(message.get()); }
    public void m_81352_(Component message) { send(message); }
    private void send(Component message) {
        if (entity instanceof ServerPlayer p) p.m_213846_(message);
        else if (entity == null) LOGGER.info(message.getString());
    }
}
