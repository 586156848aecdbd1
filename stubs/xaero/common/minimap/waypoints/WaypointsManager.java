// Stand-in for Xaero's WaypointsManager: holds the waypoint list of the current world.
package xaero.common.minimap.waypoints;

import java.util.ArrayList;
import java.util.List;

public class WaypointsManager {
    private final List<Waypoint> waypoints = new ArrayList<>();

    public List<Waypoint> getWaypoints() {
        return waypoints;
    }
}
