package auth;

import common.ResolveAccountResult;

import connection.ConnectionStatus;

/**
 * What the sign-in service answers: the sign-in status and, on success, the account resolution.
 */
public final class SignInResult {
    public final ConnectionStatus status;
    public final ResolveAccountResult resolveResult;

    public SignInResult(ConnectionStatus status, ResolveAccountResult resolveResult) {
        this.status = status;
        this.resolveResult = resolveResult;
    }
}
