// Stand-in for JourneyMap's client singleton: hands out the client API.
package journeymap.client;

import journeymap.client.api.IClientAPI;
import journeymap.client.api.impl.ClientAPI;

public final class JourneymapClient {
    private static final JourneymapClient INSTANCE = new JourneymapClient();

    private final ClientAPI clientApi = new ClientAPI();

    private JourneymapClient() {}

    public static JourneymapClient getInstance() {
        return INSTANCE;
    }

    public IClientAPI getClientAPI() {
        return clientApi;
    }
}
