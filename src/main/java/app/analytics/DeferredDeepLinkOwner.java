package app.analytics;

/**
 * The component that asked for the deferred deep link; DeferredDeepLinkTask reads its container.
 */
public final class DeferredDeepLinkOwner {
    public final Object holder;

    public DeferredDeepLinkOwner(Object holder) {
        this.holder = holder;
    }
}
