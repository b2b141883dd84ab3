/*
 * Fixed set of clans, each with a lowercase id, a Russian display name, a description whose lines
 * are separated by \n, and an ARGB colour. NONE stands for no clan: selectable leaves it out and
 * byId falls back to it.
 */
package com.welbevo.shukakureborn.common.capability;

import java.util.Arrays;
import java.util.List;

public enum Clan {
    NONE(
            "none",
            "Без клана",
            "Клан не выбран",
            0xFF888888         // серый
    ),
    UCHIHA(
            "uchiha",
            "Учиха",
            "Мастера Огня\nШаринган",
            0xFFCC3333         // мягкий красный
    ),
    ABURAME(
            "aburame",
            "Абураме",
            "Клан Жуков\nКикайчу",
            0xFF336633         // тёмный зелёный
    ),
    NARA(
            "nara",
            "Нара",
            "Мастера Теней\nКаге Мане",
            0xFF1A0033         // тёмный фиолетовый
    );

    private final String id;
    private final String displayName;
    private final String description;
    /**
     * Every constant puts 0xFF in the top byte, so all clan colours are fully opaque.
     */
    private final int color;           // цвет клана (ARGB)

    Clan(String id, String displayName, String description, int color) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.color = color;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
    public int getColor() { return color; }

    /**
     * Keeps declaration order minus NONE, giving UCHIHA, ABURAME, NARA; Stream.toList returns an
     * unmodifiable list.
     */
    public static List<Clan> selectable() {
        return Arrays.stream(values()).filter(c -> c != NONE).toList();
    }

    /**
     * Linear, case-sensitive scan: byId("nara") gives NARA, while byId("Nara"), byId("") or null
     * give NONE, so the result is never null.
     */
    public static Clan byId(String id) {
        if (id == null) return NONE;
        for (Clan c : values()) if (c.id.equals(id)) return c;
        return NONE;
    }
}
