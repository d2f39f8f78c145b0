/*
 * Callback that hands a single int result to the caller through doSomething.
 */
package com.dorvito.function.QRCode.RxTool;

public interface OnDoIntListener {
    void doSomething(int result);
}
