/*
 * Turns EntityKunai into a shadow kunai whose m_5603_ returns false for every entity. Its first
 * block landing, where f_46443_ is false, is handed to
 * KagemaneShurikenNoJutsu.onShadowKunaiLanded. While not in ground, it leaves a two-particle dust
 * trail each m_8119_ call where f_46443_ is set.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.clans.nara.jutsu.KagemaneShurikenNoJutsu;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public class EntityShadowKunai extends EntityKunai {

    /**
     * Makes onShadowKunaiLanded fire at most once per entity, even if m_8060_ runs again.
     */
    private boolean triggered = false;

    public EntityShadowKunai(EntityType<? extends EntityShadowKunai> entityType, Level world) {
        super(entityType, world);
    }

    public EntityShadowKunai(Level world) {
        super(EntityRegistry.shadow_kunai, world);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Two dust particles per call: i = 0 at the current position, and i = 1 a quarter of the
        // velocity behind, both raised by 0.05. A velocity of (0.8, 0, 0) puts the second one at x
        // - 0.2.
        if(m_9236_().f_46443_ && !isInGround()) {
            Vec3 look = m_20184_();
            Vec3 vec = m_20182_();
            for(int i = 0; i < 2; i++)
                m_9236_().m_7106_(new DustParticleOptions(new Vector3f(0.03f, 0f, 0.12f), 0.7f), vec.f_82479_ - look.f_82479_ * i * 0.25D, vec.f_82480_ - look.f_82480_ * i * 0.25D + 0.05D, vec.f_82481_ - look.f_82481_ * i * 0.25D, 0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    protected boolean m_5603_(Entity hitEntity){
        return false;
    }

    @Override
    protected void m_8060_(BlockHitResult hitResult) {
        super.m_8060_(hitResult);
        // super.m_8060_ runs first; the landing callback then fires only where f_46443_ is false.
        if (!m_9236_().f_46443_ && !this.triggered) {
            this.triggered = true;
            KagemaneShurikenNoJutsu.onShadowKunaiLanded(this);
        }
    }
    /**
     * Forge's NetworkHooks builds the spawn packet for this entity.
     */
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
