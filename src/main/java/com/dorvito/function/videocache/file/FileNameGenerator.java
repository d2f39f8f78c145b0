/*
 * Maps a URL to the name of its cache file.
 */
package com.dorvito.function.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
