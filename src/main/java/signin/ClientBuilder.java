package signin;

import com.google.android.gms.signin.SignInClient;

/**
 * Builds the sign-in client a SignInCoordinator uses.
 */
public final class ClientBuilder {
    public final SignInClient build() {
        return new SignInClient();
    }
}
