// Stand-in for JourneyMap's client API implementation: keeps the shown waypoints by mod id and waypoint id.
package journeymap.client.api.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import journeymap.client.api.IClientAPI;
import journeymap.client.api.display.Waypoint;

public class ClientAPI implements IClientAPI {
    private final Map<String, Waypoint> waypoints = new LinkedHashMap<>();

    @Override
    public void show(Waypoint waypoint) {
        waypoints.put(waypoint.getModId() + ":" + waypoint.getId(), waypoint);
    }

    @Override
    public void remove(String modId, String waypointId) {
        waypoints.remove(modId + ":" + waypointId);
    }

    @Override
    public List<Waypoint> getAllWaypoints() {
        return new ArrayList<>(waypoints.values());
    }
}
