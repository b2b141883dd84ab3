/*
 * A log drawn from an OBJ model that hovers for hoverTicks, then falls under its own simple
 * gravity, plays a landing sound on first ground contact, and is removed when life runs out.
 * m_8119_ drives these phases, and the tag methods save and restore hover, fall and landed state.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.objloader.IHasObjModel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class ReplacementLogEntity extends Entity implements IHasObjModel {
    private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "obj/replacement_log.obj");
    private static final ResourceLocation TEX   = new ResourceLocation("shukakureborn", "textures/entity/replacement_log.png");

    private int life      = 60;  // Total lifetime
    private int hoverTicks = 8;   // Time before falling
    private boolean falling = false;
    private int fallTicks = 0;

    /**
     * Keeps the landing sound to a single play.
     */
    private boolean hasLanded = false;

    public ReplacementLogEntity(EntityType<? extends ReplacementLogEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = false;
        this.m_20242_(true);
    }

    public void setLifetime(int life) { this.life = life; }
    /**
     * Negative hover counts clamp to 0; setLifetime has no clamp, so a value of 1 or less removes
     * the log on its first tick.
     */
    public void setHoverTicks(int t)  { this.hoverTicks = Math.max(0, t); }
    public int  getFallTicks(){ return fallTicks; }
    /**
     * Render interpolation value: 0 while hovering, otherwise fallTicks plus the partial tick,
     * with no upper bound.
     */
    public float fallProgress(float pt) {
        if (!falling) return 0f;
        return fallTicks + pt;
    }

    /**
     * No synced data is defined, so each side keeps its own counters.
     */
    @Override protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {
        // life and hover keep their defaults when their keys are absent; the other fields read as
        // false or 0.
        if (tag.m_128441_("life")) life = tag.m_128451_("life");
        if (tag.m_128441_("hover")) hoverTicks = Math.max(0, tag.m_128451_("hover"));
        falling = tag.m_128471_("falling");
        fallTicks = tag.m_128451_("fallTicks");
        hasLanded = tag.m_128471_("landed");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("life", life);
        tag.m_128405_("hover", hoverTicks);
        tag.m_128379_("falling", falling);
        tag.m_128405_("fallTicks", fallTicks);
        tag.m_128379_("landed", hasLanded);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // With hoverTicks = 8, eight ticks count down with velocity zeroed, the ninth switches to
        // falling, and fallTicks first becomes 1 on the tenth.
        if (!falling) {
            // Hovering for a few ticks
            if (hoverTicks > 0) {
                hoverTicks--;
                if (!m_9236_().f_46443_) this.m_20334_(0, 0, 0);
            } else {
                falling = true;
                this.m_20242_(false);
            }
        } else {
            // Falling
            fallTicks++;
            if (!m_9236_().f_46443_) {
                // Simple gravity
                this.m_20334_(m_20184_().f_82479_, m_20184_().f_82480_ - 0.08, m_20184_().f_82481_);
                this.m_6478_(MoverType.SELF, this.m_20184_());

                // Check for landing
                if (this.m_20096_() && !hasLanded) {
                    hasLanded = true;
                    this.m_20334_(0, 0, 0);
                    // Play landing sound
                    m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12633_, SoundSource.BLOCKS, 0.8f, 0.9f);
                } else if (!this.m_20096_()) {
                    // Add slight air resistance
                    this.m_20256_(m_20184_().m_82490_(0.98));
                }
            }
        }

        // life counts down in every phase, so with the default of 60 the log is removed on its
        // 60th tick whether or not it has landed.
        if (--life <= 0) this.m_146870_();
    }

    @Override public ResourceLocation objModel()   { return MODEL; }
    @Override public ResourceLocation objTexture() { return TEX; }
    @Override public float baseScale() { return 2.0f; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
