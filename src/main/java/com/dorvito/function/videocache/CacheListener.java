/*
 * Callback that reports how much of a URL's cached file is available, as a percentage.
 */
package com.dorvito.function.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
