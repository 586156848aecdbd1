/*
 * Routes server lifecycle events into the mod's broadcast, encounter, base and trader systems.
 * Each server tick runs the per-tick managers in a fixed order. Death and logout clear per-player
 * state so that no encounter or pending emergency outlives the player. Server start restores
 * expansion packs and forced chunk loads, and server stop ends all encounters. The class also
 * registers the mod's commands and carries walkie data over when a T2 walkie is crafted into a T3.
 */
package uk.co.pririlix.dead_air.events;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.advancement.DeadAirAdvancements;
import uk.co.pririlix.dead_air.base.PlayerBaseManager;
import uk.co.pririlix.dead_air.broadcast.BaseAttackManager;
import uk.co.pririlix.dead_air.broadcast.BroadcastScheduler;
import uk.co.pririlix.dead_air.broadcast.EbHuntTracker;
import uk.co.pririlix.dead_air.broadcast.EmergencyProximity;
import uk.co.pririlix.dead_air.broadcast.ExploreDiscovery;
import uk.co.pririlix.dead_air.broadcast.ExtraBroadcasts;
import uk.co.pririlix.dead_air.broadcast.PendingSites;
import uk.co.pririlix.dead_air.commands.DeadAirBaseCommand;
import uk.co.pririlix.dead_air.commands.DeadAirCompatCommand;
import uk.co.pririlix.dead_air.commands.DeadAirListenerCommand;
import uk.co.pririlix.dead_air.commands.DeadAirStructuresCommand;
import uk.co.pririlix.dead_air.commands.DeadAirSurvivorCommand;
import uk.co.pririlix.dead_air.encounter.ListenerEncounter;
import uk.co.pririlix.dead_air.item.WalkieItem;
import uk.co.pririlix.dead_air.music.ExpansionPacks;
import uk.co.pririlix.dead_air.net.ConfigSyncPacket;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.survivor.AuctionTraderSpawner;
import uk.co.pririlix.dead_air.walkie.WalkieNbt;

/** NeoForge game-bus hooks that drive the broadcast and encounter lifecycle and register commands. */
@EventBusSubscriber(modid = "dead_air")
public final class ListenerEvents {

    private ListenerEvents() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // The null check and the running check skip ticks during shutdown, when managers could
        // touch a server that is stopping.
        if (server == null || !server.isRunning()) {
            return;
        }
        // All managers share one try block, so an exception skips the remaining steps for this
        // tick only; they run again on the next tick.
        try {
            ListenerEncounter.tick(server);
            BroadcastScheduler.tick(server);
            PendingSites.tick(server);
            EmergencyProximity.tick(server);
            BaseAttackManager.tick(server);
            // The auction trader spawner receives only the overworld level, not the whole server.
            AuctionTraderSpawner.tick(server.overworld());
            EbHuntTracker.tick(server);
            ExploreDiscovery.tick(server);
            PlayerBaseManager.validateBases(server);
            ExtraBroadcasts.reconcileMissingRecruits(server);
        } catch (Exception e) {
            Dead_air.LOGGER.error("[Dead Air] Broadcast/encounter tick failed", e);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Death is handled like logout for encounters and pending emergencies, but hunt and
            // explore tracking are kept.
            ListenerEncounter.onPlayerGone(player);
            EmergencyProximity.clearPending(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DeadAirAdvancements.catchUpOnLogin(player);
            // Each joining player is sent the server's config so the client can match it.
            DeadAirNet.sendTo(player, ConfigSyncPacket.fromConfig());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ListenerEncounter.onPlayerGone(player);
            EmergencyProximity.clearPending(player.getUUID());
            // Hunt and exploration tracking are cleared only on logout, not on death.
            EbHuntTracker.clearPlayer(player.getUUID());
            ExploreDiscovery.clearPlayer(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ExpansionPacks.onServerStarted(event.getServer());
        // Pack stations are registered after the packs are loaded at server start.
        ExpansionPacks.registerMissingPackStations();
        // Forced chunk loads are reapplied here because the server has to be fully started first.
        PlayerBaseManager.reapplyForceLoads(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ListenerEncounter.stopAll();
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        DeadAirListenerCommand.register(event.getDispatcher());
        DeadAirBaseCommand.register(event.getDispatcher());
        DeadAirSurvivorCommand.register(event.getDispatcher());
        DeadAirCompatCommand.register(event.getDispatcher());
        DeadAirStructuresCommand.register(event.getDispatcher());
    }

    /**
     * Copies the walkie data of the first T2 walkie in the crafting grid onto
     * a freshly crafted T3 walkie.
     */
    @SubscribeEvent
    public static void onWalkieT3Crafted(PlayerEvent.ItemCraftedEvent event) {
        ItemStack result = event.getCrafting();
        // Only a T3 walkie result goes further; every other crafted item returns immediately.
        if (!(result.getItem() instanceof WalkieItem out)
                || out.getTier() != WalkieItem.Tier.T3) {
            return;
        }
        Container craftInv = event.getInventory();
        for (int i = 0; i < craftInv.getContainerSize(); i++) {
            ItemStack slot = craftInv.getItem(i);
            if (slot.getItem() instanceof WalkieItem w && w.getTier() == WalkieItem.Tier.T2) {
                CompoundTag tag = WalkieNbt.get(slot);
                if (tag != null && !tag.isEmpty()) {
                    // A copy is written so the result does not share the tag object with the
                    // ingredient being consumed.
                    WalkieNbt.set(result, tag.copy());
                }
                // The loop stops at the first T2 walkie even if its data was empty, so later T2
                // walkies are never read.
                return;
            }
        }
    }
}
