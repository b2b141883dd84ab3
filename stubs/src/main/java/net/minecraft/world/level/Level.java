// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A level: blocks in a plain map over a flat ground, block entities, entities by id, game and day
 * time, and a record of the sounds, particles and level events it was asked to play.
 */
public abstract class Level implements LevelAccessor {
    private static final ResourceKey<?> DIMENSION_REGISTRY = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION_REGISTRY, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(DIMENSION_REGISTRY, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(DIMENSION_REGISTRY, new ResourceLocation("the_end"));
    /**
     * Build heights are fixed at -64 to 320 for every dimension here, while the game takes them
     * from the dimension type, so the nether and the end keep the overworld's range in this stub.
     */
    private static final int MIN_Y = -64, MAX_Y = 320, RECORD_LIMIT = 1000;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private BlockState groundState;
    private int groundTop = -1;
    private long gameTime, dayTime;
    private DamageSources damageSources;

    /** What the level was asked to play or show, newest last (the oldest are dropped past a limit). */
    public record Sound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public record Particle(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz, int count, double speed) { }
    public record Event(int type, BlockPos pos, int data) { }
    public final List<Sound> sounds = new ArrayList<>();
    public final List<Particle> particles = new ArrayList<>();
    public final List<Event> events = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.groundState = Blocks.f_50069_.m_49966_();
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public boolean m_5776_() { return f_46443_; }
    @Override public RandomSource m_213780_() { return f_46441_; }
    public MinecraftServer m_7654_() { return null; }
    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    // ---- time

    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    /** A client level takes the server's times when it is made, as the game's set-time packet gives them. */
    public void setTimesFrom(Level server) { gameTime = server.gameTime; dayTime = server.dayTime; }

    // ---- blocks

    public int m_141937_() { return MIN_Y; }
    public int m_151558_() { return MAX_Y; }
    public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < MIN_Y || pos.m_123342_() >= MAX_Y; }

    /** Sets the flat ground: every position at or below the top height not otherwise set holds the state (null: none). */
    public void setGround(int top, BlockState state) {
        groundTop = top;
        groundState = state;
    }

    private static BlockState air() { return Blocks.f_50016_.m_49966_(); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        if (s != null) return s;
        // A position outside the build height reads as plain air here; the game returns void air
        // for it.
        return groundState != null && pos.m_123342_() <= groundTop && pos.m_123342_() >= MIN_Y ? groundState : air();
    }

    @Override
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    /**
     * The flags are only partly honoured: flag 2's shape updates to neighbours are made, but flag
     * 1's neighbour notifications, lighting and client sync never happen, and the shape updates
     * recurse with no depth limit, unlike the game's limit of 512.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        boolean belowGround = groundState != null && pos.m_123342_() <= groundTop;
        if (state.m_60795_() && !belowGround) blocks.remove(pos);
        else blocks.put(pos, state);
        if (old.m_60734_() != state.m_60734_()) {
            old.m_60753_(this, pos, state, false);
            if (old.m_155947_()) m_46747_(pos);
            if (state.m_60734_() instanceof EntityBlock eb) {
                BlockEntity be = eb.m_142194_(pos, state);
                if (be != null) m_151523_(be);
            }
            state.m_60696_(this, pos, old, false);
        } else {
            BlockEntity be = blockEntities.get(pos);
            if (be != null) be.m_155250_(state);
        }
        if ((flags & 2) != 0 && (flags & 16) == 0) for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState was = m_8055_(n), now = was.m_60728_(d.m_122424_(), state, this, n, pos);
            if (now != was) m_7731_(n, now, flags & ~33);
        }
        return true;
    }

    /**
     * Always leaves air and ignores the moving flag; the game leaves the position's fluid in place
     * (a waterlogged block becomes water) and adds flag 64 when moving.
     */
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, air(), 3); }
    public boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }

    /** Breaks the block: the break event (2001) is recorded and the position becomes air. */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        m_46796_(2001, pos, net.minecraft.world.level.block.Block.m_49956_(state));
        // The drop flag and the breaker are ignored, so no items fall and no game event is sent,
        // and the position becomes air even where the game would leave the block's fluid behind.
        return m_7731_(pos, air(), 3);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    /** The host draws these each frame. */
    public Iterable<BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }
    public void m_151523_(BlockEntity be) {
        be.m_142339_(this);
        blockEntities.put(be.m_58899_().m_7949_(), be);
    }
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.m_7651_();
    }

    /** The position above the highest non-air block of the column. */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        // The heightmap type is ignored, so every non-air block counts, whereas the game's types
        // skip, for instance, leaves or blocks that do not block motion.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(pos.m_123341_(), MAX_Y - 1, pos.m_123343_());
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            if (!m_8055_(p.m_142448_(y)).m_60795_()) return new BlockPos(pos.m_123341_(), y + 1, pos.m_123343_());
        }
        return new BlockPos(pos.m_123341_(), MIN_Y, pos.m_123343_());
    }

    /** The collision boxes (in world coordinates) of blocks and of solid entities that meet the box. */
    public List<AABB> collisionBoxes(Entity mover, AABB box) {
        List<AABB> out = new ArrayList<>();
        int x0 = (int) Math.floor(box.f_82288_) - 1, x1 = (int) Math.floor(box.f_82291_) + 1;
        int y0 = (int) Math.floor(box.f_82289_) - 1, y1 = (int) Math.floor(box.f_82292_) + 1;
        int z0 = (int) Math.floor(box.f_82290_) - 1, z1 = (int) Math.floor(box.f_82293_) + 1;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockState s = m_8055_(p.m_122178_(x, y, z));
            if (s.m_60795_()) continue;
            for (AABB b : s.m_60812_(this, p).m_83299_()) {
                AABB w = b.m_82386_(x, y, z);
                if (w.m_82381_(box)) out.add(w);
            }
        }
        for (Entity e : entities.values()) {
            if (e != mover && e.m_5829_() && (mover == null || !mover.m_20365_(e)) && e.m_20191_().m_82381_(box)) out.add(e.m_20191_());
        }
        return out;
    }

    public boolean m_45756_(Entity entity, AABB box) {
        for (AABB b : collisionBoxes(entity, box)) if (b.m_82381_(box)) return false;
        return true;
    }
    public boolean m_45786_(Entity entity) { return m_45756_(entity, entity.m_20191_()); }

    /** The first block the segment meets (its collision or outline shape, or a fluid when asked). */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int ex = (int) Math.floor(to.f_82479_), ey = (int) Math.floor(to.f_82480_), ez = (int) Math.floor(to.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tmx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - frac(from.f_82479_) : frac(from.f_82479_));
        double tmy = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - frac(from.f_82480_) : frac(from.f_82480_));
        double tmz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - frac(from.f_82481_) : frac(from.f_82481_));
        for (int steps = 0; steps < 4096; steps++) {
            BlockHitResult hit = clipBlock(ctx, new BlockPos(x, y, z), from, to);
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tmx < tmy && tmx < tmz) { if (tmx > 1) break; x += sx; tmx += tdx; }
            else if (tmy < tmz) { if (tmy > 1) break; y += sy; tmy += tdy; }
            else { if (tmz > 1) break; z += sz; tmz += tdz; }
        }
        Vec3 d = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, nearest(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
    }

    private static double frac(double v) { return v - Math.floor(v); }

    private BlockHitResult clipBlock(ClipContext ctx, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = m_8055_(pos);
        List<AABB> boxes = new ArrayList<>();
        if (!state.m_60795_()) {
            VoxelShape shape = ctx.block == ClipContext.Block.COLLIDER ? state.m_60812_(this, pos) : state.m_60651_(this, pos, CollisionContext.m_82749_());
            boxes.addAll(shape.m_83299_());
        }
        // Any fluid counts as a full cube, and SOURCE_ONLY is treated like ANY; the game uses the
        // fluid's own shape and picks only source fluids for SOURCE_ONLY.
        if (ctx.fluid != ClipContext.Fluid.NONE && !m_6425_(pos).m_76178_()) boxes.add(new AABB(0, 0, 0, 1, 1, 1));
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        Vec3 dir = to.m_82546_(from), near = from.m_82549_(dir.m_82490_(0.001));
        for (AABB local : boxes) {
            AABB box = local.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (dir.m_82556_() >= 1.0E-7 && box.m_82393_(near.f_82479_, near.f_82480_, near.f_82481_))
                return new BlockHitResult(near, nearest(dir.f_82479_, dir.f_82480_, dir.f_82481_).m_122424_(), pos, true);
            var at = box.m_82371_(from, to);
            if (at.isEmpty()) continue;
            Vec3 p = at.get();
            double d = p.m_82557_(from);
            if (d < bestDist) {
                bestDist = d;
                best = new BlockHitResult(p, face(box, p), pos, false);
            }
        }
        return best;
    }

    private static Direction face(AABB b, Vec3 p) {
        double e = 1.0E-6;
        if (Math.abs(p.f_82480_ - b.f_82292_) < e) return Direction.UP;
        if (Math.abs(p.f_82480_ - b.f_82289_) < e) return Direction.DOWN;
        if (Math.abs(p.f_82479_ - b.f_82288_) < e) return Direction.WEST;
        if (Math.abs(p.f_82479_ - b.f_82291_) < e) return Direction.EAST;
        if (Math.abs(p.f_82481_ - b.f_82290_) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ay >= ax && ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities

    /** Adds the entity to this level; false when it is removed or already here. */
    public boolean m_7967_(Entity entity) { return addEntity(entity); }

    protected boolean addEntity(Entity entity) {
        if (entity.m_213877_() || entities.containsKey(entity.m_19879_())) return false;
        if (entity.m_9236_() != this) entity.m_284535_(this);
        entities.put(entity.m_19879_(), entity);
        entity.onAddedToWorld();
        return true;
    }

    /** Takes the entity out of the level (called when it is removed). */
    public void removeEntity(Entity entity) {
        if (entities.get(entity.m_19879_()) == entity) {
            entities.remove(entity.m_19879_());
            entity.onRemovedFromWorld();
        }
    }

    public Entity m_6815_(int id) { return entities.get(id); }
    public Iterable<Entity> m_8583_() { return List.copyOf(entities.values()); }
    public abstract List<? extends Player> m_6907_();

    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }
    public List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> !e.m_5833_()); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && (filter == null || filter.test(type.cast(e)))) out.add(type.cast(e));
        }
        return out;
    }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> !e.m_5833_()); }

    /** One tick of the entities: each one not riding is ticked, then its passengers ride along. */
    protected void tickEntities() {
        for (Entity e : List.copyOf(entities.values())) {
            if (e.m_213877_() || e.m_20159_()) continue;
            e.m_146867_();
            e.f_19797_++;
            e.m_8119_();
            for (Entity p : e.m_20197_()) tickPassenger(e, p);
        }
        gameTime++;
        // Day time advances every tick here; the game moves it only while the daylight cycle game
        // rule is on.
        dayTime++;
    }

    private void tickPassenger(Entity vehicle, Entity p) {
        if (p.m_213877_() || p.m_20202_() != vehicle) return;
        p.m_146867_();
        p.f_19797_++;
        p.m_6083_();
        for (Entity q : p.m_20197_()) tickPassenger(p, q);
    }

    // ---- sounds, particles, events, explosions

    protected static <T> void record(List<T> list, T item) {
        list.add(item);
        if (list.size() > RECORD_LIMIT) list.remove(0);
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        record(sounds, new Sound(except, x, y, z, sound, source, volume, pitch));
    }
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }
    public void m_6269_(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, at.m_20185_(), at.m_20186_(), at.m_20189_(), sound, source, volume, pitch);
    }

    public void m_7106_(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
        record(particles, new Particle(type, x, y, z, dx, dy, dz, 1, 0));
    }

    public void m_5898_(Player except, int type, BlockPos pos, int data) { record(events, new Event(type, pos, data)); }
    public void m_46796_(int type, BlockPos pos, int data) { m_5898_(null, type, pos, data); }
    /**
     * Game events are dropped here; the game passes them on to listeners such as sculk sensors.
     */
    public void m_220400_(Entity source, GameEvent event, Vec3 pos) { }

    /**
     * A plain explosion: living entities within twice the radius take damage and are pushed away by
     * nearness; unless the interaction is NONE, the non-air blocks within the radius become air.
     */
    public void m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // Much plainer than the game's explosion: damage has no exposure factor, so walls give no
        // cover, blast protection does not cut the push, blocks go regardless of blast resistance
        // or the mob griefing rule, nothing drops, and no sound or particles are recorded.
        if (f_46443_) return;
        Vec3 c = new Vec3(x, y, z);
        double reach = radius * 2.0;
        Entity attacker = source instanceof Projectile p ? p.m_19749_() : source instanceof LivingEntity ? source : null;
        DamageSource dmg = m_269111_().m_269036_(source, attacker);
        for (Entity e : m_6249_(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach), e -> true)) {
            double dist = Math.sqrt(e.m_20238_(c)) / reach;
            if (dist > 1) continue;
            double impact = 1 - dist;
            e.m_6469_(dmg, (float) (int) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            Vec3 away = e.m_20182_().m_82546_(c);
            if (away.m_82556_() > 1.0E-8) e.m_20256_(e.m_20184_().m_82549_(away.m_82541_().m_82490_(impact)));
        }
        if (interaction != ExplosionInteraction.NONE) {
            int r = (int) Math.ceil(radius);
            for (int bx = -r; bx <= r; bx++) for (int by = -r; by <= r; by++) for (int bz = -r; bz <= r; bz++) {
                if (bx * bx + by * by + bz * bz > radius * radius) continue;
                BlockPos p = BlockPos.m_274561_(x + bx, y + by, z + bz);
                if (!m_8055_(p).m_60795_()) m_7731_(p, air(), 3);
            }
        }
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }
}
