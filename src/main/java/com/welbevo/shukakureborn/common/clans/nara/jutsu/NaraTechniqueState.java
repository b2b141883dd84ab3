/*
 * Reports whether a caster is running one of five Nara techniques other than the given skill, by
 * asking each technique class's isActiveCaster and skipping the class whose ID matches.
 */
package com.welbevo.shukakureborn.common.clans.nara.jutsu;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

final class NaraTechniqueState {
    private NaraTechniqueState() {}

    /**
     * Returns true at the first other technique that reports the caster active; the current
     * skill's own state never blocks it.
     */
    static boolean hasOtherActive(UUID casterId, ResourceLocation currentSkill) {
        if (!currentSkill.equals(KagemaneNoJutsu.ID) && KagemaneNoJutsu.isActiveCaster(casterId)) return true;
        if (!currentSkill.equals(KagemaneShurikenNoJutsu.ID) && KagemaneShurikenNoJutsu.isActiveCaster(casterId)) return true;
        if (!currentSkill.equals(KageKubiShibariJutsu.ID) && KageKubiShibariJutsu.isActiveCaster(casterId)) return true;
        if (!currentSkill.equals(KageNuiNoJutsu.ID) && KageNuiNoJutsu.isActiveCaster(casterId)) return true;
        return !currentSkill.equals(KokaKumoYuriJutsu.ID) && KokaKumoYuriJutsu.isActiveCaster(casterId);
    }
}
