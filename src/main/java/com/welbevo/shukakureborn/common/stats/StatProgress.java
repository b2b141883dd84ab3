/*
 * Tracks one stat's progress for one method: a scale fraction, a daily gain count and a day
 * marker, each reporting changes through the owner's callback.
 */
package com.welbevo.shukakureborn.common.stats;

import net.minecraft.nbt.CompoundTag;

public class StatProgress {
    private float scale;
    private int gainedToday;
    private long lastDay;
    private final Runnable onDirty;
    public StatProgress(Runnable onDirty){this.onDirty=onDirty;}

    public float getScale(){return scale;}
    /**
     * Negative deltas count as zero and the result is capped at 1, so scale only grows; for
     * example, 0.9 plus 0.3 gives 1.0.
     */
    public void addScale(float delta){float cl=Math.min(1f, Math.max(0f, scale+Math.max(0f,delta))); if(cl!=scale){scale=cl; onDirty.run();}}
    public void resetScale(){if(scale!=0f){scale=0f; onDirty.run();}}

    public int getGainedToday(){return gainedToday;}
    /**
     * Fires the callback on every call, while the other setters fire it only on change.
     */
    public void incGained(){gainedToday++; onDirty.run();}
    public void resetGained(){if(gainedToday!=0){gainedToday=0; onDirty.run();}}

    public long getLastDay(){return lastDay;}
    public void setLastDay(long d){if(lastDay!=d){lastDay=d; onDirty.run();}}

    public CompoundTag save(){CompoundTag t=new CompoundTag(); t.m_128350_("scale",scale); t.m_128405_("gained",gainedToday); t.m_128356_("day",lastDay); return t;}
    /**
     * Loading does not fire the callback.
     */
    public void load(CompoundTag t){scale=t.m_128457_("scale"); gainedToday=t.m_128451_("gained"); lastDay=t.m_128454_("day");}
}
