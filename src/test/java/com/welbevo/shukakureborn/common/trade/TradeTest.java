package com.welbevo.shukakureborn.common.trade;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.client.gui.TradeScreen;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Two players near each other trade through the trade key: request, accept, items in, both confirm or cancel. */
class TradeTest {
    /** Two fresh players past the clan picker, alone at x, each holding an item. */
    private static ServerPlayer[] traders(String a, String b, double x) {
        ServerPlayer[] p = {player(a), player(b)};
        for (ServerPlayer t : p) {
            run("as " + t.m_36316_().getName() + " key escape", "as " + t.m_36316_().getName() + " click 127 119", "as " + t.m_36316_().getName() + " click 213 195");
            t.m_6021_(x, 64, 0);
        }
        run("as " + a + " hold shukakureborn:kunai", "as " + b + " hold shukakureborn:shuriken", "tick 1");
        run("as " + a + " key controls.trade", "as " + b + " key controls.trade");
        assertInstanceOf(TradeScreen.class, Host.clientOf(p[0]).f_91080_);
        assertInstanceOf(TradeScreen.class, Host.clientOf(p[1]).f_91080_);
        // each puts the held item (hotbar slot 0) into the first offer slot
        run("as " + a + " click 140 219", "as " + a + " click 129 63", "as " + b + " click 140 219", "as " + b + " click 129 63", "tick 1");
        return p;
    }

    private static Item held(ServerPlayer p) {
        return p.m_150109_().m_8020_(0).m_41720_();
    }

    @Test
    void bothConfirmSwapsTheItems() {
        ServerPlayer[] p = traders("TraderA", "TraderB", 200);
        assertTrue(p[0].m_150109_().m_8020_(0).m_41619_());
        // TradeScreen.myConfirmed is static, so the two clients of this one process share it: A's confirm leaves it
        // set for B too, and B's first click unconfirms; B's second confirms.
        run("as TraderA click 148 123", "as TraderB click 148 123", "as TraderB click 148 123");
        assertEquals(ItemRegistry.shuriken, held(p[0]));
        assertEquals(ItemRegistry.kunai, held(p[1]));
        assertNull(Host.clientOf(p[0]).f_91080_);
    }

    @Test
    void cancelGivesEachTheirItemsBack() {
        ServerPlayer[] p = traders("TraderC", "TraderD", 400);
        run("as TraderC click 278 123");
        assertEquals(ItemRegistry.kunai, held(p[0]));
        assertEquals(ItemRegistry.shuriken, held(p[1]));
        assertNull(Host.clientOf(p[1]).f_91080_);
    }

    @Test
    void cancelDropsOnlyWhatDoesNotFitBack() {
        ServerPlayer[] p = traders("TraderE", "TraderF", 600);
        // E puts 15 more kunai into its offer (16), then fills its inventory, leaving room for only 8 kunai
        run("as TraderE drop shukakureborn:kunai 15", "tick 1", "as TraderE click 140 219", "as TraderE click 129 63");
        run("as TraderE drop shukakureborn:kunai 8", "as TraderE drop shukakureborn:shuriken 560", "tick 1", "as TraderE click 278 123");
        assertEquals(16, p[0].m_150109_().m_8020_(0).m_41613_());
        assertEquals(8, p[0].m_9236_().m_45976_(ItemEntity.class, p[0].m_20191_().m_82400_(4)).stream().mapToInt(e -> e.m_32055_().m_41613_()).sum(), "only the 8 kunai that did not fit back are dropped");
    }
}
