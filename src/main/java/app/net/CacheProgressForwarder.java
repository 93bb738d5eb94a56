package app.net;

import media.video.cache.CacheProgressListener;

import java.io.File;

/**
 * Forwards proxy progress to whatever listener is in VideoCacheUtils.cacheListener when it is
 * called.
 */
public final class CacheProgressForwarder
    implements CacheProgressListener
{

    public CacheProgressForwarder()
    {
    }

    @Override
    public void onCacheProgress(File file, String url, int percents)
    {
        // The static field is read on each call, so changing the listener later takes effect.
        CacheProgressListener listener = VideoCacheUtils.cacheListener;
        if (listener != null) {
            listener.onCacheProgress(file, url, percents);
        }
    }
}
