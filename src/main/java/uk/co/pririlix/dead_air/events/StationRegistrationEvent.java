/*
 * Event that collects radio stations from its listeners; handlers call registerStation, and the
 * code that posts the event then reads the list.
 */
package uk.co.pririlix.dead_air.events;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

import uk.co.pririlix.dead_air.radio.RadioStation;

public class StationRegistrationEvent extends Event {
    private final List<RadioStation> stationsToRegister = new ArrayList<>();

    public void registerStation(RadioStation station) {
        stationsToRegister.add(station);
    }

    public List<RadioStation> getStationsToRegister() {
        // Returns the live list, so callers see later additions and can change it.
        return stationsToRegister;
    }
}
