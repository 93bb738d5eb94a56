package app.vision.listeners;

/**
 * Marker for the activity that owns a parsed template; no method is called on it.
 */
public interface ActivityCallback {
}
