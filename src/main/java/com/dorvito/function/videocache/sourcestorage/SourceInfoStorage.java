/*
 * Keeps SourceInfo per URL and provides a release call for the store itself.
 */
package com.dorvito.function.videocache.sourcestorage;

import com.dorvito.function.videocache.SourceInfo;

public interface SourceInfoStorage {
    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);

    void release();
}
