package app.net;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion listener that only queries the finished task
 */
public final class FetchCompleteListener implements OnCompleteListener<Void> {

    @Override
    public void onComplete(Task<Void> task) {
        // The call result is dropped; only its side effect counts here.
        task.isSuccessful();
    }
}
