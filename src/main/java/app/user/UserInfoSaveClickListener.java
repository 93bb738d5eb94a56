/*
 * Click listener that hands any click to the edit activity's static pickImageFor, passing the
 * activity it was built with.
 */
package app.user;

import android.view.View;

import androidx.annotation.NonNull;

import com.ev.vision.user.UserInfoEditActivity;

public class UserInfoSaveClickListener implements View.OnClickListener {
    public final UserInfoEditActivity activity;

    public UserInfoSaveClickListener(@NonNull UserInfoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UserInfoEditActivity.pickImageFor(activity);
    }
}
