package com.welbevo.shukakureborn.common.entity.elements.fire;

import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartEntityVfxS2C;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class MarkerEntity extends Entity {
    private int age = 0;

    /**
     * 1200 ticks is 60 seconds at 20 ticks per second.
     */
    private int maxAge = 20 * 60;
    
    /**
     * Saved with the entity, so a reloaded marker does not replay its effect.
     */
    private boolean vfxTriggered = false;

    // The VFX effect key to play.
    private static final String MARKER_VFX_EFFECT = "photon:firewal";
    // The default duration of the VFX.
    private static final int MARKER_VFX_DURATION = 1_200;

    public MarkerEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public MarkerEntity(EntityType<?> type, Level level, int lifeTime) {
        this(type, level);
        // A lifetime of 0 or less removes the marker on its first server tick, because age is
        // already 1 when it is compared.
        this.maxAge = lifeTime;
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag nbt) {
        this.age = nbt.m_128451_("Age");
        this.maxAge = nbt.m_128451_("MaxAge");
        this.vfxTriggered = nbt.m_128471_("VfxTriggered");
    }

    @Override
    protected void m_7380_(CompoundTag nbt) {
        nbt.m_128405_("Age", this.age);
        nbt.m_128405_("MaxAge", this.maxAge);
        nbt.m_128379_("VfxTriggered", this.vfxTriggered);
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Start the effect when the entity is first added to the world.
        if (!this.m_9236_().m_5776_() && !vfxTriggered) {
            startVfxEffect();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_()) {
            // Age advances only on the server. Clients never count it, so getAge and isExpired are
            // only meaningful server-side.
            this.age++;

            if (!vfxTriggered && this.age == 1) {
                startVfxEffect();
            }

            if (!vfxTriggered && this.age == 5) {
                startVfxEffect();
            }
            
            // Debug: Print age every 20 ticks
            if (this.age % 20 == 0) { // Every second
                System.out.println("MarkerEntity " + this.m_19879_() + " age: " + this.age + "/" + this.maxAge + " at " + this.m_20182_());
            }
            
            // Uses the same >= rule as isExpired, so both agree on the tick of removal.
            if (this.age >= this.maxAge) {
                System.out.println("MarkerEntity " + this.m_19879_() + " expired, removing...");
                this.m_146870_();
            }
        }
    }

    private void startVfxEffect() {
        // Guard: method should only run on the server.
        if (!(this.m_9236_() instanceof ServerLevel)) return;

        System.out.println("Starting VFX for MarkerEntity ID: " + this.m_19879_() + " at pos: " + this.m_20182_());

        sendVfxPacketToNearbyPlayers(MARKER_VFX_EFFECT, MARKER_VFX_DURATION);

        // Mark that the effect has been started to prevent it from re-triggering.
        vfxTriggered = true;
    }

    /**
     * Sends a VFX trigger packet to nearby players, instructing them to play a specific visual effect.
     *
     * @param effectKey The key of the visual effect to be played.
     * @param duration  The duration of the visual effect.
     */
    private void sendVfxPacketToNearbyPlayers(String effectKey, int duration) {
        if (!(this.m_9236_() instanceof ServerLevel)) return;

        StartEntityVfxS2C packet = new StartEntityVfxS2C(this.m_19879_(), effectKey, duration);
        NetworkHandler.sendNearby(this, packet);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public int getAge() {
        return this.age;
    }

    public int getMaxAge() {
        return this.maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public boolean isExpired() {
        return this.age >= this.maxAge;
    }

    /**
     * Plays a custom VFX effect if no effect has been triggered yet.
     *
     * @param effectKey The key of the visual effect to be played.
     * @param duration  The duration of the visual effect.
     */
    public void setCustomVfx(String effectKey, int duration) {
        // On the server the default effect already fires when the marker is added to the world.
        // This call therefore only takes effect if it is made before the marker is added.
        if (!this.m_9236_().m_5776_() && !vfxTriggered) {
            sendVfxPacketToNearbyPlayers(effectKey, duration);
            vfxTriggered = true;
        }
    }
}
