package uk.co.pririlix.dead_air.survivor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import uk.co.pririlix.dead_air.Config;

/**
 * Player–survivor party helpers.
 */
public final class SurvivorParty {
    /**
     * These values are stored on survivors and sent to the HUD as plain ints in the sync packet,
     * so they must stay stable.
     */
    public static final int ORDER_FOLLOW = 0;
    public static final int ORDER_DEFEND = 1;
    public static final int ORDER_ATTACK = 2;
    public static final int ORDER_RETREAT = 3;
    /** Player-initiated warp-to-side formation snap (see {@link SurvivorPartyOrders}). */
    public static final int ORDER_REGROUP = 4;

    private SurvivorParty() {
    }

    /** Loaded, living followers of {@code owner} across all levels, sorted by UUID. */
    public static List<SurvivorEntity> listFollowing(MinecraftServer server, UUID owner) {
        List<SurvivorEntity> out = new ArrayList<>();
        if (server == null || owner == null) {
            return out;
        }
        // Scans every loaded entity in every level, so cost grows with world population; followers
        // in unloaded chunks are never found here.
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof SurvivorEntity s
                        && !s.isRemoved() && !s.isDeadOrDying()
                        && owner.equals(s.getOwnerUuid())
                        && s.getSurvivorState() == SurvivorEntity.FOLLOWING) {
                    out.add(s);
                }
            }
        }
        // Sorting by UUID gives a stable order that formation slots and the HUD panel rely on.
        out.sort(Comparator.comparing(Entity::getUUID));
        return out;
    }

    /**
     * Party count, using {@link SurvivorRoster} when available so followers in unloaded chunks
     * still count. Loaded followers are reconciled into the roster first.
     */
    public static int countFollowing(MinecraftServer server, UUID owner) {
        SurvivorRoster roster = SurvivorRoster.get(server);
        if (roster == null) {
            // Without a roster, only loaded followers can be counted.
            return listFollowing(server, owner).size();
        }
        reconcileFollowing(server, owner, roster);
        return roster.countFollowing(owner);
    }

    /** Mirrors loaded follow-state into the roster (add) and prunes ids that no longer follow. */
    private static void reconcileFollowing(MinecraftServer server, UUID owner, SurvivorRoster roster) {
        Set<UUID> loadedFollowing = new HashSet<>();
        for (SurvivorEntity s : listFollowing(server, owner)) {
            loadedFollowing.add(s.getUUID());
            // Loaded followers are written into the roster first so the count below includes them.
            roster.setFollowing(owner, s.getUUID(), true);
        }
        for (UUID id : roster.followingIds(owner)) {
            if (loadedFollowing.contains(id)) {
                continue; // loaded and still following — already in the roster
            }
            // Ids the roster no longer holds for this owner are cleared from the following set.
            if (!roster.contains(owner, id)) {
                roster.setFollowing(owner, id, false);
                continue;
            }
            Entity e = findEntity(server, id);
            // Unloaded entries keep counting; a loaded one stays only while it is a live,
            // non-pilot follower of this owner.
            if (e == null || e instanceof SurvivorEntity s && (!s.isRemoved() && !s.isDeadOrDying()
                    && s.getSurvivorState() == SurvivorEntity.FOLLOWING
                    && s.getProfession() != SurvivorEntity.Profession.PILOT
                    && owner.equals(s.getOwnerUuid()))) {
                continue;
            }
            // A loaded entity that isn't a survivor, or no longer qualifies as this owner's
            // follower, is dropped from the roster.
            roster.setFollowing(owner, id, false);
        }
    }

    /**
     * Only sees loaded entities; null means unloaded or gone.
     */
    private static Entity findEntity(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(id);
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    public static boolean partyFull(MinecraftServer server, UUID owner) {
        // Full at the limit, not past it: with a maximum of 4, the fourth follower fills the
        // party. Unloaded roster members count too.
        return countFollowing(server, owner) >= Config.maxPartySize;
    }

    /**
     * Slot index of {@code self} in the owner's sorted followers list, or the list size when
     * it isn't in the list.
     */
    public static int formationIndex(MinecraftServer server, SurvivorEntity self) {
        UUID owner = self == null ? null : self.getOwnerUuid();
        if (owner == null || server == null) {
            return 0;
        }
        List<SurvivorEntity> party = listFollowing(server, owner);
        for (int i = 0; i < party.size(); i++) {
            if (party.get(i).getUUID().equals(self.getUUID())) {
                return i;
            }
        }
        // A survivor that isn't in the list gets the next slot after the current followers.
        return Math.max(0, party.size());
    }

    /**
     * As {@link #formationIndex(MinecraftServer, SurvivorEntity)}, but for callers that only
     * have the entity — if its level isn't server-side there's no server to look the party up
     * from, so fall back to a stable hash of the entity's own UUID.
     */
    public static int formationIndex(SurvivorEntity self) {
        if (self == null) {
            return 0;
        }
        if (self.level() instanceof ServerLevel sl) {
            return formationIndex(sl.getServer(), self);
        }
        // Gives a slot from 0 to 7 derived from the UUID alone, so it is stable per survivor but
        // not coordinated with the rest of the party.
        return Math.floorMod(Long.hashCode(self.getUUID().getLeastSignificantBits()), 8);
    }

    /**
     * The player's loaded followers within {@code range} of {@code player}, sorted by UUID so
     * the order is stable.
     */
    public static List<SurvivorEntity> listFollowingNear(ServerPlayer player, double range) {
        List<SurvivorEntity> out = new ArrayList<>();
        if (player == null) {
            return out;
        }
        AABB box = player.getBoundingBox().inflate(range);
        // Only searches the player's own level, with the box inflated by range on every axis.
        for (SurvivorEntity s : player.level().getEntitiesOfClass(SurvivorEntity.class, box)) {
            if (s.isOwnedBy(player) && s.getSurvivorState() == SurvivorEntity.FOLLOWING) {
                out.add(s);
            }
        }
        out.sort(Comparator.comparing(Entity::getUUID));
        return out;
    }
}
