package uk.co.pririlix.dead_air.survivor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.SurvivorPartySyncPacket;

/**
 * Keeps the client HUD party panel in sync.
 * <ul>
 *   <li><b>Every 20 ticks</b> — resends the roster while anyone has a party so distance and
 *       health stay fresh, and clears the HUD once empty.</li>
 *   <li><b>Immediately</b> via {@link #syncPlayerNow} after a server-driven party change.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "dead_air")
public final class SurvivorPartyEvents {
    /**
     * Players who were last sent a non-empty party, so an empty update goes out once to clear
     * their HUD and then stops.
     */
    private static final Set<UUID> HAD_PARTY = new HashSet<>();

    private SurvivorPartyEvents() {
    }

    /** Forgets the player's party sync state and order cooldown on logout. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        HAD_PARTY.remove(id);
        // Guarded so a failure while clearing order state can't break the logout event.
        try {
            SurvivorPartyOrders.clearPlayer(id);
        } catch (LinkageError | Exception e) {
            Dead_air.LOGGER.error("Dead Air: party clear on logout failed", e);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs once a second at 20 ticks per second.
        if (event.getServer().getTickCount() % 20 != 0) {
            return;
        }
        // Master switch off: make sure anyone with a previously pushed party clears now.
        if (!Config.survivorsEnabled) {
            if (!HAD_PARTY.isEmpty()) {
                int max = Config.maxPartySize;
                for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
                    if (HAD_PARTY.remove(player.getUUID())) {
                        DeadAirNet.sendTo(player, new SurvivorPartySyncPacket(max, 0, List.of()));
                    }
                }
                // Entries for players who are no longer online are dropped without sending a
                // packet.
                HAD_PARTY.clear();
            }
            return;
        }
        // Enabled: push a fresh snapshot to every player each second so HUD distance/health
        // stay live.
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            syncPlayerNow(player);
        }
    }

    /**
     * Pushes the player's current party roster to their HUD right away, instead of up to
     * 20 ticks later. Sends nothing when the player has no party and never did.
     */
    public static void syncPlayerNow(ServerPlayer player) {
        if (player == null || player.server == null) {
            return;
        }
        if (!Config.survivorsEnabled) {
            return; // master switch off: the tick handler owns the one-time clear
        }
        List<SurvivorEntity> party = SurvivorParty.listFollowing(player.server, player.getUUID());
        // Effective size includes roster members whose entity is unloaded.
        int partyCount = SurvivorParty.countFollowing(player.server, player.getUUID());
        List<SurvivorPartySyncPacket.Member> members = new ArrayList<>(party.size());
        for (SurvivorEntity s : party) {
            SurvivorIdentity id = s.getIdentity();
            // Falls back to the entity's display name when identity data or its name is absent.
            String name = id != null && id.name != null ? id.name : s.getName().getString();
            String profession = s.getProfession() != null ? s.getProfession().id : "scavenger";
            // Survivors in another dimension report as very far.
            int dist = s.level() == player.level()
                    ? (int) Math.round(Math.sqrt(s.distanceToSqr(player)))
                    : 999;
            int level = id != null ? id.level : 1;
            int xp = id != null ? id.xp : 0;
            members.add(new SurvivorPartySyncPacket.Member(
                    s.getId(), name, profession,
                    s.getHealth(), s.getMaxHealth(), s.isDowned(), dist,
                    id != null ? id.gender.ordinal() : 0,
                    id != null ? id.skinVariant : 0,
                    level, xp, SurvivorProgress.xpToNextLevel(level),
                    id != null ? id.skillScavenge : 0,
                    id != null ? id.skillMedicine : 0,
                    id != null ? id.skillRadio : 0,
                    id != null ? id.skillCombat : 0,
                    s.getPartyOrder()));
        }
        UUID id = player.getUUID();
        int max = Config.maxPartySize;
        // partyCount can exceed members.size() while followers are unloaded; the HUD is cleared
        // only when both are empty.
        if (partyCount <= 0 && members.isEmpty()) {
            if (!HAD_PARTY.remove(id)) {
                return; // never had a party — nothing to send
            }
            DeadAirNet.sendTo(player, new SurvivorPartySyncPacket(max, 0, List.of())); // clear HUD
            return;
        }
        // Marks the player so a later empty party sends exactly one clearing packet.
        HAD_PARTY.add(id);
        DeadAirNet.sendTo(player, new SurvivorPartySyncPacket(max, partyCount, members));
    }
}
