/*
 * Ninja roles, saved by constant name; unknown names load as SHINOBI.
 */
package com.welbevo.shukakureborn.common.capability;

public enum NinjaRole {
    SHINOBI,
    SENSOR,
    MEDIC
}
