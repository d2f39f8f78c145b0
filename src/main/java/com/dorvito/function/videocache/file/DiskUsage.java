/*
 * Hook that is called with a file so a policy can track cache disk use.
 */
package com.dorvito.function.videocache.file;

import java.io.File;
import java.io.IOException;

public interface DiskUsage {
    void touch(File file)throws IOException;
}
