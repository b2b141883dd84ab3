package com.welbevo.shukakureborn.common.combat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class DamageUtil {

    private DamageUtil() {}

    /** Урон от игрока с источником «атака игрока». */
    public static boolean hit(ServerPlayer attacker, LivingEntity target, float amount) {
        DamageSource src = attacker.m_284548_().m_269111_().m_269075_(attacker);
        return target.m_6469_(src, amount);
    }

    /** Урон от игрока с поджогом цели на burnSeconds секунд, если удар прошёл. */
    public static boolean hitFire(ServerPlayer attacker, LivingEntity target, float amount, int burnSeconds) {
        boolean ok = target.m_6469_(attacker.m_284548_().m_269111_().m_269104_(attacker, attacker), amount);
        if (ok && burnSeconds > 0) target.m_20254_(burnSeconds);
        return ok;
    }
}
