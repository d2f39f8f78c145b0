/*
 * Callback for scan outcomes: a ZXing Result on success, a message on failure, each tagged with a
 * type string.
 */
package com.dorvito.function.QRCode.module.scaner;

import com.google.zxing.Result;

public interface OnRxScanerListener {

    void onSuccess(String type, Result result);

    void onFail(String type, String message);
}
