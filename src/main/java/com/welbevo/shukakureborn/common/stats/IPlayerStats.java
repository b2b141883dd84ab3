/*
 * Defines the stat contract for one player: four raw stat values, chakra and stamina pools,
 * per-method progress maps, per-stat training data, a dirty flag for syncing and NBT save/load.
 * The default methods derive maximums and combat modifiers from get, so implementers store only
 * raw values.
 */
package com.welbevo.shukakureborn.common.stats;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public interface IPlayerStats {
    // values
    int get(StatType t); void set(StatType t, int v);
    default int getStrength(){return get(StatType.STRENGTH);}
    default int getEndurance(){return get(StatType.ENDURANCE);}
    default int getSpeed(){return get(StatType.SPEED);}
    default int getIntellect(){return get(StatType.INTELLECT);}

    // resources
    int getChakra(); void setChakra(int v);
    /**
     * Endurance 10 gives a maximum of 100, and endurance 0 gives 0.
     */
    default int getMaxChakra(){return getEndurance()*10;}
    int getStamina(); void setStamina(int v);
    default int getMaxStamina(){return 100+getEndurance()*5;}

    // effects
    default double meleeBonusDamage(){return getStrength()*0.3;}
    default double damageResist(){return getEndurance()*0.003;}
    /**
     * Intellect 20 gives 1.0 - 0.1 = 0.9, and the floor of 0.5 is reached at intellect 100.
     */
    default double intellectCostMultiplier(){return Math.max(0.5,1.0-getIntellect()*0.005);}
    /**
     * Speed is checked in steps of 25, from the top down, so speed 60 falls in the >=50 step and
     * returns 1.1.
     */
    default double attackSpeedBonusMultiplier(){int sp=getSpeed(); if(sp>=100)return 1.2; if(sp>=75)return 1.15; if(sp>=50)return 1.1; if(sp>=25)return 1.05; return 1.0;}

    // progress maps
    Map<ProgressMethod, EnumMap<StatType, StatProgress>> getProgress();

    default EnumMap<StatType, StatProgress> gameplay(){return getProgress().get(ProgressMethod.GAMEPLAY);}
    default EnumMap<StatType, StatProgress> training(){return getProgress().get(ProgressMethod.TRAINING);}

    EnumMap<StatType, TrainingData> getTrainingData();

    // sync
    void markDirty(); boolean isDirty(); void clearDirty();

    // NBT
    CompoundTag save(); void load(CompoundTag tag);
}
