/*
 * Registers SkillData as a capability type on the mod event bus, which has to happen before
 * SkillCapability.CAPABILITY can be used to attach and query the data.
 */
package com.welbevo.shukakureborn.common.skill;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SkillCapabilityRegistration {
  private SkillCapabilityRegistration() {}

  @SubscribeEvent
  public static void registerCaps(RegisterCapabilitiesEvent e) {
    // API atual (sem Supplier/Factory): só passa a classe
    e.register(SkillData.class);
  }
}
