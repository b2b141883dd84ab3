/*
 * Runs each mod command as a player would. A test types a line, compares the chat lines returned,
 * and then checks the changed state on the server and, where it is synced, on the client copy.
 * Lines run without "as" go through the default player, and their output has no name prefix. Lines
 * run "as" a named player come back prefixed with that name. Tests that create players use
 * distinct names, so state in one test is not confused with another's.
 */
package com.welbevo.shukakureborn.common.commands;

import com.welbevo.shukakureborn.client.renderer.WorldBeamHandler;
import com.welbevo.shukakureborn.client.renderer.layer.EyeDebugState;
import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.MissionRank;
import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.capability.NinjaRank;
import com.welbevo.shukakureborn.common.clans.uchiha.UchihaAPI;
import com.welbevo.shukakureborn.common.entity.PlayerCloneEntity;
import com.welbevo.shukakureborn.common.entity.elements.fire.GreatDragonEntity;
import com.welbevo.shukakureborn.common.genjutsu.entity.BodyDummyEntity;
import com.welbevo.shukakureborn.common.genjutsu.entity.IllusionHumanEntity;
import com.welbevo.shukakureborn.common.genjutsu.world.ModDimensions;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;
import com.welbevo.shukakureborn.common.skilltree.SkillTreeDefinitions;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.StatType;
import com.welbevo.shukakureborn.common.trade.TradeManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.Play.*;

/** Each command of the mod played as a user would: a line in, what the player saw and the changed state out. */
class CommandsTest {

    @Test
    void srstatsSetChangesTheStatAndSyncsTheClient() {
        // The reply echoes the stat and value. The two reads after it show the server capability
        // changed and the client capability received it.
        assertEquals(List.of("[chat] STRENGTH = 40"), run("/srstats set STRENGTH 40"));
        assertEquals(40, cap(me(), PlayerStatsProvider.CAPABILITY).getStrength());
        assertEquals(40, cap(clientPlayer(me()), PlayerStatsProvider.CAPABILITY).getStrength());
    }

    @Test
    void srstatsShowsOwnAndNamedPlayersStats() {
        // Speed 9 is set directly, so the named-player report has a known value to match next to
        // the zeros of a fresh player.
        cap(player("Stat"), PlayerStatsProvider.CAPABILITY).set(StatType.SPEED, 9);
        assertTrue(run("/srstats").get(0).startsWith("[chat] Player: STR "));
        assertTrue(run("/srstats player Stat").get(0).contains("Stat: STR 0, END 0, SPD 9, INT 0"));
    }

    @Test
    void srresetClearsOwnLimits() {
        // Puts a training count in place so the reset has something to clear.
        me().getPersistentData().m_128405_("sr_train_count", 3);
        assertEquals(List.of("[chat] Прокачка и лимиты сброшены (self)."), run("/srreset self"));
        assertEquals(0, me().getPersistentData().m_128451_("sr_train_count"));
    }

    @Test
    void srresetPlayerClearsThatPlayersLimits() {
        player("Reset").getPersistentData().m_128405_("sr_gp_str_count", 2);
        assertEquals(List.of("[chat] Прокачка и лимиты сброшены для: Reset"), run("/srreset player Reset"));
        assertEquals(0, player("Reset").getPersistentData().m_128451_("sr_gp_str_count"));
        // An unknown player name gets a "not found" reply instead of a failure.
        assertEquals(List.of("[chat] Игрок не найден: Nobody"), run("/srreset player Nobody"));
    }

    @Test
    void srgpcdShowsGameplayCountsAndCooldown() {
        ServerPlayer p = op("Gp");
        p.getPersistentData().m_128405_("sr_gp_end_count", 2);
        // The Speed cooldown started 60 seconds ago, so its line shows time still left in hours,
        // minutes and seconds. The Endurance line, with no cooldown, reads "2/3".
        p.getPersistentData().m_128356_("sr_gp_spd_cdStartMs", System.currentTimeMillis() - 60_000L);
        List<String> out = run("as Gp /srgpcd");
        assertEquals("Gp [chat] END: 2/3, КД нет", out.get(1));
        assertTrue(out.get(2).matches("Gp \\[chat] SPD: 0/3, КД \\d+ч \\d+м \\d\\dс"), out.get(2));
    }

    @Test
    void srtcdShowsTrainingCount() {
        // With a count of 1 and no cooldown, the reply is a single line reading 1 out of the limit
        // of 3.
        op("Tcd").getPersistentData().m_128405_("sr_train_count", 1);
        assertEquals(List.of("Tcd [chat] Тренировки: 1/3, КД нет"), run("as Tcd /srtcd"));
    }

    @Test
    void srGpShowsGameplayProgress() {
        // Only the format is checked: Strength and Endurance show a percentage and a count out of
        // 3, while Speed shows only a percentage.
        assertTrue(run("as Gp /sr gp").get(0).matches("Gp \\[chat] STR \\d+% \\(\\d/3\\), END \\d+% \\(\\d/3\\), SPD \\d+%"));
    }

    @Test
    void srskillEditsSkillDataAndSyncsTheClient() {
        ServerPlayer p = op("Skill");
        // Each subcommand answers with one line. Points set to 7 plus 5 give 12, which the
        // capability checks below expect along with level 3, experience 50, fire and the opened
        // section.
        assertEquals(List.of("Skill [chat] Очки навыков: 7", "Skill [chat] Очки навыков добавлены: 5", "Skill [chat] Уровень ниндзя: 3",
                "Skill [chat] Опыт ниндзя: 50", "Skill [chat] Стихия чакры: fire", "Skill [chat] Раздел открыт: tree"),
                run("as Skill /srskill points set 7", "as Skill /srskill points add 5", "as Skill /srskill level 3",
                        "as Skill /srskill xp 50", "as Skill /srskill element fire", "as Skill /srskill unlock tree"));
        SkillData data = SkillCapability.getOrNull(p);
        assertEquals(List.of(12, 3, 50, "fire", true), List.of(data.getSkillPoints(), data.getNinjaLevel(), data.getNinjaXp(),
                data.getChakraElement(), data.isSectionUnlocked("tree")));
        assertEquals(12, SkillCapability.getOrNull(clientPlayer(p)).getSkillPoints());
        assertTrue(run("as Skill /srskill info").get(0).startsWith("Skill [chat] Уровень 3, опыт 50/"));
    }

    @Test
    void srtreeLearnsAndUnlearnsANode() {
        ServerPlayer p = op("Tree");
        // The skill id is looked up from the tree node, because learning a node marks the node's
        // skill as learned, not the node's path.
        ResourceLocation skill = SkillTreeDefinitions.get(new ResourceLocation("shukakureborn", "tree/basic/substitution")).skillId();
        assertEquals(List.of("Tree [chat] Изучено: Замещение"), run("as Tree /srtree learn tree/basic/substitution"));
        assertTrue(SkillCapability.getOrNull(p).isLearned(skill));
        assertTrue(SkillCapability.getOrNull(clientPlayer(p)).isLearned(skill));
        // The list marks a learned node with "[+]" and shows its name and section.
        assertTrue(run("as Tree /srtree list").contains("Tree [chat] [+] tree/basic/substitution — Замещение (Базовые)"));
        assertEquals(List.of("Tree [chat] Забыто: Замещение"), run("as Tree /srtree unlearn tree/basic/substitution"));
        assertFalse(SkillCapability.getOrNull(p).isLearned(skill));
    }

    @Test
    void srshinobiEditsTheProfileAndSyncsTheClient() {
        ServerPlayer p = op("Shin");
        run("as Shin /srshinobi clan uchiha", "as Shin /srshinobi village kiri", "as Shin /srshinobi rank chunin",
                "as Shin /srshinobi role sensor", "as Shin /srshinobi team 7", "as Shin /srshinobi exam 2");
        List<String> out = run("as Shin /srshinobi name Itachi", "as Shin /srshinobi mission d 4");
        // Each edit answers with two lines, so the mission edit's confirmation and the profile
        // after it land at indexes 2 and 3 of the output.
        assertEquals("Shin [chat] Профиль изменён: миссии d = 4", out.get(2));
        assertEquals("Shin [chat] Itachi: клан Учиха, деревня KIRI, ранг CHUNIN, роль SENSOR, команда 7, экзамены 2, миссии {D=4, C=0, B=0, A=0, S=0}", out.get(3));
        NinjaData data = cap(p, NinjaDataProvider.CAPABILITY);
        assertEquals(List.of(Clan.UCHIHA, NinjaRank.CHUNIN, "Itachi", 4), List.of(data.getClan(), data.getRank(), data.getName(), data.getMissionCount(MissionRank.D)));
        assertEquals("Itachi", cap(clientPlayer(p), NinjaDataProvider.CAPABILITY).getName());
        // The info command prints exactly the profile line the last edit showed.
        assertEquals(out.get(3), run("as Shin /srshinobi info").get(0));
        // An unknown clan gets an error line and leaves the clan as it was, which the final check
        // confirms.
        assertEquals(List.of("Shin [chat] Неизвестное значение: clan = foo"), run("as Shin /srshinobi clan foo"));
        assertEquals(Clan.UCHIHA, data.getClan());
    }

    @Test
    void srcloneSpawnsClonesMirroredOnTheClient() {
        ServerPlayer p = op("Clone");
        // Clones already in the level are counted first, so only the ones this command adds are
        // compared.
        long before = count(p.m_9236_(), PlayerCloneEntity.class);
        // The tick lets the new clones reach the client level before it is counted.
        assertEquals(List.of("Clone [chat] Теневые клоны призваны: 2"), run("as Clone /srclone 2", "tick 1"));
        assertEquals(before + 2, count(p.m_9236_(), PlayerCloneEntity.class));
        assertEquals(before + 2, count(clientPlayer(p).m_9236_(), PlayerCloneEntity.class));
        // Two clones exist already and the limit is 8, so a request for 8 summons only 6.
        assertEquals(List.of("Clone [chat] Теневые клоны призваны: 6"), run("as Clone /srclone 8"), "the limit of 8 lets 6 more come");
    }

    @Test
    void srtradeReportsRequestsOfSelfAndNamedPlayer() {
        ServerPlayer a = op("TradeA"), b = player("TradeB");
        // The request lives in TradeManager, outside any player, so it is cancelled in the finally
        // block to keep it out of other tests even when an assertion fails.
        TradeManager.request(a, b);
        try {
            assertEquals(List.of("TradeA [chat] TradeA: исходящий запрос да, входящий от нет, в сессии нет"), run("as TradeA /srtrade"));
            assertEquals(List.of("TradeA [chat] TradeB: исходящий запрос нет, входящий от TradeA, в сессии нет"), run("as TradeA /srtrade TradeB"));
        } finally {
            TradeManager.cancel(a);
        }
    }

    @Test
    void sruchihaChangesAwakening() {
        ServerPlayer p = op("Uchi");
        run("as Uchi /srshinobi clan uchiha");
        // Progress starts at 0 of 1000 before any edit.
        assertEquals("Uchi [chat] Учиха: да, пробуждение 0/1000, шаринган нет, активен нет, штраф нет", run("as Uchi /sruchiha").get(0));
        // Setting 100 and then adding 5 gives 105.
        run("as Uchi /sruchiha set 100", "as Uchi /sruchiha add 5");
        assertEquals(105, UchihaAPI.getProgress(p));
        assertTrue(run("as Uchi /sruchiha awaken").contains("Uchi [chat] §6§lВаш Шаринган пробудился!"));
        run("as Uchi /sruchiha sharingan on");
        assertTrue(UchihaAPI.hasAwakened(p) && UchihaAPI.isSharinganActive(p));
        run("as Uchi /sruchiha sharingan off");
        assertFalse(UchihaAPI.isSharinganActive(p));
    }

    @Test
    void sruchihaForceAwakensWithPenalty() {
        ServerPlayer p = op("Force");
        // A forced awakening both awakens the player and leaves a penalty, and the reply warns of
        // the cost.
        assertTrue(run("as Force /sruchiha force 3").get(0).contains("цена велика"));
        assertTrue(UchihaAPI.hasAwakened(p) && UchihaAPI.hasPenalty(p));
    }

    @Test
    void genjutsuTestCopiesTheAreaAndTeleportsIntoTheRealm() {
        op("Gen");
        assertEquals(List.of("Gen [chat] Copying area (rx=16, ry=12, rz=16)...", "Gen [chat] Teleported to shukakureborn:genjutsu_realm"),
                run("as Gen /genjutsu_test"));
        // Server and client must both show the player in the genjutsu realm.
        assertEquals(ModDimensions.GENJUTSU_REALM, session().player("Gen").m_9236_().m_46472_());
        assertEquals(ModDimensions.GENJUTSU_REALM, clientPlayer(session().player("Gen")).m_9236_().m_46472_());
        double z = session().player("Gen").m_20189_();
        // A walk along z must carry the player more than 1 block, showing the player can move
        // inside the realm.
        run("as Gen move 1 0 10");
        assertTrue(session().player("Gen").m_20189_() > z + 1, "the player walks in the realm");
    }

    @Test
    void genjutsuBodySpawnsAndClearsTheDummy() {
        ServerPlayer p = op("Body");
        long before = count(p.m_9236_(), BodyDummyEntity.class);
        run("as Body /genjutsu_body spawn", "tick 1");
        assertEquals(before + 1, count(clientPlayer(p).m_9236_(), BodyDummyEntity.class));
        // The count in the clear reply equals before plus one, which shows clear removes every
        // dummy, not only the one just spawned.
        assertEquals(List.of("Body [chat] BodyDummy removed: " + (before + 1)), run("as Body /genjutsu_body clear", "tick 1"));
        assertEquals(0, count(p.m_9236_(), BodyDummyEntity.class));
        assertEquals(0, count(clientPlayer(p).m_9236_(), BodyDummyEntity.class));
    }

    @Test
    void genjutsuScenarioStartsAndEnds() {
        op("Scen");
        assertTrue(run("as Scen /genjutsu_scenario start").get(1).contains("Scenario started"));
        assertEquals(ModDimensions.GENJUTSU_REALM, session().player("Scen").m_9236_().m_46472_());
        // The dummy from the scenario stays in the level the player left, so at least one is
        // counted there.
        assertTrue(count(level(Level.f_46428_), BodyDummyEntity.class) > 0);
        // Five ticks pass before ending. The end message confirms all three steps, and the player
        // is back in the level they started from.
        assertEquals(List.of("Scen [chat] Scenario ended: returned, dummy removed, area cleared."), run("tick 5", "as Scen /genjutsu_scenario end"));
        assertEquals(Level.f_46428_, session().player("Scen").m_9236_().m_46472_());
    }

    @Test
    void genjutsuIllusionsClearRealmRemovesIllusions() {
        op("Ill");
        // Two illusions are spawned, but the count taken next includes any already there, and that
        // count is what the command must report.
        for (int i = 0; i < 2; i++) level(ModDimensions.GENJUTSU_REALM).m_7967_(EntityRegistry.illusion_human.m_20615_(level(ModDimensions.GENJUTSU_REALM)));
        long illusions = count(level(ModDimensions.GENJUTSU_REALM), IllusionHumanEntity.class);
        assertEquals(List.of("Ill [chat] Illusions removed in genjutsu_realm: " + illusions), run("as Ill /genjutsu_illusions clear_realm"));
        assertEquals(0, count(level(ModDimensions.GENJUTSU_REALM), IllusionHumanEntity.class));
    }

    @Test
    void debugdragonSpawnsAndRemovesTheDragon() {
        ServerPlayer p = op("Drag");
        assertEquals(List.of("Drag [chat] Отладочный дракон заспавнен!"), run("as Drag /debugdragon spawn", "tick 1"));
        assertTrue(count(clientPlayer(p).m_9236_(), GreatDragonEntity.class) > 0);
        // Only the format is checked, with a count of at least 1; the level check after it
        // requires none to remain.
        assertTrue(run("as Drag /debugdragon remove 8").get(0).matches("Drag \\[chat] Удалено [1-9]\\d* отладочных драконов."));
        assertEquals(0, count(p.m_9236_(), GreatDragonEntity.class));
    }

    @Test
    void beamtestSendsTheBeamToTheClient() {
        // Clears the client's active beams first, so the next check can only find this command's
        // beam.
        WorldBeamHandler.ACTIVE_BEAMS.clear();
        assertEquals(List.of("[chat] Beam launched at Player"), run("/beamtest @s 20"));
        // The beam must go from the player to the player and last the 20 ticks given.
        assertTrue(WorldBeamHandler.ACTIVE_BEAMS.stream().anyMatch(b -> b.sourceId == me().m_19879_() && b.targetId == me().m_19879_() && b.ticksRemaining == 20));
        // subList(1, 2) skips the spawn line's output and keeps only the beam reply, which names
        // the mob by its entity description.
        assertEquals(List.of("[chat] Beam launched at entity.minecraft.zombie"), run("spawn minecraft:zombie", "/beamtest @e[type=minecraft:zombie,limit=1,sort=nearest]").subList(1, 2), "a mob as the target");
    }

    @Test
    void eyedebugTogglesTheFreeze() {
        ServerPlayer p = op("Eye");
        assertTrue(run("as Eye /eyedebug").get(0).startsWith("Eye [chat] Eye debug: ON"));
        assertTrue(EyeDebugState.isFrozen(p));
        assertEquals(List.of("Eye [chat] Eye debug: OFF"), run("as Eye /eyedebug"));
        assertFalse(EyeDebugState.isFrozen(p));
    }

    @Test
    void aDebugCommandFromANonOperatorIsRefused() {
        // A plain player, not an operator, tries /srclone.
        ServerPlayer p = player("Guest");
        long clones = count(p.m_9236_(), PlayerCloneEntity.class);
        // The command is not offered to a non-operator, so the dispatcher reports it as unknown
        // and the clone count stays the same.
        assertEquals(List.of("Guest [chat] Unknown or incomplete command, see below for error", "Guest [chat] <--[HERE]"), run("as Guest /srclone"));
        assertEquals(clones, count(p.m_9236_(), PlayerCloneEntity.class));
    }

    @Test
    void aWrongArgumentGetsTheDispatchersError() {
        int strength = cap(me(), PlayerStatsProvider.CAPABILITY).getStrength();
        // 400 is above the allowed 100, so the dispatcher rejects the argument before the command
        // runs and Strength keeps its old value.
        assertEquals(List.of("[chat] Integer must not be more than 100, found 400", "[chat] ... STRENGTH <--[HERE]"), run("/srstats set STRENGTH 400"));
        assertEquals(strength, cap(me(), PlayerStatsProvider.CAPABILITY).getStrength());
    }
}
