/*
 * Disk usage policy that ignores every touch, so it never limits or evicts anything.
 */
package com.dorvito.function.videocache.file;

import java.io.File;
import java.io.IOException;

public class UnlimitedDiskUsage implements DiskUsage {
    @Override
    public void touch(File file) throws IOException {
        // do nothing
    }
}
