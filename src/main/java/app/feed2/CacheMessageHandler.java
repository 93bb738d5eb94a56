/*
 * Main-looper handler for message 2006, which the preloader's download task posts with a URL
 * string. On receipt it cancels and forgets that URL's preload task.
 */
package app.feed2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class CacheMessageHandler extends Handler {
    public CacheMessageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2006:
                // Any other payload type is ignored, so a message without a URL string does
                // nothing.
                if (msg.obj instanceof String) {
                    VideoPreloader.cancelPreload((String) msg.obj);
                }
                break;
        }
    }
}
