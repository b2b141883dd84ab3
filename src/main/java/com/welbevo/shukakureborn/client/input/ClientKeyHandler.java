/*
 * Polls the mod's key mappings once per client tick and turns each press into an action, either
 * opening a screen locally or sending a request packet through NetworkHandler. The bindings come
 * from ClientKeyMappings; the combat keys are polled by CombatHotbarKeyHandler instead. Each check
 * consumes one queued click, so several presses within one tick fire once now and once on each
 * later tick while clicks remain.
 */
package com.welbevo.shukakureborn.client.input;

import com.welbevo.shukakureborn.client.CircularMenuScreen;
import com.welbevo.shukakureborn.client.clans.uchiha.UchihaClientData;
import com.welbevo.shukakureborn.client.gui.SkillLoadoutScreen;
import com.welbevo.shukakureborn.client.gui.SkillTreeScreen;
import com.welbevo.shukakureborn.common.network.C2SDebugSandVfxStart;
import com.welbevo.shukakureborn.common.network.C2SToggleSharinganMode;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.OpenCustomInventoryC2S;
import com.welbevo.shukakureborn.common.network.ToggleWaterWalkC2S;
import com.welbevo.shukakureborn.common.sand.SandMaterialId;
import com.welbevo.shukakureborn.common.sand.SandShape;
import com.welbevo.shukakureborn.common.waterwalk.ClientWaterWalkState;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientKeyHandler {
    private ClientKeyHandler() {}

    @SubscribeEvent
    public static void onClientTick(net.minecraftforge.event.TickEvent.ClientTickEvent e) {
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;


        // The && order consumes the click before the screen test, so a press made while any screen
        // is open is discarded, not deferred. Once this opens a screen, the screen-gated checks
        // below see a screen as open for the rest of the tick.
        if (ClientKeyMappings.OPEN_MENU.m_90859_() && mc.f_91080_ == null) {
            mc.m_91152_(new CircularMenuScreen());
        }
         // Unlike the screen-opening keys, this toggle and the water-walk toggle fire even while a
         // screen is open.
         if (ClientKeyMappings.OPEN_CUSTOM_INV.m_90859_()) {
             NetworkHandler.sendServer(new OpenCustomInventoryC2S());
         }

        if (ClientKeyMappings.WATER_WALK_TOGGLE.m_90859_()) {
            NetworkHandler.sendServer(new ToggleWaterWalkC2S());
            // The local flag is flipped at once, without waiting for any reply, so
            // ClientWaterWalkState shows the new state on the client right away.
            ClientWaterWalkState.set(!ClientWaterWalkState.isEnabled());
        }

        if (ClientKeyMappings.OPEN_SKILL_LOADOUT.m_90859_() && mc.f_91080_ == null) {
            mc.m_91152_(new SkillLoadoutScreen());
        }

        // Open passive skill tree screen
        if (ClientKeyMappings.OPEN_SKILL_TREE.m_90859_() && mc.f_91080_ == null) {
            mc.m_91152_(new SkillTreeScreen());
        }

        // Toggle Sharingan mode
        if (ClientKeyMappings.TOGGLE_SHARINGAN.m_90859_() && mc.f_91080_ == null) {
            UchihaClientData data = UchihaClientData.local();
            // Sends the wanted state, not a toggle. With no local Uchiha data it asks for true;
            // otherwise it asks for the inverse of sharinganActive.
            boolean nextState = data == null || !data.sharinganActive;
            NetworkHandler.sendServer(new C2SToggleSharinganMode(nextState));
        }

        // Debug sand stream VFX trigger
        if (ClientKeyMappings.DEBUG_SAND_STREAM.m_90859_() && mc.f_91080_ == null) {
            // The stream trigger uses the packet's no-argument constructor, while the aura trigger
            // below passes its shape, material and a 1.0f value explicitly.
            NetworkHandler.sendServer(new C2SDebugSandVfxStart());
        }

        // Debug sand aura VFX trigger
        if (ClientKeyMappings.DEBUG_SAND_AURA.m_90859_() && mc.f_91080_ == null) {
            NetworkHandler.sendServer(new C2SDebugSandVfxStart(SandShape.AURA, SandMaterialId.DUSTY, 1.0f));
        }

        // Combat hotkeys handled by CombatHotbarKeyHandler (hotbar swap + casts)
    }
}
