// Stand-in for Minecraft's Language: en_us translations loaded from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Language {
    private static final Pattern VANILLA_KEY = Pattern.compile("(?:item|block|entity|effect)\\.minecraft\\.([a-z0-9_]+)");
    private static final Map<String, String> VANILLA_UI = Map.of("container.inventory", "Inventory", "gui.cancel", "Cancel");
    private static Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(loadAll());
        }
        return instance;
    }

    /**
     * A key missing from the loaded files falls back to vanillaName here. In Minecraft this
     * one-argument form returns the key itself.
     */
    public String getOrDefault(String key) {
        return getOrDefault(key, vanillaName(key));
    }

    // No vanilla en_us.json here: "item.minecraft.oak_planks" reads as "Oak Planks", the stand-in's own UI keys as in
    // vanilla; other keys stay as they are.
    private static String vanillaName(String key) {
        String ui = VANILLA_UI.get(key);
        if (ui != null) {
            return ui;
        }
        Matcher m = VANILLA_KEY.matcher(key);
        if (!m.matches()) {
            return key;
        }
        StringBuilder sb = new StringBuilder();
        for (String word : m.group(1).split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    public String getOrDefault(String key, String fallback) {
        String value = entries.get(key);
        return value != null ? value : fallback;
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    private static Map<String, String> loadAll() {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    loadDirectory(Paths.get(url.toURI()), map);
                } else if ("jar".equals(url.getProtocol())) {
                    loadJar(url, map);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load language files", e);
        }
        return map;
    }

    private static void loadDirectory(Path assets, Map<String, String> map) throws IOException {
        List<Path> namespaces;
        try (Stream<Path> s = Files.list(assets)) {
            namespaces = s.sorted().toList();
        }
        for (Path ns : namespaces) {
            Path file = ns.resolve("lang").resolve("en_us.json");
            if (Files.isRegularFile(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    read(in, map);
                }
            }
        }
    }

    private static void loadJar(URL url, Map<String, String> map) throws IOException {
        JarURLConnection conn = (JarURLConnection) url.openConnection();
        conn.setUseCaches(false);
        try (JarFile jar = conn.getJarFile()) {
            Enumeration<JarEntry> it = jar.entries();
            while (it.hasMoreElements()) {
                JarEntry entry = it.nextElement();
                if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        read(in, map);
                    }
                }
            }
        }
    }

    private static void read(InputStream in, Map<String, String> map) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    // Values are stored exactly as written. Minecraft's loader also rewrites %d
                    // and %f style specifiers to %s before storing them.
                    map.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }
}
