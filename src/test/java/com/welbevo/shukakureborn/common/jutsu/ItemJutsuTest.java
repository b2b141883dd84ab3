/*
 * Drives one operator through a run of jutsu items in a single session. Each outcome is read from
 * the shared client render flags, the Epic Fight animator, the client's drawn buffers, or the
 * printed output of the effects and near commands. The steps share one caster and run in order, so
 * each step relies on the one before leaving a known state: invisibility ends before the smoke,
 * the glow flag is cleared before tracking, the selected slot goes back to 0 after the rasengan,
 * and the game mode goes back to GameType.SURVIVAL after the mole opening. The last step, the
 * teleport, is played as the host player, not as Ninja.
 */
package com.welbevo.shukakureborn.common.jutsu;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.mojang.blaze3d.vertex.BufferBuilder.RenderedBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.welbevo.shukakureborn.client.renderer.ChakraTrackRenderer;
import com.welbevo.shukakureborn.client.renderer.PlayerRenderHandler;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.Host;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Jutsu items used from the hand: invisibility and back, poison smoke on a player ahead, chakra tracking and its end by an empty-handed click, the syringe, the rasengan (not from a slot switched to mid-charge), the invisible jutsu's teleport, the mole opening (a creative caster keeps flight). */
class ItemJutsuTest {
    @Test
    void jutsuItemsWorkFromTheHand() {
        // op reuses a player already in the session or joins a new operator, while player joins
        // Victim as a non-operator.
        ServerPlayer ninja = op("Ninja");
        ServerPlayer victim = player("Victim");
        ninja.m_6034_(300.5, 0, 300.5);
        // Victim stands 3 blocks from Ninja on the third coordinate, which is the player the
        // poison smoke must reach ahead of the caster.
        victim.m_6034_(300.5, 0, 303.5);
        run("as Ninja look 0 0", "as Ninja hold shukakureborn:invisibleitem", "as Ninja use", "tick 20");
        assertTrue(PlayerRenderHandler.isInvisibilityActive(), "invisible after the animation");
        // The tick between the two sneak lines lets a server tick pass while sneaking, and that is
        // what the next assertion expects to end invisibility.
        run("as Ninja sneak", "tick 1", "as Ninja sneak");
        assertFalse(PlayerRenderHandler.isInvisibilityActive(), "sneaking ends it");

        run("as Ninja hold shukakureborn:poisonsmokejutsu", "as Ninja use", "tick 40");
        // The freeze line is accepted with the player's name in front or without it, so the check
        // holds for either form the effects command prints.
        assertTrue(run("as Victim effects").stream().anyMatch(l -> l.startsWith("Victim [effect] shukakureborn:freeze ") || l.startsWith("[effect] shukakureborn:freeze ")));

        // glowActive is static client state shared by every test in the process, so it is cleared
        // first; a leftover true would pass the next assertion without any packet.
        ChakraTrackRenderer.glowActive = false;
        run("as Ninja hold shukakureborn:chakratrackjutsu", "as Ninja use", "tick 1");
        assertTrue(ChakraTrackRenderer.glowActive, "SetGlowS2CPacket turned the overlay on");
        ninja.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Turning to look 180 0 aims the empty-handed click at nothing, the case that must switch
        // the overlay off.
        run("tick 1", "as Ninja look 180 0", "as Ninja use");
        assertFalse(ChakraTrackRenderer.glowActive, "a click with an empty hand at nothing turns it off");

        run("as Ninja hold shukakureborn:syringe", "as Ninja use");
        assertEquals("shukakureborn:jutsu/firethrow_jutsu_idle", EpicFightCapabilities.getEntityPatch(ninja, LivingEntityPatch.class).getAnimator().getPlayingAnimation().getRegistryName().toString(), "the syringe's animation");

        run("as Ninja hold shukakureborn:itemrasengan", "as Ninja use", "tick 35");
        assertSame(ItemRegistry.rasenganitem, ninja.m_21205_().m_41720_(), "charged into a rasengan in hand");
        // Only buffers whose render type name starts with shukakureborn:rasengan are kept, taken
        // from everything the Ninja's client drew.
        List<RenderedBuffer> spheres = Host.clientOf(ninja).renderBuffers.m_110104_().drawn().stream()
                .filter(d -> d.type().toString().startsWith("shukakureborn:rasengan")).map(d -> d.buffer()).toList();
        assertFalse(spheres.isEmpty(), "the rasengan is drawn in hand");
        // Each buffer's vertex count must divide by 4 for QUADS and by 3 otherwise; for example 24
        // quad vertices make 6 quads, while 22 would leave a broken one.
        assertTrue(spheres.stream().allMatch(b -> b.vertices().size() % (b.mode() == VertexFormat.Mode.QUADS ? 4 : 3) == 0), "its spheres' vertices make whole primitives");
        // Offset 0 spawns the mob on the caster. The third space-separated word of the first
        // printed line is the mob's id, used to find its line in the near output.
        String mob = run("as Ninja spawn shukakureborn:anim_test 0").get(0).split(" ")[2];
        run("tick 2");
        // 19.0/20.0 means the touch dealt exactly 1 damage.
        assertTrue(run("as Ninja near").stream().anyMatch(l -> l.contains(mob + " ") && l.endsWith("hp 19.0/20.0")), "the rasengan struck what it touched");
        // Putting a kunai in slot 1 gives a known item to check against once the charge finishes.
        ninja.m_150109_().m_6836_(1, new ItemStack(ItemRegistry.kunai));
        run("as Ninja hold shukakureborn:itemrasengan", "as Ninja use", "tick 10");
        ninja.m_150109_().f_35977_ = 1; // the player picks the next hotbar slot mid-charge
        // 10 ticks before the switch plus 25 after make the same 35 ticks that finished the first
        // charge.
        run("tick 25");
        assertSame(ItemRegistry.kunai, ninja.m_21205_().m_41720_(), "the charge takes nothing from the slot switched to");
        ninja.m_150109_().f_35977_ = 0;

        victim.m_6034_(300.5, 0, 306.5);
        ninja.m_143403_(GameType.CREATIVE);
        run("as Ninja look Victim", "as Ninja hold shukakureborn:moleopening", "as Ninja use", "tick 25");
        // Below -3 means under the start height of 0, and under 301 means still near the start at
        // 300.5.
        assertTrue(ninja.m_20186_() < -3 && ninja.m_20189_() < 301, "the mole opening goes under: " + ninja.m_20182_());
        run("tick 40");
        // Past 306 on the third coordinate means it has travelled toward Victim at 306.5.
        assertTrue(ninja.m_20186_() < -3 && ninja.m_20189_() > 306, "then under the player in sight: " + ninja.m_20182_());
        run("tick 40");
        assertTrue(ninja.m_20186_() >= 0 && ninja.m_20189_() > 306, "and up beside them: " + ninja.m_20182_());
        assertTrue(ninja.m_150110_().f_35936_ && ninja.m_150110_().f_35934_, "a creative caster may fly and is invulnerable again");
        ninja.m_143403_(GameType.SURVIVAL);

        // The host player's: its client ticks first, before other clients' copies of a player reach the jutsu's shared state.
        net.minecraft.world.phys.Vec3 before = me().m_20182_();
        run("hold shukakureborn:invisiblejutsu", "use", "tick 30");
        double moved = me().m_20182_().m_82554_(before);
        // The host is put back where it started so that later tests do not inherit the teleport.
        me().m_6034_(before.f_82479_, before.f_82480_, before.f_82481_);
        assertTrue(moved >= 10, "the invisible jutsu teleported the user away: " + moved);
    }
}
