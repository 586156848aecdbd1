/*
 * Registers one broadcast event, the survivor distress call, with the broadcast registry.
 * canTrigger first checks the config switch, then the scheduler's two emergency-band audience
 * checks, then any blocking story. After that it checks the player's survivor cap and any camp
 * site they have not yet placed. start reserves a camp site and returns the lines to air, with the
 * site's coordinates in the last one.
 */
package uk.co.pririlix.dead_air.survivor;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.broadcast.BroadcastEvent;
import uk.co.pririlix.dead_air.broadcast.BroadcastEventRegistry;
import uk.co.pririlix.dead_air.broadcast.BroadcastProgress;
import uk.co.pririlix.dead_air.broadcast.BroadcastScheduler;
import uk.co.pririlix.dead_air.broadcast.ExtraBroadcasts;
import uk.co.pririlix.dead_air.broadcast.PendingSites;

/**
 * Survivor distress calls: a lone survivor's camp the player can find and recruit from.
 */
public final class SurvivorBroadcasts {

    public static final ResourceLocation DISTRESS_CALL =
            ResourceLocation.fromNamespaceAndPath("dead_air", "distress_call");

    public static void registerDefaults() {
        BroadcastEventRegistry.register(new DistressCall());
    }

    static final class DistressCall implements BroadcastEvent {
        @Override
        public ResourceLocation id() {
            return DISTRESS_CALL;
        }

        @Override
        public Category category() {
            return Category.SURVIVOR;
        }

        @Override
        public boolean canTrigger(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
            if (!Config.survivorsEnabled) return false;
            if (!BroadcastScheduler.serverHasEbAudience(player.server)) return false;
            if (!BroadcastScheduler.canHearEmergency(player)) return false;
            if (ExtraBroadcasts.hasBlockingStory(player, progress)) return false;
            SurvivorRoster roster = SurvivorRoster.get(player.server);
            // A null roster skips the cap check instead of blocking, so the call can still
            // trigger.
            if (roster != null && roster.count(player.getUUID()) >= Config.maxSurvivorsPerPlayer) return false;
            // Refuses while this player already has a camp site waiting to be placed, so a second
            // call doesn't stack another pending camp.
            return !PendingSites.hasUnplaced(player.server, player.getUUID(), PendingSites.KIND_CAMP);
        }

        @Override
        public List<String> start(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
            PendingSites.Site site = PendingSites.create(player, PendingSites.KIND_CAMP, "survivor_camp/camp_v2",
                    120, 300);
            // When PendingSites.create gives no site, start returns no lines, so there are no
            // coordinates to announce.
            if (site == null) return List.of();
            return List.of(
                    "IF ANYONE IS ON THIS BAND, PLEASE. I'M ALONE OUT HERE.",
                    "FIRE IS LIT. FOOD IS GONE. I CAN'T HOLD THE NIGHT MUCH LONGER.",
                    "CAMP FIX: X " + site.center.getX() + "  Z " + site.center.getZ() + "."
            );
        }
    }

    private SurvivorBroadcasts() {}
}
