/*
 * Contract for one player's ninja profile: name, appearance texture and model paths, pupil colour,
 * a sand-pot flag, mission counts per MissionRank, exam attempts, role and rank, village, team
 * number and clan. Each value has a getter and setter pair, with hasName, hasClan and hasSandPot
 * as checks; NinjaDataImpl defines the defaults and fallbacks.
 */
package com.welbevo.shukakureborn.common.capability;

import java.util.Map;

public interface NinjaData {

    // === Базовое ===
    String getName();
    void setName(String name);

    // === Скин-деталі ===
    String getEyeShape();
    void setEyeShape(String path);

    String getHairModel();
    void setHairModel(String path);

    String getSkinTexture();
    void setSkinTexture(String path);

    String getLashTexture();
    void setLashTexture(String path);

    String getFaceTexture();
    void setFaceTexture(String path);

    /** ID модели глаз. */
    String getEyeModel();
    void setEyeModel(String name);

    /** Путь к текстуре рта. */
    String getMouthTexture();
    void setMouthTexture(String texture);

    /** Путь к текстуре носа. */
    String getNoseTexture();
    void setNoseTexture(String texture);

    /** Путь к текстуре шрамов. */
    String getScarsTexture();
    void setScarsTexture(String texture);

    // === Глаза ===
    /** Цвет зрачка. */
    int getPupilColor();
    void setPupilColor(int color);

    // === Прочее ===
    boolean hasSandPot();
    void setHasSandPot(boolean has);

    // === Миссии ===
    int getMissionCount(MissionRank rank);
    void setMissionCount(MissionRank rank, int count);
    /**
     * In NinjaDataImpl this is the backing map itself, so writes through it change the stored
     * counts.
     */
    Map<MissionRank, Integer> getAllMissions();

    int getExamAttempts();
    void setExamAttempts(int attempts);

    // === Система ранга и роли ===
    NinjaRole getRole();
    void setRole(NinjaRole role);

    NinjaRank getRank();
    void setRank(NinjaRank rank);

    /**
     * Reports whether a name was set; in NinjaDataImpl getName still returns a placeholder when
     * this is false.
     */
    boolean hasName();

    // === Деревня и команда ===
    Village getVillage();
    void setVillage(Village village);

    int getTeamNumber();
    void setTeamNumber(int team);

    // === Клан ===
    Clan getClan();
    void setClan(Clan clan);
    /**
     * In NinjaDataImpl, true only for a non-null clan other than Clan.NONE.
     */
    boolean hasClan();
}
