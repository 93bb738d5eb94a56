package app.model;

/**
 * Settings parsed from settings_page_info; the callers keep no field of it.
 */
public class SettingsInfo {
}
