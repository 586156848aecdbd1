/*
 * Stores broadcast-driven world events ("sites") for each player in the overworld's saved data,
 * picks a location for each one, and builds it once a player comes close. create and createHere
 * choose a centre from random samples checked by isValidBuildSite, record the site and mark a map
 * waypoint for the owner. tick runs every 40 server ticks: it expires old non-sticky sites and
 * calls tryPlace for unplaced sites that have an overworld player within PLACE_RADIUS. tryPlace
 * moves a blocked site (driftToValid), abandons it after MAX_DRIFT_ATTEMPTS shifts, or builds it
 * by kind, then sets keyPos and placed, refreshes the waypoint and spawns occupants. The shared
 * state is the sites list in the single SavedData instance, and each change made in this class
 * calls setDirty; relay and missing-recruit sites also update BroadcastProgress.
 */
package uk.co.pririlix.dead_air.broadcast;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.QuartPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.saveddata.SavedData;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.block.DeadAirBlocks;
import uk.co.pririlix.dead_air.compat.AircraftCompat;
import uk.co.pririlix.dead_air.compat.AweRoadsCompat;
import uk.co.pririlix.dead_air.compat.MapWaypointCompat;
import uk.co.pririlix.dead_air.compat.RadioTowersPlaneCompat;
import uk.co.pririlix.dead_air.compat.VehicleCompat;
import uk.co.pririlix.dead_air.survivor.AuctionTraderSpawner;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;
import uk.co.pririlix.dead_air.survivor.SurvivorSpawner;

/**
 * Broadcast-derived side events.
 */
public class PendingSites extends SavedData {
    /**
     * Key under which the overworld data storage saves and loads this object.
     */
    private static final String DATA_NAME = "dead_air_pending_sites";

    /**
     * Kind strings stored in Site.kind and compared with equals. Relay and missing sites are the
     * sticky kinds that tick never expires.
     */
    public static final String KIND_RELAY = "relay";
    public static final String KIND_CAMP = "camp";
    public static final String KIND_AUCTION = "auction";
    public static final String KIND_CONVOY = "convoy";
    public static final String KIND_CRASH = "crash";
    public static final String KIND_MISSING = "missing";

    /**
     * Horizontal distance in blocks within which a player triggers placement. tick compares it
     * squared, 96*96 = 9216.
     */
    private static final int PLACE_RADIUS = 96;
    /**
     * Horizontal radius that nearPlayerBlocks searches for block entities.
     */
    private static final int PLAYER_BLOCK_CLEARANCE = 48;
    /**
     * Flatness samples use offsets -4, 0 and 4 on each axis, which gives eight points around the
     * centre.
     */
    private static final int FLAT_SAMPLE_RADIUS = 4;
    /**
     * Largest allowed gap between the highest and lowest surface height among the flatness
     * samples.
     */
    private static final int MAX_FLAT_DELTA = 3;
    /**
     * Number of random ring samples create tries before it falls back to findNearbyValid.
     */
    private static final int MAX_CREATE_ATTEMPTS = 40;
    /**
     * Used both as the number of convoy road tries in create and as the shift count at which
     * tryPlace abandons a site.
     */
    private static final int MAX_DRIFT_ATTEMPTS = 8;

    /**
     * One event record. Most code here reads only center's x and z and looks up the surface height
     * itself; keyPos is set once the site is placed.
     */
    public static final class Site {
        public UUID siteId;
        /**
         * UUID of the player the site belongs to; save and forOwner require it to be non-null.
         */
        public UUID owner;
        public String kind;
        public String template;
        public BlockPos center;
        /**
         * False until tryPlace builds the site; tick skips placed sites, but non-sticky placed
         * sites still expire.
         */
        public boolean placed;
        public BlockPos keyPos;
        /**
         * Number of times the centre has been moved; every driftToValid path adds one.
         */
        public int shifts;
        /** Overworld game day when created (for soft expiry of signal-only events). */
        public long createdDay = -1L;

        /**
         * owner, kind, template and center are written without null checks, so they must be set.
         * siteId and keyPos are optional.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            if (siteId != null) t.putUUID("siteId", siteId);
            t.putUUID("owner", owner);
            t.putString("kind", kind);
            t.putString("template", template);
            t.putLong("center", center.asLong());
            t.putBoolean("placed", placed);
            if (keyPos != null) t.putLong("key", keyPos.asLong());
            t.putInt("shifts", shifts);
            t.putLong("createdDay", createdDay);
            return t;
        }

        /**
         * Returns null when there is no owner, and the container drops that record. A missing
         * siteId gets a fresh random one, and a missing createdDay becomes -1, which tick later
         * replaces with the current day.
         */
        @Nullable
        static Site load(CompoundTag t) {
            if (t == null || !t.hasUUID("owner")) return null;
            Site s = new Site();
            s.siteId = t.hasUUID("siteId") ? t.getUUID("siteId") : UUID.randomUUID();
            s.owner = t.getUUID("owner");
            s.kind = t.getString("kind");
            s.template = t.getString("template");
            s.center = BlockPos.of(t.getLong("center"));
            s.placed = t.getBoolean("placed");
            if (t.contains("key")) s.keyPos = BlockPos.of(t.getLong("key"));
            s.shifts = t.getInt("shifts");
            s.createdDay = t.contains("createdDay") ? t.getLong("createdDay") : -1L;
            return s;
        }
    }

    /**
     * The persisted state. create, createHere, tick and the clear/abandon helpers add and remove
     * entries here.
     */
    private final List<Site> sites = new ArrayList<>();
    /**
     * Clear radius passed to SitePlacementRules.allows by every isValidBuildSite call in this
     * class.
     */
    public static final int DEFAULT_CLEAR_RADIUS = 8;

    /**
     * Rebuilds the list from the "sites" tag. Records without a siteId, or records dropped as
     * corrupt, mark the data dirty so the generated ids are saved and bad entries disappear on the
     * next write.
     */
    public static PendingSites load(CompoundTag nbt) {
        PendingSites s = new PendingSites();
        ListTag list = nbt.getList("sites", Tag.TAG_COMPOUND);
        boolean migratedIds = false;
        boolean droppedCorrupt = false;
        for (int i = 0; i < list.size(); i++) {
            var tag = list.getCompound(i);
            if (!tag.hasUUID("siteId")) {
                migratedIds = true;
            }
            Site site = Site.load(tag);
            if (site == null) {
                droppedCorrupt = true;
                continue;
            }
            s.sites.add(site);
        }
        if (migratedIds || droppedCorrupt) {
            s.setDirty();
        }
        return s;
    }

    /**
     * Overload with the registry-provider signature; the provider is not needed, so it delegates
     * to load(nbt).
     */
    public static PendingSites load(CompoundTag nbt, HolderLookup.Provider provider) {
        return load(nbt);
    }

    /**
     * Writes every site, placed or not, into a single "sites" list.
     */
    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Site s : sites) list.add(s.save());
        nbt.put("sites", list);
        return nbt;
    }

    /**
     * Returns the live list, so changes made through it are not marked dirty here.
     */
    public List<Site> getSites() {
        return sites;
    }

    /**
     * Gets the one instance stored in the overworld's data storage, creating an empty one when
     * none exists. Returns null without a server or an overworld.
     */
    public static PendingSites get(MinecraftServer server) {
        if (server == null) return null;
        var overworld = server.overworld();
        if (overworld == null) return null;
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PendingSites::new, PendingSites::load),
                DATA_NAME);
    }

    /**
     * Chooses a centre around the player, who is the origin only when standing in the overworld;
     * otherwise the world spawn is the origin. Convoys first try road points, then all kinds try
     * MAX_CREATE_ATTEMPTS ring samples, then findNearbyValid, then an unchecked point min blocks
     * east. The site is only recorded here; tick builds it later. Returns null only when no data
     * exists.
     */
    public static Site create(ServerPlayer player, String kind, String template, int min, int max) {
        ServerLevel level = player.server.overworld();
        PendingSites data = get(player.server);
        if (data == null) return null;

        RandomSource random = player.getRandom();
        BlockPos origin = player.level() == level ? player.blockPosition() : level.getSharedSpawnPos();

        BlockPos chosen = null;
        if (KIND_CONVOY.equals(kind)) {
            // Stops early if the road lookup returns null, and falls through to the random ring.
            for (int attempt = 0; attempt < MAX_DRIFT_ATTEMPTS && chosen == null; attempt++) {
                BlockPos onRoad = AweRoadsCompat.pickConvoyOnRoad(level, origin.getX(), origin.getZ(), min, max, random);
                if (onRoad == null) break;
                // The probe carries only the kind and is passed as the exclude argument of the
                // validity check.
                Site probe = new Site(); probe.kind = kind;
                if (isDryLand(level, onRoad) && isValidBuildSite(level, onRoad.getX(), onRoad.getZ(), PendingSites.DEFAULT_CLEAR_RADIUS, probe)) {
                    chosen = onRoad;
                }
            }
        }

        for (int attempt = 0; attempt < MAX_CREATE_ATTEMPTS && chosen == null; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Distance is min to max inclusive: with min 200 and max 400, nextInt(201) gives 200
            // to 400. Math.max keeps the bound positive when max is below min.
            int dist = min + random.nextInt(Math.max(1, max - min + 1));
            // The y of 64 is a placeholder, because the surface is not sampled when choosing the
            // centre.
            BlockPos candidate = new BlockPos(
                    origin.getX() + (int) (Math.cos(angle) * dist),
                    64,
                    origin.getZ() + (int) (Math.sin(angle) * dist));
            Site probe = new Site(); probe.kind = kind;
            if (isDryLand(level, candidate) && isValidBuildSite(level, candidate.getX(), candidate.getZ(), PendingSites.DEFAULT_CLEAR_RADIUS, probe)) {
                chosen = candidate;
            }
        }
        if (chosen == null) {
            chosen = findNearbyValid(level, origin.getX(), origin.getZ(), min, max, random, kind);
        }
        if (chosen == null) {
            // Last resort, taken without any terrain or spacing check so a site is always created.
            chosen = new BlockPos(origin.getX() + min, 64, origin.getZ());
        }

        Site site = new Site();
        site.siteId = UUID.randomUUID();
        site.owner = player.getUUID();
        site.kind = kind;
        site.template = template;
        site.center = chosen;
        // Game day from day time, for example 50000 / 24000 = day 2. tick uses it for expiry.
        site.createdDay = level.getDayTime() / 24000L;
        data.sites.add(site);
        data.setDirty();

        // The waypoint uses the surface height; surfaceY returns 64 when the chunk is not loaded.
        int y = surfaceY(level, chosen.getX(), chosen.getZ());
        markSiteWaypoint(player, site, new BlockPos(chosen.getX(), y, chosen.getZ()));
        notifySitePin(player, kind, chosen.getX(), chosen.getZ());
        return site;
    }

    /**
     * Sends the pin coordinates in chat and a tuning hint in the action bar, because the true flag
     * selects the action bar.
     */
    private static void notifySitePin(ServerPlayer player, String kind, int x, int z) {
        player.sendSystemMessage(Component.translatable("message.dead_air.site.pin", kind, x, z).withStyle(ChatFormatting.AQUA));
        player.displayClientMessage(Component.translatable("message.dead_air.broadcast.tune_hint")
                .withStyle(ChatFormatting.GRAY), true);
    }

    /**
     * Builds a site near the player immediately: it searches 0 to 23 blocks around a point 12
     * blocks ahead, then calls tryPlace with force. Force skips the chunk-load wait and the
     * bad-spot and drift checks.
     */
    public static Site createHere(ServerPlayer player, String kind, String template) {
        PendingSites data = get(player.server);
        if (data == null) return null;

        Site site = new Site();
        site.siteId = UUID.randomUUID();
        site.owner = player.getUUID();
        site.kind = kind;
        site.template = template;
        BlockPos p = player.blockPosition().relative(player.getDirection(), 12);
        ServerLevel level = player.server.overworld();
        BlockPos valid = findNearbyValid(level, p.getX(), p.getZ(), 0, 24, player.getRandom(), kind);
        // Falls back to the unchecked point ahead when no valid spot was found.
        site.center = valid != null ? valid : new BlockPos(p.getX(), 64, p.getZ());
        site.createdDay = level.getDayTime() / 24000L;
        data.sites.add(site);
        data.setDirty();

        int y = surfaceY(level, site.center.getX(), site.center.getZ());
        markSiteWaypoint(player, site, new BlockPos(site.center.getX(), y, site.center.getZ()));
        tryPlace(level, data, site, true);
        return site;
    }

    // ---- Map waypoint helpers ----

    /** Public display name for a kind (also used as the waypoint label). */
    public static String waypointLabel(String kind) {
        // Null or unrecognised kinds get the generic label.
        if (kind == null) return "Dead Air Signal";
        return switch (kind) {
            case KIND_RELAY -> "Broken Relay";
            case KIND_CAMP -> "Civilian Camp";
            case KIND_CONVOY -> "Refugee Convoy";
            case KIND_AUCTION -> "Dead-Channel Auction";
            case KIND_CRASH -> "Crash Site";
            case KIND_MISSING -> "Missing Recruit";
            default -> "Dead Air Signal";
        };
    }

    /** Stable per-site waypoint id. */
    public static String waypointStableId(Site site) {
        // The id depends only on siteId, so every re-mark of one site carries the same id.
        return site != null && site.siteId != null ? ("eb_" + site.siteId) : "da_unknown";
    }

    /**
     * The catch takes Throwable, so linkage errors from an absent map integration are swallowed as
     * well.
     */
    private static void markSiteWaypoint(ServerPlayer player, Site site, BlockPos marker) {
        try {
            MapWaypointCompat.markEbSite(player, marker, waypointLabel(site.kind), waypointStableId(site));
        } catch (Throwable ignored) {
            // Waypoint integration is optional; failures are ignored.
        }
    }

    /**
     * Does nothing while the owner is offline. It prefers keyPos and otherwise uses the centre at
     * its surface height.
     */
    private static void refreshWaypoint(ServerLevel level, Site site) {
        net.minecraft.server.level.ServerPlayer owner = level.getServer().getPlayerList().getPlayer(site.owner);
        if (owner == null) return;
        BlockPos at = site.keyPos != null ? site.keyPos
                : new BlockPos(site.center.getX(), surfaceY(level, site.center.getX(), site.center.getZ()), site.center.getZ());
        markSiteWaypoint(owner, site, at);
    }

    // ---- Placement / density / biome helpers ----

    /** True if the site-centre biome is land (not ocean/river/deep ocean). */
    private static boolean isDryLand(ServerLevel level, BlockPos pos) {
        // Samples the generator's biome source at y 64 in quart coordinates (block >> 2), so it
        // needs no loaded chunk data.
        try {
            var biome = level.getChunkSource().getGenerator().getBiomeSource()
                    .getNoiseBiome(QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(64), QuartPos.fromBlock(pos.getZ()),
                            level.getChunkSource().randomState().sampler());
            return !biome.is(BiomeTags.IS_OCEAN) && !biome.is(BiomeTags.IS_RIVER) && !biome.is(BiomeTags.IS_DEEP_OCEAN);
        } catch (Exception e) {
            // Unknown generator / test context: assume land rather than refusing every site.
            return true;
        }
    }

    /** Overload with the default clear radius and no exclusion. */
    public static boolean isValidBuildSite(ServerLevel level, int x, int z) {
        return isValidBuildSite(level, x, z, DEFAULT_CLEAR_RADIUS, null);
    }

    /**
     * Single can-place predicate. Delegates claim-spacing to
     * {@link SitePlacementRules}. Also requires dry land and, where chunks
     * are loaded, a solid dry surface and bounded flatness.
     */
    public static boolean isValidBuildSite(ServerLevel level, int x, int z, int clearRadius, Site exclude) {
        // Checks run from cheapest to costliest: biome first, then spacing rules, then terrain
        // only when the centre chunk is loaded.
        if (!isDryLand(level, new BlockPos(x, 64, z))) return false;
        BlockPos center = new BlockPos(x, 64, z);
        if (!SitePlacementRules.allows(level, center, clearRadius, exclude)) return false;

        // Terrain: require a solid dry block under the placement column, not just any heightmap hit.
        // Unloaded chunks are allowed to return true (placement re-checks once chunks are loaded).
        if (!level.hasChunk(x >> 4, z >> 4)) {
            return true;
        }
        // surfaceY is the first free block above the top motion-blocking, non-leaf block, so
        // centerY - 1 is the ground block.
        int centerY = surfaceY(level, x, z);
        BlockPos ground = new BlockPos(x, centerY - 1, z);
        // Rejects a site if there is fluid in the ground block or in the block above it, such as
        // standing water.
        if (!level.getFluidState(ground).isEmpty() || !level.getFluidState(ground.above()).isEmpty()) {
            return false;
        }
        var below = level.getBlockState(ground);
        // Air or replaceable ground, for example grass or snow layers, counts as no solid footing.
        if (below.isAir() || below.canBeReplaced()) {
            return false;
        }
        // Example: centre 70 with samples from 68 to 71 gives a spread of 3, which passes; one
        // sample at 67 makes the spread 4, which fails.
        int minY = centerY, maxY = centerY;
        for (int dx = -FLAT_SAMPLE_RADIUS; dx <= FLAT_SAMPLE_RADIUS; dx += FLAT_SAMPLE_RADIUS) {
            for (int dz = -FLAT_SAMPLE_RADIUS; dz <= FLAT_SAMPLE_RADIUS; dz += FLAT_SAMPLE_RADIUS) {
                if (dx == 0 && dz == 0) continue;
                int sx = x + dx, sz = z + dz;
                // Samples in unloaded chunks are skipped, so near loaded borders flatness is
                // judged on fewer points.
                if (!level.hasChunk(sx >> 4, sz >> 4)) continue;
                int sy = surfaceY(level, sx, sz);
                minY = Math.min(minY, sy);
                maxY = Math.max(maxY, sy);
                BlockPos sample = new BlockPos(sx, sy - 1, sz);
                if (!level.getFluidState(sample).isEmpty()) {
                    return false;
                }
            }
        }
        return (maxY - minY) <= MAX_FLAT_DELTA;
    }

    /**
     * Returns 64 for unloaded chunks so callers get a height without loading chunks.
     */
    private static int surfaceY(ServerLevel level, int x, int z) {
        if (!level.hasChunk(x >> 4, z >> 4)) return 64;
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    /**
     * Makes 48 random tries. When max is above min, the distance is min to max - 1; otherwise it
     * is min to min + 16 (nextInt(17)). Returns the first valid point at y 64, or null. A null
     * kind means no probe, so no site is excluded.
     */
    private static BlockPos findNearbyValid(ServerLevel level, int ox, int oz, int min, int max, RandomSource random, String kind) {
        Site probe = null;
        if (kind != null) { probe = new Site(); probe.kind = kind; }
        for (int attempt = 0; attempt < 48; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            int dist = Math.max(0, min) + (max > min ? random.nextInt(Math.max(1, max - min)) : random.nextInt(17));
            int x = ox + (int) (Math.cos(angle) * dist);
            int z = oz + (int) (Math.sin(angle) * dist);
            if (isValidBuildSite(level, x, z, DEFAULT_CLEAR_RADIUS, probe)) {
                return new BlockPos(x, 64, z);
            }
        }
        return null;
    }

    /** Try offsets until no player blocks / density conflict. Mutates site.center/shifts. */
    private static boolean driftToValid(ServerLevel level, Site site) {
        RandomSource random = level.getRandom();
        for (int attempt = 0; attempt < 24; attempt++) {
            int ox = site.center.getX() + (random.nextBoolean() ? 1 : -1) * (32 + random.nextInt(48));
            int oz = site.center.getZ() + (random.nextBoolean() ? 1 : -1) * (32 + random.nextInt(48));
            if (isValidBuildSite(level, ox, oz, DEFAULT_CLEAR_RADIUS, site)
                    && !nearPlayerBlocks(level, new BlockPos(ox, 64, oz))) {
                site.center = new BlockPos(ox, 64, oz);
                site.shifts++;
                return true;
            }
        }
        // Fixed axis and diagonal offsets, then a hard bounce east.
        int[][] offsets = {{64, 0}, {-64, 0}, {0, 64}, {0, -64}, {48, 48}, {-48, 48}, {48, -48}, {-48, -48}};
        for (int[] o : offsets) {
            int x = site.center.getX() + o[0];
            int z = site.center.getZ() + o[1];
            if (isValidBuildSite(level, x, z, DEFAULT_CLEAR_RADIUS, site)) {
                site.center = new BlockPos(x, 64, z);
                site.shifts++;
                return true;
            }
        }
        site.center = site.center.offset(64, 0, 0);
        site.shifts++;
        return false;
    }

    public static void tick(MinecraftServer server) {
        // Runs when tickCount % 40 == 20, that is once every 40 ticks (two seconds at 20 ticks per
        // second).
        if (server.getTickCount() % 40 != 20) return;
        PendingSites data = get(server);
        if (data == null || data.sites.isEmpty()) return;
        ServerLevel level = server.overworld();
        long day = level.getDayTime() / 24000L;
        // Example: a cooldown of 4 days expires sites after 8 days; a cooldown of 1 still gives
        // the 5-day floor.
        int expireAfter = Math.max(5, Config.sideEventCooldownDays * 2);
        // Loops over a copy because expired sites are removed from data.sites during the loop.
        for (Site site : new ArrayList<>(data.sites)) {
            // Gives a day to records loaded without one, so their expiry starts now.
            if (site.createdDay < 0L) {
                site.createdDay = day;
                data.setDirty();
            }
            boolean sticky = KIND_RELAY.equals(site.kind) || KIND_MISSING.equals(site.kind);
            // Expiry removes placed and unplaced sites alike, but only the owner of an unplaced
            // site gets a message.
            if (!sticky && site.createdDay >= 0L && day - site.createdDay >= expireAfter) {
                boolean wasUnplaced = !site.placed;
                data.sites.remove(site);
                data.setDirty();
                if (wasUnplaced) {
                    ServerPlayer owner = server.getPlayerList().getPlayer(site.owner);
                    if (owner != null) {
                        owner.sendSystemMessage(Component.translatable("message.dead_air.site.expired")
                                .withStyle(ChatFormatting.GRAY));
                    }
                }
                continue;
            }
            if (site.placed) continue;
            boolean near = false;
            for (ServerPlayer p : level.players()) {
                double dx = p.getX() - site.center.getX();
                double dz = p.getZ() - site.center.getZ();
                // Horizontal distance only: a player 60 blocks east and 70 blocks south gives 3600
                // + 4900 = 8500 < 9216, so the site is near.
                if (dx * dx + dz * dz < PLACE_RADIUS * PLACE_RADIUS) {
                    near = true;
                    break;
                }
            }
            if (near) {
                tryPlace(level, data, site, false);
            }
        }
    }

    /**
     * Checks one point every 16 blocks across the square. With radius 24 the x values are c-24,
     * c-8, c+8 and c+24, so it makes 4 x 4 = 16 chunk checks.
     */
    private static boolean chunksLoaded(ServerLevel level, BlockPos center, int radius) {
        for (int x = center.getX() - radius; x <= center.getX() + radius; x += 16) {
            for (int z = center.getZ() - radius; z <= center.getZ() + radius; z += 16) {
                if (!level.hasChunk(x >> 4, z >> 4)) return false;
            }
        }
        return true;
    }

    /**
     * True if any block entity in a loaded chunk lies within 48 blocks horizontally. The distance
     * uses the block entity's own y, so height is ignored. Broken relay blocks are not counted.
     */
    private static boolean nearPlayerBlocks(ServerLevel level, BlockPos center) {
        int r = PLAYER_BLOCK_CLEARANCE;
        for (int cx = (center.getX() - r) >> 4; cx <= (center.getX() + r) >> 4; cx++) {
            for (int cz = (center.getZ() - r) >> 4; cz <= (center.getZ() + r) >> 4; cz++) {
                if (!level.hasChunk(cx, cz)) continue;
                var chunk = level.getChunk(cx, cz);
                for (var be : chunk.getBlockEntities().keySet()) {
                    // Squared compare against 48*48 = 2304.
                    if (be.distSqr(new BlockPos(center.getX(), be.getY(), center.getZ())) < r * r) {
                        var s = chunk.getBlockState(be);
                        if (s.is(DeadAirBlocks.BROKEN_RELAY.get())) continue;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void tryPlace(ServerLevel level, PendingSites data, Site site, boolean force) {
        // Unless forced, waits until every chunk within 24 blocks is loaded; tick retries later.
        if (!force && !chunksLoaded(level, site.center, 24)) return;

        // Forced placement and missing-recruit sites skip the spot checks; other sites are bad if
        // near player blocks, on water, or invalid.
        boolean badSpot = !force && !KIND_MISSING.equals(site.kind)
                && (nearPlayerBlocks(level, site.center) || isWaterAt(level, site.center)
                || !isValidBuildSite(level, site.center.getX(), site.center.getZ(), DEFAULT_CLEAR_RADIUS, site));
        if (badSpot) {
            // Below the cap: move the site, re-aim any relay target, persist, tell the owner and
            // move the waypoint. Placement is tried again on a later tick at the new centre.
            if (site.shifts < MAX_DRIFT_ATTEMPTS) {
                driftToValid(level, site);
                syncRelayTarget(level, site, site.center);
                data.setDirty();
                notifyDrift(level, site);
                refreshWaypoint(level, site);
                return;
            }
            abandonUnplaceable(level, data, site);
            return;
        }

        // Read before placement, because placement sets placed to true; it decides whether the
        // owner gets the locked message.
        boolean drifted = site.shifts > 0 && !site.placed;

        // Crash placement is chosen by kind or by the procedural_crash template name.
        if (KIND_CRASH.equals(site.kind) || "procedural_crash".equals(site.template)) {
            if (!placeCrashSite(level, data, site)) {
                // The site stays unplaced and tick tries it again on a later pass.
                Dead_air.LOGGER.warn("[Dead Air] Crash place failed at {}; leaving unplaced", site.center);
                return;
            }
            refreshWaypoint(level, site);
            if (drifted) notifyLocked(level, site);
            return;
        }

        if (KIND_MISSING.equals(site.kind)) {
            // Missing-recruit sites place no blocks; they only fix keyPos on the surface and move
            // the recruit there.
            int groundY = surfaceY(level, site.center.getX(), site.center.getZ());
            site.keyPos = new BlockPos(site.center.getX(), groundY, site.center.getZ());
            site.placed = true;
            data.setDirty();
            resyncMissingRecruit(level, site);
            refreshWaypoint(level, site);
            if (drifted) notifyLocked(level, site);
            return;
        }

        // Procedural kits for camp / auction / convoy / relay.
        if (usesProceduralKit(site)) {
            // A null key means the placer failed; the site stays unplaced and is retried.
            BlockPos key = EventSitePlacer.place(level, site);
            if (key == null) {
                Dead_air.LOGGER.warn("[Dead Air] Procedural {} place failed at {}", site.kind, site.center);
                return;
            }
            site.keyPos = key;
            site.placed = true;
            data.setDirty();
            Dead_air.LOGGER.info("[Dead Air] Placed procedural {} at {}", site.kind, site.keyPos);
            refreshWaypoint(level, site);
            if (drifted) notifyLocked(level, site);
            afterPlaceSpawns(level, site);
            return;
        }

        // Template lookup under the dead_air namespace. For the six built-in kinds this branch is
        // never reached, because crash and missing return above and usesProceduralKit accepts the
        // other four.
        Optional<StructureTemplate> opt = level.getStructureManager().get(
                ResourceLocation.fromNamespaceAndPath("dead_air", site.template));
        // A missing template falls back to the procedural placer.
        if (opt.isEmpty()) {
            BlockPos key = EventSitePlacer.place(level, site);
            if (key == null) {
                Dead_air.LOGGER.error("[Dead Air] Missing structure template {} and procedural failed", site.template);
                return;
            }
            site.keyPos = key;
            site.placed = true;
            data.setDirty();
            refreshWaypoint(level, site);
            if (drifted) notifyLocked(level, site);
            afterPlaceSpawns(level, site);
            return;
        }

        StructureTemplate template = opt.get();
        RandomSource random = level.getRandom();
        // Random rotation; entities stored in the template are not placed.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(Rotation.getRandom(random))
                .setIgnoreEntities(true);
        int sx = template.getSize().getX();
        int sz = template.getSize().getZ();
        // One below the surface, so the template's bottom layer replaces the top ground block.
        int groundY = surfaceY(level, site.center.getX(), site.center.getZ()) - 1;
        // The corner is first offset by half the size, but rotation can move the box away from the
        // corner, so the box centre is measured and the corner is shifted until it matches the
        // site centre. Example: a 9-wide template rotated 180 degrees around corner x 96 spans 88
        // to 96 with centre 92, so x is shifted by +8.
        BlockPos corner = new BlockPos(site.center.getX() - sx / 2, groundY, site.center.getZ() - sz / 2);
        BoundingBox box = template.getBoundingBox(settings, corner);
        BlockPos shift = new BlockPos(site.center.getX() - box.getCenter().getX(), 0, site.center.getZ() - box.getCenter().getZ());
        corner = corner.offset(shift);
        // Recomputed so the foundation and the key search cover the final footprint.
        box = template.getBoundingBox(settings, corner);

        // Filled before placement so the structure does not float over gaps.
        fillFoundation(level, box);
        template.placeInWorld(level, corner, corner, settings, random, Block.UPDATE_CLIENTS);

        site.placed = true;
        // Searches the placed blocks for a key point; this may give null for kinds that are not
        // camp-like.
        site.keyPos = findKeyPos(level, box, site.kind);
        data.setDirty();
        Dead_air.LOGGER.info("[Dead Air] Placed {} site {} at {}", site.kind, site.template, site.keyPos);
        refreshWaypoint(level, site);
        if (drifted) notifyLocked(level, site);
        afterPlaceSpawns(level, site);
    }

    /**
     * A null template, a template name that matches a kit, or any of the camp, auction, convoy and
     * relay kinds selects the procedural placer.
     */
    private static boolean usesProceduralKit(Site site) {
        if (site.template == null) return true;
        return site.template.contains("camp_v2") || site.template.contains("auction")
                || site.template.contains("convoy") || site.template.startsWith("broken_relay/")
                || KIND_CAMP.equals(site.kind) || KIND_AUCTION.equals(site.kind)
                || KIND_CONVOY.equals(site.kind) || KIND_RELAY.equals(site.kind);
    }

    /** Spawn living content after layout is placed. */
    private static void afterPlaceSpawns(ServerLevel level, Site site) {
        // Relay sites spawn nothing; they only point the owner's relay target at the placed key.
        if (KIND_RELAY.equals(site.kind)) {
            if (site.keyPos != null) syncRelayTarget(level, site, site.keyPos);
            return;
        }
        if (KIND_CAMP.equals(site.kind) && site.keyPos != null) {
            SurvivorSpawner.spawnStranded(level, site.keyPos, site.owner);
            return;
        }
        if (KIND_CONVOY.equals(site.kind) && site.keyPos != null) {
            // Two or three survivors (2 + nextInt(2)), each at its own safe spot within 4 blocks
            // of the key.
            int count = 2 + level.getRandom().nextInt(2);
            for (int i = 0; i < count; i++) {
                BlockPos at = findSafeStandNear(level, site.keyPos, 4);
                SurvivorSpawner.spawnStranded(level, at, site.owner);
            }
            return;
        }
        if (KIND_AUCTION.equals(site.kind) && site.keyPos != null) {
            AuctionTraderSpawner.spawn(level, site.keyPos, site.owner);
        }
    }

    /** Keep BroadcastProgress.targetRelay aligned with the site's current position. */
    private static void syncRelayTarget(ServerLevel level, Site site, BlockPos at) {
        // Only relay sites with an owner and a position are synced.
        if (!KIND_RELAY.equals(site.kind) || at == null || site.owner == null) return;
        BroadcastProgress progress = BroadcastProgress.get(level.getServer());
        if (progress == null) return;
        BroadcastProgress.PlayerProgress p = progress.get(site.owner);
        // Updates only when there is no target or the old target is within 512 blocks of this
        // site's centre or of the new point. This leaves a distant target, presumably another
        // relay, untouched.
        if (p.targetRelay == null || horizontalDist(p.targetRelay, site.center) <= 512
                || horizontalDist(p.targetRelay, at) <= 512) {
            p.targetRelay = at.immutable();
            progress.setDirty();
        }
    }

    /** Never place: remove site and clear stale targets. */
    private static void abandonUnplaceable(ServerLevel level, PendingSites data, Site site) {
        // Removes the site for good, clears the owner's relay target if it pointed within 512
        // blocks of this site, and tells the owner when online.
        Dead_air.LOGGER.warn("[Dead Air] Site {} abandoned at {} after {} drifts (claim/structure/density/terrain)",
                site.kind, site.center, site.shifts);
        data.sites.remove(site);
        data.setDirty();
        if (KIND_RELAY.equals(site.kind) && site.owner != null) {
            BroadcastProgress progress = BroadcastProgress.get(level.getServer());
            if (progress != null) {
                BroadcastProgress.PlayerProgress p = progress.get(site.owner);
                if (p.targetRelay != null && (horizontalDist(p.targetRelay, site.center) < 512
                        || (site.keyPos != null && horizontalDist(p.targetRelay, site.keyPos) < 512))) {
                    p.targetRelay = null;
                    progress.setDirty();
                }
            }
        }
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(site.owner);
        if (owner != null) {
            owner.sendSystemMessage(Component.translatable("message.dead_air.site.abandoned")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /** Keep missing recruit body matched to placed site. */
    private static void resyncMissingRecruit(ServerLevel level, Site site) {
        // Teleports the recorded missing survivor to the centre of the key block. It does nothing
        // unless that entity is found alive in the overworld.
        if (site.keyPos == null || site.owner == null) return;
        BroadcastProgress progress = BroadcastProgress.get(level.getServer());
        if (progress == null) return;
        UUID missingId = progress.get(site.owner).missingSurvivorId;
        if (missingId == null) return;
        Entity e = level.getEntity(missingId);
        if (e instanceof SurvivorEntity survivor && survivor.isAlive()) {
            survivor.teleportTo(site.keyPos.getX() + 0.5, site.keyPos.getY(), site.keyPos.getZ() + 0.5);
        }
    }

    /**
     * Makes 16 random tries in the square around the origin for two air blocks over solid,
     * fluid-free ground. Then it walks out 1 to radius blocks in each horizontal direction without
     * the fluid check. If both fail, it returns the origin itself.
     */
    private static BlockPos findSafeStandNear(ServerLevel level, BlockPos origin, int radius) {
        RandomSource random = level.getRandom();
        for (int attempt = 0; attempt < 16; attempt++) {
            // nextInt(2r + 1) - r spans -r to r, for example -4 to 4 when r is 4.
            int dx = random.nextInt(radius * 2 + 1) - radius;
            int dz = random.nextInt(radius * 2 + 1) - radius;
            BlockPos at = origin.offset(dx, 0, dz);
            if (level.getBlockState(at).isAir() && level.getBlockState(at.above()).isAir()
                    && !level.getBlockState(at.below()).isAir()
                    && level.getBlockState(at.below()).getFluidState().isEmpty()) {
                return at;
            }
        }
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            for (int d = 1; d <= radius; d++) {
                BlockPos at = origin.relative(dir, d);
                if (level.getBlockState(at).isAir() && level.getBlockState(at.above()).isAir()
                        && !level.getBlockState(at.below()).isAir()) {
                    return at;
                }
            }
        }
        return origin;
    }

    /**
     * Removes the owner's relay sites whose key, or centre if there is no key, lies within 96
     * blocks of pos. distSqr measures in three dimensions, so height counts here.
     */
    public static void clearRelayNear(MinecraftServer server, UUID owner, BlockPos pos) {
        if (server == null || owner == null || pos == null) return;
        PendingSites data = get(server);
        if (data == null || data.sites.isEmpty()) return;
        boolean removed = false;
        for (Site s : new ArrayList<>(data.sites)) {
            if (!KIND_RELAY.equals(s.kind) || !owner.equals(s.owner)) continue;
            BlockPos at = s.keyPos != null ? s.keyPos : s.center;
            if (at != null && at.distSqr(pos) < 96 * 96) {
                data.sites.remove(s);
                removed = true;
            }
        }
        if (removed) data.setDirty();
    }

    /** Attempt programmatic Radio Towers plane wreck. */
    private static boolean trySpawnRtPlaneWreck(ServerLevel level, BlockPos center) {
        // LinkageError is caught as well, so a missing plane integration turns into the debris
        // fallback.
        try {
            return RadioTowersPlaneCompat.trySpawnGroundedWreck(level, center);
        } catch (LinkageError | Exception e) {
            Dead_air.LOGGER.warn("[Dead Air] RT plane wreck unavailable, using debris: {}", e.toString());
            return false;
        }
    }

    /** Place crash site with fallback. */
    private static boolean placeCrashSite(ServerLevel level, PendingSites data, Site site) {
        // Always marks the site placed and returns true: it uses a plane wreck when available,
        // otherwise debris, and a failed visibility check is only logged. Decoration errors are
        // swallowed so they cannot stop placement.
        int groundY = surfaceY(level, site.center.getX(), site.center.getZ());
        BlockPos center = new BlockPos(site.center.getX(), groundY, site.center.getZ());

        boolean plane = trySpawnRtPlaneWreck(level, center);
        if (plane) {
            CrashSitePlacer.placeLootAndScars(level, center);
        } else {
            CrashSitePlacer.placeDebrisWreck(level, center);
            if (!CrashSitePlacer.hasVisibleWreck(level, center)) {
                Dead_air.LOGGER.warn("[Dead Air] Crash debris at {} failed visibility check; marking placed anyway", center);
            }
        }

        CrashSitePlacer.spawnLightHostiles(level, center);
        try {
            VehicleCompat.decorateCrashSite(level, center);
            AircraftCompat.decorateCrashSite(level, center, plane);
        } catch (Throwable ignored) {}

        site.keyPos = center;
        site.placed = true;
        data.setDirty();
        Dead_air.LOGGER.info("[Dead Air] Placed crash site at {} (rtPlane={})", center, plane);
        return true;
    }

    private static boolean isWaterAt(ServerLevel level, BlockPos center) {
        // Unloaded chunks count as dry; the fluid check reads the top block below the heightmap
        // surface.
        if (!level.hasChunk(center.getX() >> 4, center.getZ() >> 4)) return false;
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.getX(), center.getZ()) - 1;
        return !level.getFluidState(new BlockPos(center.getX(), y, center.getZ())).isEmpty();
    }

    private static void notifyDrift(ServerLevel level, Site site) {
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(site.owner);
        if (owner == null) return;
        int x = site.center.getX();
        int z = site.center.getZ();
        // The first drift is reported in chat; later drifts only update the action bar.
        if (site.shifts == 1) {
            owner.sendSystemMessage(Component.translatable("message.dead_air.site.drifted", x, z));
        } else {
            owner.displayClientMessage(Component.translatable("message.dead_air.site.drifted_update", x, z), true);
        }
    }

    private static void notifyLocked(ServerLevel level, Site site) {
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(site.owner);
        if (owner == null) return;
        // Reports the key point when there is one, otherwise the centre.
        BlockPos at = site.keyPos != null ? site.keyPos : site.center;
        owner.sendSystemMessage(Component.translatable("message.dead_air.site.locked", at.getX(), at.getZ()));
    }

    /**
     * Straight-line distance in x and z only, ignoring y.
     */
    private static double horizontalDist(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * For each column under the box, fills down from one below its floor, replacing air,
     * replaceable or fluid blocks until it reaches a solid one or has filled 16 blocks. The first
     * two blocks are dirt and the rest stone, so a five-block gap gets 2 dirt and 3 stone.
     */
    private static void fillFoundation(ServerLevel level, BoundingBox box) {
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                int y = box.minY() - 1;
                for (int n = 0; n < 16; n++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = level.getBlockState(p);
                    if (s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty()) {
                        level.setBlock(p, n < 2 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                        y--;
                        continue;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Relay sites return the first broken relay block found in the box. Camp, auction and convoy
     * sites look for the first campfire or signal firepit, then a two-high air spot 2 to 3 blocks
     * away in each horizontal direction, else the block above the fire. Camp-like sites without a
     * fire get the box centre one above the floor; other kinds get null.
     */
    private static BlockPos findKeyPos(ServerLevel level, BoundingBox box, String kind) {
        BlockPos campfire = null;
        for (BlockPos p : BlockPos.betweenClosed(
                box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            BlockState s = level.getBlockState(p);
            if (KIND_RELAY.equals(kind) && s.is(DeadAirBlocks.BROKEN_RELAY.get())) return p.immutable();
            if ((KIND_CAMP.equals(kind) || KIND_AUCTION.equals(kind) || KIND_CONVOY.equals(kind))
                    && (s.is(Blocks.CAMPFIRE) || s.is(DeadAirBlocks.SIGNAL_FIREPIT.get()))) {
                campfire = p.immutable();
                break;
            }
        }
        if (campfire != null) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                for (int d = 2; d <= 3; d++) {
                    BlockPos c = campfire.relative(dir, d);
                    if (level.getBlockState(c).isAir() && level.getBlockState(c.above()).isAir()) {
                        return c;
                    }
                }
            }
            return campfire.above();
        }
        boolean campLike = KIND_CAMP.equals(kind) || KIND_AUCTION.equals(kind) || KIND_CONVOY.equals(kind);
        return campLike ? new BlockPos(box.getCenter().getX(), box.minY() + 1, box.getCenter().getZ()) : null;
    }

    /**
     * kind must be non-null. True if the owner has an unbuilt site of that kind.
     */
    public static boolean hasUnplaced(MinecraftServer server, UUID owner, String kind) {
        for (Site s : forOwner(server, owner)) {
            if (kind.equals(s.kind) && !s.placed) return true;
        }
        return false;
    }

    /**
     * Same scan as hasUnplaced, but it looks for a built site.
     */
    public static boolean hasPlaced(MinecraftServer server, UUID owner, String kind) {
        for (Site s : forOwner(server, owner)) {
            if (kind.equals(s.kind) && s.placed) return true;
        }
        return false;
    }

    /**
     * Removes every missing-recruit site of the owner and marks the data dirty only when something
     * was removed.
     */
    public static void clearMissingFor(MinecraftServer server, UUID owner) {
        if (server == null || owner == null) return;
        PendingSites data = get(server);
        if (data == null || data.sites.isEmpty()) return;
        boolean removed = false;
        for (Site s : new ArrayList<>(data.sites)) {
            if (!KIND_MISSING.equals(s.kind) || !owner.equals(s.owner)) continue;
            data.sites.remove(s);
            removed = true;
        }
        if (removed) data.setDirty();
    }

    /** All pending sites that belong to the owner, regardless of placed state. */
    public static List<Site> forOwner(MinecraftServer server, UUID owner) {
        List<Site> out = new ArrayList<>();
        PendingSites data = get(server);
        if (data == null) return out;
        for (Site s : data.sites) {
            if (s.owner.equals(owner)) out.add(s);
        }
        return out;
    }

    /** Chunk containing a site's center. */
    public static ChunkPos chunkOf(Site site) {
        // Chunk from the centre's x and z.
        return new ChunkPos(site.center);
    }
}
