/*
 * cameraShake is the entry point: on the server it creates the entity, sets its four settings and
 * adds it to the level. Radius, magnitude, duration and fade live in synced entity data, so
 * getShakeAmount reads the same values wherever it runs. getShakeAmount multiplies a time factor
 * and a distance factor into a strength for one player. The tick removes the entity once f_19797_
 * passes duration plus fade. The same four values are written to and read back from NBT under
 * matching keys.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * An invisible marker that shakes the camera of players within its radius: full magnitude for
 * duration ticks, then fading to nothing over fade ticks, weaker with distance. It removes itself
 * after duration plus fade.
 */
public class EntityCameraShake extends Entity {
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(EntityCameraShake.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> MAGNITUDE = SynchedEntityData.m_135353_(EntityCameraShake.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(EntityCameraShake.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> FADE = SynchedEntityData.m_135353_(EntityCameraShake.class, EntityDataSerializers.f_135028_);

    public EntityCameraShake(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Spawns a shake at pos on the server; on the client it does nothing. */
    public static void cameraShake(Level level, Vec3 pos, float radius, float magnitude, int duration, int fade) {
        // Nothing is spawned on the client side, when EntityRegistry.camerashaker is null, or when
        // m_20615_ returns null below.
        if (level.f_46443_ || EntityRegistry.camerashaker == null) return;
        EntityCameraShake shake = EntityRegistry.camerashaker.m_20615_(level);
        if (shake == null) return;
        shake.m_146884_(pos);
        // The settings are written before m_7967_ adds the entity, so it enters the level with
        // them in place of the defaults from m_8097_.
        shake.f_19804_.m_135381_(RADIUS, radius);
        shake.f_19804_.m_135381_(MAGNITUDE, magnitude);
        shake.f_19804_.m_135381_(DURATION, duration);
        shake.f_19804_.m_135381_(FADE, fade);
        level.m_7967_(shake);
    }

    public float getRadius() {
        return f_19804_.m_135370_(RADIUS);
    }

    /** Magnitude at the player now: constant, then fading; scaled down with distance. */
    public float getShakeAmount(Player player, float partialTick) {
        float time = f_19797_ + partialTick;
        int duration = f_19804_.m_135370_(DURATION);
        int fade = f_19804_.m_135370_(FADE);
        // Example: duration 20 and fade 10 at time 25 give 1 - 5/10 = 0.5; at time 30 or later the
        // factor clamps to 0. A fade of zero or less drops the factor to 0 as soon as duration
        // ends, which also avoids dividing by zero.
        float timeFactor = time < duration ? 1.0F
                : fade <= 0 ? 0.0F : Math.max(0.0F, 1.0F - (time - duration) / fade);
        float radius = getRadius();
        // Example: radius 10 and a player 4 blocks away give 1 - 4/10 = 0.6. With magnitude 1 and
        // a time factor of 0.5, the result is 0.3. Players beyond the radius clamp to 0, and a
        // radius of zero or less gives 0 for everyone.
        float distanceFactor = radius <= 0.0F ? 0.0F : Math.max(0.0F, 1.0F - m_20270_(player) / radius);
        return f_19804_.m_135370_(MAGNITUDE) * timeFactor * distanceFactor;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The comparison is strict: with the defaults duration 0 and fade 5, removal happens once
        // f_19797_ reaches 6.
        if (f_19797_ > f_19804_.m_135370_(DURATION) + f_19804_.m_135370_(FADE)) m_146870_();
    }

    @Override
    protected void m_8097_() {
        // These values stay only when cameraShake is not used: radius 10, magnitude 1, no constant
        // phase and a 5-tick fade.
        f_19804_.m_135372_(RADIUS, 10.0F);
        f_19804_.m_135372_(MAGNITUDE, 1.0F);
        f_19804_.m_135372_(DURATION, 0);
        f_19804_.m_135372_(FADE, 5);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The keys match those written by m_7380_ below.
        f_19804_.m_135381_(RADIUS, tag.m_128457_("radius"));
        f_19804_.m_135381_(MAGNITUDE, tag.m_128457_("magnitude"));
        f_19804_.m_135381_(DURATION, tag.m_128451_("duration"));
        f_19804_.m_135381_(FADE, tag.m_128451_("fade"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("radius", getRadius());
        tag.m_128350_("magnitude", f_19804_.m_135370_(MAGNITUDE));
        tag.m_128405_("duration", f_19804_.m_135370_(DURATION));
        tag.m_128405_("fade", f_19804_.m_135370_(FADE));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
