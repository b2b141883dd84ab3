/*
 * Holds one player's ninja profile in plain fields: appearance paths, pupil colour, sand-pot flag,
 * per-rank mission counts, exam attempts, role, rank, clan, village and team number. Getters
 * return fields directly except getName and getRole, which substitute fallbacks when their field
 * is null. Setters store whatever they receive without validation, so null or negative values go
 * straight in. The constructor fills the mission map with zero for every rank, and getAllMissions
 * hands that map out by reference. Nothing here synchronises access.
 */
package com.welbevo.shukakureborn.common.capability;

import java.util.EnumMap;
import java.util.Map;

/**
 * Простая реализация NinjaData для Capability.
 */
public class NinjaDataImpl implements NinjaData {

    // === Базовое ===
    private String name = null;

    // === Скин-деталі ===
    private String eyeShape    = "";
    /**
     * These appearance fields start as empty strings rather than null, so getters return "" until
     * a setter runs; a setter given null stores null.
     */
    private String hairModel   = "";
    private String skinTexture = "";
    private String lashTexture = "";
    private String faceTexture = "";
    private String eyeModel    = "";
    private String mouthTexture = "";
    private String noseTexture  = "";
    private String scarsTexture = "";

    // === Глаза ===
    private int pupilColor = 0;

    // === Прочее ===
    private boolean hasSandPot = false;

    // === Миссии ===
    private final EnumMap<MissionRank, Integer> missions = new EnumMap<>(MissionRank.class);
    /**
     * Starts at 0; setExamAttempts overwrites it with no bounds check.
     */
    private int examAttempts = 0;

    // === Система ранга и роли ===
    private NinjaRole role = null;
    /**
     * New profiles start at GENIN; unlike name and role, rank has no fallback in its getter, so
     * setRank(null) makes getRank return null.
     */
    private NinjaRank rank = NinjaRank.GENIN;

    // === Клан ===
    private Clan clan = Clan.NONE;

    // === Деревня и команда ===
    private Village village = Village.KONOHA;
    /**
     * Starts at -1 and changes only through setTeamNumber, which accepts any int.
     */
    private int teamNumber = -1;

    /**
     * Puts 0 for each MissionRank so the map holds all five keys from the start; getAllMissions
     * therefore shows D through S even before any mission is recorded.
     */
    public NinjaDataImpl() {
        for (MissionRank r : MissionRank.values()) {
            missions.put(r, 0);
        }
    }

    // === Базовое ===

    @Override
    public String getName()              { return name == null ? "Неизвестный" : name; }
    /**
     * Passing null here makes hasName false again and sends getName back to its placeholder.
     */
    @Override
    public void setName(String name)     { this.name = name; }

    // === Скин-деталі ===

    @Override public String getEyeShape()                 { return eyeShape; }
    @Override public void   setEyeShape(String path)      { this.eyeShape = path; }

    @Override public String getHairModel()                { return hairModel; }
    @Override public void   setHairModel(String path)     { this.hairModel = path; }

    @Override public String getSkinTexture()              { return skinTexture; }
    @Override public void   setSkinTexture(String path)   { this.skinTexture = path; }

    @Override public String getLashTexture()              { return lashTexture; }
    @Override public void   setLashTexture(String path)   { this.lashTexture = path; }

    @Override public String getFaceTexture()              { return faceTexture; }
    @Override public void   setFaceTexture(String path)   { this.faceTexture = path; }

    @Override public String getEyeModel()                 { return eyeModel; }
    @Override public void   setEyeModel(String name)      { this.eyeModel = name; }

    @Override public String getMouthTexture()             { return mouthTexture; }
    @Override public void   setMouthTexture(String t)     { this.mouthTexture = t; }

    @Override public String getNoseTexture()              { return noseTexture; }
    @Override public void   setNoseTexture(String t)      { this.noseTexture = t; }

    @Override public String getScarsTexture()             { return scarsTexture; }
    @Override public void   setScarsTexture(String t)     { this.scarsTexture = t; }

    // === Глаза ===

    @Override public int  getPupilColor()            { return pupilColor; }
    @Override public void setPupilColor(int color)   { this.pupilColor = color; }

    // === Прочее ===

    @Override public boolean hasSandPot()             { return hasSandPot; }
    @Override public void    setHasSandPot(boolean v) { this.hasSandPot = v; }

    @Override
    public boolean hasName() {
        // Checks the raw field, so it stays false until setName gets a non-null value, even though
        // getName never returns null.
        return name != null;
    }

    // === Миссии ===
    @Override
    public int getMissionCount(MissionRank rank) {
        // Returns 0 for a null rank or for a rank whose entry is gone; since the constructor fills
        // all ranks, an entry can only go missing if a caller removes it through the map from
        // getAllMissions.
        return missions.getOrDefault(rank, 0);
    }

    @Override
    public void setMissionCount(MissionRank rank, int count) {
        // Overwrites the count rather than adding to it, so recording one more mission means
        // reading getMissionCount and writing back that value plus one; EnumMap.put throws
        // NullPointerException for a null rank.
        missions.put(rank, count);
    }

    @Override
    public Map<MissionRank, Integer> getAllMissions() {
        // Returns the live EnumMap, not a copy, so changes a caller makes to it alter this
        // profile's counts directly.
        return missions;
    }

    @Override
    public int getExamAttempts() {
        return examAttempts;
    }

    @Override
    public void setExamAttempts(int attempts) {
        this.examAttempts = attempts;
    }

    // === Система ранга и роли ===
    @Override
    public NinjaRole getRole() {
        // A role never set, or set to null, reads as SHINOBI, though the field itself stays null
        // until setRole gets a value.
        return role != null ? role : NinjaRole.SHINOBI;
    }

    @Override
    public void setRole(NinjaRole role) {
        this.role = role;
    }

    @Override
    public NinjaRank getRank() {
        return rank;
    }

    @Override
    public void setRank(NinjaRank rank) {
        this.rank = rank;
    }

    // === Деревня и команда ===

    @Override
    public Village getVillage() {
        return village;
    }

    @Override
    public void setVillage(Village village) {
        this.village = village;
    }

    @Override
    public int getTeamNumber() {
        return teamNumber;
    }

    @Override
    public void setTeamNumber(int team) {
        this.teamNumber = team;
    }

    // === Клан ===
    @Override
    public Clan getClan() { return clan; }

    @Override
    public void setClan(Clan clan) { this.clan = clan; }

    /**
     * Treats null and NONE alike as no clan, so setClan(null) and setClan(Clan.NONE) both give
     * false here, while getClan returns null in the first case.
     */
    @Override
    public boolean hasClan() { return clan != null && clan != Clan.NONE; }
}
