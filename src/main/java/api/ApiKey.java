package api;

/**
 * Identifies one client registered with an ApiManager; compared by identity.
 */
public final class ApiKey {
}
