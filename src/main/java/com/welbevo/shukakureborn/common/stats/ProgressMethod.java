/*
 * Names the progress sources, and their names key saved progress data.
 */
package com.welbevo.shukakureborn.common.stats;

public enum ProgressMethod { TRAINING, GAMEPLAY, QUEST }
