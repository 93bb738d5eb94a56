package app.vision.listeners;

import android.util.Log;

import c.h.a.d.o.c_2;
import c.h.a.d.o.g_2;

import com.ev.vision.MainActivity;

public class SubscribeListener implements c_2<Void> {

    public final MainActivity activity;

    public SubscribeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(g_2<Void> task) {
        // A null task counts as a failure rather than throwing.
        boolean success = task != null && task.d();
        Log.d("vision_tag", "firebDasDe subscrube " + MainActivity.getChannel(activity) + success);
    }
}
