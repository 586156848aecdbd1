// Stand-in for JourneyMap's IClientAPI: shows and removes the waypoints of a mod.
package journeymap.client.api;

import java.util.List;
import journeymap.client.api.display.Waypoint;

public interface IClientAPI {
    void show(Waypoint waypoint);

    void remove(String modId, String waypointId);

    List<Waypoint> getAllWaypoints();
}
