/*
 * Keeps a client-side start and end tick per entity id for the Rinkaichu poison look and turns
 * them into 0-to-1 curves for the renderer. start reads times from f_91073_.m_46467_(). fade and
 * fill ease in over the first FADE_TICKS and out over the last FADE_TICKS with a smoothstep, while
 * release switches to 1 for the final FADE_TICKS. Entries are dropped on END client ticks once
 * they expire or their id no longer resolves, and all of them are dropped on logout.
 */
package com.welbevo.shukakureborn.client.clans.aburame;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT)
public final class RinkaichuPoisonVfxTracker {
	private static final int FADE_TICKS = 20;
	private static final Map<Integer, Active> ACTIVE = new HashMap<>();

	private RinkaichuPoisonVfxTracker() {
	}

	public static void start(int entityId, int durationTicks) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) {
			return;
		}

		long now = mc.f_91073_.m_46467_();
		// Duration is at least 2 * FADE_TICKS = 40, so the ease-in and ease-out windows never
		// overlap; e.g. a request for 10 ticks lasts 40.
		int duration = Math.max(durationTicks, FADE_TICKS * 2);
		Active current = ACTIVE.get(entityId);
		// Starting again while still active keeps the original startTick and only moves the end to
		// now + duration, so the fade-in does not replay; an expired entry starts over.
		if (current != null && now < current.endTick) {
			ACTIVE.put(entityId, new Active(current.startTick, now + duration));
			return;
		}

		ACTIVE.put(entityId, new Active(now, now + duration));
	}

	public static float fade(int entityId, float partialTick) {
		Active active = getActive(entityId);
		if (active == null) {
			return 0.0F;
		}

		float now = currentTime(partialTick);
		if (now >= active.endTick) {
			return 0.0F;
		}

		// With start 100 and end 200, at time 110 fadeIn is smoothStep(0.5) = 0.5 and fadeOut is
		// smoothStep(1) = 1, so fade is 0.5.
		float fadeIn = smoothStep(clamp((now - active.startTick) / FADE_TICKS));
		float fadeOut = smoothStep(clamp((active.endTick - now) / FADE_TICKS));
		return Math.min(fadeIn, fadeOut);
	}

	public static float fill(int entityId, float partialTick) {
		Active active = getActive(entityId);
		if (active == null) {
			return 0.0F;
		}

		float now = currentTime(partialTick);
		if (now >= active.endTick) {
			return 0.0F;
		}
		if (now < active.startTick + FADE_TICKS) {
			return smoothStep(clamp((now - active.startTick) / FADE_TICKS));
		}
		if (now > active.endTick - FADE_TICKS) {
			return smoothStep(clamp((active.endTick - now) / FADE_TICKS));
		}
		return 1.0F;
	}

	public static float release(int entityId, float partialTick) {
		Active active = getActive(entityId);
		if (active == null) {
			return 0.0F;
		}

		float now = currentTime(partialTick);
		if (now >= active.endTick) {
			return 0.0F;
		}

		// A step value: 1 during the last FADE_TICKS before endTick, 0 before that.
		return now > active.endTick - FADE_TICKS ? 1.0F : 0.0F;
	}

	private static Active getActive(int entityId) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) {
			return null;
		}

		Active active = ACTIVE.get(entityId);
		if (active == null) {
			return null;
		}
		return active;
	}

	private static float currentTime(float partialTick) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) {
			return 0.0F;
		}

		return mc.f_91073_.m_46467_() + partialTick;
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}

		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null || ACTIVE.isEmpty()) {
			return;
		}

		long now = mc.f_91073_.m_46467_();
		Iterator<Map.Entry<Integer, Active>> it = ACTIVE.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Active> entry = it.next();
			// Until this removal runs, fade, fill and release already return 0 for an expired
			// entry, because each one checks endTick itself.
			if (now >= entry.getValue().endTick || mc.f_91073_.m_6815_(entry.getKey()) == null) {
				it.remove();
			}
		}
	}

	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		ACTIVE.clear();
	}

	private static final class Active {
		private final long startTick;
		private final long endTick;

		private Active(long startTick, long endTick) {
			this.startTick = startTick;
			this.endTick = endTick;
		}
	}

	private static float clamp(float value) {
		return Math.max(0.0F, Math.min(1.0F, value));
	}

	/**
	 * Cubic easing 3v² - 2v³, giving 0 at 0, 0.5 at 0.5 and 1 at 1; e.g. 0.25 gives 0.15625.
	 */
	private static float smoothStep(float value) {
		return value * value * (3.0F - 2.0F * value);
	}
}
