/*
 * Sends a target level, position and yaw and pitch to one of two calls on the player:
 * f_8906_.m_9774_ when m_9236_() is the same instance as the target, else m_8999_.
 */
package com.welbevo.shukakureborn.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class TeleportUtil {
    private TeleportUtil() {}
    public static void tp(ServerPlayer p, ServerLevel to, double x, double y, double z, float yaw, float pitch) {
        if (p.m_9236_() == to) p.f_8906_.m_9774_(x, y, z, yaw, pitch);
        else p.m_8999_(to, x, y, z, yaw, pitch);
    }
}
