/*
 * Per-player skill state: learned skill ids, per-skill cooldown ticks, unlocked sections, ninja
 * level and XP, skill points and the chosen chakra element. The setters and load clamp level to
 * 0..MAX_NINJA_LEVEL and XP and points to at least zero. addNinjaXp rolls XP over into levels, and
 * each level grants one skill point. save and load mirror each other as a compound tag with nested
 * lists of id compounds, and serverTick counts cooldowns down once per call.
 */
package com.welbevo.shukakureborn.common.skill;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class SkillData {
    /**
     * Level cap; at this level stored XP is reset to zero and addNinjaXp accepts nothing more.
     */
    public static final int MAX_NINJA_LEVEL = 10;
    /** skills aprendidas */
    private final Set<ResourceLocation> learned = new HashSet<>();
    /** cooldowns em ticks */
    private final Map<ResourceLocation, Integer> cooldowns = new HashMap<>();
    /** seções desbloqueadas ("basic" é sempre liberada) */
    private final Set<String> unlockedSections = new HashSet<>();
    private int ninjaLevel = 0;
    private int ninjaXp = 0;
    private int skillPoints = 0;
    /** elemento de chakra escolhido */
    private String chakraElement = "";

    // ===== learned API =====
    public boolean isLearned(ResourceLocation id){ return learned.contains(id); }
    public void learn(ResourceLocation id){ learned.add(id); }
    public Set<ResourceLocation> learnedSkills(){ return Collections.unmodifiableSet(learned); }

    public int getNinjaLevel(){ return ninjaLevel; }
    public int getNinjaXp(){ return ninjaXp; }
    public int getSkillPoints(){ return skillPoints; }
    public String getChakraElement(){ return chakraElement; }

    public void setNinjaLevel(int value){
        // Clamps to 0..10, so 15 becomes 10 and -3 becomes 0; reaching the cap also discards
        // stored XP, as addNinjaXp does.
        ninjaLevel = Math.max(0, Math.min(MAX_NINJA_LEVEL, value));
        if (ninjaLevel >= MAX_NINJA_LEVEL) ninjaXp = 0;
    }
    public void setNinjaXp(int value){ ninjaXp = Math.max(0, value); }
    public void setSkillPoints(int value){ skillPoints = Math.max(0, value); }

    public boolean spendSkillPoints(int value){
        // Non-positive costs succeed without touching the balance; otherwise either the whole
        // amount is taken or nothing is.
        if (value <= 0) return true;
        if (skillPoints < value) return false;
        skillPoints -= value;
        return true;
    }

    public void addSkillPoints(int value){
        if (value > 0) skillPoints += value;
    }

    public int addNinjaXp(int amount){
        // Returns the number of levels gained; a zero or negative amount, or a player already at
        // the cap, gains nothing and leaves XP unchanged.
        if (amount <= 0 || ninjaLevel >= MAX_NINJA_LEVEL) return 0;

        int gainedLevels = 0;
        ninjaXp += amount;

        // Loops so that one large grant can cross several levels. At level 0 with 0 XP, a grant of
        // 250 pays 100 to reach level 1 with 150 left, then 120 to reach level 2 with 30 left; 30
        // is below 140, so it stops, returning 2 and adding 2 skill points.
        while (ninjaLevel < MAX_NINJA_LEVEL) {
            int required = requiredXpForLevel(ninjaLevel);
            if (ninjaXp < required) break;
            ninjaXp -= required;
            ninjaLevel++;
            skillPoints++;
            gainedLevels++;
        }

        // Any XP left over after reaching the cap is discarded.
        if (ninjaLevel >= MAX_NINJA_LEVEL) ninjaXp = 0;
        return gainedLevels;
    }

    public static int requiredXpForLevel(int currentLevel){
        if (currentLevel >= MAX_NINJA_LEVEL) return 0;
        // Linear cost: 100 at level 0, 120 at level 1, up to 280 at level 9; a negative level
        // counts as 0, and the cap level needs nothing.
        return 100 + Math.max(0, currentLevel) * 20;
    }

    // ===== section API =====
    public boolean isSectionUnlocked(String section){
        // basic is reported as unlocked even though unlockSection never stores it.
        return "basic".equals(section) || unlockedSections.contains(section);
    }
    public Set<String> unlockedSections(){ return Collections.unmodifiableSet(unlockedSections); }
    public void unlockSection(String section){
        if (section != null && !section.isBlank() && !"basic".equals(section)) unlockedSections.add(section);
    }

    public void setChakraElement(String element){
        // Lowercases using the default locale; any non-empty element also unlocks the elements
        // section, while null resets the element to empty without removing that section.
        chakraElement = element == null ? "" : element.toLowerCase();
        if (!chakraElement.isEmpty()) unlockSection("elements");
    }

    // ===== cooldown API =====
    public boolean cdReady(ResourceLocation id){
        // An id that was never started counts as ready, as does one with zero or negative
        // remaining ticks.
        return cooldowns.getOrDefault(id, 0) <= 0;
    }
    public void startCd(ResourceLocation id, int ticks){
        // Overwrites any running cooldown instead of extending it; serverTick only decrements
        // entries to zero and keeps them in the map.
        cooldowns.put(id, ticks);
    }
    public void serverTick(){
        if (!cooldowns.isEmpty()) {
            // Counts every cooldown down by one tick, flooring at zero.
            cooldowns.replaceAll((k, v) -> Math.max(0, v - 1));
        }
    }

    // ===== NBT =====
    public CompoundTag save(){
        // Scalars are written under their field names and the three collections as lists of
        // compounds keyed by id, which is the layout load reads back.
        CompoundTag t = new CompoundTag();
        t.m_128405_("ninjaLevel", ninjaLevel);
        t.m_128405_("ninjaXp", ninjaXp);
        t.m_128405_("skillPoints", skillPoints);
        t.m_128359_("chakraElement", chakraElement == null ? "" : chakraElement);

        ListTag sections = new ListTag();
        for (String section : unlockedSections) {
            CompoundTag x = new CompoundTag();
            x.m_128359_("id", section);
            sections.add(x);
        }
        t.m_128365_("unlockedSections", sections);

        ListTag lrn = new ListTag();
        for (ResourceLocation id : learned) {
            CompoundTag x = new CompoundTag();
            x.m_128359_("id", id.toString());
            lrn.add(x);
        }
        t.m_128365_("learned", lrn);

        ListTag cds = new ListTag();
        for (var e : cooldowns.entrySet()){
            CompoundTag c = new CompoundTag();
            c.m_128359_("id", e.getKey().toString());
            // Remaining ticks are stored beside each id as v, so running cooldowns survive saving.
            c.m_128405_("v", e.getValue());
            cds.add(c);
        }
        t.m_128365_("cds", cds);
        return t;
    }

    public void load(CompoundTag t){
        // Reads back the layout written by save, clamping level to 0..10 and XP and points to at
        // least zero, so an edited tag cannot load out-of-range values for these fields.
        ninjaLevel = Math.max(0, Math.min(MAX_NINJA_LEVEL, t.m_128451_("ninjaLevel")));
        ninjaXp = Math.max(0, t.m_128451_("ninjaXp"));
        skillPoints = Math.max(0, t.m_128451_("skillPoints"));
        chakraElement = t.m_128441_("chakraElement") ? t.m_128461_("chakraElement") : "";

        // Each collection is cleared before reading, so load replaces state instead of merging;
        // the clone handler relies on this when it copies into a new instance.
        unlockedSections.clear();
        var sections = t.m_128437_("unlockedSections", 10);
        for (Tag tag : sections) {
            CompoundTag x = (CompoundTag) tag;
            String section = x.m_128461_("id");
            if (!section.isBlank()) unlockedSections.add(section);
        }
        // Rebuilds the elements unlock from a stored element, matching setChakraElement.
        if (!chakraElement.isBlank()) unlockedSections.add("elements");

        learned.clear();
        var lrn = t.m_128437_("learned", 10);
        for (Tag tag : lrn) {
            CompoundTag x = (CompoundTag) tag;
            // Ids are rebuilt from their string form; a malformed id makes the ResourceLocation
            // constructor throw.
            learned.add(new ResourceLocation(x.m_128461_("id")));
        }

        cooldowns.clear();
        var cds = t.m_128437_("cds", 10);
        for (Tag tag : cds) {
            CompoundTag c = (CompoundTag) tag;
            // Cooldown values are restored exactly as saved, without clamping.
            cooldowns.put(new ResourceLocation(c.m_128461_("id")), c.m_128451_("v"));
        }
    }
}
