package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import auth.SignInResult;

import client.ApiClient;

import common.AccountAccessor;
import common.AccountAccessorProxy;
import common.ResolveAccountResult;

import connection.ConnectionStatus;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerModesTest {
    private static final String ACCESSOR = "com.google.android.gms.common.internal.IAccountAccessor";
    private static final Set<String> SCOPES = Collections.singleton("profile");
    private static final ConnectionStatus OK = new ConnectionStatus(0);

    private final ApiManager manager = new ApiManager();

    private static final class RecordingClient implements ApiClient {
        final boolean signIn;
        boolean refused;
        int serviceRequests;
        AccountAccessor accessor;
        Set<String> scopes;
        String disconnectReason;

        RecordingClient(boolean signIn) {
            this.signIn = signIn;
        }

        @Override
        public boolean requiresSignIn() {
            return signIn;
        }

        @Override
        public void getRemoteService(AccountAccessor accessor, Set<String> scopes) {
            if (refused) {
                throw new SecurityException("refused");
            }
            serviceRequests++;
            this.accessor = accessor;
            this.scopes = scopes;
        }

        @Override
        public Set<String> getScopesForConnection() {
            return SCOPES;
        }

        @Override
        public void disconnect(String reason) {
            disconnectReason = reason;
        }
    }

    /** An accessor living in this process: its binder gives it back as the local interface. */
    private static final class LocalAccessor extends Binder implements AccountAccessor {
        LocalAccessor() {
            attachInterface(this, ACCESSOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The connection result as the broker gives it, handled on the manager's handler. */
    private static void connectionResult(ClientConnector connector, ConnectionStatus status) {
        connector.onConnectionResult(status);
        idle();
    }

    private ConnectionStatus failureOf(ClientConnector connector) {
        return manager.clients.get(connector.apiKey).failure;
    }

    /** Runs a sign-in whose result the host gives, and returns its coordinator. */
    private static SignInCoordinator signIn(ClientConnector connector, Set<String> scopes, SignInResult result) {
        SignInCoordinator coordinator = new SignInCoordinator(connector, scopes);
        coordinator.onSignInComplete(result);
        idle();
        assertFalse(coordinator.signInClient.connected);
        return coordinator;
    }

    @Test
    public void modeTwoConnectsAndAsksForService() {
        RecordingClient client = new RecordingClient(false);
        ClientConnector connector = manager.register(client);
        connectionResult(connector, OK);
        assertTrue(connector.connected);
        assertEquals(1, client.serviceRequests);
        assertNull(client.accessor);
        assertSame(SCOPES, client.scopes);
    }

    @Test
    public void modeTwoWaitsForSignInAndReportsFailures() {
        RecordingClient signInClient = new RecordingClient(true);
        ClientConnector signInConnector = manager.register(signInClient);
        connectionResult(signInConnector, OK);
        assertTrue(signInConnector.connected);
        assertEquals(0, signInClient.serviceRequests);

        RecordingClient refusedClient = new RecordingClient(false);
        refusedClient.refused = true;
        ClientConnector refused = manager.register(refusedClient);
        connectionResult(refused, OK);
        assertEquals("Failed to get service from broker.", refusedClient.disconnectReason);
        assertEquals(10, failureOf(refused).code);

        ConnectionStatus failed = new ConnectionStatus(7);
        ClientConnector failing = manager.register(new RecordingClient(false));
        connectionResult(failing, failed);
        assertSame(failed, failureOf(failing));
        assertFalse(failing.connected);

        RecordingClient goneClient = new RecordingClient(false);
        ClientConnector gone = new ClientConnector(manager, new ApiKey(), goneClient);
        connectionResult(gone, OK);
        assertFalse(gone.connected);
        assertEquals(0, goneClient.serviceRequests);
    }

    @Test
    public void modeThreeStoresAccessorAndAsksWhenConnected() {
        RecordingClient client = new RecordingClient(true);
        ClientConnector connector = manager.register(client);
        connectionResult(connector, OK);
        LocalAccessor accessor = new LocalAccessor();
        signIn(connector, SCOPES, new SignInResult(OK, new ResolveAccountResult(OK, accessor)));
        assertSame(accessor, connector.accountAccessor);
        assertSame(SCOPES, connector.scopes);
        assertEquals(1, client.serviceRequests);
        assertSame(accessor, client.accessor);
    }

    @Test
    public void modeThreeProxiesRemoteAccessorAndReportsFailures() {
        RecordingClient client = new RecordingClient(true);
        ClientConnector connector = manager.register(client);
        Binder remote = new Binder();
        signIn(connector, SCOPES, new SignInResult(OK, new ResolveAccountResult(OK, remote)));
        assertTrue(connector.accountAccessor instanceof AccountAccessorProxy);
        assertSame(remote, connector.accountAccessor.asBinder());
        assertEquals(0, client.serviceRequests);
        connectionResult(connector, OK);
        assertSame(connector.accountAccessor, client.accessor);

        ClientConnector noAccessor = manager.register(new RecordingClient(true));
        signIn(noAccessor, SCOPES, new SignInResult(OK, new ResolveAccountResult(OK, null)));
        assertEquals(4, failureOf(noAccessor).code);

        ClientConnector noScopes = manager.register(new RecordingClient(true));
        signIn(noScopes, null, new SignInResult(OK, new ResolveAccountResult(OK, new LocalAccessor())));
        assertEquals(4, failureOf(noScopes).code);
        assertNull(noScopes.accountAccessor);

        ConnectionStatus unresolved = new ConnectionStatus(8);
        ClientConnector resolveFailed = manager.register(new RecordingClient(true));
        signIn(resolveFailed, SCOPES, new SignInResult(OK, new ResolveAccountResult(unresolved, new LocalAccessor())));
        assertSame(unresolved, failureOf(resolveFailed));

        ConnectionStatus signInFailed = new ConnectionStatus(13);
        ClientConnector notSignedIn = manager.register(new RecordingClient(true));
        signIn(notSignedIn, SCOPES, new SignInResult(signInFailed, null));
        assertSame(signInFailed, failureOf(notSignedIn));
    }
}
