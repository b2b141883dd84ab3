// Stand-in host (see README): the two sides of one single-player process, as the stand-in's classes see them.
package standin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One process, one thread: the server and each player's client run in turn. A client is a
 * {@link Minecraft} instance; {@code Minecraft.getInstance()} is the client currently acting
 * (outside a client action, the first client made: the host player's).
 */
public final class Host {
    private static MinecraftServer server;
    private static final Map<ServerPlayer, Minecraft> CLIENTS = new LinkedHashMap<>();
    private static final Map<Minecraft, List<Message>> MESSAGES = new HashMap<>();
    private static final ClassPathResources ASSETS = new ClassPathResources("assets");

    /** A chat or action-bar message a client was shown. */
    public record Message(Component text, boolean actionBar) {
    }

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

    /** The mod's client resources (assets/ on the class path). */
    public static ClassPathResources assets() {
        return ASSETS;
    }

    /** The chat and action-bar messages the client was shown, oldest first. */
    public static List<Message> messages(Minecraft client) {
        return MESSAGES.computeIfAbsent(client, c -> new ArrayList<>());
    }

    /** Shows a message on a client: recorded, and an action-bar message also goes to its HUD. */
    public static void showMessage(Minecraft client, Component text, boolean actionBar) {
        messages(client).add(new Message(text, actionBar));
        if (actionBar) onClient(client, () -> client.f_91065_.m_93063_(text, false));
    }

    /**
     * The client's side of the respawn the server sends at a respawn and at a change of level: a new LocalPlayer under
     * the player's id (the old one is discarded), in a new level when the dimension changed.
     */
    public static void respawn(ServerPlayer player) {
        Minecraft client = clientOf(player);
        if (client == null || client.f_91074_ == null) return;
        LocalPlayer old = client.f_91074_;
        if (client.f_91073_.m_46472_() != player.m_9236_().m_46472_()) {
            client.f_91073_ = new ClientLevel(client, player.m_9236_().m_46472_());
            if (client.f_91061_ != null) client.f_91061_.m_107342_(client.f_91073_);
        }
        onClient(client, () -> {
            client.f_91074_ = new LocalPlayer(client, client.f_91073_, old.m_36316_());
            client.f_91074_.m_20084_(old.m_20148_());
            client.f_91073_.m_104627_(player.m_19879_(), client.f_91074_);
        });
    }
}
