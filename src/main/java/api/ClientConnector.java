package api;

import app.dispatch.TaskRunnable;

import client.ApiClient;

import common.AccountAccessor;

import connection.ConnectionStatus;

import java.util.Set;

/**
 * Connects one registered client: its connection result (TaskRunnable mode 2) and the account
 * its sign-in gave (mode 3).
 */
public final class ClientConnector {
    public final ApiManager manager;
    public final ApiKey apiKey;
    public final ApiClient client;
    public boolean connected;
    public AccountAccessor accountAccessor;
    public Set<String> scopes;

    public ClientConnector(ApiManager manager, ApiKey apiKey, ApiClient client) {
        this.manager = manager;
        this.apiKey = apiKey;
        this.client = client;
    }

    public final void onConnectionResult(ConnectionStatus status) {
        manager.handler.post(new TaskRunnable(status, 2, this));
    }

    /**
     * Reports the failure to the client's state, if the client is still registered.
     */
    public final void onConnectionFailed(ConnectionStatus status) {
        ClientState state = manager.clients.get(apiKey);
        if (state != null) {
            state.onConnectionFailed(status, null);
        }
    }
}
