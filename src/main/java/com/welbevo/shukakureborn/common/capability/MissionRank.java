/*
 * Five mission ranks, D through S, used as keys for per-rank mission counts.
 */
package com.welbevo.shukakureborn.common.capability;

public enum MissionRank {
    D, C, B, A, S
}
