package client;

import common.AccountAccessor;

import java.util.Set;

/**
 * The client of one API, implemented by the API's caller and handed to the ApiManager.
 */
public interface ApiClient {
    boolean requiresSignIn();

    /**
     * Asks the broker for the API's remote service; the accessor is null for a client without
     * sign-in.
     */
    void getRemoteService(AccountAccessor accessor, Set<String> scopes);

    Set<String> getScopesForConnection();

    void disconnect(String reason);
}
