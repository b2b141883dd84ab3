// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.Host;

/** A player on the server: its connection, game mode, permissions from the server's op list; chat goes to its client. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_5452_(Heightmap.Types.MOTION_BLOCKING, BlockPos.f_121853_), 0, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public MinecraftServer m_20194_() { return f_8924_; }

    @Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    public boolean m_143403_(GameType type) { return f_8941_.m_143473_(type); }

    public boolean m_20310_(int level) { return f_8924_.m_129944_(m_36316_()) >= level; }

    /** The server moves a player that has no client; a client moves its own player. */
    @Override public boolean m_6109_() { return Host.clientOf(this) == null; }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        Minecraft client = Host.clientOf(this);
        if (client != null) Host.showMessage(client, message, actionBar);
    }

    /** A sound only this player hears. */
    public void m_6330_(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        Minecraft client = Host.clientOf(this);
        if (client != null && client.f_91073_ != null) client.f_91073_.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, source, volume, pitch);
    }

    @Override
    public void m_6885_() {
        Minecraft client = Host.clientOf(this);
        if (client != null && client.f_91074_ != null) client.f_91074_.m_150110_().copyFrom(m_150110_());
    }

    /** A tick, then what changed in the open menu goes to the client's copy. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36096_ != null) f_36096_.m_38946_();
    }

    @Override
    public void m_6915_() {
        super.m_6915_();
        Minecraft client = Host.clientOf(this);
        if (client != null) Host.onClient(client, () -> client.m_91152_(null));
    }

    @Override
    public void m_6021_(double x, double y, double z) { f_8906_.m_9774_(x, y, z, m_146908_(), m_146909_()); }

    /** Teleports, into another level if need be (then the changed-dimension event is posted). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level == m_9236_()) {
            f_8906_.m_9774_(x, y, z, yRot, xRot);
            return;
        }
        m_142687_(Entity.RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        m_284535_(level);
        m_7678_(x, y, z, yRot, xRot);
        level.m_8834_(this);
        Host.respawn(this);
        f_8906_.m_9774_(x, y, z, yRot, xRot);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
    }

    /** Takes over what a respawned player keeps from the old one. */
    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        m_150110_().copyFrom(old.m_150110_());
        f_8941_.m_143473_(old.f_8941_.m_9290_());
        if (keepEverything) {
            for (int i = 0; i < m_150109_().m_6643_(); i++) m_150109_().m_6836_(i, old.m_150109_().m_8020_(i));
            m_21153_(old.m_21223_());
        }
        if (old.getPersistentData().m_128441_("PlayerPersisted"))
            getPersistentData().m_128365_("PlayerPersisted", old.getPersistentData().m_128469_("PlayerPersisted"));
    }
}
