/*
 * Ninja ranks, saved by constant name; unknown names load as GENIN.
 */
package com.welbevo.shukakureborn.common.capability;

public enum NinjaRank {
    GENIN,
    CHUNIN,
    JONIN,
    ANBU,
    KAGE
}
