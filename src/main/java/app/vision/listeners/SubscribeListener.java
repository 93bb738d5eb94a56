/*
 * Logs the outcome of a completed Play services task together with MainActivity's channel,
 * treating a null task as unsuccessful.
 */
package app.vision.listeners;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.ev.vision.MainActivity;

public class SubscribeListener implements OnCompleteListener<Void> {

    public final MainActivity activity;

    public SubscribeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        boolean success = task != null && task.isSuccessful();
        Log.d("vision_tag", "firebDasDe subscrube " + activity.channel + success);
    }
}
