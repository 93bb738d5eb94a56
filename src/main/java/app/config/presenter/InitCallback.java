/*
 * Handles the init request's response: parses the JSON body, reads the data.config_info object and
 * copies several of its fields into static Constants fields. When the license value is present and
 * new, it is also written to preferences with its save time and passed to License._initLicense.
 * Network failures are only logged. Parse errors are caught and printed, so the app carries on
 * with the Constants values it already had.
 */
package app.config.presenter;

import android.text.TextUtils;
import android.util.Log;

import app.util.AppUtil;

import app.model.Constants;
import app.net.AppConstants;
import app.net.ResponseCallback;

import com.quaveren.sxvideoengine.License;

import okhttp3.Response;

import org.json.JSONObject;

public class InitCallback implements ResponseCallback {

    /**
     * The presenter argument is accepted but not kept; this callback works only through static
     * state.
     */
    public InitCallback(InitPresenter presenter) {
    }

    @Override
    public void onFailure() {
        Log.d("vision_tag", "init request failed ---");
    }

    @Override
    public void onResponse(Response response) {
        Log.d("vision_tag", "init request success ");
        try {
            // The body is read as one string; a missing "data" object makes getJSONObject throw
            // into the catch below, so no Constants field is touched.
            JSONObject json = new JSONObject(response.body().string());
            JSONObject joData = json.getJSONObject("data");
            JSONObject joBrandinfo = null;
            if (joData != null) {
                joBrandinfo = joData.optJSONObject("config_info");
            }
            if (joBrandinfo != null) {
                joBrandinfo.optString("upload_host_name");
                joBrandinfo.optString("upload_server");
                joBrandinfo.optString("upload_only_wifi");
                // org.json's optString gives an empty string and optInt gives 0 for absent keys,
                // so missing fields overwrite the Constants values instead of leaving them as they
                // were.
                Constants.cacheDir = joBrandinfo.optString("water_mark");
                Constants.assetDir = joBrandinfo.optString("license");
                joBrandinfo.optString("feed_event_url");
                Constants.screenWidth = joBrandinfo.optInt("feed_play");
                Constants.screenHeight = joBrandinfo.optInt("feed_down_start");
                Constants.density = joBrandinfo.optInt("feed_down_over");
                Constants.defaultIndex = joBrandinfo.optInt("is_feed_channel");
                // The license is saved, timestamped and initialised only when non-empty and
                // different from AppConstants.rawValue.
                if (!TextUtils.isEmpty(Constants.assetDir) && !Constants.assetDir.equals(AppConstants.rawValue)) {
                    AppUtil.putStringPref("license_key", Constants.assetDir);
                    // The save time is stored in epoch milliseconds under its own key, next to the
                    // license value.
                    AppUtil.putLongPref("license_save_sp_time_key", System.currentTimeMillis());
                    License._initLicense(Constants.assetDir);
                    License mLicense = License.mLicense;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
