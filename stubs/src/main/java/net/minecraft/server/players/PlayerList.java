// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.Host;

/** The players on the server, and the operators with their permission levels. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private final Map<UUID, CompoundTag> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return List.copyOf(players); }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Makes a player join: its saved data loaded (if it was here before), into its level, then the logged-in event. */
    public void m_11261_(ServerPlayer player) {
        if (saved.containsKey(player.m_20148_())) player.m_20258_(saved.get(player.m_20148_()));
        players.add(player);
        player.m_284548_().m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: the logged-out event, its data saved, then it is taken out of its level. */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        saved.put(player.m_20148_(), player.m_20240_(new CompoundTag()));
        player.m_142687_(Entity.RemovalReason.CHANGED_DIMENSION);
        players.remove(player);
    }

    /**
     * Respawns a player as a new ServerPlayer at the overworld spawn with the same id and connection:
     * the old one is removed (its capabilities invalidated), the clone event (wasDeath unless
     * keepEverything) and then the respawn event are posted.
     */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_142687_(Entity.RemovalReason.DISCARDED);
        ServerLevel level = server.m_129783_();
        ServerPlayer p = new ServerPlayer(server, level, old.m_36316_());
        p.m_20234_(old.m_19879_());
        p.f_8906_ = old.f_8906_;
        p.f_8906_.f_9743_ = p;
        p.m_9015_(old, keepEverything);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(p, old, !keepEverything));
        BlockPos spawn = level.m_5452_(Heightmap.Types.MOTION_BLOCKING, BlockPos.f_121853_);
        p.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0, 0);
        Minecraft client = Host.clientOf(old);
        if (client != null) {
            Host.disconnect(old);
            Host.connect(p, client);
            Host.respawn(p);
        }
        players.add(p);
        level.m_8834_(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        return p;
    }

    // ---- operators

    public void m_5749_(GameProfile profile) { ops.put(profile.getId(), 4); }
    public void op(GameProfile profile, int level) { ops.put(profile.getId(), level); }
    public int permissionLevel(GameProfile profile) { return ops.getOrDefault(profile.getId(), 0); }
}
