/*
 * Produces a random display name by picking a first name and a surname independently and joining
 * them with an underscore.
 */
package com.welbevo.shukakureborn.util;

import java.util.Random;

public class JapaneseNameGenerator {

    // Japanese masculine first names
    private static final String[] FIRST_NAMES = {
            "Katsuro", "Renji", "Hikaru", "Takeshi", "Makoto", "Daichi",
            "Haruki", "Souta", "Ryuu", "Kenta", "Shiro", "Akira"
    };

    // Japanese surnames
    private static final String[] LAST_NAMES = {
            "Hamakuro", "Kazehara", "Takeshima", "Ishimura", "Sakuragi",
            "Nakamoto", "Fujikawa", "Akamatsu", "Yoshida", "Tsuchiya",
            "Hoshikawa", "Morimoto"
    };

    /**
     * One generator is shared by all calls.
     */
    private static final Random RANDOM = new Random();

    public static String generate() {
        String first = FIRST_NAMES[RANDOM.nextInt(FIRST_NAMES.length)];
        String last = LAST_NAMES[RANDOM.nextInt(LAST_NAMES.length)];
        // With 12 first names and 12 surnames there are 144 combinations, such as Renji_Kazehara.
        // Repeats can occur because earlier results are not tracked.
        return first + "_" + last;
    }
}
