package api;

import app.dispatch.TaskRunnable;

import auth.SignInResult;

import com.google.android.gms.signin.SignInClient;

import java.util.Set;

import signin.ClientBuilder;

/**
 * Signs in for a connector's client; the result (TaskRunnable mode 3) gives the connector its
 * account accessor and scopes.
 */
public final class SignInCoordinator {
    public static final ClientBuilder CLIENT_BUILDER = new ClientBuilder();

    public final ClientConnector connector;
    public final Set<String> scopes;
    public final SignInClient signInClient;

    public SignInCoordinator(ClientConnector connector, Set<String> scopes) {
        this.connector = connector;
        this.scopes = scopes;
        this.signInClient = CLIENT_BUILDER.build();
        signInClient.connect();
    }

    public final void onSignInComplete(SignInResult result) {
        connector.manager.handler.post(new TaskRunnable(result, 3, this));
    }
}
