/*
 * Turns any hit from an entity holding the Signal Breaker into acoustic damage. The original hit
 * is cancelled on both sides, and on the server the same amount is dealt again with an acoustic
 * damage source. playHitSounds plays the impact sound at a target.
 */
package uk.co.pririlix.dead_air.events;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import uk.co.pririlix.dead_air.client.DeadAirSounds;
import uk.co.pririlix.dead_air.damage.DeadAirDamageTypes;

@EventBusSubscriber(modid = "dead_air")
public final class SignalBreakerAcousticEvents {
    private static final ResourceLocation SIGNAL_BREAKER_ID =
            ResourceLocation.fromNamespaceAndPath("dead_air", "signal_breaker");

    private SignalBreakerAcousticEvents() {}

    @SubscribeEvent
    public static void onIncoming(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        // The re-dealt acoustic hit fires this event again, and this early return stops that from
        // repeating forever.
        if (DeadAirDamageTypes.isAcoustic(source)) {
            return;
        }
        if (!(source.getEntity() instanceof LivingEntity attacker)) {
            return;
        }
        ItemStack held = attacker.getMainHandItem();
        // The held item is matched by registry id against the breaker's id.
        if (!SIGNAL_BREAKER_ID.equals(BuiltInRegistries.ITEM.getKey(held.getItem()))) {
            return;
        }
        // Cancelling runs on the client as well, so the original hit is dropped there too, but
        // damage is only re-dealt on the server.
        event.setCanceled(true);
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide) {
            return;
        }
        target.hurt(DeadAirDamageTypes.acoustic(target.level(), attacker), event.getAmount());
    }

    /** Plays the Signal Breaker's impact on an entity it hit acoustically. */
    public static void playHitSounds(LivingEntity target) {
        // A null player sends the sound to everyone in range; the pitch falls between 0.7 and 0.8.
        target.level().playSound(
                null,
                target.getX(),
                target.getY(),
                target.getZ(),
                DeadAirSounds.BREAKER_SWING.get(),
                SoundSource.PLAYERS,
                1.0f,
                0.7f + target.getRandom().nextFloat() * 0.1f
        );
    }
}
