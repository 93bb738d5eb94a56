/*
 * Relays video cache progress to the listener that VideoCacheUtils.cacheListener holds at callback
 * time, and drops the event when that field is null.
 */
package app.net;

import com.danikula.videocache.CacheListener;

import java.io.File;

public final class CacheProgressForwarder
    implements CacheListener
{

    public CacheProgressForwarder()
    {
    }

    @Override
    public void onCacheAvailable(File file, String url, int percents)
    {
        CacheListener listener = VideoCacheUtils.cacheListener;
        if (listener != null) {
            listener.onCacheAvailable(file, url, percents);
        }
    }
}
