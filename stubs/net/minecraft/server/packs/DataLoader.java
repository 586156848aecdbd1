// Stand-in helper (no single Minecraft counterpart): reads data/<ns>/<folder>/**.json from the classpath, loads tags and damage types.
package net.minecraft.server.packs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gathers JSON from every data/ root on the classpath, both directories and jars, scanning
 * namespaces and files in sorted name order. It uses that data to fill the damage type registry
 * and to bind the tags of each mapped server registry. Built-in entries in the two static tables
 * come first. Data files then add to them or override them, and a tag file with "replace" clears
 * them. Tag references starting with "#" are resolved recursively, and each tag's set is computed
 * once and cached.
 */
public final class DataLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataLoader.class);

    // Vanilla tag contents the stand-in has no data files for, by registry path -> tag path -> entry ids (all optional).
    private static final Map<String, Map<String, List<String>>> VANILLA_TAGS = new LinkedHashMap<>();

    // Vanilla damage types: id -> {message id, exhaustion}.
    private static final Map<String, Object[]> VANILLA_DAMAGE_TYPES = new LinkedHashMap<>();

    static {
        vanillaTag("block", "logs", "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log",
                "mangrove_log", "cherry_log", "oak_wood", "spruce_wood", "birch_wood", "jungle_wood", "acacia_wood",
                "dark_oak_wood", "mangrove_wood", "cherry_wood");
        vanillaTag("block", "leaves", "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves",
                "dark_oak_leaves", "mangrove_leaves", "cherry_leaves", "azalea_leaves", "flowering_azalea_leaves");
        vanillaTag("block", "flowers", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip",
                "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley",
                "sunflower", "lilac", "rose_bush", "peony");
        vanillaTag("block", "saplings", "oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling",
                "acacia_sapling", "dark_oak_sapling", "cherry_sapling", "mangrove_propagule", "azalea", "flowering_azalea");
        vanillaTag("block", "dirt", "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt",
                "moss_block", "mud", "muddy_mangrove_roots");
        vanillaTag("block", "replaceable", "air", "cave_air", "void_air", "water", "lava", "short_grass", "fern",
                "dead_bush", "seagrass", "tall_seagrass", "fire", "soul_fire", "snow", "vine", "glow_lichen", "light",
                "tall_grass", "large_fern", "structure_void", "hanging_roots");
        List<String> beds = new ArrayList<>();
        for (String color : new String[] {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
                "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"}) {
            beds.add(color + "_bed");
        }
        vanillaTag("block", "beds", beds.toArray(new String[0]));
        vanillaTag("item", "swords", "wooden_sword", "stone_sword", "iron_sword", "golden_sword", "diamond_sword",
                "netherite_sword");
        vanillaTag("item", "axes", "wooden_axe", "stone_axe", "iron_axe", "golden_axe", "diamond_axe", "netherite_axe");
        vanillaTag("damage_type", "bypasses_armor", "generic_kill", "out_of_world", "magic", "indirect_magic",
                "sonic_boom", "fall", "on_fire");
        vanillaTag("damage_type", "bypasses_invulnerability", "generic_kill", "out_of_world");
        vanillaTag("damage_type", "bypasses_cooldown", "generic_kill");
        vanillaTag("damage_type", "bypasses_effects", "generic_kill");
        vanillaTag("damage_type", "bypasses_resistance", "generic_kill", "out_of_world");
        vanillaTag("damage_type", "bypasses_enchantments", "generic_kill", "sonic_boom");

        vanillaDamageType("generic", "generic", 0.0F);
        vanillaDamageType("generic_kill", "genericKill", 0.0F);
        vanillaDamageType("mob_attack", "mob", 0.1F);
        vanillaDamageType("player_attack", "player", 0.1F);
        vanillaDamageType("magic", "magic", 0.0F);
        vanillaDamageType("indirect_magic", "indirectMagic", 0.0F);
        vanillaDamageType("sonic_boom", "sonic_boom", 0.0F);
        vanillaDamageType("fall", "fall", 0.0F);
        vanillaDamageType("lightning_bolt", "lightningBolt", 0.1F);
        vanillaDamageType("in_fire", "inFire", 0.1F);
        vanillaDamageType("on_fire", "onFire", 0.0F);
        vanillaDamageType("out_of_world", "outOfWorld", 0.0F);
    }

    private DataLoader() {}

    private static void vanillaTag(String registry, String tag, String... ids) {
        VANILLA_TAGS.computeIfAbsent(registry, k -> new LinkedHashMap<>()).put(tag, List.of(ids));
    }

    private static void vanillaDamageType(String id, String msgId, float exhaustion) {
        VANILLA_DAMAGE_TYPES.put(id, new Object[] {msgId, exhaustion});
    }

    // Every data/*/<folder>/**.json on the classpath, key ns:path-without-.json (the first classpath root wins).
    public static Map<ResourceLocation, JsonObject> resources(String folder) {
        Map<ResourceLocation, JsonObject> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Map.Entry<ResourceLocation, JsonObject> e : allResources(folder)) {
            out.putIfAbsent(e.getKey(), e.getValue());
        }
        return new LinkedHashMap<>(out);
    }

    // Every occurrence (several roots may hold the same id), in classpath order.
    private static List<Map.Entry<ResourceLocation, JsonObject>> allResources(String folder) {
        List<Map.Entry<ResourceLocation, JsonObject>> out = new ArrayList<>();
        Set<String> seenRoots = new HashSet<>();
        try {
            Enumeration<URL> roots = loader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (!seenRoots.add(url.toString())) {
                    continue;
                }
                if ("file".equals(url.getProtocol())) {
                    scanDirectory(Path.of(url.toURI()), folder, out);
                } else if ("jar".equals(url.getProtocol())) {
                    String spec = url.getPath();
                    int bang = spec.indexOf("!/");
                    scanJar(Path.of(new URI(spec.substring(0, bang))), folder, out);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read data/*/" + folder + " from the classpath", e);
        }
        return out;
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : DataLoader.class.getClassLoader();
    }

    private static void scanDirectory(Path dataDir, String folder, List<Map.Entry<ResourceLocation, JsonObject>> out)
            throws IOException {
        if (!Files.isDirectory(dataDir)) {
            return;
        }
        List<Path> namespaces;
        try (Stream<Path> s = Files.list(dataDir)) {
            namespaces = s.filter(Files::isDirectory).sorted().toList();
        }
        for (Path nsDir : namespaces) {
            Path base = nsDir.resolve(folder);
            if (!Files.isDirectory(base)) {
                continue;
            }
            List<Path> files;
            try (Stream<Path> s = Files.walk(base)) {
                files = s.filter(p -> p.toString().endsWith(".json") && Files.isRegularFile(p)).sorted().toList();
            }
            for (Path file : files) {
                String rel = base.relativize(file).toString().replace('\\', '/');
                ResourceLocation id = id(nsDir.getFileName().toString(), rel);
                if (id == null) {
                    continue;
                }
                try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    out.add(Map.entry(id, parse(r, file.toString())));
                }
            }
        }
    }

    private static void scanJar(Path jar, String folder, List<Map.Entry<ResourceLocation, JsonObject>> out)
            throws IOException {
        try (JarFile jf = new JarFile(jar.toFile())) {
            List<JarEntry> entries = new ArrayList<>();
            for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements(); ) {
                entries.add(en.nextElement());
            }
            entries.sort((a, b) -> a.getName().compareTo(b.getName()));
            for (JarEntry entry : entries) {
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith("data/") || !name.endsWith(".json")) {
                    continue;
                }
                String[] parts = name.split("/", 3);
                if (parts.length < 3 || !parts[2].startsWith(folder + "/")) {
                    continue;
                }
                ResourceLocation id = id(parts[1], parts[2].substring(folder.length() + 1));
                if (id == null) {
                    continue;
                }
                try (InputStream in = jf.getInputStream(entry)) {
                    out.add(Map.entry(id, parse(new InputStreamReader(in, StandardCharsets.UTF_8), jar + "!" + name)));
                }
            }
        }
    }

    private static ResourceLocation id(String namespace, String relativeJson) {
        String path = relativeJson.substring(0, relativeJson.length() - ".json".length());
        ResourceLocation id = ResourceLocation.isValidNamespace(namespace) && ResourceLocation.isValidPath(path)
                ? ResourceLocation.fromNamespaceAndPath(namespace, path) : null;
        if (id == null) {
            LOGGER.warn("Skipping data file with an invalid id: {}:{}", namespace, path);
        }
        return id;
    }

    private static JsonObject parse(Reader reader, String where) {
        JsonElement el = JsonParser.parseReader(reader);
        if (!el.isJsonObject()) {
            throw new IllegalStateException("Expected a JSON object in " + where);
        }
        return el.getAsJsonObject();
    }

    // Fills the damage type registry: vanilla types in code, then data/*/damage_type/**.json (data overrides code).
    public static void loadDamageTypes(MappedRegistry<DamageType> registry) {
        Map<ResourceLocation, DamageType> types = new LinkedHashMap<>();
        for (Map.Entry<String, Object[]> e : VANILLA_DAMAGE_TYPES.entrySet()) {
            types.put(ResourceLocation.withDefaultNamespace(e.getKey()),
                    new DamageType((String) e.getValue()[0], (Float) e.getValue()[1]));
        }
        for (Map.Entry<ResourceLocation, JsonObject> e : resources("damage_type").entrySet()) {
            JsonObject json = e.getValue();
            // A missing message_id or exhaustion falls back to the file's path and 0 here, whereas
            // Minecraft's damage type codec requires both fields.
            String msgId = json.has("message_id") ? json.get("message_id").getAsString() : e.getKey().getPath();
            float exhaustion = json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F;
            types.put(e.getKey(), new DamageType(msgId, exhaustion));
        }
        for (Map.Entry<ResourceLocation, DamageType> e : types.entrySet()) {
            registry.register(ResourceKey.create(Registries.DAMAGE_TYPE, e.getKey()), e.getValue());
        }
    }

    // (Re)loads every tag of every server registry: vanilla contents from code, then data/*/tags/<registry>/**.json.
    public static void loadTags() {
        RegistryAccess.server().registries().forEach(r -> {
            if (r instanceof MappedRegistry<?> mapped) {
                loadTags(mapped);
            }
        });
    }

    private record Entry(String ref, boolean required) {}

    private static <T> void loadTags(MappedRegistry<T> registry) {
        String folder = registry.key().location().getPath();
        Map<ResourceLocation, List<Entry>> raw = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : VANILLA_TAGS.getOrDefault(folder, Map.of()).entrySet()) {
            List<Entry> list = raw.computeIfAbsent(ResourceLocation.withDefaultNamespace(e.getKey()), k -> new ArrayList<>());
            for (String id : e.getValue()) {
                list.add(new Entry("minecraft:" + id, false));
            }
        }
        for (Map.Entry<ResourceLocation, JsonObject> file : allResources("tags/" + folder)) {
            JsonObject json = file.getValue();
            List<Entry> list = raw.computeIfAbsent(file.getKey(), k -> new ArrayList<>());
            if (json.has("replace") && json.get("replace").getAsBoolean()) {
                list.clear();
            }
            if (!json.has("values")) {
                continue;
            }
            for (JsonElement v : json.getAsJsonArray("values")) {
                if (v.isJsonObject()) {
                    JsonObject o = v.getAsJsonObject();
                    boolean required = !o.has("required") || o.get("required").getAsBoolean();
                    list.add(new Entry(o.get("id").getAsString(), required));
                } else {
                    list.add(new Entry(v.getAsString(), true));
                }
            }
        }
        Map<ResourceLocation, Set<T>> resolved = new LinkedHashMap<>();
        for (ResourceLocation tagId : raw.keySet()) {
            resolve(registry, tagId, raw, resolved, new HashSet<>());
        }
        Map<TagKey<T>, Set<T>> bound = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Set<T>> e : resolved.entrySet()) {
            bound.put(TagKey.create(registry.key(), e.getKey()), e.getValue());
        }
        registry.bindTags(bound);
    }

    private static <T> Set<T> resolve(Registry<T> registry, ResourceLocation tagId, Map<ResourceLocation, List<Entry>> raw,
            Map<ResourceLocation, Set<T>> resolved, Set<ResourceLocation> visiting) {
        Set<T> done = resolved.get(tagId);
        if (done != null) {
            return done;
        }
        if (!visiting.add(tagId)) {
            LOGGER.warn("Tag #{} of {} refers to itself", tagId, registry.key().location());
            return Set.of();
        }
        Set<T> members = new LinkedHashSet<>();
        for (Entry entry : raw.get(tagId)) {
            if (entry.ref().startsWith("#")) {
                ResourceLocation ref = ResourceLocation.tryParse(entry.ref().substring(1));
                if (ref != null && raw.containsKey(ref)) {
                    members.addAll(resolve(registry, ref, raw, resolved, visiting));
                } else if (entry.required()) {
                    LOGGER.warn("Tag #{} of {} refers to unknown tag {}", tagId, registry.key().location(), entry.ref());
                }
            } else {
                ResourceLocation id = ResourceLocation.tryParse(entry.ref());
                if (id != null && registry.containsKey(id)) {
                    members.add(registry.get(id));
                } else if (entry.required()) {
                    // Minecraft drops the whole tag when a required entry is missing; here only a
                    // warning is logged and the tag keeps its other members.
                    LOGGER.warn("Tag #{} of {} names unknown entry {}", tagId, registry.key().location(), entry.ref());
                }
            }
        }
        visiting.remove(tagId);
        resolved.put(tagId, members);
        return members;
    }
}
