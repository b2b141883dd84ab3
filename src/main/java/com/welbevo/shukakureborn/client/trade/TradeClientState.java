/*
 * Holds at most one pending incoming trade, as a sender UUID and name in static fields; onIncoming
 * overwrites any earlier one and clear resets both fields to null.
 */
package com.welbevo.shukakureborn.client.trade;

import java.util.UUID;

public final class TradeClientState {
    private TradeClientState(){}
    public static UUID incomingFrom = null;
    public static String incomingName = null;

    public static void onIncoming(java.util.UUID from, String name) {
        incomingFrom = from;
        incomingName = name;
    }

    public static void clear() {
        incomingFrom = null;
        incomingName = null;
    }
}
