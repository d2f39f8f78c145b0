/*
 * Supplies extra request headers for a given URL.
 */
package com.dorvito.function.videocache.headers;

import java.util.Map;

public interface HeaderInjector {
    Map<String, String> addHeaders(String url);
}
