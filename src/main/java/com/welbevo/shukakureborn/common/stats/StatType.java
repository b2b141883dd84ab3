/*
 * Names the four stats, and their names key saved NBT data.
 */
package com.welbevo.shukakureborn.common.stats;

public enum StatType { STRENGTH, ENDURANCE, SPEED, INTELLECT }
