/*
 * Counts a stat's training sessions for the current UTC day. Each read of the count, increment,
 * reset and load first calls rolloverIfNewDay, which zeroes the count when the last try falls on
 * an earlier date.
 */
package com.welbevo.shukakureborn.common.stats;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;

import net.minecraft.nbt.CompoundTag;

public class TrainingData {
    private long lastTryTime;
    private int sessionsToday;
    private final Runnable onDirty;

    // Days roll over at UTC midnight.
    private static final ZoneId ZONE = ZoneOffset.UTC;

    public TrainingData(Runnable onDirty){ this.onDirty=onDirty; }

    public int getSessionsToday(){ rolloverIfNewDay(); return sessionsToday; }

    /**
     * Rollover runs before the increment, so the first session of a new day yields 1 instead of
     * yesterday's count plus 1.
     */
    public void incSessions(){ rolloverIfNewDay(); sessionsToday++; lastTryTime = System.currentTimeMillis(); onDirty.run(); }

    public long getLastTryTime(){ return lastTryTime; }

    // Resets only the count; lastTryTime is kept.
    public void resetSessions(){ rolloverIfNewDay(); if(sessionsToday!=0){ sessionsToday=0; onDirty.run(); } }

    public CompoundTag save(){ CompoundTag t=new CompoundTag(); t.m_128356_("ltime", lastTryTime); t.m_128405_("sess", sessionsToday); return t; }
    public void load(CompoundTag t){ lastTryTime=t.m_128454_("ltime"); sessionsToday=t.m_128451_("sess"); rolloverIfNewDay(); }

    /**
     * Compares calendar dates, not elapsed time, so tries at 23:59 and 00:01 UTC count as
     * different days.
     */
    private void rolloverIfNewDay(){
        long nowMs = System.currentTimeMillis();
        LocalDate today = LocalDate.now(ZONE);
        // No previous try: start tracking from now.
        if (lastTryTime <= 0){
            // New data only gets a start time here, and the callback is not fired.
            lastTryTime = nowMs;
            return;
        }
        LocalDate lastDate = Instant.ofEpochMilli(lastTryTime).atZone(ZONE).toLocalDate();
        if (!today.equals(lastDate)){
            sessionsToday = 0;
            lastTryTime = nowMs;
            onDirty.run();
        }
    }
}
