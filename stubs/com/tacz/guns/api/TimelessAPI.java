// Stand-in for TaCZ's TimelessAPI: looks up the gun index of the guns this stand-in ships.
package com.tacz.guns.api;

import com.tacz.guns.resource.index.CommonGunIndex;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public final class TimelessAPI {
    private static final Map<ResourceLocation, CommonGunIndex> GUNS = new HashMap<>();

    static {
        // A fixed table of tacz guns, where TaCZ builds its gun indexes from the gun packs it
        // loads.
        add(new CommonGunIndex("pistol", 12, 5.0F, false),
                "m1911", "glock_17", "cz75", "p320", "b93r", "m9a4", "hk_mk23", "deagle", "taurus943", "rhino357");
        add(new CommonGunIndex("smg", 30, 4.0F, false), "ump45", "vector45", "hk_mp5a5", "uzi", "p90");
        add(new CommonGunIndex("rifle", 30, 7.0F, false),
                "ak47", "m4a1", "m16a1", "m16a4", "type_81", "sks_tactical", "g36k", "scar_l", "hk416d", "qbz_95");
        add(new CommonGunIndex("shotgun", 6, 12.0F, false), "db_short", "m1014", "spas_12", "db_long");
        add(new CommonGunIndex("shotgun", 6, 12.0F, true), "m870");
    }

    private TimelessAPI() {}

    private static void add(CommonGunIndex index, String... paths) {
        for (String path : paths) {
            GUNS.put(ResourceLocation.fromNamespaceAndPath("tacz", path), index);
        }
    }

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) {
        return Optional.ofNullable(gunId == null ? null : GUNS.get(gunId));
    }
}
