package app.analytics;

/**
 * Sends the stored DMA consent to the service; kind 0 is its only kind. It runs on the service,
 * through ServiceClient.runOnService.
 */
public final class ServiceTask implements Runnable {
    public final ServiceClient client;

    public ServiceTask(ServiceClient client, int kind) {
        this.client = client;
    }

    @Override
    public final void run() {
        String consent = client.getPreferences().getPrefs().getString("dma_consent_settings", null);
        client.service.setDmaConsent(consent, client.buildAppMetadata(false));
    }
}
