/*
 * Mod entry point. The constructor wires onto the mod bus each deferred register, the
 * entity-attribute and network listeners, the common config with its load and reload handlers, and
 * a common-setup step. That step then registers the default broadcasts and the compat hooks.
 */
package uk.co.pririlix.dead_air;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import uk.co.pririlix.dead_air.block.DeadAirBlocks;
import uk.co.pririlix.dead_air.broadcast.ExtraBroadcasts;
import uk.co.pririlix.dead_air.broadcast.StoryBroadcasts;
import uk.co.pririlix.dead_air.client.DeadAirSounds;
import uk.co.pririlix.dead_air.compat.DeadAirCompat;
import uk.co.pririlix.dead_air.entity.DeadAirEntities;
import uk.co.pririlix.dead_air.item.DeadAirItems;
import uk.co.pririlix.dead_air.menu.DeadAirMenus;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.survivor.SurvivorBroadcasts;

/** Dead Air: radio broadcasts, The Listener, survivors and bases. Joins the mod's parts to the mod bus. */
@Mod("dead_air")
public final class Dead_air {

    public static final Logger LOGGER = LoggerFactory.getLogger("dead_air");

    public Dead_air(IEventBus modEventBus, ModContainer modContainer) {
        DeadAirBlocks.REGISTER.register(modEventBus);
        DeadAirItems.REGISTER.register(modEventBus);
        DeadAirSounds.REGISTER.register(modEventBus);
        DeadAirEntities.REGISTER.register(modEventBus);
        DeadAirMenus.REGISTER.register(modEventBus);
        modEventBus.addListener(DeadAirEntities::onAttributes);
        modEventBus.addListener(DeadAirNet::register);
        // Registered as COMMON, so the same SPEC serves both sides. Loading and Reloading both go
        // to Config.onLoad, so the static fields follow edits made while the game runs.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        modEventBus.addListener(ModConfigEvent.Loading.class, Config::onLoad);
        modEventBus.addListener(ModConfigEvent.Reloading.class, Config::onLoad);
        modEventBus.addListener(Dead_air::onCommonSetup);
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs these on the main thread, one after another, so the story, extra and
        // survivor defaults are registered before the compat hooks.
        event.enqueueWork(() -> {
            StoryBroadcasts.registerDefaults();
            ExtraBroadcasts.registerDefaults();
            SurvivorBroadcasts.registerDefaults();
            DeadAirCompat.register();
        });
    }
}
