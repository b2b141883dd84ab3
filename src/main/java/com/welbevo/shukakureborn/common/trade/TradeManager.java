/*
 * Runs two-player trades from static, server-wide state. request records a requester-to-target
 * entry and notifies the target. accept turns that entry into a TradeSession stored under both
 * players' UUIDs and opens a TradeMenu for each player over the session's single shared container.
 * confirm stores a flag per player and sends each side both flags; once both are set it removes
 * the session and runs the exchange. cancel either withdraws the caller's outgoing request or ends
 * its session and hands the offered items back.
 */
package com.welbevo.shukakureborn.common.trade;

import com.welbevo.shukakureborn.common.menu.TradeMenu;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CTradeCancel;
import com.welbevo.shukakureborn.common.network.S2CTradeConfirmState;
import com.welbevo.shukakureborn.common.network.S2CTradeIncoming;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class TradeManager {

    private TradeManager() {}

    // requesterId -> targetId
    private static final Map<UUID, UUID> pendingRequests = new HashMap<>();

    // playerUUID -> session
    private static final Map<UUID, TradeSession> activeSessions = new HashMap<>();

    public static void request(ServerPlayer source, ServerPlayer target) {
        if (isInSession(source.m_20148_()) || isInSession(target.m_20148_())) return;
        // An existing outgoing request is kept rather than replaced, even when the new target
        // differs.
        if (pendingRequests.containsKey(source.m_20148_())) return;
        pendingRequests.put(source.m_20148_(), target.m_20148_());
        NetworkHandler.send(target, new S2CTradeIncoming(source.m_20148_(), source.m_7755_().getString()));
    }

    public static void accept(ServerPlayer target) {
        // When several requests name this player, the one found first in HashMap iteration order
        // wins.
        UUID reqId = findRequester(target.m_20148_());
        if (reqId == null) return;
        // The request is consumed before the requester is looked up, so an offline or
        // already-trading requester simply loses it.
        pendingRequests.remove(reqId);

        ServerPlayer requester = getServerPlayer(reqId);
        if (requester == null || isInSession(reqId)) return;

        // The requester becomes player1, so its offer occupies slots 0-5 and its menu is opened
        // with the true side flag.
        TradeSession session = new TradeSession(reqId, target.m_20148_());
        activeSessions.put(reqId, session);
        activeSessions.put(target.m_20148_(), session);

        openMenus(requester, target, session);
    }

    public static void cancel(ServerPlayer player) {
        UUID id = player.m_20148_();
        // An outgoing request takes priority: it is withdrawn and its target told, and no session
        // is touched.
        if (pendingRequests.containsKey(id)) {
            UUID targetId = pendingRequests.remove(id);
            ServerPlayer target = getServerPlayer(targetId);
            if (target != null) {
                NetworkHandler.send(target, new S2CTradeCancel(player.m_7755_().getString()));
            }
            return;
        }

        TradeSession session = activeSessions.remove(id);
        if (session == null) return;

        UUID otherId = session.getOther(id);
        activeSessions.remove(otherId);

        ServerPlayer other = getServerPlayer(otherId);
        ServerPlayer p1 = getServerPlayer(session.getPlayer1());
        ServerPlayer p2 = getServerPlayer(session.getPlayer2());

        // Offered items go back only when both players can be looked up.
        if (p1 != null && p2 != null) {
            session.returnItems(p1, p2);
        }

        if (other != null) {
            other.m_6915_();
            NetworkHandler.send(other, new S2CTradeCancel(player.m_7755_().getString()));
        }
        player.m_6915_();
    }

    /**
     * value may be false, which lets a player withdraw a confirmation. Each player receives its
     * own flag first: if A confirms while B already has, both get (true, true); if A then
     * withdraws, A gets (false, true) and B gets (true, false).
     */
    public static void confirm(ServerPlayer player, boolean value) {
        TradeSession session = activeSessions.get(player.m_20148_());
        if (session == null) return;

        session.setConfirmed(player.m_20148_(), value);

        ServerPlayer other = getServerPlayer(session.getOther(player.m_20148_()));
        boolean yourConfirm = session.isConfirmed(player.m_20148_());
        boolean theirConfirm = other != null && session.isConfirmed(other.m_20148_());

        NetworkHandler.send(player, new S2CTradeConfirmState(yourConfirm, theirConfirm));
        if (other != null) {
            NetworkHandler.send(other, new S2CTradeConfirmState(theirConfirm, yourConfirm));
        }

        // Both map entries are removed before the exchange, so a repeated confirm finds no session
        // and cannot run it twice.
        if (session.isFullyConfirmed()) {
            ServerPlayer p1 = getServerPlayer(session.getPlayer1());
            ServerPlayer p2 = getServerPlayer(session.getPlayer2());
            activeSessions.remove(player.m_20148_());
            if (other != null) activeSessions.remove(other.m_20148_());
            if (p1 != null && p2 != null) {
                session.execute(p1, p2);
                p1.m_6915_();
                p2.m_6915_();
            }
        }
    }

    /**
     * Both menus wrap the same container, so a slot change on either side shows on the other; each
     * buffer carries the same side flag and partner name that the server-side menu is built with.
     */
    private static void openMenus(ServerPlayer requester, ServerPlayer target, TradeSession session) {
        final String tgtName = target.m_7755_().getString();
        final String reqName = requester.m_7755_().getString();
        MenuProvider reqMenu = new SimpleMenuProvider((id, inv, p) ->
                new TradeMenu(id, inv, session.getContainer(), true, tgtName), Component.m_237113_("Обмен с " + tgtName));
        MenuProvider tgtMenu = new SimpleMenuProvider((id, inv, p) ->
                new TradeMenu(id, inv, session.getContainer(), false, reqName), Component.m_237113_("Обмен с " + reqName));

        NetworkHooks.openScreen(requester, reqMenu, buf -> {
            buf.writeBoolean(true);
            buf.m_130070_(tgtName);
        });
        NetworkHooks.openScreen(target, tgtMenu, buf -> {
            buf.writeBoolean(false);
            buf.m_130070_(reqName);
        });
    }

    private static boolean isInSession(UUID player) {
        return activeSessions.containsKey(player);
    }

    private static UUID findRequester(UUID target) {
        for (var e : pendingRequests.entrySet()) {
            if (e.getValue().equals(target)) return e.getKey();
        }
        return null;
    }

    /**
     * Callers treat null as the player being unavailable; it is also null when no server is
     * running.
     */
    private static ServerPlayer getServerPlayer(UUID id) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.m_6846_().m_11259_(id);
    }

    private static ServerPlayer getServerPlayer(UUID id, boolean dummy) {
        return getServerPlayer(id);
    }

    public static TradeSession getSession(UUID id) {
        return activeSessions.get(id);
    }

    public static boolean inSession(UUID id) { return activeSessions.containsKey(id); }
    public static boolean hasPending(UUID id) { return pendingRequests.containsKey(id); }
    public static UUID incomingFrom(UUID target) { return findRequester(target); }
}
