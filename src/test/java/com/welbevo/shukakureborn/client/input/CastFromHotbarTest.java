/*
 * Casts learned skills with the slot keys in combat mode and checks what each cast pays, starts
 * and leaves behind. ninja and cast are shared helpers, also used by AmmoJutsuTest: ninja builds a
 * player who learned the given nodes and placed them in slots in order, and cast finds the skill's
 * slot on the server and presses that slot's key. The tests cover substitution's chakra cost and
 * cool-down, one cast per element with its entity, damage and on-screen cool-down, a respawn after
 * a stone-spike death, the great dragon's per-tick movement, and a plain item in a slot.
 */
package com.welbevo.shukakureborn.client.input;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.client.gui.ClientCooldowns;
import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.combatbar.CombatHotbarProvider;
import com.welbevo.shukakureborn.common.entity.elements.earth.EntityStoneSpike;
import com.welbevo.shukakureborn.common.entity.elements.earth.StoneWaveSequenceEntity;
import com.welbevo.shukakureborn.common.entity.elements.fire.EntityPhoenixJutsu;
import com.welbevo.shukakureborn.common.entity.elements.fire.EntityShurikenFire;
import com.welbevo.shukakureborn.common.entity.elements.fire.GreatDragonEntity;
import com.welbevo.shukakureborn.common.entity.elements.lightning.LightningBallProjectileEntity;
import com.welbevo.shukakureborn.common.entity.elements.water.WaterTornadoEntity;
import com.welbevo.shukakureborn.common.entity.elements.wind.WindBladeEntity;
import com.welbevo.shukakureborn.common.item.SkillItem;
import com.welbevo.shukakureborn.common.jutsu.SubstitutionJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.fire.GreatDragonJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.fire.PhoenixJutsu;
import com.welbevo.shukakureborn.common.jutsu.utility.SubstitutionHandler;
import com.welbevo.shukakureborn.common.network.Hotbar;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillRegistry;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.StatType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Combat mode (R), then a slot key casts the skill in that slot: chakra paid (less with Intellect), the skill acts, its cool-down runs. */
public class CastFromHotbarTest {
    /** A fresh ninja with a clan, END 100 and INT 40, who learned the nodes and put them, in the loadout's order, in slots 1.. ; combat mode on. */
    public static ServerPlayer ninja(String name, String... nodes) {
        ServerPlayer p = op(name);
        // Spreads players apart by name: x is 64 per letter, and z comes from the hash; 64 *
        // hashCode may overflow and % keeps the sign, so z lies anywhere from -999 to 999.
        p.m_6034_(64 * name.length(), 0, 64 * name.hashCode() % 1000);
        // Escape and the two clicks get past the login screens; END 100 and INT 40 are set before
        // any learning, so stat requirements such as clonejutsu's END 5 and INT 5 are already met.
        run("as " + name + " key escape", "as " + name + " click 127 119", "as " + name + " click 213 195",
                "as " + name + " /srstats set ENDURANCE 100", "as " + name + " /srstats set INTELLECT 40");
        for (String node : nodes) run("as " + name + " /srtree learn " + node);
        run("as " + name + " key key.shukakureborn.open_skill_loadout");
        // Node i is row i of the list (y = 50 + 20i) and goes to slot i (x = 160 + 22i): the first
        // node is clicked at 90,50 then 160,174, the second at 90,70 then 182,174.
        for (int i = 0; i < nodes.length; i++) run("as " + name + " click 90 " + (50 + 20 * i), "as " + name + " click " + (160 + 22 * i) + " 174");
        // The slot keys cast only with combat mode toggled on here.
        run("as " + name + " key escape", "as " + name + " key key.shukakureborn.toggle_combat", "tick 1");
        return p;
    }

    /** Presses the key of the slot that holds the skill. */
    public static List<String> cast(ServerPlayer p, String skill) {
        // Searches the eight server-side slots and matches the skill by the id's path alone,
        // ignoring its namespace; slot index i is pressed with key use_slot_(i+1). A skill in no
        // slot fails the test instead of pressing nothing.
        for (int i = 0; i < 8; i++) {
            ResourceLocation id = SkillItem.getSkillId(CombatHotbarProvider.get(p).getSlot(i));
            if (id != null && id.m_135815_().equals(skill)) return run("as " + p.m_36316_().getName() + " key key.shukakureborn.use_slot_" + (i + 1));
        }
        throw new AssertionError("not in a slot: " + skill);
    }

    @Test
    void substitutionPaysOpensItsWindowAndCoolsDown() {
        ServerPlayer p = ninja("Subber", "tree/basic/substitution");
        IPlayerStats stats = cap(p, PlayerStatsProvider.CAPABILITY);
        stats.set(StatType.ENDURANCE, 10); // chakra at its maximum of 100 does not regenerate in the key's tick
        stats.setChakra(100);
        cast(p, "substitution");
        assertEquals(95, stats.getChakra(), "6 chakra, 5 with INT 40");
        assertFalse(SkillCapability.getOrThrow(p).cdReady(SubstitutionJutsu.ID));
        run("tick 60");
        assertTrue(SubstitutionHandler.isActive(p), "the window opens after the hand signs");
        int chakra = stats.getChakra();
        // The second cast comes while the first one's cool-down still runs, so the chakra must not
        // change.
        cast(p, "substitution");
        assertEquals(chakra, stats.getChakra(), "on cool-down: refused");
        // After another 160 ticks the cool-down is over.
        run("tick 160");
        assertTrue(SkillCapability.getOrThrow(p).cdReady(SubstitutionJutsu.ID));
        stats.set(StatType.ENDURANCE, 0); // no chakra, none to regenerate
        cast(p, "substitution");
        assertEquals(0, stats.getChakra(), "not enough chakra: refused");
        // The refused cast starts no cool-down, so the skill stays ready.
        assertTrue(SkillCapability.getOrThrow(p).cdReady(SubstitutionJutsu.ID));
    }

    @Test
    void eachElementActsInTheWorld() {
        ServerPlayer p = ninja("Elements", "tree/elements/fire/fire_dragon", "tree/elements/earth/stone_wave", "tree/elements/wind/wind_waves",
                "tree/elements/lightning/lightning_ball", "tree/elements/water/water_shibuki", "tree/basic/chakra_control");
        // Phoenix goes straight into slot index 6, after the six learned nodes in indexes 0 to 5.
        Hotbar.put(p, 6, PhoenixJutsu.ID);
        IPlayerStats stats = cap(p, PlayerStatsProvider.CAPABILITY);
        // Each skill maps to the entity class its cast should create; the LinkedHashMap keeps the
        // casting order as listed.
        Map<String, Class<? extends Entity>> made = new LinkedHashMap<>();
        made.put("fire_dragon", EntityShurikenFire.class);
        made.put("phoenix_jutsu", EntityPhoenixJutsu.class);
        made.put("stone_wave", StoneWaveSequenceEntity.class);
        made.put("wind_waves", WindBladeEntity.class);
        made.put("lightning_ball", LightningBallProjectileEntity.class);
        made.put("water_shibuki", WaterTornadoEntity.class);
        for (var skill : made.entrySet()) {
            ResourceLocation id = new ResourceLocation("shukakureborn", skill.getKey());
            // A fresh zombie per skill; its entity id is parsed from the '#' followed by digits in
            // the spawn command's output line.
            String spawned = run("as Elements spawn minecraft:zombie").get(0);
            LivingEntity zombie = (LivingEntity) p.m_9236_().m_6815_(Integer.parseInt(spawned.replaceAll(".*#(\\d+).*", "$1")));
            stats.setChakra(1000); // at its maximum: no regeneration in the key's tick
            int before = stats.getChakra();
            long entities = count(p.m_9236_(), skill.getValue());
            cast(p, skill.getKey());
            // The charge must equal the base cost after the Intellect reduction, as
            // Chakra.costAfterIntellect computes it.
            assertEquals(Chakra.costAfterIntellect(stats, SkillRegistry.get(id).baseCost()), before - stats.getChakra(), skill.getKey());
            assertFalse(SkillCapability.getOrThrow(p).cdReady(id), skill.getKey());
            int[] left = new int[1];
            Host.onClient(Host.clientOf(p), () -> left[0] = ClientCooldowns.remainingTicks(id));
            // The HUD number is remaining ticks / 20 + 1, so 50 ticks left must show 3.
            assertTrue(left[0] > 0 && run("as Elements hud").contains("[text] " + (left[0] / 20 + 1)), skill.getKey() + ": the overlay counts its cool-down down");
            // acted also counts an entity spawned during the key's own tick, before the 120-tick
            // watch; seen needs only one copy in the client level at any tick.
            boolean acted = count(p.m_9236_(), skill.getValue()) > entities, seen = false;
            for (int t = 0; t < 120; t++) {
                run("tick 1");
                acted |= count(p.m_9236_(), skill.getValue()) > entities;
                seen |= count(Host.clientOf(p).f_91073_, skill.getValue()) > 0;
            }
            assertTrue(acted, skill.getKey() + " acts through its entity");
            assertTrue(seen, skill.getKey() + ": its entity's copy lives in its caster's client level");
            // stone_wave and water_shibuki are exempt from the damage check; the other four must
            // leave the zombie below its maximum health.
            if (!skill.getKey().equals("stone_wave") && !skill.getKey().equals("water_shibuki")) assertTrue(zombie.m_21223_() < zombie.m_21233_(), skill.getKey() + " hurts");
        }
        // chakra_control, the sixth learned node, is checked by the flag it sets in persistent
        // data, not by an entity.
        cast(p, "chakra_control");
        assertTrue(p.getPersistentData().m_128471_("shukaku_waterwalk"), "chakra control: water walking on");
    }

    @Test
    void aPlayerKilledByTheStoneSpikeMovesAgainAfterRespawning() {
        // Pinned is placed 5 along z from the spiker, who is then turned to face it.
        ServerPlayer p = ninja("Spiker", "tree/elements/earth/stone_spike"), target = player("Pinned");
        target.m_6021_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 5);
        run("as Spiker look Pinned");
        cap(p, PlayerStatsProvider.CAPABILITY).setChakra(1000);
        cast(p, "stone_spike");
        // Waits up to 100 ticks for the first spike to appear, then 5 more for it to strike.
        for (int t = 0; t < 100 && count(p.m_9236_(), EntityStoneSpike.class) == 0; t++) run("tick 1");
        run("tick 5");
        assertFalse(target.m_6084_(), "the spikes kill the pinned player");
        run("as Pinned respawn", "tick 60");
        assertFalse(MovementLockHandler.isLocked(), "the respawned player is not held still");
    }

    @Test
    void theGreatDragonStepsItsSpeedEachTick() {
        // Learns no nodes; the dragon jutsu is put directly into slot index 0 below.
        ServerPlayer p = ninja("Dragoner");
        cap(p, PlayerStatsProvider.CAPABILITY).setChakra(1000);
        run("as Dragoner look 0 -30");
        Hotbar.put(p, 0, GreatDragonJutsu.ID);
        run("tick 1");
        cast(p, "great_dragon_jutsu");
        for (int t = 0; t < 100 && count(p.m_9236_(), GreatDragonEntity.class) == 0; t++) run("tick 1");
        Entity dragon = null;
        for (Entity e : p.m_9236_().m_8583_()) if (e instanceof GreatDragonEntity) dragon = e;
        // Position and speed are read in the same tick; after one more tick the distance moved
        // must equal that speed to within 1e-6, so the whole speed is applied once per tick.
        Vec3 at = dragon.m_20182_();
        double speed = dragon.m_20184_().m_82553_();
        run("tick 1");
        assertEquals(speed, dragon.m_20182_().m_82554_(at), 1e-6, "one step of its speed");
    }

    @Test
    void aSlotsPlainItemIsUsedOnlyWhileTheHandHoldsIt() {
        ServerPlayer p = ninja("Bomber");
        // The bomb sits in slot index 0 while the hand holds a kunai, so the first press must not
        // spend the held kunai.
        CombatHotbarProvider.get(p).setSlot(0, new ItemStack(ItemRegistry.ItemLethalSmokeBomb));
        run("as Bomber look 0 90", "as Bomber hold shukakureborn:kunai", "as Bomber key key.shukakureborn.use_slot_1");
        assertEquals(1, p.m_21205_().m_41613_(), "the held kunai is not spent on the slot's bomb");
        // Once the hand holds the bomb as well, the same key throws it and the hand is left empty.
        run("as Bomber hold shukakureborn:itemlethalsmokebomb", "as Bomber key key.shukakureborn.use_slot_1");
        assertTrue(p.m_21205_().m_41619_(), "the held bomb is thrown");
    }
}
