/*
 * Registers level-2 debug commands for the genjutsu realm: a quick copy-and-teleport test,
 * spawning and clearing body dummies, a full scenario, and a sweep that clears illusions. The
 * scenario copies a box of Overworld blocks around the player into the realm, leaves a
 * BodyDummyEntity where the player stood, and moves the player into the copy. Everything needed to
 * undo this is kept in one compound under NBT_KEY in the player's persistent data. That compound
 * is the only state scenarioStart and scenarioEnd share: while it exists a second start is
 * refused, and removing it at the end of scenarioEnd allows the next one.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.welbevo.shukakureborn.common.genjutsu.GenjutsuEffects;
import com.welbevo.shukakureborn.common.genjutsu.entity.BodyDummyEntity;
import com.welbevo.shukakureborn.common.genjutsu.entity.IllusionHumanEntity;
import com.welbevo.shukakureborn.common.genjutsu.world.ModDimensions;
import com.welbevo.shukakureborn.common.genjutsu.world.SnapshotCopy;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.SetGlowS2CPacket;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.util.TeleportUtil;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class GenjutsuDebugCommand {
	/**
	 * Persistent-data key for the scenario compound; scenarioStart refuses to run while it is
	 * present and scenarioEnd refuses to run while it is absent.
	 */
	private static final String NBT_KEY = "shukakureborn_genjutsu_dbg";

	private GenjutsuDebugCommand() {
	}

private static final ResourceLocation LEAF_VORTEX_RL = new ResourceLocation("shukakureborn", "leaf_vortex");

/**
 * Looks the particle up in the Forge registry by id on each call and returns null when it is
 * missing or is not a SimpleParticleType; the level argument plays no part in the lookup.
 */
public static SimpleParticleType getLeafVortex(ServerLevel sl) {
    ParticleType<?> t = ForgeRegistries.PARTICLE_TYPES.getValue(LEAF_VORTEX_RL);
    return (t instanceof SimpleParticleType s) ? s : null;
}

/**
 * Emits count particles one at a time from a single point one block above the player's position,
 * and returns with nothing emitted when the leaf vortex type is not registered.
 */
private static void spawnLeafVortex(ServerPlayer p, int count) {
    ServerLevel sl = p.m_284548_();
    SimpleParticleType type = getLeafVortex(sl);
    if (type == null) return;

    // центр коконa чуть выше лодыжек
    double cx = p.m_20185_(), cy = p.m_20186_() + 1.0, cz = p.m_20189_();
    RandomSource r = sl.f_46441_;

    // Each iteration draws a fresh angle, radius and rise; a draw of 0.5 for all three gives angle
    // π, radius 1.1 and rise 0.02, and draws from 0 toward 1 keep the radius from 0.2 up to 2.0
    // and the rise from 0.01 up to 0.03.
    for (int i = 0; i < count; i++) {
        // случайные значения передаются как разброс частицы по осям
        double angle = r.m_188500_() * Math.PI * 2.0;
        double radius = 0.2 + r.m_188500_() * 1.8;
        double rise   = 0.01 + r.m_188500_() * 0.02;
        sl.m_8624_(p, type, /*force*/true, cx, cy, cz,
                1, angle, radius, rise, 0.0);
    }
}
	/* ---------- РЕГИСТРАЦИЯ ---------- */

	public static void register(CommandDispatcher<CommandSourceStack> d) {
		// быстрый тест без тела/иллюзий
		LiteralArgumentBuilder<CommandSourceStack> test = Commands.m_82127_("genjutsu_test")
				.requires(src -> src.m_6761_(2))
				.executes(ctx -> executeTest(ctx.getSource(), 16, 12, 16))
				.then(Commands.m_82129_("rx", IntegerArgumentType.integer(4, 64))
						.then(Commands.m_82129_("ry", IntegerArgumentType.integer(4, 64))
								.then(Commands.m_82129_("rz", IntegerArgumentType.integer(4, 64))
										.executes(ctx -> executeTest(ctx.getSource(),
												IntegerArgumentType.getInteger(ctx, "rx"),
												IntegerArgumentType.getInteger(ctx, "ry"),
												IntegerArgumentType.getInteger(ctx, "rz"))))));
		// Without arguments the test uses radii 16, 12, 16; with arguments all three must be
		// given, and the integer argument type limits each to 4..64.
		d.register(test);

		// тело/сценарий (опционально)
		d.register(Commands.m_82127_("genjutsu_body")
				.requires(src -> src.m_6761_(2))
				.then(Commands.m_82127_("spawn").executes(ctx -> bodySpawn(ctx.getSource())))
				.then(Commands.m_82127_("clear").executes(ctx -> bodyClear(ctx.getSource()))));

		// Start takes the same defaults and 4..64 bounds as the test, so both copy the same size
		// of box; end takes no arguments because everything it needs was saved at start.
		d.register(Commands.m_82127_("genjutsu_scenario")
				.requires(src -> src.m_6761_(2))
				.then(Commands.m_82127_("start")
						.executes(ctx -> scenarioStart(ctx.getSource(), 16, 12, 16))
						.then(Commands.m_82129_("rx", IntegerArgumentType.integer(4, 64))
								.then(Commands.m_82129_("ry", IntegerArgumentType.integer(4, 64))
										.then(Commands.m_82129_("rz", IntegerArgumentType.integer(4, 64))
												.executes(ctx -> scenarioStart(ctx.getSource(),
														IntegerArgumentType.getInteger(ctx, "rx"),
														IntegerArgumentType.getInteger(ctx, "ry"),
														IntegerArgumentType.getInteger(ctx, "rz")))))))
				.then(Commands.m_82127_("end").executes(ctx -> scenarioEnd(ctx.getSource()))));

		// иллюзии (опционально, утилиты)
		d.register(Commands.m_82127_("genjutsu_illusions")
				.requires(src -> src.m_6761_(2))
				.then(Commands.m_82127_("clear_realm").executes(ctx -> illusionsClearRealm(ctx.getSource()))));
	}

	/* ---------- ВСПОМОГАТЕЛЬНОЕ ---------- */

	private static void ok(CommandSourceStack src, String s) {
		// The message is built once and captured by the supplier, then sent to the source as
		// success feedback.
		Component msg = Component.m_237113_(s);
		src.m_288197_(() -> msg, false);
	}

	/* ---------- БЫСТРЫЙ ТЕСТ ---------- */

	private static int executeTest(CommandSourceStack src, int rx, int ry, int rz) {
		// Returns 0 without any message when the source has no player.
		ServerPlayer p = src.m_230896_();
		if (p == null)
			return 0;

		// Both levels are looked up by key; the realm is null when that dimension is not present,
		// and the error message blames the data pack JSONs.
		ServerLevel overworld = src.m_81377_().m_129880_(Level.f_46428_);
		ServerLevel realm = src.m_81377_().m_129880_(ModDimensions.GENJUTSU_REALM);
		if (overworld == null || realm == null) {
			src.m_81352_(Component.m_237113_("Genjutsu realm not found. Check your data pack JSONs."));
			return 0;
		}

		// The box is centred on the player's block position; the test stores no scenario compound,
		// so scenarioEnd cannot return the player from it or clear it.
		BlockPos center = p.m_20183_();

		ok(src, "Copying area (rx=" + rx + ", ry=" + ry + ", rz=" + rz + ")...");
		SnapshotCopy.copyArea(overworld, realm, center, rx, ry, rz);

		// Copying happens before the teleport, and the player keeps exact coordinates and
		// rotation, so they arrive at the same spot inside the area just copied around them.
		TeleportUtil.tp(p, realm, p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
		ok(src, "Teleported to shukakureborn:genjutsu_realm");
		return 1;
	}

	/* ---------- ТЕЛО/ИЛЛЮЗИИ ---------- */

	private static int bodySpawn(CommandSourceStack src) {
		ServerPlayer p = src.m_230896_();
		if (p == null)
			return 0;
		ServerLevel lvl = p.m_284548_();

		// The factory can return null, which is reported as an error and nothing is spawned.
		BodyDummyEntity dummy = EntityRegistry.body_dummy.m_20615_(lvl);
		if (dummy == null) {
			src.m_81352_(Component.m_237113_("Failed to create BodyDummyEntity"));
			return 0;
		}
		// The dummy gets the player's exact position and yaw, with pitch forced to 0, and is
		// tagged with the player's UUID and profile name; unlike scenarioStart, nothing is
		// recorded, so scenarioEnd will not remove this dummy.
		dummy.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0);
		dummy.setOwner(p.m_20148_());
		dummy.setOwnerName(p.m_36316_().getName());
		lvl.m_7967_(dummy);

		ok(src, "BodyDummy spawned");
		return 1;
	}

	private static int bodyClear(CommandSourceStack src) {
		ServerPlayer p = src.m_230896_();
		if (p == null)
			return 0;
		int removed = 0;
		// The always-true predicate matches every body dummy in the player's current level, other
		// players' dummies included; the count is also the command result, so it is 0 when none
		// were found.
		for (var e : p.m_284548_().m_143280_(EntityRegistry.body_dummy, a -> true)) {
			e.m_146870_();
			removed++;
		}
		ok(src, "BodyDummy removed: " + removed);
		return removed;
	}

	private static int illusionsClearRealm(CommandSourceStack src) {
		// Queries the realm whatever level the source is in and needs no player.
		ServerLevel realm = src.m_81377_().m_129880_(ModDimensions.GENJUTSU_REALM);
		if (realm == null) {
			src.m_81352_(Component.m_237113_("Genjutsu realm not found."));
			return 0;
		}
		int removed = 0;
		// Every illusion_human in the realm is discarded, whichever scenario made it, and the
		// removed count is returned as the result.
		for (var e : realm.m_143280_(EntityRegistry.illusion_human, a -> true)) {
			e.m_146870_();
			removed++;
		}
		ok(src, "Illusions removed in genjutsu_realm: " + removed);
		return removed;
	}

	/* ---------- СЦЕНАРИЙ С ТЕЛОМ ---------- */

	private static int scenarioStart(CommandSourceStack src, int rx, int ry, int rz) {
		ServerPlayer p = src.m_230896_();
		if (p == null)
			return 0;

		ServerLevel overworld = src.m_81377_().m_129880_(Level.f_46428_);
		ServerLevel realm = src.m_81377_().m_129880_(ModDimensions.GENJUTSU_REALM);
		if (overworld == null || realm == null) {
			src.m_81352_(Component.m_237113_("Genjutsu realm not found. Check your data pack JSONs."));
			return 0;
		}

		// Start is limited to the Overworld because the copy source and the dummy are both fixed
		// to the Overworld, and scenarioEnd sends the player back there.
		if (p.m_284548_() != overworld) {
			src.m_81352_(Component.m_237113_("Scenario can only be started from the Overworld."));
			return 0;
		}
		// Refuses while a scenario compound exists; the key is written only at the end of this
		// method and removed only at the end of scenarioEnd.
		if (p.getPersistentData().m_128441_(NBT_KEY)) {
			src.m_81352_(Component.m_237113_("Scenario already active. End it first."));
			return 0;
		}

		// The block position is saved as both the return point and the copy origin, while the
		// dummy below uses the exact double coordinates.
		BlockPos center = p.m_20183_();

		// спавним тело жертвы в Overworld
		BodyDummyEntity dummy = EntityRegistry.body_dummy.m_20615_(overworld);
		if (dummy == null) {
			src.m_81352_(Component.m_237113_("Failed to create BodyDummyEntity"));
			return 0;
		}
		dummy.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0);
		dummy.setOwner(p.m_20148_());
		dummy.setOwnerName(p.m_36316_().getName());
		overworld.m_7967_(dummy);

		// сохраняем данные для отката
		CompoundTag tag = p.getPersistentData();
		// Holds the origin, the dummy UUID and the radii, which scenarioEnd reads back to teleport
		// the player, remove the dummy and clear the same box that was copied.
		CompoundTag g = new CompoundTag();
		g.m_128405_("ox", center.m_123341_());
		g.m_128405_("oy", center.m_123342_());
		g.m_128405_("oz", center.m_123343_());
		g.m_128362_("dummy", dummy.m_20148_());
		g.m_128405_("rx", rx);
		g.m_128405_("ry", ry);
		g.m_128405_("rz", rz);
		g.m_128379_("active", true);

		ok(src, "Copying area (rx=" + rx + ", ry=" + ry + ", rz=" + rz + ")...");
		// The glow packet goes to the client before the copy; the dark_on and dark_release values
		// written next are stored in the same compound, and scenarioEnd does not read them but
		// drops them with the whole compound.
		NetworkHandler.send(p, new SetGlowS2CPacket(true));
		g.m_128379_("dark_on", true);
		g.m_128405_("dark_release", 10);
		// One burst of 140 is made before the teleport and a second burst of 80 after it.
		GenjutsuEffects.spawnLeafVortex(p, 140);
		// копия области в genjutsu_realm
		SnapshotCopy.copyArea(overworld, realm, center, rx, ry, rz);

		// телепорт игрока
		TeleportUtil.tp(p, realm, center.m_123341_() + 0.5, center.m_123342_(), center.m_123343_() + 0.5, p.m_146908_(), p.m_146909_());
		// The teleport before this burst lands at the centre of the origin block rather than at
		// the dummy's exact position: origin (10, 64, -3) gives (10.5, 64, -2.5).
		GenjutsuEffects.spawnLeafVortex(p, 80);
		// A second start is refused above while scenario data exists, so no earlier return point
		// or dummy ID is overwritten here.
		tag.m_128365_(NBT_KEY, g);
		ok(src, "Scenario started: body in Overworld, you are in genjutsu_realm. Illusions spawned.");
		return 1;
	}

	private static int scenarioEnd(CommandSourceStack src) {
		ServerPlayer p = src.m_230896_();
		if (p == null)
			return 0;

		// All the undo data comes from the compound saved by scenarioStart; without it there is
		// nothing to undo, so the command stops with an error.
		CompoundTag tag = p.getPersistentData();
		if (!tag.m_128441_(NBT_KEY)) {
			src.m_81352_(Component.m_237113_("No active scenario data."));
			return 0;
		}
		CompoundTag g = tag.m_128469_(NBT_KEY);

		int ox = g.m_128451_("ox"), oy = g.m_128451_("oy"), oz = g.m_128451_("oz");
		int rx = g.m_128451_("rx"), ry = g.m_128451_("ry"), rz = g.m_128451_("rz");
		// dummyId stays null when no UUID is stored under dummy, and the removal step below is
		// then skipped.
		UUID dummyId = g.m_128403_("dummy") ? g.m_128342_("dummy") : null;

		ServerLevel overworld = src.m_81377_().m_129880_(Level.f_46428_);
		ServerLevel realm = src.m_81377_().m_129880_(ModDimensions.GENJUTSU_REALM);
		// Returning here leaves the compound in place, so the command can be run again once both
		// levels are available.
		if (overworld == null || realm == null) {
			src.m_81352_(Component.m_237113_("Worlds missing."));
			return 0;
		}

		// вернуть игрока
		TeleportUtil.tp(p, overworld, ox + 0.5, oy, oz + 0.5, p.m_146908_(), p.m_146909_());

		// убрать тело в Overworld (если ещё есть)
		if (dummyId != null) {
			// The dummy is looked up by UUID in the Overworld only and discarded only if it is
			// still a BodyDummyEntity; if it is gone, nothing happens.
			Entity ent = overworld.m_8791_(dummyId);
			if (ent instanceof BodyDummyEntity dummy)
				dummy.m_146870_();
		}

		// убрать иллюзии из сохранённого списка
		if (g.m_128441_("illusions")) {
			// 10 = тип compound-тега
			ListTag list = g.m_128437_("illusions", 10);
			int removed = 0;
			for (int i = 0; i < list.size(); i++) {
				// Entries without an id UUID are skipped; any entity found in the realm under an
				// id, illusion or not, is discarded and counted, while ids with no entity found
				// add nothing.
				CompoundTag it = list.m_128728_(i);
				if (it.m_128403_("id")) {
					UUID id = it.m_128342_("id");
					Entity e = realm.m_8791_(id);
					if (e instanceof IllusionHumanEntity ill) {
						ill.m_146870_();
						removed++;
					} else if (e != null) {
						e.m_146870_();
						removed++;
					}
				}
			}
			ok(src, "Illusions removed: " + removed);
		}

		// очистить область в genjutsu_realm
		SnapshotCopy.clearArea(realm, new BlockPos(ox, oy, oz), rx, ry, rz);

		// Removing the key last re-enables scenarioStart; every earlier return leaves it set.
		tag.m_128473_(NBT_KEY);
		ok(src, "Scenario ended: returned, dummy removed, area cleared.");
		return 1;
	}
}
