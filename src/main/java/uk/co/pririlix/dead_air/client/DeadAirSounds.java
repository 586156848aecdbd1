/*
 * Registers the mod's sound events through one deferred register; each holder resolves only after
 * the register has run on the mod bus. Every entry goes through register(id), which uses the same
 * dead_air id as both the registry name and the sound event's location, so the two always agree.
 * The holders cover static, broadcast cues, the relay ping, the base alert, the Listener's sounds,
 * and the anchor's hum and break.
 */
package uk.co.pririlix.dead_air.client;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Dead Air's sound events. Common code plays them, so this class names no client classes. */
public final class DeadAirSounds {
    /**
     * Sound ids below are paths in the dead_air namespace.
     */
    public static final DeferredRegister<SoundEvent> REGISTER = DeferredRegister.create(Registries.SOUND_EVENT, "dead_air");

    /**
     * Each constant reserves a registry entry and names its sound; STATIC becomes dead_air:static.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> STATIC = register("static");
    public static final DeferredHolder<SoundEvent, SoundEvent> BREAKER_SWING = register("breaker_swing");
    public static final DeferredHolder<SoundEvent, SoundEvent> BROADCAST_VOICE = register("broadcast_voice");
    public static final DeferredHolder<SoundEvent, SoundEvent> BROADCAST_DISTRESS_CALL = register("broadcast_distress_call");
    public static final DeferredHolder<SoundEvent, SoundEvent> BROADCAST_ALERT = register("broadcast_alert");
    public static final DeferredHolder<SoundEvent, SoundEvent> BROADCAST_DECODED = register("broadcast_decoded");
    public static final DeferredHolder<SoundEvent, SoundEvent> RELAY_PING = register("relay_ping");
    public static final DeferredHolder<SoundEvent, SoundEvent> BASE_UNDER_ATTACK = register("base_under_attack");
    /**
     * The Listener's set: drone and pulses, combat and jump cues, dissolve, and the usual ambient,
     * hurt, death and step sounds.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_DRONE = register("listener_drone");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_FADE_PULSE = register("listener_fade_pulse");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_DEFLECT = register("listener_deflect");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_SPAWN = register("listener_spawn");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_AGRO = register("listener_agro");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_SILENCE = register("listener_silence");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_CLAW = register("listener_claw");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_SCREAM = register("listener_scream");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_JUMP_OUT = register("listener_jump_out");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_JUMP_IN = register("listener_jump_in");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_PULSE = register("listener_pulse");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_DISSOLVE = register("listener_dissolve");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_AMBIENT = register("listener_ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_HURT = register("listener_hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_DEATH = register("listener_death");
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTENER_STEP = register("listener_step");
    /**
     * The anchor's looping hum and its break sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ANCHOR_HUM = register("anchor_hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> ANCHOR_BREAK = register("anchor_break");

    private DeadAirSounds() {}

    /**
     * Ids must be unique; the deferred register rejects a second registration with the same id.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String id) {
        // The supplier runs at registration, not when the class loads. Variable range means the
        // audible distance grows with the volume a sound is played at, rather than staying fixed.
        return REGISTER.register(id,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dead_air", id)));
    }
}
