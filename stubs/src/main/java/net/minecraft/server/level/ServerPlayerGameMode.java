// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;

/** A server player's game mode, which sets its abilities. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType type = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType m_9290_() { return type; }

    public boolean m_143473_(GameType type) {
        if (type == this.type) return false;
        this.type = type;
        Abilities a = player.m_150110_();
        boolean creative = type == GameType.CREATIVE, spectator = type == GameType.SPECTATOR;
        a.f_35936_ = creative || spectator;
        a.f_35937_ = creative;
        a.f_35934_ = creative || spectator;
        a.f_35935_ = spectator || creative && a.f_35935_;
        a.f_35938_ = type != GameType.ADVENTURE && !spectator;
        player.m_6885_();
        return true;
    }
}
