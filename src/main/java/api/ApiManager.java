package api;

import android.os.Handler;
import android.os.Looper;

import client.ApiClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the registered clients; connection and sign-in results are handled on its handler.
 */
public final class ApiManager {
    public final Map<ApiKey, ClientState> clients = new ConcurrentHashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Registers the client under a new key and returns the connector its results go through.
     */
    public final ClientConnector register(ApiClient client) {
        ApiKey apiKey = new ApiKey();
        clients.put(apiKey, new ClientState());
        return new ClientConnector(this, apiKey, client);
    }
}
