/*
 * Drives ApiManager's connection and sign-in paths under Robolectric and checks what the
 * registered client receives and which failure the manager records. Each helper hands a result to
 * the connector or to a new SignInCoordinator, then idles the main looper so queued work runs
 * before the failure is read. RecordingClient logs each service request's accessor and each
 * disconnect reason in one list, and can require sign-in or throw SecurityException on service
 * requests.
 */
package api;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.os.Binder;

import auth.SignInResult;

import client.ApiClient;

import common.AccountAccessor;
import common.AccountAccessorProxy;
import common.ResolveAccountResult;

import connection.ConnectionStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerModesTest {
    private static final Set<String> SCOPES = Set.of("profile");
    private static final ConnectionStatus OK = new ConnectionStatus(0);
    private final ApiManager manager = new ApiManager();
    private final RecordingClient client = new RecordingClient();
    private final ClientConnector connector = manager.register(client);

    /** Records service requests' accessors and disconnect reasons. */
    private static final class RecordingClient implements ApiClient {
        final List<Object> calls = new ArrayList<>();
        boolean signIn;
        boolean refused;

        @Override
        public boolean requiresSignIn() {
            return signIn;
        }

        @Override
        public void getRemoteService(AccountAccessor accessor, Set<String> scopes) {
            if (refused) {
                throw new SecurityException();
            }
            calls.add(accessor);
        }

        @Override
        public Set<String> getScopesForConnection() {
            return SCOPES;
        }

        @Override
        public void disconnect(String reason) {
            calls.add(reason);
        }
    }

    /** Gives the broker's connection result; returns the failure reported. */
    private ConnectionStatus connectionResult(ConnectionStatus status) {
        connector.onConnectionResult(status);
        idleMainLooper();
        // Reads the failure stored on the client record under this connector's key.
        return manager.clients.get(connector.apiKey).failure;
    }

    /** Gives the host's sign-in result; returns the failure reported. */
    private ConnectionStatus signIn(Set<String> scopes, ConnectionStatus status, ConnectionStatus resolveStatus,
            Binder accessor) {
        SignInCoordinator coordinator = new SignInCoordinator(connector, scopes);
        coordinator.onSignInComplete(new SignInResult(status, new ResolveAccountResult(resolveStatus, accessor)));
        idleMainLooper();
        // Every sign-in outcome must leave the sign-in client disconnected.
        assertFalse(coordinator.signInClient.connected);
        return manager.clients.get(connector.apiKey).failure;
    }

    @Test
    public void modeTwoConnectsAndAsksForService() {
        connectionResult(OK);
        // A client without sign-in is asked for its service with a null accessor once the
        // connection succeeds.
        assertArrayEquals(new Object[] {null}, client.calls.toArray());
    }

    @Test
    public void modeTwoReportsFailuresAndSkipsUnregistered() {
        client.refused = true;
        // A SecurityException from the service request is reported as code 10, and the client is
        // disconnected with the broker message.
        assertEquals(10, connectionResult(OK).code);
        new ClientConnector(manager, new ApiKey(), client).onConnectionResult(OK); // unregistered: skipped
        idleMainLooper();
        assertEquals(List.of("Failed to get service from broker."), client.calls);
        ConnectionStatus failed = new ConnectionStatus(7);
        // A failed connection status is recorded as that same instance.
        assertSame(failed, connectionResult(failed));
    }

    @Test
    public void modeThreeStoresAccessorAndAsksWhenConnected() {
        client.signIn = true;
        connectionResult(OK);
        Binder binder = new Binder();
        AccountAccessor accessor = () -> binder;
        // With the IAccountAccessor interface attached, the binder's own accessor reaches the
        // client rather than a proxy.
        binder.attachInterface(accessor, "com.google.android.gms.common.internal.IAccountAccessor");
        signIn(SCOPES, OK, OK, binder);
        assertSame(SCOPES, connector.scopes);
        assertEquals(List.of(accessor), client.calls);
    }

    @Test
    public void modeThreeProxiesRemoteAccessorAndReportsFailures() {
        client.signIn = true;
        // Signing in before connecting stores a proxy for a plain binder; the service request
        // follows the later connection result.
        signIn(SCOPES, OK, OK, new Binder());
        assertTrue(connector.accountAccessor instanceof AccountAccessorProxy);
        connectionResult(OK);
        assertEquals(List.of(connector.accountAccessor), client.calls);
        // A successful resolution without an accessor binder is reported as code 4.
        assertEquals(4, signIn(SCOPES, OK, OK, null).code);
        ConnectionStatus unresolved = new ConnectionStatus(8);
        // A failed resolution status is recorded as that same instance.
        assertSame(unresolved, signIn(SCOPES, OK, unresolved, null));
        // Null scopes are also reported as code 4.
        assertEquals(4, signIn(null, OK, OK, new Binder()).code);
        ConnectionStatus signInFailed = new ConnectionStatus(13);
        // A failed sign-in status is recorded as itself, whatever the resolution holds.
        assertSame(signInFailed, signIn(SCOPES, signInFailed, OK, null));
    }
}
