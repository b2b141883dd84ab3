/*
 * Holds one player's four stats, chakra, stamina, a progress record for every method and stat, and
 * training data for every stat. Each setter clamps its input and calls markDirty only when the
 * stored value changes. Child progress and training objects get markDirty as their callback, so
 * their changes raise the same flag. save writes values and nested maps under fixed keys, and load
 * reads those keys back, clamping values and skipping absent sections.
 */
package com.welbevo.shukakureborn.common.stats;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public class PlayerStats implements IPlayerStats {
    private int strength, endurance, speed, intellect, chakra, stamina;
    private final Map<ProgressMethod, EnumMap<StatType, StatProgress>> progress = new HashMap<>();
    private final EnumMap<StatType, TrainingData> trainingData = new EnumMap<>(StatType.class);
    /**
     * Starts true so StatsAutoSync sends a fresh instance on its next tick.
     */
    private transient boolean dirty=true;

    public PlayerStats(){
        // Fills every method and stat up front, so gameplay(), training() and load always find an
        // entry to use.
        for(ProgressMethod m: ProgressMethod.values()){EnumMap<StatType, StatProgress> map=new EnumMap<>(StatType.class); for(StatType st: StatType.values()) map.put(st,new StatProgress(this::markDirty)); progress.put(m,map);}
        for(StatType st: StatType.values()) trainingData.put(st,new TrainingData(this::markDirty));
        // All stats are still 0 here, so getMaxChakra() is 0 and chakra starts at 0, while stamina
        // 100 equals getMaxStamina() at endurance 0.
        chakra=Math.min(100,getMaxChakra()); stamina=100; dirty=true;
    }

    /**
     * Keeps stats in 0..100; for example, 150 becomes 100 and -5 becomes 0.
     */
    private static int clamp100(int v){return Math.max(0,Math.min(100,v));}

    @Override public int get(StatType t){return switch(t){case STRENGTH->strength; case ENDURANCE->endurance; case SPEED->speed; case INTELLECT->intellect;};}

    @Override public void set(StatType t,int v){
        v=clamp100(v);
        switch(t){
            case STRENGTH->{if(strength!=v){strength=v; markDirty();}}
            // Lowering endurance shrinks both pools, so chakra and stamina are cut to the new
            // maximums. For example, going from endurance 20 to 5 drops max chakra from 200 to 50,
            // and raising endurance never refills them.
            case ENDURANCE->{if(endurance!=v){endurance=v; if(chakra>getMaxChakra()) chakra=getMaxChakra(); if(stamina>getMaxStamina()) stamina=getMaxStamina(); markDirty();}}
            case SPEED->{if(speed!=v){speed=v; markDirty();}}
            case INTELLECT->{if(intellect!=v){intellect=v; markDirty();}}
        }
    }

    @Override public int getChakra(){return chakra;}
    /**
     * With endurance 0 the maximum is 0, so chakra can only hold 0.
     */
    @Override public void setChakra(int v){int cl=Math.max(0,Math.min(getMaxChakra(),v)); if(chakra!=cl){chakra=cl; markDirty();}}
    @Override public int getStamina(){return stamina;}
    @Override public void setStamina(int v){int cl=Math.max(0,Math.min(getMaxStamina(),v)); if(stamina!=cl){stamina=cl; markDirty();}}

    @Override public Map<ProgressMethod, EnumMap<StatType, StatProgress>> getProgress(){return progress;}
    @Override public EnumMap<StatType, TrainingData> getTrainingData(){return trainingData;}

    @Override public void markDirty(){dirty=true;} @Override public boolean isDirty(){return dirty;} @Override public void clearDirty(){dirty=false;}

    @Override public CompoundTag save(){
        CompoundTag tag=new CompoundTag();
        tag.m_128405_("str",strength); tag.m_128405_("end",endurance); tag.m_128405_("spd",speed); tag.m_128405_("int",intellect); tag.m_128405_("chakra",chakra); tag.m_128405_("stamina",stamina);
        // Nests progress as method name, then stat name, then the StatProgress tag, using enum
        // names as keys, so renaming a constant leaves its saved data unread.
        CompoundTag pg=new CompoundTag(); for(var e: progress.entrySet()){CompoundTag byStat=new CompoundTag(); for(var s: e.getValue().entrySet()) byStat.m_128365_(s.getKey().name(), s.getValue().save()); pg.m_128365_(e.getKey().name(), byStat);} tag.m_128365_("progress", pg);
        CompoundTag tr=new CompoundTag(); for(var e: trainingData.entrySet()) tr.m_128365_(e.getKey().name(), e.getValue().save()); tag.m_128365_("trainData", tr);
        return tag;
    }

    @Override public void load(CompoundTag tag){
        // Stats load before chakra and stamina because those clamps use maximums derived from
        // endurance.
        strength=clamp100(tag.m_128451_("str")); endurance=clamp100(tag.m_128451_("end")); speed=clamp100(tag.m_128451_("spd")); intellect=clamp100(tag.m_128451_("int"));
        chakra=Math.max(0,Math.min(getMaxChakra(), tag.m_128451_("chakra")));
        // If the stamina key check fails, stamina falls back to the full maximum rather than 0.
        if(tag.m_128441_("stamina")) stamina=Math.max(0,Math.min(getMaxStamina(), tag.m_128451_("stamina"))); else stamina=getMaxStamina();
        // Only methods and stats found in the tag are loaded, and the rest keep the state the
        // constructor gave them.
        if(tag.m_128441_("progress")){CompoundTag pg=tag.m_128469_("progress"); for(ProgressMethod m: ProgressMethod.values()) if(pg.m_128441_(m.name())){CompoundTag byStat=pg.m_128469_(m.name()); EnumMap<StatType, StatProgress> map=progress.get(m); for(StatType st: StatType.values()) if(byStat.m_128441_(st.name())) map.get(st).load(byStat.m_128469_(st.name()));}}
        if(tag.m_128441_("trainData")){CompoundTag tr=tag.m_128469_("trainData"); for(StatType st: StatType.values()) if(tr.m_128441_(st.name())) trainingData.get(st).load(tr.m_128469_(st.name()));}
        // Forces a resync after every load, even when nothing changed.
        dirty=true;
    }
}
