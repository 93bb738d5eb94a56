package app.net;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: the id kept as "save_language" in AppPrefs (1 English, 2 Hindi, 3 Gujarati,
 * 4 Tamil, 5 Bengali, 6 Kannada, 8 Hinglish) and the locale it stands for.
 */
public class LanguageManager {
    public static LanguageManager instance;
    public Context context;

    public static LanguageManager getInstance() {
        // This is lazy and unsynchronized. The context is set only by applyLanguage, so calls
        // before it reach AppPrefs with a null context.
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    /** Called at application start: keeps the context and applies the saved language. */
    public static void applyLanguage(Context context) {
        getInstance().context = context.getApplicationContext();
        getInstance().applyLocale();
    }

    public int getCurrentLanguage() {
        // Returns 1 (English) when no language has been stored.
        return AppPrefs.getInstance(context).prefs.getInt("save_language", 1);
    }

    /** The id sent as the "language" parameter of the template requests. */
    public int getLanguage() {
        // Returns the stored id unchanged. The request parameter uses the same numbering as the
        // preference.
        return getCurrentLanguage();
    }

    public void setLanguage(int id) {
        // commit writes synchronously before applyLocale reads the id back from the preferences.
        AppPrefs.getInstance(context).prefs.edit().putInt("save_language", id).commit();
        applyLocale();
    }

    public void setSelectedIndex(int id) {
        setLanguage(id);
    }

    public Locale getLocale() {
        // Id 1, id 7 and any unknown id fall back to English. Id 8 is English with the India
        // region.
        switch (getCurrentLanguage()) {
            case 2:
                return new Locale("hi");
            case 3:
                return new Locale("gu");
            case 4:
                return new Locale("ta");
            case 5:
                return new Locale("bn");
            case 6:
                return new Locale("kn");
            case 8:
                return new Locale("en", "IN");
            default:
                return Locale.ENGLISH;
        }
    }

    /** Applies the locale to the application's resources and the default locale. */
    public void applyLocale() {
        Locale locale = getLocale();
        // Also sets the JVM default, so locale-aware formatting outside resources follows the
        // choice.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
