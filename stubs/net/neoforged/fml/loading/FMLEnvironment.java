// Stand-in for FML's FMLEnvironment: the side this process runs as (client: integrated server plus client, as single-player).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    // Not final so a harness may run as a dedicated server; set it before ModLoader.loadMods.
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
