/*
 * Turns the settings_page_info response into a SettingsInfo and delivers it on the main thread. It
 * posts the result through the presenter's mainHandler, wrapped in a SettingsPostRunnable that
 * calls the view's showSettings. Network failures are only logged and nothing reaches the view.
 */
package app.config.presenter;

import android.util.Log;

import app.model.SettingsInfo;
import app.net.ResponseCallback;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Parses the settings response and hands a SettingsInfo to the view.
 */
public class SettingsCallback implements ResponseCallback {
    /**
     * Supplies the mainHandler and, through SettingsPostRunnable, the view that receives the
     * result.
     */
    public final SettingsPresenter presenter;

    public SettingsCallback(SettingsPresenter mActivity) {
        this.presenter = mActivity;
    }

    @Override
    public void onFailure() {
        Log.d("vision_tag", "setting request failed ---");
    }

    @Override
    public void onResponse(Response response) {
        Log.d("vision_tag", "setting request success ");
        try {
            JSONObject json = new JSONObject(response.body().string());
            JSONObject joData = json.getJSONObject("data");
            JSONObject joBrandinfo = null;
            if (joData != null) {
                joBrandinfo = joData.optJSONObject("settings_info");
            }
            SettingsInfo bean = new SettingsInfo();
            if (joBrandinfo != null) {
                joBrandinfo.optString("whats_app_group");
                joBrandinfo.optString("privacy_policy");
            }


            // Posting through mainHandler runs showSettings on the main looper whatever thread
            // calls onResponse; a parse exception above skips the post entirely.
            presenter.mainHandler.post(new SettingsPostRunnable(this, bean));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
