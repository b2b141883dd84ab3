// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.multiplayer;

import standin.Host;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.BlockPos;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A client's level: it holds the entities the server's level mirrors into it; its particles go to the client's particle engine. */
public class ClientLevel extends Level {
    private final Minecraft minecraft;

    public ClientLevel(Minecraft minecraft, ResourceKey<Level> dimension) {
        super(dimension, true);
        this.minecraft = minecraft;
    }

    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : m_8583_()) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    /** As on a real client, fresh entities are not added here: the server's entities are mirrored in. */
    @Override
    public boolean m_7967_(Entity entity) { return false; }

    /** Puts a mirrored entity (or the client's player) in under the id it has on the server. */
    public void m_104627_(int id, Entity entity) {
        Entity old = m_6815_(id);
        if (old != null) old.m_142687_(Entity.RemovalReason.DISCARDED);
        entity.m_20234_(id);
        addEntity(entity);
    }

    public void m_171642_(int id, Entity.RemovalReason reason) {
        Entity e = m_6815_(id);
        if (e != null) e.m_142687_(reason);
    }

    public Iterable<Entity> m_104735_() { return m_8583_(); }

    @Override
    public void m_7106_(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
        super.m_7106_(type, x, y, z, dx, dy, dz);
        if (minecraft.f_91061_ != null) minecraft.f_91061_.m_107370_(type, x, y, z, dx, dy, dz);
    }

    /** The server's blocks of this dimension, as if every chunk and block change reached the client at once. */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        Level server = server();
        return server != null ? server.m_8055_(pos) : super.m_8055_(pos);
    }

    /** The server's block entities of this dimension, for the frame to draw, seen as its blocks are. */
    @Override
    public Iterable<BlockEntity> blockEntities() {
        Level server = server();
        return server != null ? server.blockEntities() : super.blockEntities();
    }

    private Level server() {
        return Host.server() == null ? null : Host.server().m_129880_(m_46472_());
    }

    /** One client tick of the level's entities. */
    public void tick() { tickEntities(); }
}
