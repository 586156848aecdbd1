// Stand-in for Minecraft's Bootstrap: initialises the vanilla content classes once, filling the built-in registries.
package net.minecraft.server;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Bootstrap {
    // Classes whose static initialisers register vanilla content; a missing one is skipped.
    private static final String[] CONTENT = {
        "net.minecraft.core.component.DataComponents",
        "net.minecraft.sounds.SoundEvents",
        "net.minecraft.world.effect.MobEffects",
        "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.core.particles.ParticleTypes",
        "net.minecraft.world.level.block.Blocks",
        "net.minecraft.world.entity.EntityType",
        "net.minecraft.world.item.Items",
        "net.minecraft.world.level.block.entity.BlockEntityType",
        "net.minecraft.world.inventory.MenuType",
    };

    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        // This only forces the registries to initialise. Unlike the game, nothing here freezes
        // them.
        BuiltInRegistries.REGISTRY.size();
        ClassLoader loader = Bootstrap.class.getClassLoader();
        for (String name : CONTENT) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                // not part of this stand-in
            }
        }
    }

    public static boolean isBootstrapped() {
        return done;
    }
}
