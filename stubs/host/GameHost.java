// Stand-in for the NeoForge loader plus an integrated server: finds and loads the mod, posts its loading events, runs the server.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class GameHost {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** Vanilla constant holders that register themselves into BuiltInRegistries when initialised. */
    private static final String[] VANILLA_BOOTSTRAP = {
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.entity.EntityType",
            "net.minecraft.sounds.SoundEvents", "net.minecraft.world.effect.MobEffects",
            "net.minecraft.core.particles.ParticleTypes", "net.minecraft.core.component.DataComponents",
            "net.minecraft.world.item.Items", "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.item.crafting.RecipeType", "net.minecraft.world.item.crafting.RecipeSerializer" };

    private static boolean booted;
    private static String modId;
    private static IEventBus modBus;
    private static ModContainer modContainer;
    private static Object modInstance;
    private static MinecraftServer server;
    private static final ResourceManager RESOURCES = new ClasspathResourceManager();

    private GameHost() {
    }

    public static synchronized void boot() {
        if (booted) return;
        booted = true;
        ClassLoader loader = GameHost.class.getClassLoader();

        // 1. Find the mod: its id from the mods.toml, its classes from the classpath root holding that file.
        URL toml = loader.getResource(MODS_TOML);
        // Only the first neoforge.mods.toml that the class loader returns is read, so only one mod
        // is found and only its classpath root is scanned. NeoForge discovers and loads every mod
        // file it finds.
        if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
        modId = readModId(toml);
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : annotatedClassNames(toml)) {
            Class<?> cls;
            try {
                cls = Class.forName(name, false, loader);
            } catch (Throwable t) {
                continue;
            }
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) modClasses.add(cls);
            if (cls.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(cls);
        }
        if (modClasses.isEmpty()) throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");

        // 2. The mod bus, the mod's construction, and the annotated subscribers.
        bootstrapVanilla(loader);
        modBus = BusBuilder.builder().build();
        modContainer = new ModContainer(modId, modBus);
        // Only the first matching @Mod class is constructed, and its dist is never checked.
        // NeoForge constructs every @Mod class of the mod whose dist includes the running side.
        modInstance = construct(modClasses.get(0));
        for (Class<?> cls : subscribers) {
            EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(cls);
        }

        // 3. Loading events in the game's order.
        postRegistryEvents();
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterSpawnPlacementsEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist.isClient()) {
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new RegisterGuiLayersEvent());
        }

        // 4. The server: overworld, data reload, recipes, commands.
        server = new MinecraftServer();
        server.addLevel(new ServerLevel(server));
        reloadData();
        // This is posted once, at boot; reloadData does not post it again. The game builds a new
        // command dispatcher and posts this event on every data reload.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ClientHost.connect(server);
    }

    public static ModContainer modContainer() { return modContainer; }

    public static Object modInstance() { return modInstance; }

    public static MinecraftServer server() {
        boot();
        return server;
    }

    public static ServerLevel overworld() { return server().overworld(); }

    /** Adds a player to the server (in the overworld, standing on the ground at 0.5, 0.5) and its LocalPlayer twin to the client. */
    public static ServerPlayer addPlayer(String name) {
        boot();
        ServerLevel level = overworld();
        ServerPlayer player = ServerPlayer.create(server, level, name);
        player.moveTo(0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5);
        server.getPlayerList().placeNewPlayer(player);
        level.addNewPlayer(player);
        ClientHost.addLocalPlayer(player);
        return player;
    }

    /** Runs a command line (with or without the leading '/') as the player, or as the console when player is null. */
    public static int runCommand(ServerPlayer player, String command) {
        boot();
        CommandSourceStack source = player == null ? server.createCommandSourceStack() : player.createCommandSourceStack();
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return server.getCommands().getDispatcher().execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /** Runs n game ticks: the server tick, then the client tick. */
    public static void tick(int n) {
        boot();
        // Ticks run back to back without the game's 50 ms pacing, and the client ticks exactly
        // once after each server tick. In the game, the integrated server ticks on its own thread,
        // independently of the client.
        for (int i = 0; i < n; i++) {
            server.tickServer();
            ClientHost.tick();
        }
    }

    /** Fresh world for test isolation: a new overworld (no entities, placed blocks or saved data) and no players. */
    public static void resetWorld() {
        boot();
        server.getPlayerList().removeAll();
        server.removeLevels();
        server.addLevel(new ServerLevel(server));
        ClientHost.connect(server);
    }

    /** Re-reads the data files: AddReloadListenerEvent listeners, then the recipes. */
    public static void reloadData() {
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        for (PreparableReloadListener listener : event.getListeners()) listener.reload(RESOURCES, ProfilerFiller.EMPTY);
        server.getRecipeManager().reload(RESOURCES, ProfilerFiller.EMPTY);
    }

    private static void bootstrapVanilla(ClassLoader loader) {
        for (String name : VANILLA_BOOTSTRAP) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException ignored) {
                // not part of the stand-in
            }
        }
    }

    /** One RegisterEvent per registry: blocks and entity types first, items after them, then block entities, tabs and the rest. */
    private static void postRegistryEvents() {
        List<ResourceKey<? extends Registry<?>>> order = List.of(Registries.BLOCK, Registries.ENTITY_TYPE, Registries.SOUND_EVENT,
                Registries.MOB_EFFECT, Registries.PARTICLE_TYPE, Registries.DATA_COMPONENT_TYPE, Registries.ITEM,
                Registries.BLOCK_ENTITY_TYPE, Registries.CREATIVE_MODE_TAB, NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        BuiltInRegistries.BLOCK.key();
        NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.key();
        Map<ResourceLocation, Registry<?>> all = Registry.all();
        Map<ResourceLocation, Registry<?>> ordered = new LinkedHashMap<>();
        for (ResourceKey<? extends Registry<?>> key : order) {
            Registry<?> registry = all.get(key.location());
            if (registry != null) ordered.put(key.location(), registry);
        }
        all.forEach(ordered::putIfAbsent);
        for (Registry<?> registry : ordered.values()) modBus.post(new RegisterEvent(registry));
    }

    private static Object construct(Class<?> cls) {
        try {
            for (Constructor<?> c : cls.getConstructors()) {
                Class<?>[] params = c.getParameterTypes();
                Object[] args = new Object[params.length];
                boolean ok = true;
                for (int i = 0; i < params.length; i++) {
                    if (params[i] == IEventBus.class) args[i] = modBus;
                    else if (params[i] == ModContainer.class) args[i] = modContainer;
                    else if (params[i] == net.neoforged.api.distmarker.Dist.class) args[i] = FMLEnvironment.dist;
                    else ok = false;
                }
                if (ok) return c.newInstance(args);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + cls.getName(), e.getCause() != null ? e.getCause() : e);
        }
        throw new IllegalStateException("No usable constructor on mod class " + cls.getName());
    }

    private static String readModId(URL toml) {
        try (InputStream in = toml.openStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only the first modId after the first [[mods]] header is taken, so a file that
            // declares several mods loads just that one. NeoForge loads each [[mods]] entry.
            int mods = text.indexOf("[[mods]]");
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
            if (mods >= 0 && m.find(mods)) return m.group(1);
            throw new IllegalStateException("No modId under [[mods]] in " + toml);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Classes of the root holding the mods.toml whose class file mentions @Mod or @EventBusSubscriber. */
    private static List<String> annotatedClassNames(URL toml) {
        byte[][] markers = { "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8),
                "Lnet/neoforged/fml/common/EventBusSubscriber;".getBytes(StandardCharsets.UTF_8) };
        Predicate<byte[]> annotated = bytes -> contains(bytes, markers[0]) || contains(bytes, markers[1]);
        List<String> names = new ArrayList<>();
        try {
            if ("jar".equals(toml.getProtocol())) {
                JarURLConnection conn = (JarURLConnection) toml.openConnection();
                try (JarFile jar = new JarFile(conn.getJarFileURL().getFile())) {
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
                        JarEntry e = en.nextElement();
                        if (!e.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(e)) {
                            if (annotated.test(in.readAllBytes())) names.add(className(e.getName()));
                        }
                    }
                }
            } else {
                Path root = Paths.get(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        if (annotated.test(Files.readAllBytes(p))) names.add(className(root.relativize(p).toString()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot scan mod classes next to " + toml, e);
        }
        return names;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('\\', '/').replace('/', '.');
    }

    private static boolean contains(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= data.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }

    /** Data files data/<ns>/<path> found on the classpath (directories and jars). */
    private static final class ClasspathResourceManager implements ResourceManager {
        @Override
        public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
            Map<ResourceLocation, Resource> result = new LinkedHashMap<>();
            try {
                for (Enumeration<URL> roots = GameHost.class.getClassLoader().getResources("data"); roots.hasMoreElements();) {
                    URL url = roots.nextElement();
                    if ("jar".equals(url.getProtocol())) {
                        JarURLConnection conn = (JarURLConnection) url.openConnection();
                        try (JarFile jar = new JarFile(conn.getJarFileURL().getFile())) {
                            for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
                                JarEntry e = en.nextElement();
                                if (!e.isDirectory()) add(result, e.getName().substring("data/".length()), directory, filter,
                                        URI.create("jar:" + conn.getJarFileURL() + "!/" + e.getName()).toURL());
                            }
                        }
                    } else {
                        Path root = Paths.get(url.toURI());
                        try (Stream<Path> files = Files.walk(root)) {
                            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                                add(result, root.relativize(p).toString().replace('\\', '/'), directory, filter, p.toUri().toURL());
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot list data/*/" + directory, e);
            }
            return result;
        }

        private static void add(Map<ResourceLocation, Resource> out, String relative, String directory,
                Predicate<ResourceLocation> filter, URL url) {
            int slash = relative.indexOf('/');
            if (slash <= 0) return;
            String path = relative.substring(slash + 1);
            if (!path.startsWith(directory + "/")) return;
            ResourceLocation id = ResourceLocation.tryParse(relative.substring(0, slash) + ":" + path);
            if (id != null && filter.test(id)) out.putIfAbsent(id, new Resource(url::openStream));
        }
    }

}
