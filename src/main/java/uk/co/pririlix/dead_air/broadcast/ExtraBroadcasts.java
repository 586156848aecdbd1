/*
 * Defines six side broadcasts (a dead-channel auction, a refugee convoy, a base attack, a missing
 * recruit, a pirate-station interruption and a downed plane) and registers them in
 * BroadcastEventRegistry. It also provides a periodic clean-up of missing-recruit pointers. Every
 * event's canTrigger first checks config, audience and per-player state in
 * BroadcastProgress.PlayerProgress, and steps aside while a critical story event is ready. Its
 * start then creates a pending site or other world state, stamps the matching progress field and
 * returns the broadcast lines. When start returns an empty list, setup failed, and none of the
 * progress fields are changed. reconcileMissingRecruits runs on the server tick and clears
 * missingSurvivorId once the survivor it names is gone or no longer missing.
 */
package uk.co.pririlix.dead_air.broadcast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.base.PlayerBaseManager;
import uk.co.pririlix.dead_air.base.PlayerBaseStorage;
import uk.co.pririlix.dead_air.music.ExpansionPacks;
import uk.co.pririlix.dead_air.radio.RadioStation;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;

/**
 * Beyond the main arc: traders, refugees, base raids, rescues, pirates, crashes.
 */
public final class ExtraBroadcasts {

    /**
     * Event ids, all under the dead_air namespace; each inner class returns one of these from
     * id().
     */
    public static final ResourceLocation DEAD_CHANNEL_AUCTION =
            ResourceLocation.fromNamespaceAndPath("dead_air", "dead_channel_auction");
    public static final ResourceLocation REFUGEE_CONVOY =
            ResourceLocation.fromNamespaceAndPath("dead_air", "refugee_convoy");
    public static final ResourceLocation BASE_UNDER_ATTACK =
            ResourceLocation.fromNamespaceAndPath("dead_air", "base_under_attack");
    public static final ResourceLocation MISSING_RECRUIT =
            ResourceLocation.fromNamespaceAndPath("dead_air", "missing_recruit");
    public static final ResourceLocation PIRATE_FM =
            ResourceLocation.fromNamespaceAndPath("dead_air", "pirate_fm_interruption");
    public static final ResourceLocation DOWNED_PLANE =
            ResourceLocation.fromNamespaceAndPath("dead_air", "downed_plane");

    /**
     * Registers one instance of each of the six events; nothing else in this class registers them.
     */
    public static void registerDefaults() {
        BroadcastEventRegistry.register(new DeadChannelAuction());
        BroadcastEventRegistry.register(new RefugeeConvoy());
        BroadcastEventRegistry.register(new BaseUnderAttack());
        BroadcastEventRegistry.register(new MissingRecruit());
        BroadcastEventRegistry.register(new PirateFmInterruption());
        BroadcastEventRegistry.register(new DownedPlane());
    }

    /**
     * The day number is the overworld day time divided by 24000 ticks, so 50000 gives day 2. The
     * overworld clock is used for players in any dimension, so cooldowns count the same
     * everywhere.
     */
    private static long today(ServerPlayer player) {
        return player.server.overworld().getDayTime() / 24000L;
    }

    /**
     * A negative lastDay means the event has never fired, so it is ready. For example, lastDay 3,
     * today 5 and a cooldown of 2 gives 5 - 3 = 2 ≥ 2, so the cooldown has passed.
     */
    private static boolean cooled(long lastDay, long today) {
        if (lastDay < 0) return true;
        return today - lastDay >= Config.sideEventCooldownDays;
    }

    /** Return {@code true} if a critical-priority story event is ready to fire. */
    private static boolean hasCriticalStory(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
        // Only events in the STORY category with priority 5 or more count as critical. That filter
        // also leaves out PirateFmInterruption (STORY, priority -8), so its own call here does not
        // check itself.
        for (BroadcastEvent e : BroadcastEventRegistry.all()) {
            if (e.category() != BroadcastEvent.Category.STORY) continue;
            if (e.priority() < 5) continue;
            // An exception from one event's check is logged and that event is treated as not
            // ready, so a failing story check cannot stop side events.
            try {
                if (e.canTrigger(player, progress)) return true;
            } catch (Exception ex) {
                Dead_air.LOGGER.warn("[Dead Air] Critical-story check failed for {}",
                        e.id(), ex);
            }
        }
        return false;
    }

    /** True when a critical story event is ready and side events should wait. */
    public static boolean hasBlockingStory(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
        // Public entry point for callers outside this class; it gives the same result as the
        // private check.
        return hasCriticalStory(player, progress);
    }

    /** T3 traders arrive by convoy / auction flavor, not a permanent stall. */
    static final class DeadChannelAuction implements BroadcastEvent {
        @Override
        public ResourceLocation id() {
            return DEAD_CHANNEL_AUCTION;
        }

        @Override
        public Category category() {
            return Category.TRADERS;
        }

        @Override
        public int priority() {
            return -2;
        }

        @Override
        public boolean canTrigger(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
            // Needs survivors enabled in config and the player to pass BroadcastScheduler.hasT3.
            if (!Config.survivorsEnabled || !BroadcastScheduler.hasT3(player)) return false;
            if (hasCriticalStory(player, progress)) return false;
            if (!cooled(progress.lastAuctionDay, today(player))) return false;
            // Refuses while an earlier auction site for this player is still unplaced, so each
            // player has at most one waiting auction.
            return !PendingSites.hasUnplaced(player.server, player.getUUID(), PendingSites.KIND_AUCTION);
        }

        @Override
        public List<String> start(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
            PendingSites.Site site = PendingSites.create(player, PendingSites.KIND_AUCTION, "survivor_camp/auction", 120, 280);
            // A null site means creation failed. The empty list leaves lastAuctionDay untouched,
            // so the event can try again without waiting out a cooldown.
            if (site == null) return List.of();
            progress.lastAuctionDay = today(player);
            return List.of(
                    "DEAD CHANNEL. SOMEONE IS SELLING SCRAP OFF THE GRID.",
                    "THEY SAY THE STALL PACKS UP IN A FEW DAYS. BRING EMERALDS OR NOTES.",
                    "AUCTION FIX: X " + site.center.getX() + "  Z " + site.center.getZ() + "."
            );
        }
    }

    static final class RefugeeConvoy implements BroadcastEvent {
        @Override
        public ResourceLocation id() {
            return REFUGEE_CONVOY;
        }

        @Override
        public Category category() {
            return Category.SURVIVOR;
        }

        @Override
        public int priority() {
            return -1;
        }

        @Override
        public boolean canTrigger(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
            if (!Config.survivorsEnabled) return false;
            // Requires the server to have an EB audience and this player to be able to hear
            // emergency traffic.
            if (!BroadcastScheduler.serverHasEbAudience(player.server)) return false;
            if (!BroadcastScheduler.canHearEmergency(player)) return false;
            if (hasCriticalStory(player, progress)) return false;
            var roster = uk.co.pririlix.dead_air.survivor.SurvivorRoster.get(player.server);
            // Blocks once the player's roster count reaches Config.maxSurvivorsPerPlayer. If there
            // is no roster, the cap is skipped.
            if (roster != null && roster.count(player.getUUID()) >= Config.maxSurvivorsPerPlayer) return false;
            if (!cooled(progress.lastConvoyDay, today(player))) return false;
            // Waits while either a convoy site or a camp site is still unplaced for this player.
            return !PendingSites.hasUnplaced(player.server, player.getUUID(), PendingSites.KIND_CONVOY)
                    && !PendingSites.hasUnplaced(player.server, player.getUUID(), PendingSites.KIND_CAMP);
        }

        @Override
        public List<String> start(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
            PendingSites.Site site = PendingSites.create(player, PendingSites.KIND_CONVOY, "survivor_camp/convoy", 150, 350);
            if (site == null) return List.of();
            progress.lastConvoyDay = today(player);
            return List.of(
                    "MORE THAN ONE VOICE ON THIS CHANNEL.",
                    "A CONVOY BROKE DOWN. TWO OR THREE STILL ANSWERING.",
                    "CAMP FIX: X " + site.center.getX() + "  Z " + site.center.getZ() + "."
            );
        }
    }

    static final class BaseUnderAttack implements BroadcastEvent {
        @Override
        public ResourceLocation id() {
            return BASE_UNDER_ATTACK;
        }

        @Override
        public Category category() {
            return Category.DEFENSE;
        }

        @Override
        public int priority() {
            return -3;
        }

        @Override
        public String title() {
            return "BASE ALERT";
        }

        @Override
        public boolean canTrigger(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
            // Needs a registered base and no attack wave already active for this player.
            if (!PlayerBaseManager.hasBase(player.server, player.getUUID())) return false;
            if (BaseAttackManager.hasActive(player.getUUID())) return false;
            if (hasCriticalStory(player, progress)) return false;
            long day = today(player);
            // Uses the same rule as cooled() but with Config.baseAttackCooldownDays. For example,
            // last attack on day 10, today 12 and a cooldown of 3 gives 2 < 3, so it is blocked.
            if (progress.lastBaseAttackDay >= 0
                    && day - progress.lastBaseAttackDay < Config.baseAttackCooldownDays) return false;
            return true;
        }

        @Override
        public List<String> start(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
            // Start repeats the base and active-wave checks and also needs the base's dimension to
            // be loaded. Any failure, including startWave returning false, returns empty without
            // stamping lastBaseAttackDay.
            PlayerBaseStorage.Base base = PlayerBaseManager.getBase(player.server, player.getUUID());
            if (base == null) return List.of();
            if (player.server.getLevel(base.dimension) == null) return List.of();
            if (BaseAttackManager.hasActive(player.getUUID())) return List.of();
            if (!BaseAttackManager.startWave(player, base)) return List.of();
            progress.lastBaseAttackDay = today(player);
            BlockPos p = base.panelPos;
            return List.of(
                    "YOUR PANEL IS SCREAMING. HOSTILES ON THE GRID.",
                    "SETTLED SURVIVORS — IF ANY — ARE MOVING TO DEFEND.",
                    "BASE AT X " + p.getX() + "  Z " + p.getZ() + ". HOLD THE LINE."
            );
        }
    }

    static final class MissingRecruit implements BroadcastEvent {
        @Override
        public ResourceLocation id() {
            return MISSING_RECRUIT;
        }

        @Override
        public Category category() {
            return Category.SURVIVOR;
        }

        @Override
        public int priority() {
            return -1;
        }

        @Override
        public String title() {
            return "MISSING SIGNAL";
        }

        @Override
        public boolean canTrigger(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
            if (!Config.survivorsEnabled) return false;
            if (!BroadcastScheduler.serverHasEbAudience(player.server)) return false;
            if (!BroadcastScheduler.canHearEmergency(player)) return false;
            // Only one missing recruit per player at a time. A non-null missingSurvivorId blocks
            // this event until it is cleared, for example by reconcileMissingRecruits.
            if (progress.missingSurvivorId != null) return false;
            if (hasCriticalStory(player, progress)) return false;
            if (!cooled(progress.lastMissingDay, today(player))) return false;
            // Needs at least one qualifying settled survivor in the search area.
            return !findSettled(player).isEmpty();
        }

        @Override
        public List<String> start(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
            List<SurvivorEntity> settled = findSettled(player);
            if (settled.isEmpty()) return List.of();
            // Picks uniformly at random among the qualifying survivors.
            SurvivorEntity pick = settled.get(player.getRandom().nextInt(settled.size()));
            PendingSites.Site site = PendingSites.create(player, PendingSites.KIND_MISSING, "marker", 80, 200);
            if (site == null) return List.of();
            // The survivor is placed at the surface height of the site column, read from the
            // overworld heightmap that ignores leaves, whichever dimension the player is in.
            int y = player.server.overworld().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    site.center.getX(), site.center.getZ());
            BlockPos at = new BlockPos(site.center.getX(), y, site.center.getZ());
            pick.markMissingAt(at);
            // Recording the id lets canTrigger block repeats and lets reconcileMissingRecruits
            // track the survivor.
            progress.missingSurvivorId = pick.getUUID();
            progress.lastMissingDay = today(player);
            String name = pick.getIdentity().name;
            return List.of(
                    name.toUpperCase() + " HAS GONE QUIET ON THE ROSTER.",
                    "LAST KNOWN PING BEFORE THE STATIC.",
                    "SEARCH X " + site.center.getX() + "  Z " + site.center.getZ() + "."
            );
        }

        /**
         * The search area is the base panel inflated by its signal range plus 32 when the base is
         * in the overworld. For example, a range of 64 inflates the one-block panel box by 96 on
         * each side. Failing that, it is 256 around the player if they are in the overworld;
         * otherwise the result is empty.
         */
        private static List<SurvivorEntity> findSettled(ServerPlayer player) {
            List<SurvivorEntity> out = new ArrayList<>();
            UUID id = player.getUUID();
            ServerLevel overworld = player.server.overworld();
            var base = PlayerBaseManager.getBase(player.server, id);
            AABB box;
            if (base != null && base.dimension == overworld.dimension()) {
                int r = PlayerBaseManager.signalRange(overworld, base.panelPos) + 32;
                box = new AABB(base.panelPos).inflate(r);
            } else if (player.level() == overworld) {
                box = player.getBoundingBox().inflate(256);
            } else {
                return out;
            }
            // Keeps only survivors owned by this player that are SETTLED, not already missing and
            // not of the PILOT profession.
            out.addAll(overworld.getEntitiesOfClass(SurvivorEntity.class, box,
                    s -> s.isOwnedBy(player) && s.getSurvivorState() == SurvivorEntity.SETTLED
                            && !s.isMissing() && s.getProfession() != SurvivorEntity.Profession.PILOT));
            return out;
        }
    }

    /** Flavor-only interruption pointing the player at an expansion pack's station. */
    static final class PirateFmInterruption implements BroadcastEvent {
        @Override
        public ResourceLocation id() {
            return PIRATE_FM;
        }

        @Override
        public Category category() {
            return Category.STORY;
        }

        @Override
        public int priority() {
            return -8;
        }

        @Override
        public String title() {
            return "PIRATE INTERRUPTION";
        }

        @Override
        public boolean canTrigger(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
            // One-shot event: pirateFmHeard is set by a successful start and nothing here resets
            // it.
            if (progress.pirateFmHeard) return false;
            if (hasCriticalStory(player, progress)) return false;
            if (!BroadcastScheduler.hasT3(player)) return false;
            // Ready if any installed known pack, or any non-blank configured namespace after
            // trimming, yields a station.
            for (String packNs : ExpansionPacks.installedKnownPacks()) {
                if (ExpansionPacks.ensureStation(packNs) != null) return true;
            }
            for (String ns : Config.expansionStations) {
                if (ns == null || ns.isBlank()) continue;
                if (ExpansionPacks.ensureStation(ns.trim()) != null) return true;
            }
            return false;
        }

        @Override
        public List<String> start(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
            String packNs = null;
            String packName = null;
            List<String> installed = ExpansionPacks.installedKnownPacks();
            // Start prefers a random installed known pack. If none is installed, it uses the first
            // non-blank configured namespace.
            if (!installed.isEmpty()) {
                packNs = installed.get(player.getRandom().nextInt(installed.size()));
                packName = ExpansionPacks.displayName(packNs);
            } else {
                for (String ns : Config.expansionStations) {
                    if (ns == null || ns.isBlank()) continue;
                    packNs = ns.trim();
                    packName = ExpansionPacks.displayName(packNs);
                    break;
                }
            }
            if (packNs == null) return List.of();
            RadioStation station = ExpansionPacks.ensureStation(packNs);
            if (station == null) return List.of();

            // The flag is set only after a station has been resolved, so a failed start can fire
            // again later.
            progress.pirateFmHeard = true;
            // The frequency is shown with one decimal place in the default locale; for example,
            // 101.0 is shown as "101.0".
            String freq = String.format("%.1f", station.getFrequency());
            return List.of(
                    "UNAUTHORIZED TRANSMISSION CUTTING THROUGH THE STATIC.",
                    "PIRATE TAG: " + (packName != null ? packName.toUpperCase() : packNs.toUpperCase()) + ".",
                    "TUNE " + freq + " MHZ IF YOU WANT TO HEAR WHAT THEY'RE BLASTING."
            );
        }
    }

    static final class DownedPlane implements BroadcastEvent {
        @Override
        public ResourceLocation id() {
            return DOWNED_PLANE;
        }

        @Override
        public Category category() {
            return Category.SURVIVOR;
        }

        @Override
        public int priority() {
            return -2;
        }

        @Override
        public String title() {
            return "CRASH BEACON";
        }

        @Override
        public boolean canTrigger(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
            // Unlike the convoy, this event does not depend on Config.survivorsEnabled.
            if (!BroadcastScheduler.serverHasEbAudience(player.server)) return false;
            if (!BroadcastScheduler.canHearEmergency(player)) return false;
            if (hasCriticalStory(player, progress)) return false;
            if (!cooled(progress.lastPlaneDay, today(player))) return false;
            // At most one unplaced crash site per player.
            return !PendingSites.hasUnplaced(player.server, player.getUUID(), PendingSites.KIND_CRASH);
        }

        @Override
        public List<String> start(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
            PendingSites.Site site = PendingSites.create(player, PendingSites.KIND_CRASH, "procedural_crash", 180, 420);
            if (site == null) return List.of();
            progress.lastPlaneDay = today(player);
            // The second line of the broadcast changes depending on whether a mod with id
            // "radiotowers" is loaded.
            boolean rt = ModList.get().isLoaded("radiotowers");
            return List.of(
                    "EMERGENCY LOCATOR. A SUPPLY PLANE NEVER MADE THE DROP.",
                    rt ? "WRECKAGE MATCHES THE AIRDROP FLEET. APPROACH CAREFUL."
                            : "METAL AND SMOKE ON THE HORIZON. LOOT IF YOU DARE.",
                    "CRASH FIX: X " + site.center.getX() + "  Z " + site.center.getZ() + "."
            );
        }
    }

    /**
     * Runs every 100 server ticks and clears dangling missing-recruit refs
     * whose survivor no longer exists or no longer qualifies.
     */
    public static void reconcileMissingRecruits(MinecraftServer server) {
        // Runs only on ticks that are a multiple of 100 and tolerates a null server.
        if (server == null || server.getTickCount() % 100 != 0) return;
        BroadcastProgress data = BroadcastProgress.get(server);
        if (data == null) return;
        uk.co.pririlix.dead_air.survivor.SurvivorRoster roster =
                uk.co.pririlix.dead_air.survivor.SurvivorRoster.get(server);
        boolean dirty = false;
        // Only players with a recorded missing survivor are examined.
        for (var e : data.entries()) {
            BroadcastProgress.PlayerProgress progress = e.getValue();
            UUID missingId = progress.missingSurvivorId;
            if (missingId == null) continue;
            UUID ownerId = e.getKey();

            net.minecraft.world.entity.Entity found = null;
            // Looks up the UUID in every loaded level and stops at the first match.
            for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
                net.minecraft.world.entity.Entity ent = level.getEntity(missingId);
                if (ent != null) {
                    found = ent;
                    break;
                }
            }
            if (found instanceof SurvivorEntity s) {
                // Live survivor exists — keep pointer only while the signal flag is
                // still set *and* the entity is owned by this player. Otherwise a
                // stale id would block new missing-recruit events forever.
                boolean orphan = !s.isAlive()
                        || s.isRemoved()
                        || !s.isMissing()
                        || s.getOwnerUuid() == null
                        || !ownerId.equals(s.getOwnerUuid());
                if (orphan) {
                    progress.missingSurvivorId = null;
                    dirty = true;
                    // Clearing the pointer also clears the owner's pending missing-recruit site.
                    PendingSites.clearMissingFor(server, ownerId);
                    // Clear the live-entity flag too.
                    if (s.isAlive() && !s.isRemoved() && s.isMissing()) {
                        s.clearMissing();
                    }
                }
                continue;
            }
            if (found != null) {
                // Wrong entity kind holds the UUID — drop the pointer.
                progress.missingSurvivorId = null;
                dirty = true;
                PendingSites.clearMissingFor(server, ownerId);
                continue;
            }

            // Entity is loaded nowhere. If the UUID is still in the roster, the
            // chunk probably just isn't resident — leave it alone. If the roster
            // also doesn't know about it, the survivor is gone and the pointer
            // must be cleared.
            if (roster != null && roster.contains(ownerId, missingId)) {
                continue;
            }
            progress.missingSurvivorId = null;
            dirty = true;
            PendingSites.clearMissingFor(server, ownerId);
        }
        // Marks the saved data dirty once, after the loop, only if any pointer was cleared.
        if (dirty) data.setDirty();
    }

    private ExtraBroadcasts() {}
}
