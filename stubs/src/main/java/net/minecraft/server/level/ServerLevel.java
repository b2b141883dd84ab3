// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import standin.Host;

/** The server's level: it ticks its entities, and sends sounds and particles on to the clients of its players. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<Long> forcedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public List<ServerPlayer> m_6907_() { return List.copyOf(players); }

    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players) if (filter.test(p)) out.add(p);
        return out;
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : m_8583_()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    public <T extends Entity> List<T> m_143280_(EntityType<T> type, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : m_8583_()) {
            @SuppressWarnings("unchecked") T t = (T) e;
            if (e.m_6095_() == type && filter.test(t)) out.add(t);
        }
        return out;
    }

    /** Puts a player (joining, respawning or changing level) into this level. */
    public void m_8834_(ServerPlayer player) { addEntity(player); }

    @Override
    protected boolean addEntity(Entity entity) {
        if (!super.addEntity(entity)) return false;
        if (entity instanceof ServerPlayer p) players.add(p);
        return true;
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        if (entity instanceof ServerPlayer p) players.remove(p);
    }

    public boolean m_8602_(int chunkX, int chunkZ, boolean forced) {
        long key = ChunkPos.m_45589_(chunkX, chunkZ);
        // This stub only records the key: unlike Minecraft, forcing a chunk adds no chunk ticket,
        // loads nothing and saves nothing.
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** getForcedChunks: the packed positions of the force-loaded chunks. */
    public Set<Long> m_8902_() { return java.util.Collections.unmodifiableSet(forcedChunks); }

    /** One server tick of the level: the level tick events around the entity ticks. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
    }

    // ---- sounds and particles reach the clients of this level's players

    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Every player with a client hears the sound here, unlike Minecraft, which sends it only
        // to players within range of its volume (16 blocks at volume 1 or below).
        super.m_6263_(except, x, y, z, sound, source, volume, pitch);
        for (ServerPlayer p : m_6907_()) {
            ClientLevel cl = clientLevel(p);
            if (p != except && cl != null) cl.m_6263_(null, x, y, z, sound, source, volume, pitch);
        }
    }

    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        record(particles, new Particle(type, x, y, z, dx, dy, dz, count, speed));
        int sent = 0;
        // Each player with a client gets the particles whatever its distance, unlike Minecraft,
        // which sends them only to players within 32 blocks.
        for (ServerPlayer p : m_6907_()) if (sendTo(p, type, x, y, z, count, dx, dy, dz, speed)) sent++;
        return sent;
    }

    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T type, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        record(particles, new Particle(type, x, y, z, dx, dy, dz, count, speed));
        // The force flag is ignored here, unlike Minecraft, where it widens the range from 32 to
        // 512 blocks.
        return sendTo(player, type, x, y, z, count, dx, dy, dz, speed);
    }

    /** Spawns the particles in the player's client level as a particle packet would: spread by the offsets, or one moving by them. */
    private boolean sendTo(ServerPlayer p, ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        ClientLevel cl = clientLevel(p);
        if (cl == null) return false;
        Minecraft client = Host.clientOf(p);
        Host.onClient(client, () -> {
            if (count == 0) cl.m_7106_(type, x, y, z, dx * speed, dy * speed, dz * speed);
            else for (int i = 0; i < count; i++) {
                cl.m_7106_(type, x + f_46441_.m_188583_() * dx, y + f_46441_.m_188583_() * dy, z + f_46441_.m_188583_() * dz,
                        f_46441_.m_188583_() * speed, f_46441_.m_188583_() * speed, f_46441_.m_188583_() * speed);
            }
        });
        return true;
    }

    private static ClientLevel clientLevel(ServerPlayer p) {
        Minecraft client = Host.clientOf(p);
        return client == null ? null : client.f_91073_;
    }
}
