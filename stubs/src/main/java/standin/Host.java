// Stand-in host (see README): the two sides of one single-player process, as the stand-in's classes see them.
package standin;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One process, one thread: the server and each player's client run in turn. A client is a
 * {@link Minecraft} instance; {@code Minecraft.getInstance()} is the client currently acting.
 */
public final class Host {
    private static MinecraftServer server;
    private static final Map<ServerPlayer, Minecraft> CLIENTS = new LinkedHashMap<>();

    private Host() {
    }

    public static MinecraftServer server() {
        return server;
    }

    public static void setServer(MinecraftServer s) {
        server = s;
    }

    /** The client of a server player, or null when that player has none. */
    public static Minecraft clientOf(ServerPlayer player) {
        return CLIENTS.get(player);
    }

    /** The server player whose client this is, or null. */
    public static ServerPlayer playerOf(Minecraft client) {
        for (Map.Entry<ServerPlayer, Minecraft> e : CLIENTS.entrySet()) {
            if (e.getValue() == client) return e.getKey();
        }
        return null;
    }

    public static void connect(ServerPlayer player, Minecraft client) {
        CLIENTS.put(player, client);
    }

    public static void disconnect(ServerPlayer player) {
        CLIENTS.remove(player);
    }

    /** Runs the task as the given client: Minecraft.getInstance() answers that client meanwhile. */
    public static void onClient(Minecraft client, Runnable task) {
        Minecraft previous = Minecraft.current();
        Minecraft.setCurrent(client);
        try {
            task.run();
        } finally {
            Minecraft.setCurrent(previous);
        }
    }
}
