/*
 * Builds the set of usable skills during the mod's common setup by creating one instance of each
 * technique class and handing it to SkillRegistry. It then pairs each skill's static ID with an
 * integer through SkillIconRegistry. Both steps run in a single deferred task, so every skill is
 * registered before any icon entry is written. A new skill needs a register call and a put call
 * with its class's ID. Without the put call, the skill has no icon entry in this file.
 */
package com.welbevo.shukakureborn.common.skill;

import com.welbevo.shukakureborn.common.clans.aburame.jutsu.BousuiNoJin;
import com.welbevo.shukakureborn.common.clans.aburame.jutsu.DokujinNoJutsu;
import com.welbevo.shukakureborn.common.clans.aburame.jutsu.DokumushiNoJutsu;
import com.welbevo.shukakureborn.common.clans.aburame.jutsu.KodokuNoJutsu;
import com.welbevo.shukakureborn.common.clans.aburame.jutsu.MushiBunshinNoJutsu;
import com.welbevo.shukakureborn.common.clans.aburame.jutsu.MushiKameCocoonJutsu;
import com.welbevo.shukakureborn.common.clans.aburame.jutsu.MushiKameNoJutsu;
import com.welbevo.shukakureborn.common.clans.aburame.jutsu.MushitatsumakiJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KageKubiShibariJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KageNuiNoJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KagemaneNoJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KagemaneShurikenNoJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KokaKumoYuriJutsu;
import com.welbevo.shukakureborn.common.clans.uchiha.jutsu.CopyingTechniqueJutsu;
import com.welbevo.shukakureborn.common.jutsu.ChakraControlJutsu;
import com.welbevo.shukakureborn.common.jutsu.CloneJutsuSkill;
import com.welbevo.shukakureborn.common.jutsu.DemonicIllusionJutsu;
import com.welbevo.shukakureborn.common.jutsu.SubstitutionJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.earth.FloatingStonesJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.earth.StoneSandwichJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.earth.StoneSpikeJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.earth.StoneSpitJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.earth.StoneWallJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.earth.StoneWaveJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.fire.FireBreath;
import com.welbevo.shukakureborn.common.jutsu.elements.fire.FireBreathOrb;
import com.welbevo.shukakureborn.common.jutsu.elements.fire.FireDragon;
import com.welbevo.shukakureborn.common.jutsu.elements.fire.GreatDragonJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.fire.PhoenixJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.fire.PhoenixScarletClaw;
import com.welbevo.shukakureborn.common.jutsu.elements.fire.UchihaGreatFireballJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.lightning.ChidoriJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.lightning.ChidoriNagashiJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.lightning.LightningBallJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.lightning.LightningNetShotJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.lightning.LightningWebJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.lightning.RaitonDashJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.water.ShibukiJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.water.WaterClonePrisonTransfer;
import com.welbevo.shukakureborn.common.jutsu.elements.water.WaterPrisonJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.wind.DustCloudJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.wind.GreatBreakthroughJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.wind.VacuumBladeJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.wind.WindStreamWallJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.wind.WindVacuumSphereJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.wind.WindWavesJutsu;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Subscribes on the MOD event bus, so Forge finds the static handler below by the annotation
 * alone, without an explicit listener registration.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Skills {
    /**
     * The class only holds the static setup handler and is never instantiated.
     */
    private Skills() {}

    /**
     * Forge calls this once per launch on the mod bus, during common setup, which runs on both
     * client and server.
     */
    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent e) {
        // Common setup events can be dispatched to mods in parallel. enqueueWork defers the lambda
        // to the main thread after that phase, so writes to the shared registries do not race with
        // other mods' setup code.
        e.enqueueWork(() -> {
            // Each skill is created once here. Whatever SkillRegistry stores is the single shared
            // instance for that technique.
            SkillRegistry.register(new FireDragon());
            SkillRegistry.register(new FireBreathOrb());
            SkillRegistry.register(new UchihaGreatFireballJutsu());
            SkillRegistry.register(new PhoenixJutsu());
            SkillRegistry.register(new PhoenixScarletClaw());
            SkillRegistry.register(new FireBreath());

            // General techniques that do not belong to any of the element or clan groups in this
            // list.
            SkillRegistry.register(new SubstitutionJutsu());
            SkillRegistry.register(new ChakraControlJutsu());
            SkillRegistry.register(new DemonicIllusionJutsu());
            SkillRegistry.register(new CloneJutsuSkill());

            // EARTH
            SkillRegistry.register(new StoneSpitJutsu());
            SkillRegistry.register(new StoneWallJutsu());
            SkillRegistry.register(new StoneSpikeJutsu());
            SkillRegistry.register(new StoneWaveJutsu());
            SkillRegistry.register(new GreatDragonJutsu());
            SkillRegistry.register(new StoneSandwichJutsu());
            SkillRegistry.register(new FloatingStonesJutsu());

            // WIND
            SkillRegistry.register(new DustCloudJutsu());
            SkillRegistry.register(new GreatBreakthroughJutsu());
            SkillRegistry.register(new WindWavesJutsu());
            SkillRegistry.register(new WindVacuumSphereJutsu());
            SkillRegistry.register(new VacuumBladeJutsu());
            SkillRegistry.register(new WindStreamWallJutsu());

            // LIGHTNING
            SkillRegistry.register(new ChidoriJutsu());
            SkillRegistry.register(new LightningWebJutsu());
            SkillRegistry.register(new LightningNetShotJutsu());
            SkillRegistry.register(new ChidoriNagashiJutsu());
            SkillRegistry.register(new RaitonDashJutsu());
            SkillRegistry.register(new LightningBallJutsu());

            // WATER
            SkillRegistry.register(new ShibukiJutsu());
            SkillRegistry.register(new WaterPrisonJutsu());
            SkillRegistry.register(new WaterClonePrisonTransfer());

            // The copying technique and the insect and shadow techniques follow, imported from the
            // uchiha, aburame and nara clan packages.
            SkillRegistry.register(new CopyingTechniqueJutsu());
            SkillRegistry.register(new BousuiNoJin());
            SkillRegistry.register(new MushiKameNoJutsu());
            SkillRegistry.register(new MushiKameCocoonJutsu());
            SkillRegistry.register(new MushitatsumakiJutsu());
            SkillRegistry.register(new DokumushiNoJutsu());
            SkillRegistry.register(new MushiBunshinNoJutsu());
            SkillRegistry.register(new DokujinNoJutsu());
            SkillRegistry.register(new KodokuNoJutsu());

            SkillRegistry.register(new KagemaneNoJutsu());
            SkillRegistry.register(new KagemaneShurikenNoJutsu());
            SkillRegistry.register(new KageKubiShibariJutsu());
            SkillRegistry.register(new KageNuiNoJutsu());
            SkillRegistry.register(new KokaKumoYuriJutsu());
            // Icon values are keyed by each skill's static ID rather than by its instance. A
            // change in a class's ID therefore carries over here without edits. Each of the 46
            // skills registered above gets exactly one entry.
            SkillIconRegistry.put(FireDragon.ID, 8);
            SkillIconRegistry.put(FireBreathOrb.ID, 10);
            SkillIconRegistry.put(UchihaGreatFireballJutsu.ID, 10);
            SkillIconRegistry.put(PhoenixJutsu.ID, 9);
            SkillIconRegistry.put(PhoenixScarletClaw.ID, 12);
            SkillIconRegistry.put(FireBreath.ID, 11);

            // Different skills may share a value. For example, SubstitutionJutsu and
            // ChakraControlJutsu both map to 2, and FireBreathOrb and UchihaGreatFireballJutsu
            // both map to 10.
            SkillIconRegistry.put(SubstitutionJutsu.ID, 2);
            SkillIconRegistry.put(ChakraControlJutsu.ID, 2);
            SkillIconRegistry.put(DemonicIllusionJutsu.ID, 1);
            SkillIconRegistry.put(CloneJutsuSkill.ID, 1);

            // EARTH
            SkillIconRegistry.put(StoneSpitJutsu.ID, 6);
            SkillIconRegistry.put(StoneWallJutsu.ID, 3);
            SkillIconRegistry.put(StoneSpikeJutsu.ID, 5);
            SkillIconRegistry.put(StoneWaveJutsu.ID, 4);
            SkillIconRegistry.put(GreatDragonJutsu.ID, 7);
            SkillIconRegistry.put(StoneSandwichJutsu.ID, 13);
            SkillIconRegistry.put(FloatingStonesJutsu.ID, 14);
            // WIND
            SkillIconRegistry.put(DustCloudJutsu.ID, 26);
            SkillIconRegistry.put(GreatBreakthroughJutsu.ID, 21);
            SkillIconRegistry.put(WindWavesJutsu.ID, 24);
            SkillIconRegistry.put(WindVacuumSphereJutsu.ID, 25);
            SkillIconRegistry.put(VacuumBladeJutsu.ID, 22);
            SkillIconRegistry.put(WindStreamWallJutsu.ID, 23);
            // LIGHTNING
            SkillIconRegistry.put(ChidoriJutsu.ID, 15);
            SkillIconRegistry.put(LightningWebJutsu.ID, 17);
            SkillIconRegistry.put(LightningNetShotJutsu.ID, 18);
            SkillIconRegistry.put(ChidoriNagashiJutsu.ID, 16);
            SkillIconRegistry.put(RaitonDashJutsu.ID, 19);
            SkillIconRegistry.put(LightningBallJutsu.ID, 20);
            // WATER
            SkillIconRegistry.put(ShibukiJutsu.ID, 27);
            SkillIconRegistry.put(WaterPrisonJutsu.ID, 28);
            // Every skill from here to the end of the list maps to 1, the same value used by
            // DemonicIllusionJutsu and CloneJutsuSkill.
            SkillIconRegistry.put(WaterClonePrisonTransfer.ID, 1);

            SkillIconRegistry.put(BousuiNoJin.ID, 1);
            SkillIconRegistry.put(MushiKameNoJutsu.ID, 1);
            SkillIconRegistry.put(MushiKameCocoonJutsu.ID, 1);
            SkillIconRegistry.put(MushitatsumakiJutsu.ID, 1);
            SkillIconRegistry.put(DokumushiNoJutsu.ID, 1);
            SkillIconRegistry.put(MushiBunshinNoJutsu.ID, 1);
            SkillIconRegistry.put(DokujinNoJutsu.ID, 1);
            SkillIconRegistry.put(KodokuNoJutsu.ID, 1);

            SkillIconRegistry.put(KagemaneNoJutsu.ID, 1);
            SkillIconRegistry.put(KagemaneShurikenNoJutsu.ID, 1);
            SkillIconRegistry.put(KageKubiShibariJutsu.ID, 1);
            SkillIconRegistry.put(KageNuiNoJutsu.ID, 1);
            SkillIconRegistry.put(KokaKumoYuriJutsu.ID, 1);
            SkillIconRegistry.put(CopyingTechniqueJutsu.ID, 1);
        });
    }
}
