package com.welbevo.shukakureborn.common.clans.uchiha;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/**
 * Fired on the Forge event bus when a player's Sharingan awakens.
 *
 * {@code forced = true} indicates a forced awakening (penalty applied).
 * {@code forced = false} is the natural Sharingan awakening path.
 */
public final class SharinganAwakeningEvent extends Event {

    private final ServerPlayer player;
    private final boolean forced;
    /**
     * Holds the source string given to UchihaAPI.awaken, such as "api_direct", "force",
     * "force_custom" or "progress_quest" for an awakening reached through quest progress.
     */
    private final String reason;

    public SharinganAwakeningEvent(ServerPlayer player, boolean forced, String reason) {
        this.player = player;
        this.forced = forced;
        this.reason = reason;
    }

    public ServerPlayer getPlayer() { return player; }
    public boolean isForced()       { return forced; }
    public String getReason()       { return reason; }
}
