/*
 * Village choices, saved by constant name; unknown names load as KONOHA.
 */
package com.welbevo.shukakureborn.common.capability;

public enum Village {
    KONOHA,
    KIRI,
    KUMO,
    IWA,
    SUNA,
    UNASSIGNED
}
