/*
 * Holds one player's Uchiha state as plain fields, with setters that clamp values as they are
 * written, and converts that state to and from NBT. Awakening means sharinganStage is above zero
 * and a penalty means penaltyTicks is above zero; active mode can be stored only when the player
 * has awakened and no penalty is running. save and load use the same keys, and copyFrom copies
 * every field directly.
 */
package com.welbevo.shukakureborn.common.clans.uchiha;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Progression state for the Uchiha awakening system.
 *
 * <p>External code should go through {@link UchihaAPI}. NBT keys are
 * written in {@link #save()}.</p>
 */
public final class UchihaData {

    /**
     * Kept in the range 0..1000 by the setter and the adder; UchihaAPI treats 1000 as the
     * awakening point.
     */
    private int  awakeningProgress = 0;
    private int  sharinganStage    = 0;
    /**
     * Counts down by one on each tickPenalty call.
     */
    private int  penaltyTicks      = 0;
    private boolean sharinganActive = false;
    private boolean forceAwakened  = false;
    private int  lastHintThreshold = 0;

    /**
     * Uchiha Copy State
     *
     * ResourceLocation of the skill currently held as a copy.
     * null = no copy currently held.
     * Persisted in NBT.
     */
    private ResourceLocation copiedSkillId = null;

    // ==========================================================
    // Progression
    // ==========================================================

    public int getAwakeningProgress()      { return awakeningProgress; }
    /**
     * Clamps at both ends: -5 stores 0 and 1500 stores 1000.
     */
    public void setAwakeningProgress(int v){ this.awakeningProgress = Math.max(0, Math.min(1000, v)); }
    /**
     * Only the upper bound is applied here. The return value is the real change: from 950, adding
     * 100 stores 1000 and returns 50, and at 1000 any add returns 0, which UchihaAPI.addProgress
     * uses to stop.
     */
    public int addAwakeningProgress(int amount) {
        int before = awakeningProgress;
        awakeningProgress = Math.min(1000, awakeningProgress + amount);
        return awakeningProgress - before;
    }

    public int getSharinganStage()         { return sharinganStage; }
    public void setSharinganStage(int v)   { this.sharinganStage = Math.max(0, v); }
    /**
     * Stage 1 is the value UchihaAPI.awaken sets.
     */
    public boolean hasAwakened()           { return sharinganStage > 0; }

    /** Whether the player switched their Sharingan into active mode. */
    public boolean isSharinganActive()     { return sharinganActive; }
    /**
     * Depends on stage and penalty being set first: activating before the stage is raised, or
     * while a penalty runs, stores false.
     */
    public void setSharinganActive(boolean v) { this.sharinganActive = v && hasAwakened() && !hasPenalty(); }

    // ==========================================================
    // Penalty
    // ==========================================================

    public int getPenaltyTicks()           { return penaltyTicks; }
    public void setPenaltyTicks(int v)     { this.penaltyTicks = Math.max(0, v); }
    public boolean hasPenalty()            { return penaltyTicks > 0; }
    /**
     * Stops at zero and never goes negative.
     */
    public void tickPenalty()              { if (penaltyTicks > 0) penaltyTicks--; }
    public boolean wasForceAwakened()      { return forceAwakened; }
    public void setForceAwakened(boolean v){ this.forceAwakened = v; }
    public int getLastHintThreshold()      { return lastHintThreshold; }
    public void setLastHintThreshold(int v){ this.lastHintThreshold = v; }

 // Uchiha Copy State
 public @Nullable ResourceLocation getCopiedSkillId() { return copiedSkillId; }
 public void setCopiedSkillId(@Nullable ResourceLocation id) { this.copiedSkillId = id; }

    // ==========================================================
    // NBT
    // ==========================================================

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("AwakeningProgress", awakeningProgress);
        tag.m_128405_("SharinganStage", sharinganStage);
        tag.m_128405_("PenaltyTicks", penaltyTicks);
        tag.m_128379_("SharinganActive", sharinganActive);
        tag.m_128379_("ForceAwakened", forceAwakened);
        tag.m_128405_("LastHintThreshold", lastHintThreshold);
 // The key is written only while a copy is held, so load can tell an absent copy from a stored
 // one.
 if (copiedSkillId != null) tag.m_128359_("CopiedSkill", copiedSkillId.toString());
        return tag;
    }

    public void load(CompoundTag tag) {
        awakeningProgress  = tag.m_128451_("AwakeningProgress");
        sharinganStage     = tag.m_128451_("SharinganStage");
        penaltyTicks       = tag.m_128451_("PenaltyTicks");
        // Stage and penalty are read before this flag so it can be recomputed with the same rule
        // as setSharinganActive; a saved active flag combined with a running penalty loads as
        // false.
        sharinganActive    = tag.m_128471_("SharinganActive") && sharinganStage > 0 && penaltyTicks <= 0;
        forceAwakened      = tag.m_128471_("ForceAwakened");
        lastHintThreshold  = tag.m_128451_("LastHintThreshold");
 copiedSkillId = tag.m_128441_("CopiedSkill") ? new ResourceLocation(tag.m_128461_("CopiedSkill")) : null;
    }

    /**
     * Copies the raw fields without clamping or the active-mode rule, so the result matches the
     * source exactly.
     */
    public void copyFrom(UchihaData other) {
        this.awakeningProgress = other.awakeningProgress;
        this.sharinganStage    = other.sharinganStage;
        this.penaltyTicks      = other.penaltyTicks;
        this.sharinganActive   = other.sharinganActive;
        this.forceAwakened     = other.forceAwakened;
        this.lastHintThreshold = other.lastHintThreshold;
 this.copiedSkillId     = other.copiedSkillId;
    }
}
