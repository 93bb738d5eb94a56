package app.vision.listeners;

import c.h.a.f.a.b.a_2;
import c.h.a.f.a.b.b_2;

import com.ev.vision.MainActivity;

/**
 * Listens for update install state and prompts the user once the state code is 11.
 */
public class BillingUpdateListener implements b_2 {

    public final MainActivity activity;

    public BillingUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    public void a(Object o) {
        a_2 result = (a_2) o;
        // Only code 11 shows the snackbar; other states, and a null result, are ignored.
        if (result != null && result.a() == 11) {
            MainActivity.triggerUpdateSnackbar(activity);
        }
    }
}
