package app.net;

/**
 * Gets onReady only on success, never on failure.
 */
public abstract class ReadyCallback {
    /**
     * Notify requested async call is ready
     */
    public abstract void onReady();
}
