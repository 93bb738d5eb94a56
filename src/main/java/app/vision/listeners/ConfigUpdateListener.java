/*
 * Receives template details loaded by TemplateCache and opens the push preview in MainActivity for
 * a non-null result. Null results and failures do nothing.
 */
package app.vision.listeners;

import app.channel.TemplateCache;
import app.model.MaterialInfo;

import com.ev.vision.MainActivity;

public class ConfigUpdateListener implements TemplateCache.TemplateDetailListener {

    public final MainActivity activity;

    public ConfigUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(MaterialInfo materialInfo) {
        if (materialInfo != null) {
            activity.openPushPreview(materialInfo);
        }
    }

    @Override
    public void onFailed(String message) {

    }
}
