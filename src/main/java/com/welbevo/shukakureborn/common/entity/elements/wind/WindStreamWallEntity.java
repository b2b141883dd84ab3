package com.welbevo.shukakureborn.common.entity.elements.wind;

import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CToggleMovementLock;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.List;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

public class WindStreamWallEntity extends Entity {

    /**
     * Only the two-argument constructor sets this, and the save methods below never store it. A
     * wall made any other way starts with a null owner.
     */
    private LivingEntity owner;
    private int lifeTicks = 0;
    private static final int MAX_LIFE = 60;
    
    // Radio del área de protección
    private static final double RADIUS = 5.5; 
    // Fuerza de repulsión para lanzar enemigos hacia afuera
    private static final double PUSH_STRENGTH = 1.5;
    // Daño base
    private static final float DAMAGE = 2.0f; 

    /**
     * Makes sure spawnVisuals runs at most once. It is set even if the call fails, because
     * ClientVfxHandler swallows exceptions, so a failed spawn is never retried.
     */
    private boolean vfxSpawned = false;

    public WindStreamWallEntity(EntityType<?> type, Level level) {
        super(type, level);
        // This flag is set only by this constructor. The owner constructor calls super directly
        // and does not set it.
        this.f_19794_ = true;
    }

    public WindStreamWallEntity(Level level, LivingEntity owner) {
        super(EntityRegistry.wind_stream_wall, level);
        this.owner = owner;
        this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Locks the owner's movement when the wall appears. The removal method sends the matching
        // unlock, so both must stay keyed to the same owner check.
        if (!this.m_9236_().f_46443_ && this.owner instanceof ServerPlayer serverPlayer) {
            NetworkHandler.send(serverPlayer, new S2CToggleMovementLock(true));
        }
        if (this.m_9236_().f_46443_ && !vfxSpawned) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVfxHandler.spawnVisuals(this));
            vfxSpawned = true;
        }
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        if (!this.m_9236_().f_46443_ && this.owner instanceof ServerPlayer serverPlayer) {
            NetworkHandler.send(serverPlayer, new S2CToggleMovementLock(false));
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_8119_() {
        // Reintento de VFX por sincronización
        if (this.m_9236_().f_46443_ && !vfxSpawned) {
            // This retry covers a wall whose visuals did not spawn when it was added to the world.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVfxHandler.spawnVisuals(this));
            vfxSpawned = true;
        }

        super.m_8119_();

        // Only the server branch removes an ownerless wall. The other side just skips the rest of
        // the method every time.
        if (owner == null) { if (!this.m_9236_().f_46443_) this.m_146870_(); return; }
        if (!owner.m_6084_()) { this.m_146870_(); return; }

        // 1. POSICIONAMIENTO (Centrado)
        this.m_6034_(owner.m_20185_(), owner.m_20186_() + 0.1, owner.m_20189_());
        
        // 2. TEMPORIZADOR
        this.lifeTicks++;
        // lifeTicks goes up before this check, so the combat block below runs for counts 1 to 59
        // and the wall ends when the count reaches MAX_LIFE (60).
        if (this.lifeTicks >= MAX_LIFE) {
            this.m_146870_();
            return;
        }

        // --- LÓGICA DE COMBATE (SOLO SERVIDOR) ---
        if (!this.m_9236_().f_46443_) {

            // B) ANCLAJE DEL OWNER
            
            // 1. Bloqueo de Velocidad Horizontal (Matamos la inercia en X y Z)
            //    Esto evita que la velocidad del sprint (que suele estar en XZ) te empuje hacia adelante.
            owner.m_20334_(0, owner.m_20184_().f_82480_, 0);
            
            // 2. Forzar sincronización de velocidad con el cliente
            owner.f_19864_ = true; 

            // C) ÁREA DE EFECTO (AABB Gigante)
            // Definimos un cubo centrado en la entidad con Radio 5.5
            AABB area = this.m_20191_().m_82377_(RADIUS, 2.0, RADIUS);

            // --- 1. DEFENSA ACTIVA (Empujar Proyectiles) ---
            List<Projectile> projectiles = this.m_9236_().m_45976_(Projectile.class, area);
            // Projectiles anywhere in the box are deflected, with no radius check. The direction
            // is normalized in 3D, so its horizontal part shrinks when the projectile is above or
            // below. A projectile 3 blocks due east at the same height gets velocity (1.8, 0.4,
            // 0).
            for (Projectile proj : projectiles) {
                // Ignoramos los proyectiles del dueño
                if (proj.m_19749_() == owner) continue;

                // Calculamos dirección de salida (Desde el centro hacia la flecha)
                Vec3 dir = proj.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                
                // Aplicamos velocidad alta de salida
                // Nota: Multiplicamos por 1.8 para que se sientan "rebotados" con fuerza
                proj.m_20334_(dir.f_82479_ * 1.8, 0.4, dir.f_82481_ * 1.8);
                proj.f_19864_ = true;
            }

            // --- 2. ATAQUE (Empujar Enemigos) ---
            List<LivingEntity> enemies = this.m_9236_().m_45976_(LivingEntity.class, area);
            // The box reaches about 7.8 blocks at its corners (5.5 × √2). The distSq < 30.25 test
            // trims it back to radius 5.5. Damage lands only while f_19802_ is 0, and setting it
            // to 10 spaces out repeat hits. When both centers coincide, normalizing a zero vector
            // gives zero, so the push falls back to the owner's facing.
            for (LivingEntity target : enemies) {
                if (target == owner) continue;

                // Distancia al cuadrado entre las posiciones
                double distSq = target.m_20280_(this);
                
                // Radio de 5.5 al cuadrado = 30.25.
                if (distSq < 30.25) {
                    
                    // A) Daño (Intervalo corto)
                    if (target.f_19802_ == 0) {
                        // Daño mágico
                        target.m_6469_(this.m_269291_().m_269425_(), DAMAGE);
                        
                        // Configuramos su invulnerabilidad manual (10 ticks)
                        target.f_19802_ = 10; 
                    }
                    
                    // B) Físicas (Empujar hacia afuera del círculo)
                    Vec3 pushDir = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    
                    // Protección por si los centros coinciden exacto
                    if (pushDir.m_82556_() < 0.01) pushDir = owner.m_20154_().m_82520_(0, 0.5, 0).m_82541_();

                    // Lanzamos al enemigo con fuerza constante
                    target.m_20334_(
                        pushDir.f_82479_ * PUSH_STRENGTH, 
                        0.5, // Leve salto para alejarlo del suelo visualmente
                        pushDir.f_82481_ * PUSH_STRENGTH
                    );
                    target.f_19864_ = true;
                }
            }

        } else {
            // Cliente: Sincronizar posición con el jugador local
            syncClientPosition();
        }
    }

    @OnlyIn(Dist.CLIENT)
    private void syncClientPosition() {
        // The wall is only repositioned when its owner is the local player instance.
        if (owner == Minecraft.m_91087_().f_91074_) {
             this.m_6034_(owner.m_20185_(), owner.m_20186_() + 0.1, owner.m_20189_());
        }
    }
    
    /**
     * This class is reached only through the DistExecutor lambda, so the particle classes are
     * touched only on the client.
     */
    private static class ClientVfxHandler {
        public static void spawnVisuals(WindStreamWallEntity entity) {
            try {
                 AAALevel.addParticle(
                    entity.m_9236_(), false,
                    // Usamos tu partícula existente
                    ModEffeks.WIND_STREAM_WALL.clone()
                        .bindOnEntity(entity) 
                        .position(0, 0.2f, 0)
                        .rotation(0, -360, 0)
                        .scale(0.33f)
                );
            } catch (Exception e) {}
        }
    }

    @Override protected void m_8097_() {}
    /**
     * Only the tick count is restored. A wall loaded from save has no owner and ends on its first
     * server tick.
     */
    @Override protected void m_7378_(CompoundTag nbt) { lifeTicks = nbt.m_128451_("Age"); }
    @Override protected void m_7380_(CompoundTag nbt) { nbt.m_128405_("Age", lifeTicks); }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
