package com.welbevo.shukakureborn.common.jutsu.elements.earth;

import net.minecraft.util.Mth;

/**
 * Progreso de animación del sandwich de piedra: cierre de las piedras.
 */
public final class StoneSandwichAnim {

    private StoneSandwichAnim() {}

    public static final float IMPACT_PROGRESS = 33.1f;

    /**
     * Progreso de cierre 0..1 sobre 40 ticks, con curva ease-in (t^6).
     *
     * @param stateTicks tiempo transcurrido
     * @param partialTicks interpolación
     * @return progreso de cierre 0..1
     */
    public static float getCloseProgress(int stateTicks, float partialTicks) {
        float stateProgress = stateTicks + partialTicks;
        float linear = Mth.m_14036_(stateProgress / StoneSandwichJutsu.CLOSE_TICKS, 0.0f, 1.0f);
        // Ease-in curve: at 20 of 40 ticks the linear value is 0.5, but the result is 0.5⁶ ≈
        // 0.016, so nearly all the closing happens late.
        return (float) Math.pow(linear, 6.0);
    }
}
