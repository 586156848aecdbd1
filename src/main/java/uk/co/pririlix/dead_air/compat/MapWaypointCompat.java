/*
 * Sends waypoint coordinates from server to client and has the client create map-mod waypoints
 * through reflection. The server-side markEbSite checks config flags and its own mod list, derives
 * a label and id, and sends a CompatWaypointPacket. On the client, clientCreateWaypoint rechecks
 * the side and flags, then runs the JourneyMap and Xaero paths independently. The JourneyMap path
 * locates a waypoint class and an API object, removes a prior waypoint and shows the new one. The
 * Xaero path builds a waypoint, finds the current waypoint collection, prunes near-duplicates and
 * appends. Which mods are loaded is read once, when the class initialises.
 */
package uk.co.pririlix.dead_air.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.net.CompatWaypointPacket;
import uk.co.pririlix.dead_air.net.DeadAirNet;

/**
 * JourneyMap / Xaero soft-compat — the server sends waypoint coordinates to the client, which
 * creates the waypoints locally via reflection. No map mod classes are imported.
 *
 * <p>Matching existing waypoints are removed before a new one is added. Reflective calls are
 * wrapped in try/catch so API drift never crashes the client.
 */
public final class MapWaypointCompat {
    /**
     * Fixed at class initialisation, so ModList must already be populated when this class is first
     * touched.
     */
    private static final boolean JOURNEYMAP = ModList.get().isLoaded("journeymap");
    /**
     * True when either the Xaero minimap or the Xaero world map is loaded; both share the same
     * code path below.
     */
    private static final boolean XAERO = ModList.get().isLoaded("xaerominimap")
        || ModList.get().isLoaded("xaeroworldmap");

    private MapWaypointCompat() {}

    /**
     * Only logs; it changes no state and sends nothing.
     */
    public static void probeServer() {
        if (JOURNEYMAP || XAERO) {
            Dead_air.LOGGER.info("[Dead Air] Map waypoint soft-compat ready (JM={} Xaero={})",
                JOURNEYMAP, XAERO);
        }
    }

    public static boolean anyMapLoaded() {
        return JOURNEYMAP || XAERO;
    }

    /** Overload without a stable id. */
    public static void markEbSite(ServerPlayer player, BlockPos pos, String label) {
        // Passing null makes the four-argument method fall back to the coordinate-based id.
        markEbSite(player, pos, label, null);
    }

    /** Server: send a waypoint packet (client creates/refreshes the real waypoint). */
    public static void markEbSite(ServerPlayer player, BlockPos pos, String label, String stableId) {
        // A missing player or position is dropped silently, before any config is read.
        if (player == null || pos == null) {
            return;
        }
        try {
            // Both the config flag and the server's own mod list must agree; the client repeats
            // the same test on its side.
            boolean wantJm = Config.compatJourneymap && JOURNEYMAP;
            boolean wantXaero = Config.compatXaero && XAERO;
            if (!wantJm && !wantXaero) {
                return;
            }
            String name = label == null || label.isBlank() ? "Dead Air Signal" : label;
            // The default id uses only X and Z, e.g. pos (120, 64, -30) gives "da_120_-30", so two
            // sites stacked at different heights share one id.
            String id = stableId == null || stableId.isBlank()
                ? "da_" + pos.getX() + "_" + pos.getZ() : stableId;
            DeadAirNet.sendTo(player, new CompatWaypointPacket(
                pos.getX(), pos.getY(), pos.getZ(),
                player.level().dimension().location().toString(),
                name, true, id));
        } catch (Throwable t) {
            // Failures only reach debug logging, so a broken send is silent at default log levels.
            Dead_air.LOGGER.debug("[Dead Air] Waypoint send failed: {}", t.toString());
        }
    }

    /** Overload using a per-coordinate stable id. */
    public static void clientCreateWaypoint(int x, int y, int z, String dimId, String name, boolean temporary) {
        // Builds the same "da_X_Z" id that the server uses by default, so both sides agree on it.
        clientCreateWaypoint(x, y, z, dimId, name, temporary, "da_" + x + "_" + z);
    }

    /** Client: add/replace a waypoint (no-op when not on the client). */
    public static void clientCreateWaypoint(int x, int y, int z, String dimId, String name,
                                            boolean temporary, String stableId) {
        // A dedicated server has no map client, so this returns before any reflection.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        String id = stableId == null || stableId.isBlank() ? "da_" + x + "_" + z : stableId;
        // Each map mod gets its own try, so a JourneyMap failure does not stop the Xaero attempt.
        try {
            if (Config.compatJourneymap && JOURNEYMAP) {
                tryJourneyMap(x, y, z, dimId, name, temporary, id);
            }
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] JourneyMap waypoint failed: {}", t.toString());
        }
        try {
            if (Config.compatXaero && XAERO) {
                tryXaero(x, y, z, name, temporary, id);
            }
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] Xaero waypoint failed: {}", t.toString());
        }
    }

    private static void tryJourneyMap(int x, int y, int z, String dimId, String name,
                                      boolean temporary, String stableId) throws Exception {
        Class<?> waypointCl;
        try {
            // If neither class name resolves, the second ClassNotFoundException propagates to the
            // caller and is logged there.
            waypointCl = Class.forName("journeymap.client.api.display.Waypoint");
        } catch (ClassNotFoundException e) {
            waypointCl = Class.forName("journeymap.client.waypoint.Waypoint");
        }

        Object waypoint = null;
        try {
            ResourceLocation dimRl = ResourceLocation.tryParse(dimId);
            if (dimRl == null) {
                // This return leaves the whole method, not just the block, so an unparsable
                // dimension means no waypoint is created by either constructor.
                return;
            }
            ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, dimRl);
            Constructor<?> ctor = waypointCl.getConstructor(
                String.class, String.class, String.class, ResourceKey.class, BlockPos.class);
            // The first constructor shape takes the namespace "dead_air", the stable id, the name,
            // the dimension key and the position.
            waypoint = ctor.newInstance("dead_air", stableId, name, dim, new BlockPos(x, y, z));
        } catch (Throwable ignored) {
            try {
                // This fallback shape receives the raw dimension string and never the stable id,
                // so removal by id cannot match waypoints built this way.
                Constructor<?> ctor = waypointCl.getConstructor(
                    String.class, String.class, int.class, int.class, int.class);
                waypoint = ctor.newInstance(name, dimId, x, y, z);
            } catch (Throwable ignored2) {
                return;
            }
        }
        if (waypoint == null) {
            return;
        }

        try {
            Method setPersistent = waypointCl.getMethod("setPersistent", boolean.class);
            // Persistence is the inverse of the temporary flag; a missing setter leaves the
            // waypoint's own default.
            setPersistent.invoke(waypoint, !temporary);
        } catch (Throwable ignored) {
        }

        try {
            // If the API interface is absent, the outer catch skips straight to the "no show API
            // matched" log.
            Class.forName("journeymap.client.api.IClientAPI");
            Object api = null;
            // Plugin classes are tried in order; the first that yields a non-null API object ends
            // the search.
            for (String pluginName : new String[]{
                "journeymap.client.JourneymapClient",
                "journeymap.client.api.ClientPlugin"
            }) {
                try {
                    Class<?> plugin = Class.forName(pluginName);
                    Object inst = plugin.getMethod("getInstance").invoke(null);
                    // Tries getClientAPI, then getClientApi, and otherwise treats the plugin
                    // instance itself as the API.
                    try {
                        api = plugin.getMethod("getClientAPI").invoke(inst);
                    } catch (NoSuchMethodException ignored) {
                        try {
                            api = plugin.getMethod("getClientApi").invoke(inst);
                        } catch (NoSuchMethodException ignored2) {
                            api = inst;
                        }
                    }
                    if (api != null) {
                        break;
                    }
                } catch (Throwable ignored) {
                }
            }
            if (api != null) {
                // Remove by stable id when the API supports it (replace semantics).
                for (String methodName : new String[]{"remove", "removeWaypoint"}) {
                    // For each method name it first tries a (namespace, id) signature, then a
                    // waypoint-object signature. Any exception other than NoSuchMethodException
                    // leaves through the outer catch, so no show call follows.
                    try {
                        api.getClass().getMethod(methodName, String.class, String.class)
                            .invoke(api, "dead_air", stableId);
                        break;
                    } catch (NoSuchMethodException ignored) {
                        try {
                            api.getClass().getMethod(methodName, waypointCl).invoke(api, waypoint);
                            break;
                        } catch (NoSuchMethodException ignored2) {
                        }
                    }
                }
                // The first of these three names with a waypoint-typed signature wins and returns.
                // Reaching the log below means none matched or an earlier step threw.
                for (String methodName : new String[]{"show", "addWaypoint", "display"}) {
                    try {
                        Method m = api.getClass().getMethod(methodName, waypointCl);
                        m.invoke(api, waypoint);
                        Dead_air.LOGGER.debug("[Dead Air] JourneyMap waypoint via {}", methodName);
                        return;
                    } catch (NoSuchMethodException ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        Dead_air.LOGGER.debug("[Dead Air] JourneyMap waypoint object built but no show API matched");
    }

    /**
     * Xaero waypoints take no dimension, so they land in whatever world the session currently
     * holds.
     */
    private static void tryXaero(int x, int y, int z, String name, boolean temporary,
                                 String stableId) throws Exception {
        Class<?> wpCl;
        try {
            wpCl = Class.forName("xaero.common.minimap.waypoints.Waypoint");
        } catch (ClassNotFoundException e) {
            wpCl = Class.forName("xaero.hud.minimap.waypoint.Waypoint");
        }

        Object wp;
        // Construction errors are not caught here; they propagate to clientCreateWaypoint and are
        // logged there.
        try {
            Constructor<?> ctor = wpCl.getConstructor(int.class, int.class, int.class,
                String.class, String.class, int.class, int.class, boolean.class);
            // The symbol is the name's first character in upper case, e.g. "broken relay" gives
            // "B", with "D" for a null or blank name.
            String symbol = name != null && !name.isBlank() ? name.substring(0, 1).toUpperCase() : "D";
            wp = ctor.newInstance(x, y, z, name, symbol, 14, 0, temporary);
        } catch (NoSuchMethodException e) {
            Constructor<?> ctor = wpCl.getConstructor(int.class, int.class, int.class,
                String.class, String.class, int.class);
            String symbol = name != null && !name.isBlank() ? name.substring(0, 1).toUpperCase() : "D";
            wp = ctor.newInstance(x, y, z, name, symbol, 14);
        }

        try {
            Class<?> sessionCl = Class.forName("xaero.common.XaeroMinimapSession");
            // getCurrentSession is called statically; a null session or manager abandons the add
            // without logging.
            Object session = sessionCl.getMethod("getCurrentSession").invoke(null);
            if (session == null) {
                return;
            }
            Object wps = session.getClass().getMethod("getWaypointsManager").invoke(session);
            if (wps == null) {
                return;
            }
            Object current;
            try {
                // Tries getWaypoints first and falls back to getCurrentWorld, whose result may be
                // a collection or a world-like object.
                current = wps.getClass().getMethod("getWaypoints").invoke(wps);
            } catch (NoSuchMethodException e) {
                current = wps.getClass().getMethod("getCurrentWorld").invoke(wps);
            }
            if (current instanceof Collection<?> c) {
                @SuppressWarnings("unchecked")
                Collection<Object> list = (Collection<Object>) c;
                removeXaeroDupes(list, name, x, z);
                list.add(wp);
                Dead_air.LOGGER.debug("[Dead Air] Xaero waypoint added to collection");
                return;
            }

            List<Object> listObj = null;
            // A non-collection result is asked for getList; the waypoint is added only if that
            // returns a List.
            if (current != null) {
                try {
                    Object list = current.getClass().getMethod("getList").invoke(current);
                    if (list instanceof List<?> l) {
                        @SuppressWarnings("unchecked")
                        List<Object> lo = (List<Object>) l;
                        listObj = lo;
                    }
                } catch (Throwable ignored) {
                }
            }
            if (listObj != null) {
                removeXaeroDupes(listObj, name, x, z);
                listObj.add(wp);
                Dead_air.LOGGER.debug("[Dead Air] Xaero waypoint added via getList");
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Removes entries that share the new name, ignoring case, or that sit within 4 blocks on both
     * X and Z and carry one of the listed names. For a new point at (100, 200), "Broken Relay" at
     * (103, 198) is removed. The iterator's remove is used so removal is legal mid-loop; a
     * collection that rejects it throws, and that entry is skipped by the catch.
     */
    private static void removeXaeroDupes(Collection<Object> list, String name, int x, int z) {
        Iterator<Object> it = list.iterator();
        while (it.hasNext()) {
            Object existing = it.next();
            if (existing == null) {
                continue;
            }
            try {
                String n = null;
                try {
                    // Tries getName, then getWaypointName; if neither exists, the name stays null
                    // and only the position-plus-name rule cannot fire.
                    Object raw = existing.getClass().getMethod("getName").invoke(existing);
                    n = raw == null ? null : raw.toString();
                } catch (NoSuchMethodException ignored) {
                    try {
                        Object raw = existing.getClass().getMethod("getWaypointName").invoke(existing);
                        n = raw == null ? null : raw.toString();
                    } catch (NoSuchMethodException ignored2) {
                    }
                }
                int ex = readCoord(existing, "getX", "x");
                int ez = readCoord(existing, "getZ", "z");
                boolean sameName = n != null && name != null && n.equalsIgnoreCase(name);
                boolean sameSpot = Math.abs(ex - x) <= 4 && Math.abs(ez - z) <= 4;
                boolean daNamed = n != null && (n.startsWith("DA ") || n.startsWith("Dead Air")
                    || n.equalsIgnoreCase("Civilian Camp") || n.equalsIgnoreCase("Dead-Channel Auction")
                    || n.equalsIgnoreCase("Refugee Convoy") || n.equalsIgnoreCase("Broken Relay"));
                if (sameName || (sameSpot && daNamed)) {
                    it.remove();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Reads a coordinate via a public getter, or else a field declared on the exact runtime class,
     * since inherited fields are not searched. Integer.MIN_VALUE / 4 (-536870912) is the fallback.
     * With it, ex - x stays inside int range for any x up to about 1.6 billion, so the 4-block
     * test is false rather than wrapping.
     */
    private static int readCoord(Object wp, String getter, String field) {
        try {
            Object v = wp.getClass().getMethod(getter).invoke(wp);
            if (v instanceof Number n) {
                return n.intValue();
            }
        } catch (Throwable ignored) {
        }
        try {
            Field f = wp.getClass().getDeclaredField(field);
            f.setAccessible(true);
            Object v = f.get(wp);
            return v instanceof Number n ? n.intValue() : Integer.MIN_VALUE / 4;
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE / 4;
        }
    }
}
