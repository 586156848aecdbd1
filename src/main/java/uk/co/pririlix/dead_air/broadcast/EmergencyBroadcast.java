/*
 * Declares a static update method that takes a server level.
 */
package uk.co.pririlix.dead_air.broadcast;

import net.minecraft.server.level.ServerLevel;

public class EmergencyBroadcast {
    public static void update(ServerLevel level) {
    }
}
