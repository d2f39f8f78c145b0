/*
 * Byte source for the video cache: open at an offset, read into buffers, report length, then
 * close.
 */
package com.dorvito.function.videocache;

public interface Source {
    void open(long offset) throws ProxyCacheException;
    int read(byte[] buffer) throws ProxyCacheException;
    long length() throws ProxyCacheException;
    void close() throws ProxyCacheException;
}
