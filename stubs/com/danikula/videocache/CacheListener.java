// Replacement for com.danikula:videocache's CacheListener (library not served): told on the main
// thread how much of a URL's cache file is there (percentsAvailable 100 = complete).
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
