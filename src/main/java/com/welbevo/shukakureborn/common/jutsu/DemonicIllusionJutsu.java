/*
 * A skill that arms a genjutsu trap: apply only writes an arm tag holding 100 ticks into the
 * caster's persistent data, and a server player-tick handler counts it down. On each armed tick,
 * it scans the caster's level for another player within 20 blocks who passes two status checks and
 * for whom GenjutsuRuntime.isDirectHitLook holds. The first such player found triggers the effect.
 * At that moment SkillEconomy.tryPay is called, and this class starts the 400-tick cooldown. If
 * nobody is found before the ticks run out, the tag is cleared and the cooldown starts with no
 * payment made here.
 */
package com.welbevo.shukakureborn.common.jutsu;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.genjutsu.GenjutsuRuntime;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Global genjutsu armer. */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DemonicIllusionJutsu implements ISkill {
        public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "demonic_illusion");

        private static final int BASE_COST = 50;
        private static final int COOLDOWN_TICKS = 400;
        private static final int ARM_TICKS = 100;
        private static final double MAX_DIST = 20.0;
        /**
         * Only the presence of this key counts for canCast. It differs from the key DemonicIlusion
         * writes, so neither class reads the other's arm.
         */
        static final String ARM_KEY = "shukakureborn_genj_skill_arm";

        @Override
        public ResourceLocation id() {
                return ID;
        }

        @Override
        public int baseCost() {
                return BASE_COST;
        }

        @Override
        public int cooldownTicks() {
                return COOLDOWN_TICKS;
        }

        @Override
        public boolean canCast(ServerPlayer p, CastContext ctx) {
                if (!p.m_6084_())
                        return false;
                if (p.getPersistentData().m_128441_(ARM_KEY))
                        return false; // zaten armlı
                IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
                if (stats == null)
                        return false;
                // The check uses the intellect-adjusted cost, but no chakra is taken here.
                return stats.getChakra() >= Chakra.costAfterIntellect(stats, BASE_COST);
        }

        @Override
        public void apply(ServerPlayer p, CastContext ctx) {
                CompoundTag arm = new CompoundTag();
                arm.m_128379_("active", true);
                arm.m_128405_("ticks", ARM_TICKS);
                // Writing the tag replaces any earlier arm, and apply itself charges nothing and
                // starts no cooldown.
                p.getPersistentData().m_128365_(ARM_KEY, arm);
                // CD, armlanma sonunda başlayacak (atomik tüketim)
        }

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
                // Only the END phase is handled, so each tick counts down once.
                if (e.phase != TickEvent.Phase.END)
                        return;
                if (e.player.m_9236_().f_46443_)
                        return;
                if (!(e.player instanceof ServerPlayer p))
                        return;

                CompoundTag root = p.getPersistentData();
                if (!root.m_128441_(ARM_KEY))
                        return;

                CompoundTag arm = root.m_128469_(ARM_KEY);
                // A tag without active set is discarded instead of counted down.
                if (!arm.m_128471_("active")) {
                        root.m_128473_(ARM_KEY);
                        return;
                }

                int ticks = arm.m_128451_("ticks");
                // With ARM_TICKS 100, the scan runs on 100 ticks, and on the 101st the count reads
                // 0: the tag is removed and the cooldown started.
                if (ticks <= 0) {
                        root.m_128473_(ARM_KEY);
                        // süre dolunca CD başlar
                        SkillCapability.getOrThrow(p).startCd(ID, COOLDOWN_TICKS);
                        return;
                }
                // The decrement is stored before the scan, so a triggering tick still spends a
                // count, although the tag is removed right after.
                arm.m_128405_("ticks", ticks - 1);

                // Yakındaki isabetli oyuncu var mı?
                ServerLevel lvl = p.m_284548_();
                ServerPlayer victim = null;

                // Players are checked in the level's list order and the loop breaks at the first
                // match, so at most one victim is chosen.
                for (ServerPlayer other : lvl.m_6907_()) {
                        if (other == p || other.m_5833_() || !other.m_6084_())
                                continue;
                        // The comparison is strict, so a player exactly 20 blocks away still goes
                        // on to the look test.
                        if (other.m_20270_(p) > MAX_DIST)
                                continue;

                        if (GenjutsuRuntime.isDirectHitLook(other, p, MAX_DIST, 0.08)) {
                                victim = other;
                                break;
                        }
                }

                if (victim != null) {
                        // tetikleme anında maliyeti düş (atomik)
                        if (!SkillEconomy.tryPay(p, BASE_COST)) {
                                // When payment fails, the arm is dropped and no cooldown is
                                // started.
                                root.m_128473_(ARM_KEY); // pay edemezse armı iptal
                                return;
                        }
                        // armı kapat, CD başlat
                        root.m_128473_(ARM_KEY);
                        // The tag is already gone before the cooldown and scenario start, so the
                        // next tick cannot trigger again.
                        SkillCapability.getOrThrow(p).startCd(ID, COOLDOWN_TICKS);
                        // senaryo başlat
                        GenjutsuRuntime.startScenarioForVictim(victim, 16, 12, 16);
                }
        }
}
