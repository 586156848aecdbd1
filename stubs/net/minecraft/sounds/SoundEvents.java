// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, registered into the sound registry.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent ANVIL_USE = register("block.anvil.use");
    public static final SoundEvent ITEM_PICKUP = register("entity.item.pickup");
    public static final SoundEvent PLAYER_DEATH = register("entity.player.death");
    public static final SoundEvent PLAYER_HURT = register("entity.player.hurt");
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BASS = registerForHolder("block.note_block.bass");
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = registerForHolder("ui.button.click");

    private SoundEvents() {}

    private static SoundEvent register(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        register(path);
        return BuiltInRegistries.SOUND_EVENT.getHolderOrThrow(ResourceKey.create(Registries.SOUND_EVENT, id));
    }
}
