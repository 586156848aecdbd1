// Stand-in for FML's mod loader: finds @Mod / @EventBusSubscriber classes with ASM, builds the mod buses and fires the loading events.
package net.neoforged.fml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private static boolean loaded;

    private ModLoader() {}

    private record Subscriber(String className, String modId, Set<Dist> sides, boolean modBus) {}

    // The first call loads the mods; later calls in the same JVM only change which other mods count as loaded (mods are not constructed again).
    public static synchronized void loadMods(Path runDir, Set<String> otherModIds) {
        if (loaded) {
            ModList.get().setOthers(otherModIds); // per boot: a later call replaces the other mods' ids
            return;
        }
        loaded = true;
        Bootstrap.bootStrap();
        ClassLoader loader = ModLoader.class.getClassLoader();

        // 1. mod ids from every neoforge.mods.toml, and the classpath roots holding them
        Map<Path, List<String>> roots = new LinkedHashMap<>();
        try {
            Enumeration<URL> tomls = loader.getResources(MODS_TOML);
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                List<String> ids;
                try (InputStream in = url.openStream()) {
                    ids = readModIds(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                roots.put(rootOf(url), ids);
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read " + MODS_TOML + " from the classpath", e);
        }
        if (roots.isEmpty()) {
            LOGGER.warn("No {} on the classpath: no mod is loaded", MODS_TOML);
        }
        ModList modList = ModList.get();
        // These two ids count as loaded but get no container, so getModContainerById gives an
        // empty Optional for them, unlike FML, where minecraft and neoforge have their own mod
        // containers.
        modList.addLoaded("minecraft");
        modList.addLoaded("neoforge");
        for (List<String> ids : roots.values()) {
            for (String id : ids) {
                modList.addContainer(new ModContainer(id, BusBuilder.builder().build()));
            }
        }
        modList.setOthers(otherModIds);

        // 2. scan class files for @Mod and @EventBusSubscriber
        Set<Path> scanRoots = new LinkedHashSet<>(roots.keySet());
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty() && Files.isDirectory(Path.of(entry))) {
                scanRoots.add(Path.of(entry).toAbsolutePath().normalize());
            }
        }
        Map<String, String> modClasses = new LinkedHashMap<>();
        Map<String, Subscriber> subscribers = new TreeMap<>();
        for (Path root : scanRoots) {
            List<String> rootIds = roots.getOrDefault(root, List.of());
            scan(root, rootIds.isEmpty() ? "" : rootIds.get(0), modClasses, subscribers);
        }

        // 3. construct each loaded mod's @Mod class
        for (ModContainer container : modList.containers()) {
            String className = modClasses.get(container.getModId());
            if (className != null) {
                construct(loader, className, container);
                LOGGER.info("Loaded mod {} ({})", container.getModId(), className);
            } else {
                LOGGER.warn("No @Mod class found for mod {}", container.getModId());
            }
        }

        // 4. register the subscriber classes of loaded mods on the bus and side they name
        for (Subscriber sub : subscribers.values()) {
            if (!modList.isLoaded(sub.modId()) || !sub.sides().contains(FMLEnvironment.dist)) {
                continue;
            }
            IEventBus bus = NeoForge.EVENT_BUS;
            if (sub.modBus()) {
                bus = modList.getModContainerById(sub.modId()).map(ModContainer::getEventBus).orElse(null);
                if (bus == null) {
                    LOGGER.warn("Skipping {}: mod {} has no mod bus here", sub.className(), sub.modId());
                    continue;
                }
            }
            try {
                bus.register(Class.forName(sub.className(), true, loader));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Cannot load event subscriber " + sub.className(), e);
            }
        }

        // 5. the mod-bus loading sequence
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            postEach(c -> new RegisterEvent(registry.key(), registry));
        }
        postEach(c -> new EntityAttributeCreationEvent());
        postEach(c -> newIfPresent(loader, "net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent"));
        for (ModContainer container : modList.containers()) {
            for (ModConfig config : container.getConfigs()) {
                // A missing file gives an empty map and nothing is written back; NeoForge instead
                // creates the file with default values, and it loads server configs per world from
                // the world's serverconfig folder rather than at startup.
                config.getSpec().acceptConfig(readToml(runDir.resolve("config").resolve(config.getFileName())));
                container.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
        // Common and client setup are posted to one mod after another on the calling thread,
        // whereas FML dispatches these parallel events to mods concurrently on worker threads.
        postEach(FMLCommonSetupEvent::new);
        if (FMLEnvironment.dist.isClient()) {
            postEach(FMLClientSetupEvent::new);
            // client registration events (key mappings, GUI layers, menu screens, renderers) are fired by the client stand-in
            Method hook = clientHook(loader);
            if (hook != null) {
                for (ModContainer container : modList.containers()) {
                    invoke(hook, container.getEventBus());
                }
            }
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    // Posts one event to every mod bus.
    public static void postModEvent(Event event) {
        for (ModContainer container : ModList.get().containers()) {
            container.getEventBus().post(event);
        }
    }

    // Posts a fresh event (null = nothing) to each mod bus.
    private static void postEach(Function<ModContainer, Event> factory) {
        for (ModContainer container : ModList.get().containers()) {
            Event event = factory.apply(container);
            if (event != null) {
                container.getEventBus().post(event);
            }
        }
    }

    private static Event newIfPresent(ClassLoader loader, String className) {
        try {
            return (Event) Class.forName(className, true, loader).getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }

    private static Method clientHook(ClassLoader loader) {
        try {
            return Class.forName("net.neoforged.neoforge.client.ClientHooks", true, loader)
                    .getMethod("fireClientSetup", IEventBus.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        }
    }

    private static void invoke(Method method, Object... args) {
        try {
            method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException r) {
            throw r;
        }
        if (t instanceof Error err) {
            throw err;
        }
        return new IllegalStateException(t);
    }

    private static void construct(ClassLoader loader, String className, ModContainer container) {
        try {
            Class<?> cls = Class.forName(className, true, loader);
            Constructor<?> chosen = null;
            // Unlike NeoForge's FMLModContainer, which needs exactly one public constructor and
            // also accepts an FMLModContainer parameter, any declared constructor qualifies here,
            // even a private one, and the one with the most allowed parameters wins.
            for (Constructor<?> c : cls.getDeclaredConstructors()) {
                boolean ok = true;
                for (Class<?> p : c.getParameterTypes()) {
                    ok &= p == IEventBus.class || p == ModContainer.class || p == Dist.class;
                }
                if (ok && (chosen == null || c.getParameterCount() > chosen.getParameterCount())) {
                    chosen = c;
                }
            }
            if (chosen == null) {
                throw new IllegalStateException("@Mod class " + className + " has no constructor taking (IEventBus, ModContainer, Dist)");
            }
            Object[] args = new Object[chosen.getParameterCount()];
            Class<?>[] types = chosen.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                args[i] = types[i] == IEventBus.class ? container.getEventBus()
                        : types[i] == ModContainer.class ? container : FMLEnvironment.dist;
            }
            chosen.setAccessible(true);
            chosen.newInstance(args);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + container.getModId(), e);
        }
    }

    // Mod ids of the [[mods]] sections of a neoforge.mods.toml.
    static List<String> readModIds(String toml) {
        List<String> ids = new ArrayList<>();
        boolean inMods = false;
        for (String raw : toml.split("\\R")) {
            String line = raw.trim();
            if (line.startsWith("[")) {
                inMods = line.replace(" ", "").equals("[[mods]]");
            } else if (inMods && line.startsWith("modId")) {
                Object value = parseValue(line.substring(line.indexOf('=') + 1).trim());
                if (value instanceof String s) {
                    ids.add(s);
                }
            }
        }
        return ids;
    }

    private static Path rootOf(URL tomlUrl) throws IOException {
        try {
            if ("jar".equals(tomlUrl.getProtocol())) {
                String spec = tomlUrl.getPath();
                return Path.of(new URI(spec.substring(0, spec.indexOf("!/")))).toAbsolutePath().normalize();
            }
            return Path.of(tomlUrl.toURI()).getParent().getParent().toAbsolutePath().normalize();
        } catch (Exception e) {
            throw new IOException("Unsupported classpath location " + tomlUrl, e);
        }
    }

    private static void scan(Path root, String defaultModId, Map<String, String> modClasses, Map<String, Subscriber> subscribers) {
        try {
            if (Files.isDirectory(root)) {
                List<Path> files;
                try (Stream<Path> s = Files.walk(root)) {
                    files = s.filter(p -> p.toString().endsWith(".class")).toList();
                }
                for (Path file : files) {
                    scanClass(Files.readAllBytes(file), defaultModId, modClasses, subscribers);
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                        JarEntry entry = en.nextElement();
                        if (entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                scanClass(in.readAllBytes(), defaultModId, modClasses, subscribers);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan " + root, e);
        }
    }

    private static void scanClass(byte[] bytes, String defaultModId, Map<String, String> modClasses, Map<String, Subscriber> subscribers) {
        ClassReader reader;
        try {
            reader = new ClassReader(bytes);
        } catch (IllegalArgumentException e) {
            return; // a class file ASM cannot read (e.g. module-info of a newer release): nothing of ours
        }
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD_DESC.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("value".equals(name)) {
                                modClasses.putIfAbsent((String) value, className);
                            }
                        }
                    };
                }
                if (SUBSCRIBER_DESC.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        private String modId = "";
                        private final Set<Dist> sides = new LinkedHashSet<>();
                        private boolean modBus;

                        @Override
                        public void visit(String name, Object value) {
                            if ("modid".equals(name)) {
                                modId = (String) value;
                            }
                        }

                        @Override
                        public void visitEnum(String name, String desc, String value) {
                            if ("bus".equals(name)) {
                                modBus = "MOD".equals(value);
                            }
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            if (!"value".equals(name)) {
                                return null;
                            }
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String n, String desc, String value) {
                                    sides.add(Dist.valueOf(value));
                                }
                            };
                        }

                        @Override
                        public void visitEnd() {
                            String id = modId.isEmpty() ? defaultModId : modId;
                            Set<Dist> on = sides.isEmpty() ? Set.of(Dist.CLIENT, Dist.DEDICATED_SERVER) : Set.copyOf(sides);
                            if (!id.isEmpty()) {
                                subscribers.putIfAbsent(className, new Subscriber(className, id, on, modBus));
                            }
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    // A tiny TOML subset: [section] / [a.b] headers, key = value, strings, numbers, booleans, [ lists ], # comments.
    static Map<String, Object> readToml(Path file) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (!Files.isRegularFile(file)) {
            return out;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read config " + file, e);
        }
        String section = "";
        StringBuilder pending = null;
        String pendingKey = null;
        for (String raw : lines) {
            String line = stripComment(raw).trim();
            if (pending != null) {
                pending.append(' ').append(line);
                if (bracketsBalanced(pending)) {
                    out.put(pendingKey, parseValue(pending.toString()));
                    pending = null;
                }
                continue;
            }
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("[")) {
                section = line.replace("[", "").replace("]", "").trim();
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = unquote(line.substring(0, eq).trim());
            String fullKey = section.isEmpty() ? key : section + "." + key;
            String value = line.substring(eq + 1).trim();
            if (value.startsWith("[") && !bracketsBalanced(value)) {
                pending = new StringBuilder(value);
                pendingKey = fullKey;
            } else {
                out.put(fullKey, parseValue(value));
            }
        }
        return out;
    }

    private static String stripComment(String line) {
        boolean inString = false;
        char quote = 0;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (inString) {
                if (c == '\\' && quote == '"') {
                    i++;
                } else if (c == quote) {
                    inString = false;
                }
            } else if (c == '"' || c == '\'') {
                inString = true;
                quote = c;
            } else if (c == '#') {
                return line.substring(0, i);
            }
        }
        return line;
    }

    private static boolean bracketsBalanced(CharSequence s) {
        return scanBrackets(s, null) <= 0;
    }

    // Walks s outside quoted strings; returns the bracket depth at its end and records top-level commas in commas.
    private static int scanBrackets(CharSequence s, @Nullable List<Integer> commas) {
        int depth = 0;
        boolean inString = false;
        char quote = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (inString) {
                if (c == '\\' && quote == '"') {
                    i++;
                } else if (c == quote) {
                    inString = false;
                }
            } else if (c == '"' || c == '\'') {
                inString = true;
                quote = c;
            } else if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            } else if (c == ',' && depth == 0 && commas != null) {
                commas.add(i);
            }
        }
        return depth;
    }

    private static String unquote(String key) {
        return (key.startsWith("\"") && key.endsWith("\"") || key.startsWith("'") && key.endsWith("'")) && key.length() >= 2
                ? key.substring(1, key.length() - 1) : key;
    }

    private static Object parseValue(String text) {
        String v = text.trim();
        if (v.startsWith("[")) {
            List<Object> list = new ArrayList<>();
            String inner = v.substring(1, v.lastIndexOf(']')).trim();
            for (String item : splitTopLevel(inner)) {
                if (!item.isBlank()) {
                    list.add(parseValue(item));
                }
            }
            return list;
        }
        if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
            return v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\n", "\n").replace("\\\\", "\\");
        }
        if (v.startsWith("'") && v.endsWith("'") && v.length() >= 2) {
            return v.substring(1, v.length() - 1);
        }
        if (v.equals("true") || v.equals("false")) {
            return Boolean.parseBoolean(v);
        }
        // Values TOML types but this code does not, such as hex integers, inf, nan or dates, fall
        // through both number parses and come back as their raw text instead of a typed value.
        String num = v.replace("_", "");
        try {
            return Long.parseLong(num);
        } catch (NumberFormatException e) {
            // not an integer
        }
        try {
            return Double.parseDouble(num);
        } catch (NumberFormatException e) {
            return v;
        }
    }

    private static List<String> splitTopLevel(String s) {
        List<Integer> commas = new ArrayList<>();
        scanBrackets(s, commas);
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int comma : commas) {
            parts.add(s.substring(start, comma).trim());
            start = comma + 1;
        }
        parts.add(s.substring(start).trim());
        return parts;
    }
}
