package app.vision.listeners;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.ev.vision.MainActivity;

public class FirebaseTokenListener implements OnCompleteListener<String> {

    public FirebaseTokenListener(MainActivity activity) {

    }

    @Override
    public void onComplete(Task<String> task) {
        // A failed task returns before getResult() is read, so the token log never shows a failed result.
        if (!task.isSuccessful()) {
            Log.d("vision_tag", "firebase instance in not success");
            return;
        }

        Log.d("vision_tag", "firebase init token = " + task.getResult());
    }
}
