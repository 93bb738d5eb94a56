package app.vision.listeners;

import android.util.Log;

import c.h.a.d.o.c_2;
import c.h.a.d.o.g_2;

import com.ev.vision.MainActivity;

public class FirebaseTokenListener implements c_2<String> {

    public FirebaseTokenListener(MainActivity activity) {

    }

    @Override
    public void a(g_2<String> task) {
        // A failed task returns before b() is read, so the token log never shows a failed result.
        if (!task.d()) {
            Log.d("vision_tag", "firebase instance in not success");
            return;
        }

        Log.d("vision_tag", "firebase init token = " + task.b());
    }
}
