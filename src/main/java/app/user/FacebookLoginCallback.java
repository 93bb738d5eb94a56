package app.user;

import app.request.ResultCallback;

import com.ev.vision.user.LoginActivity;
import com.facebook.login.L;

/**
 * Result callback from the Facebook login flow, keeping the activity it reports to.
 */
public class FacebookLoginCallback implements ResultCallback<L> {
    public final LoginActivity activity;

    public FacebookLoginCallback(LoginActivity loginActivity) {
        activity = loginActivity;
    }
}
