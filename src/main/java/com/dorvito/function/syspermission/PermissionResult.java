/*
 * Callback pair reporting whether a permission check was granted or refused.
 */
package com.dorvito.function.syspermission;

public interface PermissionResult {
    void success();
    void fail();
}
