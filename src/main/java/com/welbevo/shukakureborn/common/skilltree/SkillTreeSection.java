/*
 * Lists the fixed sections of the skill tree, each with an internal key, a display title, a
 * tooltip shown while the section is locked, and a colour int. The texts are literal strings
 * rather than translation keys.
 */
package com.welbevo.shukakureborn.common.skilltree;

public enum SkillTreeSection {
    ELEMENTS("elements", "Стихии", "Требования: пройти бумагу чакры", 0xFFE05A2A),
    CLAN("clan", "Клановые", "Требования: квесты в клане", 0xFF9E4BDC),
    TAIJUTSU("taijutsu", "Тайдзюцу", "Требования: сила и выносливость", 0xFF41A65C),
    MEDICAL("medical", "Медицина", "Требования: тренировка с медиком", 0xFFE85F94),
    BASIC("basic", "Базовые", "Доступно сразу", 0xFFD8B24A);

    /**
     * A lowercase identifier, separate from the localized title, so lookups do not depend on the
     * display text.
     */
    private final String key;
    private final String title;
    private final String lockedTooltip;
    /**
     * The colours are written as 32-bit hex literals, and each one has FF in its high byte.
     */
    private final int color;

    SkillTreeSection(String key, String title, String lockedTooltip, int color) {
        this.key = key;
        this.title = title;
        this.lockedTooltip = lockedTooltip;
        this.color = color;
    }

    public String key() {
        return key;
    }

    public String title() {
        return title;
    }

    public String lockedTooltip() {
        return lockedTooltip;
    }

    public int color() {
        return color;
    }
}
