/*
 * Editor-action listener that, on any action from the text field, logs and marks the edit activity
 * as changed through its static markChanged. It returns false so the action is not consumed and
 * its default handling still runs.
 */
package app.user;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ev.vision.user.UserInfoEditActivity;

public class UserInfoEditorActionListener implements TextView.OnEditorActionListener {
    public final UserInfoEditActivity activity;

    public UserInfoEditorActionListener(@NonNull UserInfoEditActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Log.e("输入完点击确认执行该方法", "输入结束");
        UserInfoEditActivity.markChanged(activity, true);
        return false;
    }
}
