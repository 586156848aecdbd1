// Stand-in for Xaero's XaeroMinimapSession: the single minimap session and its waypoints manager.
package xaero.common;

import xaero.common.minimap.waypoints.WaypointsManager;

public final class XaeroMinimapSession {
    private static final XaeroMinimapSession CURRENT = new XaeroMinimapSession();

    private final WaypointsManager waypointsManager = new WaypointsManager();

    private XaeroMinimapSession() {}

    public static XaeroMinimapSession getCurrentSession() {
        return CURRENT;
    }

    public WaypointsManager getWaypointsManager() {
        return waypointsManager;
    }
}
