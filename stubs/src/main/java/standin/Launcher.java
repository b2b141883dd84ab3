// Stand-in host (see README): the start: boots the host with the mod, then plays the lines read from standard input.
package standin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.ObjectHolder;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Boots the mod in the host (loading, registries, setup and client registration events, mixins), starts the
 * server with one operator player and its client, then reads lines as that player plays (see {@link Session#run}).
 */
public final class Launcher {
    private static Session session;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Session s = boot();
        s.shown().forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            s.run(line).forEach(System.out::println);
        }
    }

    /** Boots the host with the mod once per process and gives the session (later calls give the same one). */
    public static synchronized Session boot() throws Exception {
        if (session != null) return session;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        Class<?> modClass = null;
        Path root = modRoot(loader);
        for (String name : modClassNames(root)) {
            Class<?> c = Class.forName(name, false, loader);
            classes.add(c);
            if (c.isAnnotationPresent(Mod.class)) modClass = c;
        }
        if (modClass == null) throw new IllegalStateException("no @Mod class next to META-INF/mods.toml");
        String modid = modClass.getAnnotation(Mod.class).value();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        Minecraft client = Session.newClient();
        Minecraft.setCurrent(client);
        modClass.getConstructor().newInstance();
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            // Each class carrying Mod.EventBusSubscriber is registered here whatever its value()
            // sides and modid say; Forge registers a subscriber only when its sides include the
            // running one and its modid is the mod being loaded.
            if (sub != null) (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        // Only the vanilla entries registered in these lines exist in this host's registries,
        // while the game's registries already hold every vanilla block, item, entity type and
        // effect before a mod's RegisterEvent runs.
        net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.register("minecraft:zombie", net.minecraft.world.entity.monster.Zombie.TYPE);
        ((ForgeRegistry<net.minecraft.world.item.Item>) net.minecraftforge.registries.ForgeRegistries.ITEMS).register("minecraft:bow", net.minecraft.world.item.Items.f_42411_);
        net.minecraftforge.registries.ForgeRegistries.BLOCKS.register("minecraft:air", Blocks.f_50016_);
        net.minecraftforge.registries.ForgeRegistries.BLOCKS.register("minecraft:stone", Blocks.f_50069_);
        net.minecraftforge.registries.ForgeRegistries.BLOCKS.register("minecraft:water", Blocks.f_49990_);
        net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.register("minecraft:speed", net.minecraft.world.effect.MobEffects.f_19596_);
        net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.register("minecraft:slowness", net.minecraft.world.effect.MobEffects.f_19597_);
        net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.register("minecraft:mining_fatigue", net.minecraft.world.effect.MobEffects.f_19599_);
        net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.register("minecraft:jump_boost", net.minecraft.world.effect.MobEffects.f_19603_);
        for (ForgeRegistry<?> registry : ForgeRegistry.all()) modBus.post(new RegisterEvent(registry));
        for (Class<?> c : classes) fillObjectHolders(c);
        // Mixins are applied here, after the mod's classes have been loaded and its registration
        // code has run; the Mixin library transforms each target class as it is loaded, before any
        // of that class's code runs.
        Mixins.apply(loader, modid + ".mixins.json");
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(new ArrayList<KeyMapping>()));
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        client.entityRenderDispatcher = new EntityRenderDispatcher(client.itemRenderer, client.entityModels);
        client.entityRenderDispatcher.build(renderers.entityRenderers());
        client.blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(client.entityModels);
        client.blockEntityRenderDispatcher.build(renderers.blockEntityRenderers());
        modBus.post(new EntityRenderersEvent.AddLayers(client.entityRenderDispatcher));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        Session.registerParticles(client);
        modBus.post(new RegisterGuiOverlaysEvent(ForgeGui.OVERLAYS, modid));
        modBus.post(new RegisterShadersEvent(client.resourceManager));
        yesman.epicfight.main.EpicFightMod.getInstance().load(modBus);
        Minecraft.setCurrent(null);

        MinecraftServer server = new MinecraftServer();
        for (ResourceKey<Level> dimension : dimensions(root)) server.createLevel(dimension);
        for (ServerLevel level : server.m_129785_()) level.setGround(-1, Blocks.f_50069_.m_49966_());
        Host.setServer(server);
        Commands commands = new Commands();
        server.setCommands(commands);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
        session = new Session(server, client);
        session.join("Player", true);
        return session;
    }

    /** The class path entry that holds META-INF/mods.toml. */
    private static Path modRoot(ClassLoader loader) throws Exception {
        URI toml = loader.getResource("META-INF/mods.toml").toURI();
        return toml.getScheme().equals("jar") ? FileSystems.newFileSystem(toml, Map.of()).getPath("/") : Path.of(toml).getParent().getParent();
    }

    /** The levels the mod's data pack adds: data/NS/dimension/NAME.json is the dimension NS:NAME. */
    private static List<ResourceKey<Level>> dimensions(Path root) throws Exception {
        List<ResourceKey<Level>> keys = new ArrayList<>();
        if (!Files.isDirectory(root.resolve("data"))) return keys;
        try (Stream<Path> files = Files.list(root.resolve("data"))) {
            for (Path ns : (Iterable<Path>) files::iterator) {
                Path dir = ns.resolve("dimension");
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> jsons = Files.list(dir)) {
                    jsons.map(f -> f.getFileName().toString()).filter(f -> f.endsWith(".json")).forEach(f -> keys.add(ResourceKey.m_135785_(Registries.f_256858_,
                            new ResourceLocation(ns.getFileName().toString().replace("/", ""), f.substring(0, f.length() - 5)))));
                }
            }
        }
        return keys;
    }

    /** The mod's classes that the loading needs: in the class path entry that holds META-INF/mods.toml. */
    private static List<String> modClassNames(Path root) throws Exception {
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(p).toString().replace('\\', '/');
                if (!name.endsWith("package-info.class") && !name.endsWith("module-info.class") && annotated(p)) {
                    names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                }
            }
        }
        return names;
    }

    /** Whether the class is @Mod, @EventBusSubscriber or has @ObjectHolder fields (read from its bytes, not loaded). */
    private static boolean annotated(Path classFile) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = Files.newInputStream(classFile)) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        if (node.visibleAnnotations != null && node.visibleAnnotations.stream().anyMatch(a -> a.desc.startsWith("Lnet/minecraftforge/fml/common/Mod"))) return true;
        return node.fields.stream().anyMatch(f -> f.visibleAnnotations != null
                && f.visibleAnnotations.stream().anyMatch(a -> a.desc.equals("Lnet/minecraftforge/registries/ObjectHolder;")));
    }

    /** Sets each static @ObjectHolder field to its entry: registryName is the registry key's path. */
    private static void fillObjectHolders(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            ObjectHolder holder = f.getAnnotation(ObjectHolder.class);
            if (holder == null || !Modifier.isStatic(f.getModifiers())) continue;
            for (ForgeRegistry<?> registry : ForgeRegistry.all()) {
                if (!registry.getRegistryKey().m_135782_().m_135815_().equals(holder.registryName())) continue;
                f.setAccessible(true);
                f.set(null, registry.getValue(new ResourceLocation(holder.value())));
            }
        }
    }
}
