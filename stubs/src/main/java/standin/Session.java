// Stand-in host (see README): a played session: players with their clients, ticks, and the lines a player types.
package standin;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The running server and its players' clients; {@link #run} plays one input line and gives what the players saw. */
public final class Session {
    private final MinecraftServer server;
    private final Minecraft firstClient;
    private final List<String> players = new ArrayList<>();
    private final Map<Minecraft, Mirror> mirrors = new java.util.LinkedHashMap<>();
    private final Map<Minecraft, Integer> shown = new IdentityHashMap<>();
    private String host;
    /** The client that played the last line: it ticks first, so a key it pressed is its own (key mappings are shared). */
    private Minecraft acting;
    /** Per player, where its client last said it was, its motion and its rotation. */
    private final Map<Entity, Vec3[]> sent = new IdentityHashMap<>();

    /** A client's level and, per server entity, its copy there. */
    private static final class Mirror {
        ClientLevel level;
        final Map<Entity, Entity> copies = new IdentityHashMap<>();
    }

    /** A player of another client, as this client sees it. */
    private static final class RemotePlayer extends AbstractClientPlayer {
        RemotePlayer(ClientLevel level, GameProfile profile) {
            super(level, profile);
        }
    }

    Session(MinecraftServer server, Minecraft firstClient) {
        this.server = server;
        this.firstClient = firstClient;
    }

    public MinecraftServer server() {
        return server;
    }

    /** The player of that name on the server now (a respawn makes a new ServerPlayer). */
    public ServerPlayer player(String name) {
        return server.m_6846_().m_11255_(name);
    }

    /** The first player: the one who opened the world (an operator). */
    public ServerPlayer host() {
        return player(host);
    }

    /** A new client with the render objects the host sets on it (the first one was made at boot). */
    static Minecraft newClient() {
        Minecraft mc = new Minecraft();
        mc.connection = new ClientPacketListener();
        mc.resourceManager = Host.assets();
        mc.textureManager = new TextureManager();
        mc.itemRenderer = new ItemRenderer();
        mc.entityModels = new EntityModelSet();
        mc.renderBuffers = new RenderBuffers();
        mc.f_91063_ = new GameRenderer();
        mc.f_91061_ = new ParticleEngine(null, mc.textureManager);
        return mc;
    }

    /** Posts the particle-provider event as the game does: while the engine is built, before the client holds it. */
    static void registerParticles(Minecraft mc) {
        ParticleEngine engine = mc.f_91061_;
        mc.f_91061_ = null;
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterParticleProvidersEvent(engine));
        mc.f_91061_ = engine;
    }

    /** A player joins with its own client; an operator when op (the first player, as in single-player with cheats). */
    public ServerPlayer join(String name, boolean op) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (op) server.m_6846_().m_5749_(profile);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
        Minecraft mc = players.isEmpty() ? firstClient : newClient();
        if (mc != firstClient) {
            mc.entityRenderDispatcher = firstClient.entityRenderDispatcher;
            mc.blockEntityRenderDispatcher = firstClient.blockEntityRenderDispatcher;
            Host.onClient(mc, () -> registerParticles(mc));
        }
        // The client's level and local player are built here at join; in the game the client
        // builds them only when the server's login packet reaches it.
        ClientLevel level = new ClientLevel(mc, player.m_9236_().m_46472_());
        mc.f_91073_ = level;
        mc.f_91061_.m_107342_(level);
        LocalPlayer local = new LocalPlayer(mc, level, profile);
        local.m_20084_(player.m_20148_());
        level.m_104627_(player.m_19879_(), local);
        mc.f_91074_ = local;
        Mirror mirror = new Mirror();
        mirrors.put(mc, mirror);
        players.add(name);
        if (host == null) host = name;
        Host.connect(player, mc);
        server.m_6846_().m_11261_(player);
        mirror(mc);
        Host.onClient(mc, () -> MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(local)));
        return player;
    }

    /** One tick: the server's, the mirroring of its entities into each client level, then each client's. */
    public void tick() {
        // The server and every client run in turn on one thread, with one client frame per tick at
        // a partial tick of 1.0; in the game the integrated server ticks on its own thread, and
        // the client draws frames at its own rate with a varying partial tick.
        server.tick();
        Map<Entity, List<SynchedEntityData.DataValue<?>>> changed = new IdentityHashMap<>();
        Map<Entity, Collection<AttributeInstance>> attributes = new IdentityHashMap<>();
        for (ServerLevel level : server.m_129785_()) {
            for (Entity e : level.m_8583_()) {
                changed.put(e, e.m_20088_().m_135378_());
                if (e instanceof LivingEntity l) attributes.put(e, l.m_21204_().m_22145_());
            }
        }
        // Client copies are updated by reading the server's entities directly, not through the
        // game's entity packets, so no packet is encoded or decoded between the two sides.
        for (Minecraft mc : List.copyOf(mirrors.keySet())) mirrorChanges(mc, changed, attributes);
        List<Minecraft> order = new ArrayList<>(mirrors.keySet());
        if (order.remove(acting)) order.add(0, acting);
        for (Minecraft mc : order) Host.onClient(mc, () -> {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            mc.m_91398_();
            mc.f_91073_.tick();
            mc.f_91061_.m_107388_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        });
        for (Minecraft mc : order) moved(mc);
        for (Minecraft mc : order) Host.onClient(mc, () -> Frames.draw(mc, 1.0F));
    }

    /** What a client tells the server each tick of its own player: where it moved, how, and whether it landed (the fall is checked there). */
    private void moved(Minecraft mc) {
        ServerPlayer sp = Host.playerOf(mc);
        LocalPlayer lp = mc.f_91074_;
        if (sp == null || lp == null || sp.m_213877_() || lp.m_9236_().m_46472_() != sp.m_9236_().m_46472_()) return;
        // The server player takes the client's position, rotation and motion as given; the game's
        // server checks each movement packet and can reject or correct a move, which never happens
        // here.
        double dy = lp.m_20186_() - sp.m_20186_();
        sp.m_6034_(lp.m_20185_(), lp.m_20186_(), lp.m_20189_());
        sp.m_146922_(lp.m_146908_());
        sp.m_146926_(lp.m_146909_());
        sp.m_20256_(lp.m_20184_());
        sp.m_6858_(lp.m_20142_());
        sp.m_20260_(lp.m_6144_());
        sp.m_6853_(lp.m_20096_());
        if (lp.m_20096_() && sp.f_19789_ > 0) sp.m_142535_(sp.f_19789_, 1.0F, sp.m_269291_().m_268989_());
        if (lp.m_20096_() || dy > 0) sp.f_19789_ = 0;
        else if (dy < 0) sp.f_19789_ -= (float) dy;
        sent.put(sp, new Vec3[]{sp.m_20182_(), sp.m_20184_(), new Vec3(sp.m_146908_(), sp.m_146909_(), 0)});
    }

    private void mirror(Minecraft mc) {
        mirrorChanges(mc, Map.of(), Map.of());
    }

    /** Brings the client level in line with its player's server level: new copies, positions, changed data and attributes, removals. */
    private void mirrorChanges(Minecraft mc, Map<Entity, List<SynchedEntityData.DataValue<?>>> changed, Map<Entity, Collection<AttributeInstance>> attributes) {
        Mirror m = mirrors.get(mc);
        ServerPlayer owner = Host.playerOf(mc);
        if (owner == null) return;
        ServerLevel level = owner.m_284548_();
        if (m.level != mc.f_91073_) {
            m.copies.clear();
            m.level = mc.f_91073_;
            m.level.setTimesFrom(level);
        }
        for (Entity e : level.m_8583_()) {
            Entity copy = m.copies.get(e);
            if (copy == null) {
                copy = e == owner ? mc.f_91074_ : createCopy(mc, e);
                if (copy == null) continue;
                if (copy != mc.f_91074_) m.level.m_104627_(e.m_19879_(), copy);
                m.copies.put(e, copy);
                List<SynchedEntityData.DataValue<?>> all = e.m_20088_().m_252804_();
                if (all != null) copy.m_20088_().m_135356_(all);
                if (e instanceof LivingEntity l) copyAttributes(l.m_21204_().m_22170_(), copy);
                if (e != owner) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(owner, e));
            } else {
                if (changed.get(e) != null) copy.m_20088_().m_135356_(changed.get(e));
                copyAttributes(attributes.get(e), copy);
            }
            if (copy == mc.f_91074_) syncInventory(owner, mc.f_91074_);
            // the client's own player moves itself: only what the server changed since the client told it reaches it
            Vec3[] told = e == owner ? sent.get(e) : null;
            if (told == null || !e.m_20182_().equals(told[0])) copy.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
            if (told == null || e.m_146908_() != told[2].f_82479_ || e.m_146909_() != told[2].f_82480_) {
                copy.m_146922_(e.m_146908_());
                copy.m_146926_(e.m_146909_());
                copy.m_5616_(e.m_6080_());
            }
            if (told == null || !e.m_20184_().equals(told[1])) copy.m_20256_(e.m_20184_());
        }
        m.copies.entrySet().removeIf(c -> {
            if (c.getKey().m_9236_() == level && !c.getKey().m_213877_()) return false;
            if (!(c.getValue() instanceof LocalPlayer)) m.level.m_171642_(c.getValue().m_19879_(), Entity.RemovalReason.DISCARDED);
            return true;
        });
    }

    /** The player's inventory as its client holds it: changed slots copied from the server, and the selected slot. */
    private static void syncInventory(ServerPlayer player, LocalPlayer local) {
        net.minecraft.world.entity.player.Inventory from = player.m_150109_(), to = local.m_150109_();
        for (int i = 0; i < from.m_6643_(); i++) if (!ItemStack.m_41728_(from.m_8020_(i), to.m_8020_(i))) to.m_6836_(i, from.m_8020_(i).m_41777_());
        to.f_35977_ = from.f_35977_;
    }

    /** The attributes as the update-attributes packet gives them to a client's copy: base value and modifiers. */
    private static void copyAttributes(Collection<AttributeInstance> from, Entity copy) {
        if (from == null || !(copy instanceof LivingEntity l)) return;
        for (AttributeInstance a : from) {
            AttributeInstance to = l.m_21051_(a.m_22099_());
            if (to == null) continue;
            to.m_22100_(a.m_22115_());
            for (AttributeModifier m : List.copyOf(to.m_22122_())) to.m_22130_(m);
            for (AttributeModifier m : a.m_22122_()) to.m_22118_(m);
        }
    }

    private static Entity createCopy(Minecraft mc, Entity e) {
        Entity[] copy = new Entity[1];
        Host.onClient(mc, () -> {
            copy[0] = e instanceof ServerPlayer p ? new RemotePlayer(mc.f_91073_, p.m_36316_()) : e.m_6095_().m_20615_(mc.f_91073_);
            if (copy[0] == null) return;
            copy[0].m_20084_(e.m_20148_());
            copy[0].m_7678_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
            if (copy[0] instanceof IEntityAdditionalSpawnData extra && NetworkHooks.getEntitySpawningPacket(e) instanceof NetworkHooks.SpawnEntity spawn && spawn.getAdditionalData() != null) {
                extra.readSpawnData(spawn.getAdditionalData());
            }
        });
        return copy[0];
    }

    /** The source a player's typed command runs with (its permission comes from the server's operator list). */
    public CommandSourceStack source(ServerPlayer player) {
        return new CommandSourceStack(server, player.m_284548_(), player.m_20182_(), player, 0);
    }

    /**
     * Plays one line as the host player: {@code /command}, {@code tick N}, {@code join NAME},
     * {@code as NAME <line>}. Gives the lines printed: the messages the clients were shown meanwhile.
     */
    public List<String> run(String line) {
        return run(host, line.strip());
    }

    private List<String> run(String actor, String line) {
        List<String> out = new ArrayList<>();
        String[] words = line.split("\\s+", 3);
        if (line.startsWith("/")) {
            server.m_129892_().m_230957_(source(player(actor)), line);
        } else if (words[0].equals("tick") && words.length == 2 && words[1].matches("\\d+")) {
            // These ticks run back to back with no pause, while the game spaces ticks 50 ms apart;
            // only wait and press below keep that pace.
            for (int i = Integer.parseInt(words[1]); i > 0; i--) tick();
        } else if (words[0].equals("join") && words.length == 2) {
            if (players.contains(words[1])) out.add(words[1] + " is already here");
            else join(words[1], false);
        } else if (words[0].equals("as") && words.length == 3 && players.contains(words[1])) {
            return run(words[1], words[2]);
        } else if (!line.isEmpty() && !line.startsWith("#") && !play(actor, words, line, out)) {
            out.add("? /command | tick N | join NAME | as NAME <line> | key NAME | screen | click TEXT | click X Y | hold ITEM | use | attack | hud | press X Y TICKS | drop ITEM [COUNT] | spawn TYPE [DIST] | near | look YAW PITCH | look NAME [feet] | scroll N | wait SECONDS | useon X Y Z FACE | break X Y Z | blocks X Y Z X2 Y2 Z2 | enchant ID [LEVEL] | release | effects | sneak");
        }
        out.addAll(shown());
        return out;
    }

    /** What a player does with the client: keys, the screen, the held item. False for a line it does not know. */
    private boolean play(String actor, String[] words, String line, List<String> out) {
        ServerPlayer player = player(actor);
        Minecraft mc = Host.clientOf(player);
        String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        acting = mc;
        switch (words[0]) {
            case "key" -> {
                if (arg.equals("escape")) {
                    Host.onClient(mc, () -> {
                        mc.keyPress(256, true);
                        mc.keyPress(256, false);
                    });
                    break;
                }
                KeyMapping km = KeyMapping.ALL.get(arg);
                if (km == null && arg.matches("[A-Z0-9]")) {
                    Host.onClient(mc, () -> mc.keyPress(arg.charAt(0), true));
                    tick();
                    Host.onClient(mc, () -> mc.keyPress(arg.charAt(0), false));
                    break;
                }
                if (km == null) {
                    out.add("no key " + arg + "; keys: " + String.join(", ", KeyMapping.ALL.keySet()));
                    return true;
                }
                Host.onClient(mc, () -> mc.keyPress(km.getKey().m_84873_(), true));
                tick();
                Host.onClient(mc, () -> mc.keyPress(km.getKey().m_84873_(), false));
            }
            case "screen", "hud" -> {
                if (words[0].equals("screen") && mc.f_91080_ == null) {
                    out.add("[screen] none");
                    return true;
                }
                GuiGraphics[] frame = new GuiGraphics[1];
                Host.onClient(mc, () -> frame[0] = Frames.draw(mc, 0));
                if (mc.f_91080_ != null) out.add("[screen] " + mc.f_91080_.getClass().getSimpleName() + " " + mc.f_91080_.m_96636_().getString());
                for (String text : frame[0].texts) out.add("[text] " + text);
                for (ItemStack item : frame[0].items) out.add("[item] " + item.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(item.m_41720_()) + (item.m_41783_() == null ? "" : " " + item.m_41783_()));
                if (mc.f_91080_ instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) slots(mc.f_91074_.f_36096_.f_38839_, out);
                if (mc.f_91080_ != null) for (GuiEventListener c : mc.f_91080_.m_6702_()) {
                    if (c instanceof AbstractWidget w) out.add("[button] " + w.m_6035_().getString() + " @" + (w.m_252754_() + w.m_5711_() / 2) + "," + (w.m_252907_() + w.m_93694_() / 2));
                }
            }
            case "click" -> {
                double[] at = null;
                if (words.length == 3 && words[1].matches("\\d+") && words[2].matches("\\d+")) {
                    at = new double[]{Integer.parseInt(words[1]), Integer.parseInt(words[2])};
                } else if (mc.f_91080_ != null) {
                    for (GuiEventListener c : mc.f_91080_.m_6702_()) {
                        if (c instanceof AbstractWidget w && w.m_6035_().getString().contains(arg)) {
                            at = new double[]{w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0};
                            break;
                        }
                    }
                }
                if (at == null && mc.f_91080_ != null) {
                    GuiGraphics[] frame = new GuiGraphics[1];
                    Host.onClient(mc, () -> frame[0] = mc.renderGui());
                    for (int i = 0; i < frame[0].texts.size() && at == null; i++) {
                        int[] t = frame[0].textAt.get(i);
                        if (frame[0].texts.get(i).contains(arg)) at = new double[]{t[0] + t[2] / 2.0, t[1] + 4};
                    }
                }
                if (at == null) {
                    out.add("nothing to click: " + arg);
                    return true;
                }
                double x = at[0], y = at[1];
                Host.onClient(mc, () -> {
                    mc.mouseMove(x, y);
                    mc.mouseButton(0, true);
                    mc.mouseButton(0, false);
                });
            }
            case "hold" -> {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(arg));
                if (item == null) {
                    out.add("no item " + arg);
                    return true;
                }
                player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
                mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
            }
            case "use" -> {
                boolean[] go = new boolean[1];
                Host.onClient(mc, () -> {
                    go[0] = mc.interact(false, InteractionHand.MAIN_HAND);
                    if (go[0] && !mc.f_91074_.m_36335_().m_41519_(mc.f_91074_.m_21205_().m_41720_())) mc.f_91074_.m_21205_().m_41682_(mc.f_91073_, mc.f_91074_, InteractionHand.MAIN_HAND);
                });
                // each side refuses an item on that player's cool-down, as the game's client and server do
                ItemStack held = player.m_21205_(), result = go[0] && !player.m_36335_().m_41519_(held.m_41720_()) ? held.m_41682_(player.m_9236_(), player, InteractionHand.MAIN_HAND).m_19095_() : held;
                if (result != held) player.m_21008_(InteractionHand.MAIN_HAND, result);
            }
            case "attack" -> {
                boolean[] go = new boolean[1];
                Host.onClient(mc, () -> go[0] = mc.interact(true, InteractionHand.MAIN_HAND));
                // The server finds the target itself by tracing 3 blocks out from its own player's
                // eye; in the game the client picks the entity it is looking at and sends that
                // entity to the server.
                Vec3 eye = player.m_20299_(1.0f), reach = eye.m_82549_(player.m_20252_(1.0f).m_82490_(3.0));
                EntityHitResult hit = go[0] ? ProjectileUtil.m_37287_(player, eye, reach, player.m_20191_().m_82400_(4.0), e -> e != player && e.m_6087_(), 9.0) : null;
                if (hit != null) player.m_5706_(hit.m_82443_());
            }
            case "drop" -> {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(words.length > 1 ? words[1] : ""));
                if (item == null) {
                    out.add("no item " + arg);
                    return true;
                }
                for (int n = words.length > 2 && words[2].matches("\\d+") ? Integer.parseInt(words[2]) : 1; n > 0; n -= item.m_41459_()) {
                    ItemStack stack = new ItemStack(item);
                    stack.m_41764_(Math.min(n, item.m_41459_()));
                    player.m_9236_().m_7967_(new net.minecraft.world.entity.item.ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), stack));
                }
            }
            case "spawn" -> {
                net.minecraft.world.entity.EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(words.length > 1 ? words[1] : ""));
                Entity e = type == null ? null : type.m_20615_(player.m_9236_());
                if (e == null) {
                    out.add("no entity " + arg);
                    return true;
                }
                double d = words.length > 2 && words[2].matches("[\\d.]+") ? Double.parseDouble(words[2]) : 3, yaw = Math.toRadians(player.m_146908_());
                e.m_7678_(player.m_20185_() - Math.sin(yaw) * d, player.m_20186_(), player.m_20189_() + Math.cos(yaw) * d, player.m_146908_() + 180, 0);
                player.m_9236_().m_7967_(e);
                out.add("[spawned] " + describe(e, player));
            }
            case "near" -> {
                for (Entity e : player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(16))) out.add("[near] " + describe(e, player));
            }
            case "useon", "break", "blocks" -> {
                String[] a = line.split("\\s+");
                int n = words[0].equals("blocks") ? 7 : words[0].equals("useon") ? 5 : 4;
                net.minecraft.world.level.Level level = player.m_9236_();
                net.minecraft.core.Direction face = n == 5 && a.length == 5 ? java.util.Arrays.stream(net.minecraft.core.Direction.values()).filter(d -> d.name().equalsIgnoreCase(a[4])).findFirst().orElse(null) : null;
                if (a.length != n || (n == 5 && face == null) || !java.util.Arrays.stream(a, 1, n == 5 ? 4 : n).allMatch(c -> c.matches("~?-?\\d*") && !c.isEmpty())) return false;
                // The item is used, or the block broken, directly on the server's level, with none
                // of the packets the game's client would send for that action.
                net.minecraft.core.BlockPos pos = at(player, a, 1);
                if (face != null) {
                    net.minecraft.world.phys.Vec3 hit = new net.minecraft.world.phys.Vec3(pos.m_123341_() + 0.5 + face.m_122429_() * 0.5, pos.m_123342_() + 0.5 + face.m_122430_() * 0.5, pos.m_123343_() + 0.5 + face.m_122431_() * 0.5);
                    ItemStack stack = player.m_21205_();
                    stack.m_41661_(new net.minecraft.world.item.context.UseOnContext(player, InteractionHand.MAIN_HAND, new net.minecraft.world.phys.BlockHitResult(hit, face, pos, false)));
                } else if (n == 4) {
                    net.minecraft.world.level.block.state.BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) {
                        out.add("no block at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
                        return true;
                    }
                    state.m_60734_().m_5707_(level, pos, state, player);
                    level.m_7471_(pos, false);
                } else {
                    net.minecraft.core.BlockPos to = at(player, a, 4);
                    for (net.minecraft.core.BlockPos p : net.minecraft.core.BlockPos.m_121940_(pos, to)) {
                        net.minecraft.world.level.block.state.BlockState state = level.m_8055_(p);
                        if (!state.m_60795_()) out.add("[block] " + p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_() + " " + ForgeRegistries.BLOCKS.getKey(state.m_60734_()) + state.toString().substring(String.valueOf(state.m_60734_()).length()));
                    }
                }
            }
            case "enchant" -> {
                net.minecraft.world.item.enchantment.Enchantment ench = ForgeRegistries.ENCHANTMENTS.getValue(new ResourceLocation(words.length > 1 ? words[1] : ""));
                if (ench == null) {
                    out.add("no enchantment " + arg);
                    return true;
                }
                int lvl = words.length > 2 && words[2].matches("\\d+") ? Integer.parseInt(words[2]) : 1;
                player.m_21205_().m_41663_(ench, lvl);
                mc.f_91074_.m_21205_().m_41663_(ench, lvl);
            }
            case "release" -> {
                Host.onClient(mc, () -> mc.f_91074_.m_21253_());
                player.m_21253_();
            }
            case "effects" -> {
                for (net.minecraft.world.effect.MobEffectInstance e : player.m_21220_()) {
                    out.add("[effect] " + ForgeRegistries.MOB_EFFECTS.getKey(e.m_19544_()) + " " + e.m_19557_() + " ticks, level " + (e.m_19564_() + 1));
                }
            }
            case "scroll" -> {
                if (!arg.matches("-?\\d+")) return false;
                Host.onClient(mc, () -> mc.mouseScroll(Integer.parseInt(arg)));
            }
            case "look" -> {
                float yaw, pitch;
                if (words.length == 3 && words[1].matches("-?[\\d.]+") && words[2].matches("-?[\\d.]+")) {
                    yaw = Float.parseFloat(words[1]);
                    pitch = Float.parseFloat(words[2]);
                } else {
                    ServerPlayer at = player(arg.replaceFirst(" feet$", ""));
                    if (at == null) return false;
                    Vec3 d = (arg.endsWith(" feet") ? at.m_20182_() : at.m_20299_(1.0f)).m_82546_(player.m_20299_(1.0f));
                    yaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
                    pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_)));
                }
                for (Entity e : new Entity[]{player, mc.f_91074_}) {
                    e.m_146922_(yaw);
                    e.m_146926_(pitch);
                    e.m_5616_(yaw);
                }
            }
            case "respawn" -> {
                player.m_6074_();
                server.m_6846_().m_11236_(player, false);
            }
            case "leave" -> {
                Host.onClient(mc, () -> MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_)));
                server.m_6846_().m_11286_(player);
                Host.disconnect(player);
                mirrors.remove(mc);
                players.remove(actor);
            }
            case "wait", "press" -> {
                // wait SECONDS, press X Y TICKS
                boolean press = words[0].equals("press");
                String[] a = arg.split("\\s+");
                if (a.length != (press ? 3 : 1) || !String.join(" ", a).matches("[\\d. ]+")) return false;
                if (press) Host.onClient(mc, () -> {
                    mc.mouseMove(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
                    mc.mouseButton(0, true);
                });
                // as the game runs: 20 ticks a second, each drawing a frame
                for (long i = press ? Integer.parseInt(a[2]) : Math.round(Double.parseDouble(a[0]) * 20); i > 0; i--) {
                    long next = System.nanoTime() + 50_000_000L;
                    tick();
                    try {
                        Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                if (press) Host.onClient(mc, () -> mc.mouseButton(0, false));
            }
            case "move", "sprint", "sneak" -> {
                if (words[0].equals("sneak") && arg.isEmpty()) {
                    boolean on = !player.m_6144_();
                    player.m_20260_(on);
                    mc.f_91074_.m_20260_(on);
                    out.add("[sneaking] " + on);
                    break;
                }
                boolean move = words[0].equals("move");
                String[] a = arg.split("\\s+");
                if (a.length != (move ? 3 : 1) || !a[a.length - 1].matches("\\d+") || move && !(a[0] + " " + a[1]).matches("-?[\\d.]+ -?[\\d.]+")) return false;
                LocalPlayer local = mc.f_91074_;
                local.f_108618_.f_108567_ = move ? Float.parseFloat(a[0]) : words[0].equals("sprint") ? 1 : 0;
                local.f_108618_.f_108566_ = move ? Float.parseFloat(a[1]) : 0;
                local.f_108618_.f_108573_ = words[0].equals("sneak");
                local.m_6858_(words[0].equals("sprint"));
                for (int i = Integer.parseInt(a[a.length - 1]); i > 0; i--) tick();
                local.f_108618_.f_108567_ = local.f_108618_.f_108566_ = 0;
                local.f_108618_.f_108573_ = false;
                local.m_6858_(false);
            }
            case "water" -> {
                if (!arg.matches("-?\\d+ -?\\d+ -?\\d+")) return false;
                String[] a = arg.split(" ");
                player.m_9236_().m_7731_(new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2])), Blocks.f_49990_.m_49966_(), 3);
            }
            case "keydown", "keyup" -> {
                // a keyboard key by its name: space, escape, a letter or a digit
                int code = arg.equals("space") ? 32 : arg.equals("escape") ? 256 : arg.matches("[a-z0-9]") ? Character.toUpperCase(arg.charAt(0)) : -1;
                if (code < 0) return false;
                Host.onClient(mc, () -> mc.keyPress(code, words[0].equals("keydown")));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A menu's slots as runs of equal contents: "[slots 0-26] 16 ns:item" or "[slots 27-29] empty". */
    private static void slots(List<net.minecraft.world.inventory.Slot> slots, List<String> out) {
        for (int i = 0, j; i < slots.size(); i = j) {
            String what = describe(slots.get(i).m_7993_());
            for (j = i + 1; j < slots.size() && describe(slots.get(j).m_7993_()).equals(what); j++) ;
            out.add("[slots " + i + (j - 1 > i ? "-" + (j - 1) : "") + "] " + what);
        }
    }

    /** The block position given by three words from index i: numbers, or ~N for the player's own block position plus N. */
    private static net.minecraft.core.BlockPos at(Entity player, String[] a, int i) {
        int[] c = new int[3];
        double[] own = {player.m_20185_(), player.m_20186_(), player.m_20189_()};
        for (int k = 0; k < 3; k++) {
            String w = a[i + k];
            c[k] = w.startsWith("~") ? (int) Math.floor(own[k]) + (w.length() > 1 ? Integer.parseInt(w.substring(1)) : 0) : Integer.parseInt(w);
        }
        return new net.minecraft.core.BlockPos(c[0], c[1], c[2]);
    }

    /** An entity as a player near it sees it: its type, where it is from the player, its health if it has one. */
    private static String describe(Entity e, Entity from) {
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        String s = (type != null ? type.toString() : e.m_6095_().toString()) + " #" + e.m_19879_() + String.format(" at %+.1f %+.1f %+.1f", e.m_20185_() - from.m_20185_(), e.m_20186_() - from.m_20186_(), e.m_20189_() - from.m_20189_());
        return e instanceof net.minecraft.world.entity.LivingEntity l ? s + String.format(" hp %.1f/%.1f", l.m_21223_(), l.m_21233_()) : s;
    }

    private static String describe(ItemStack stack) {
        return stack.m_41619_() ? "empty" : stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_());
    }

    /** The messages shown since the last call: the host's as "[chat] ...", another player's as "NAME [chat] ...". */
    public List<String> shown() {
        List<String> out = new ArrayList<>();
        for (String name : players) {
            Minecraft mc = Host.clientOf(player(name));
            if (mc == null) continue;
            List<Host.Message> all = Host.messages(mc);
            String who = name.equals(host) ? "" : name + " ";
            for (Host.Message msg : all.subList(shown.getOrDefault(mc, 0), all.size())) {
                out.add(who + (msg.actionBar() ? "[actionbar] " : "[chat] ") + msg.text().getString());
            }
            shown.put(mc, all.size());
        }
        return out;
    }
}
