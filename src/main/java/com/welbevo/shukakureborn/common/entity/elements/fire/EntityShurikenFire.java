package com.welbevo.shukakureborn.common.entity.elements.fire;

import com.welbevo.shukakureborn.common.entity.FlameThreadEntity;
import com.welbevo.shukakureborn.common.events.HeavySlowHandler;
import com.welbevo.shukakureborn.common.jutsu.utility.SubstitutionHandler;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An arcing shuriken projectile that slows and ignites the entity it hits
 * and spawns a flame thread between the thrower and the target.
 */
public class EntityShurikenFire extends AbstractArrow implements ItemSupplier {

	/** Synced arc index: -1 (left), 0 (center), +1 (right). */
	private static final EntityDataAccessor<Integer> ARC_INDEX =
			SynchedEntityData.m_135353_(EntityShurikenFire.class, EntityDataSerializers.f_135028_);

	/** True while tethered to the owner; released on ground impact, owner loss, distance or timeout. */
	private static final EntityDataAccessor<Boolean> TETHERED =
			SynchedEntityData.m_135353_(EntityShurikenFire.class, EntityDataSerializers.f_135035_);


	/** How strong the side “roll” push is at launch (per arc). */
	private static final double ARC_SIDE_V = 0.55;
	/** Small upward component added at launch. */
	private static final double ARC_UP_V = 0.10;

	/** Ticks after which the tether is released. */
	private static final int TETHER_MAX_TICKS = 60;

	/** Squared distance from the owner beyond which the tether is released (48 blocks). */
	private static final double TETHER_MAX_DIST_SQ = 48 * 48.0;

	/**
	 * Set once the launch push has been applied, so the sideways push is added on one tick only
	 * and not every tick.
	 */
	private boolean initializedArc = false;
	/**
	 * Counts ticks only while tethered; the tether is released once this goes past
	 * TETHER_MAX_TICKS, which is on tick 61.
	 */
	private int tetherTicks = 0;

	/** The ID of the FlameThreadEntity spawned on hit. */
	private int flameThreadId = -1;

	/**
	 * A single generator shared by every shuriken, so each new instance draws its own stance
	 * values.
	 */
	private static final Random rnd = new Random();

	/** Random angle between 30° and 90°. */
	private final float randomAngle = 30.0F + rnd.nextFloat() * 60.0F;

	/** Random rotation between 0° and 360°. */
	private final float randomRotation = rnd.nextFloat() * 360.0F;

	public EntityShurikenFire(EntityType<? extends EntityShurikenFire> type, Level level) {
		super(type, level);
		this.m_20242_(true);
		this.m_36781_(75.0);
		this.m_36767_((byte) 1);
		this.f_36705_ = Pickup.DISALLOWED;
	}

	public EntityShurikenFire(Level level) {
		this(EntityRegistry.entity_shuriken_fire, level);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(ARC_INDEX, 0);
		this.f_19804_.m_135372_(TETHERED, true);
	}

	// === Accessors ===
	public void setArcIndex(int idx) {
		// Values are clamped to -1..1, so 5 is stored as 1 and -3 as -1.
		this.f_19804_.m_135381_(ARC_INDEX, Math.max(-1, Math.min(1, idx)));
	}

	public int getArcIndex() {
		return this.f_19804_.m_135370_(ARC_INDEX);
	}

	public boolean isTethered() {
		return this.f_19804_.m_135370_(TETHERED);
	}

	public void setTethered(boolean b) {
		this.f_19804_.m_135381_(TETHERED, b);
	}

	public boolean isInGround() {
		return this.f_36703_;
	}

	/** Set the ID of the associated FlameThreadEntity. */
	public void setFlameThreadId(int id) {
		this.flameThreadId = id;
	}

	/** Get the ID of the associated FlameThreadEntity. */
	public int getFlameThreadId() {
		return this.flameThreadId;
	}

	/** Get the randomized stance angle for this shuriken. */
	public float getRandomAngle() {
		return this.randomAngle;
	}

	/** Get the randomized stance rotation for this shuriken. */
	public float getRandomRotation() {
		return this.randomRotation;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.f_36703_) {
			// Release the tether once it lands in the ground
			if (isTethered()) {
				setTethered(false);
				m_20242_(false);
			}
		}

		// While tethered, count ticks and release when a limit is exceeded
		if (isTethered()) {
			this.tetherTicks++;

			// Hard release if the owner is gone, too far away or the tether lasted too long.
			Entity owner = this.m_19749_();
			// Distances are compared squared against 48*48 = 2304, so no square root is needed. A
			// null owner fails the instanceof test and also releases the tether.
			if (!(owner instanceof LivingEntity) || this.m_20280_(owner) > TETHER_MAX_DIST_SQ
					|| this.tetherTicks > TETHER_MAX_TICKS) {
				setTethered(false);
				m_20242_(false);
			}
		}

		// On first tick as an in-world projectile, set an initial sideways push.
		if (!this.initializedArc && this.m_19749_() instanceof LivingEntity) {
			this.initializedArc = true;
			LivingEntity owner = (LivingEntity) this.m_19749_();

			// Calculate right-hand direction from owner's look direction
			Vec3 look = owner.m_20154_().m_82541_();
			// Right vector is cross product of look with up vector (world X straight up or down)
			Vec3 worldUp = (Math.abs(look.f_82480_) < 0.99) ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
			Vec3 right = look.m_82537_(worldUp).m_82541_();

			// With idx = +1 the push is 0.55 along right and 0.10 + 0.02 = 0.12 up. With -1 it is
			// 0.55 to the left and 0.08 up. With 0 it is only 0.10 up.
			int idx = getArcIndex(); // -1 left, +1 right
			// Side roll + a small upward bump so it arcs away from the player
			Vec3 extra = right.m_82490_(ARC_SIDE_V * idx).m_82520_(0, ARC_UP_V + ARC_UP_V * idx * 0.2, 0);
			this.m_20256_(this.m_20184_().m_82549_(extra));
		}
	}

	@Override
	protected void m_5790_(EntityHitResult result) {
		super.m_5790_(result);
		// Hit effects and removal happen only on the server.
		if (!this.m_9236_().f_46443_) {
			if (result.m_82443_() instanceof LivingEntity target) {
				// Special handling for server players
				if (target instanceof ServerPlayer player) {
					// Check if effect should be negated by multiple substitution jutsu
					if (SubstitutionHandler.shouldNegateEffect(player)) {
						// A negated hit still removes the shuriken. Returning here skips the slow,
						// the fire and the thread.
						this.m_146870_();
						return;
					}

					// Check if effect should be negated by individual substitution jutsu
					boolean effectPrevented = SubstitutionHandler.onIncomingStun(player, this);

					if (effectPrevented) {
						this.m_146870_();
						return;
					}
				}

				// Apply the effect only when thrown by a server player
				Entity owner = this.m_19749_();
				// Mobs or non-player owners still consume the shuriken but apply nothing. In that
				// case flameThreadId stays -1.
				if (owner instanceof ServerPlayer player) {
					HeavySlowHandler.applySlow(target, 60); // Apply a slow effect

					target.m_20254_(5);

					// Spawn a FlameThread linking the owner and the target
					FlameThreadEntity thread = new FlameThreadEntity(player.m_9236_(), player, target);
					player.m_9236_().m_7967_(thread);

					// Remember the FlameThread ID on this shuriken
					this.setFlameThreadId(thread.m_19879_());
				}
			}
			// Always removed after hitting an entity
			this.m_146870_();
		}
	}

	@Override
	protected void m_8060_(BlockHitResult result) {
		super.m_8060_(result);
		// Hitting a block ends the tether, puts out the shuriken's own fire and turns gravity back
		// on, whatever the tick count.
		this.setTethered(false);
		this.m_20254_(0);
		this.m_20242_(false);
	}

	/**
	 * No item is recovered from this projectile.
	 */
	@Override
	protected ItemStack m_7941_() {
		// Paired with Pickup.DISALLOWED in the constructor, so a landed shuriken yields nothing.
		return ItemStack.f_41583_;
	}

	@Override
	public ItemStack m_7846_() {
		// Return the shuriken item so the renderer can use ItemRenderer.
		return new ItemStack(ItemRegistry.shuriken);
	}

	@Override
	public void m_7380_(CompoundTag compound) {
		super.m_7380_(compound);
		compound.m_128405_("ArcIndex", this.f_19804_.m_135370_(ARC_INDEX));
		compound.m_128379_("Tethered", this.f_19804_.m_135370_(TETHERED));
		compound.m_128405_("FlameThreadId", this.flameThreadId);
	}

	@Override
	public void m_7378_(CompoundTag compound) {
		super.m_7378_(compound);
		if (compound.m_128441_("ArcIndex")) {
			this.f_19804_.m_135381_(ARC_INDEX, compound.m_128451_("ArcIndex"));
		}
		if (compound.m_128441_("Tethered")) {
			this.f_19804_.m_135381_(TETHERED, compound.m_128471_("Tethered"));
		}
		if (compound.m_128441_("FlameThreadId")) {
			this.flameThreadId = compound.m_128451_("FlameThreadId");
		}
	}
}
