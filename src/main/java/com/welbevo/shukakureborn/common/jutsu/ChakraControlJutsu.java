/*
 * A skill with no chakra cost and a 20-tick cooldown that flips a water-walk flag in the player's
 * persistent data on each cast. It then sends that player a packet carrying the new value.
 */
package com.welbevo.shukakureborn.common.jutsu;

import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CSyncWaterWalk;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Chakra Control: Targetingsiz — each cast toggles water-walk on yourself.
 */
public final class ChakraControlJutsu implements ISkill {
        public static final ResourceLocation ID =
                        new ResourceLocation("shukakureborn", "chakra_control");

        @Override
        public ResourceLocation id() {
                return ID;
        }

        @Override
        public int baseCost() {
                return 0;
        }

        @Override
        public int cooldownTicks() {
                return 20;
        }

        @Override
        public boolean canCast(ServerPlayer p, CastContext ctx) {
                return p.m_6084_();
        }

        @Override
        public void apply(ServerPlayer p, CastContext ctx) {
                CompoundTag root = p.getPersistentData();

                // A missing key reads as false, so the first cast turns the flag on and the next
                // one turns it off.
                boolean nowActive = !root.m_128471_("shukaku_waterwalk");
                root.m_128379_("shukaku_waterwalk", nowActive);

                // The owning client gets the new state straight away, since this packet is how the
                // client learns of the toggle here.
                NetworkHandler.send(
                                p,
                                new S2CSyncWaterWalk(nowActive));
        }
}
