/*
 * Plays the Signal Breaker swing sound in two ways. The Common subscriber plays it from the server
 * when a player holding the breaker attacks an entity. The Client subscriber plays it locally when
 * the player swings at empty air.
 */
package uk.co.pririlix.dead_air.events;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import uk.co.pririlix.dead_air.client.DeadAirSounds;
import uk.co.pririlix.dead_air.item.DeadAirItems;

/**
 * Server-side swing sound on entity attacks plus client-side left-click on
 * empty air (no
 * {@link net.neoforged.neoforge.event.entity.player.AttackEntityEvent} fires
 * when nothing is under the crosshair).
 */
public final class SignalBreakerSoundEvents {
    private SignalBreakerSoundEvents() {}

    @EventBusSubscriber(modid = "dead_air")
    public static final class Common {
        private Common() {}

        @SubscribeEvent
        public static void onAttackEntity(AttackEntityEvent event) {
            Player player = event.getEntity();
            // Entity attacks are voiced only from the server, so the sound is not played a second
            // time on the client.
            if (player.level().isClientSide) {
                return;
            }
            if (!player.getMainHandItem().is(DeadAirItems.SIGNAL_BREAKER.get())) {
                return;
            }
            // A null player sends the sound to all nearby listeners, including the attacker; the
            // pitch falls between 0.92 and 1.04.
            player.level().playSound(
                    null,
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    DeadAirSounds.BREAKER_SWING.get(),
                    SoundSource.PLAYERS,
                    0.85f,
                    0.92f + player.getRandom().nextFloat() * 0.12f
            );
        }
    }

    /**
     * Registered only on the client distribution, because the left-click-empty event is raised on
     * the client.
     */
    @EventBusSubscriber(modid = "dead_air", value = Dist.CLIENT)
    public static final class Client {
        private Client() {}

        @SubscribeEvent
        public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
            if (!event.getItemStack().is(DeadAirItems.SIGNAL_BREAKER.get())) {
                return;
            }
            Player player = event.getEntity();
            // Player.playSound here is local, so only this client hears the swing, and at a lower
            // volume than the server-side attack sound.
            player.playSound(
                    DeadAirSounds.BREAKER_SWING.get(),
                    0.75f,
                    0.92f + player.getRandom().nextFloat() * 0.12f
            );
        }
    }
}
