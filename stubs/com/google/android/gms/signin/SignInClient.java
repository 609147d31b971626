/*
 * Stand-in for Play Services' sign-in client, which talks to the sign-in service of Play Services
 * (a host app, not part of this build). It only keeps whether it is connected; the sign-in result
 * comes from the host through SignInCoordinator.onSignInComplete.
 */
package com.google.android.gms.signin;

public final class SignInClient {
    public boolean connected;

    public final void connect() {
        connected = true;
    }

    public final void disconnect() {
        connected = false;
    }
}
