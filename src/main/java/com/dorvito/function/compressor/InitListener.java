/*
 * Reports whether the compression component loaded, with a reason on failure.
 */
package com.dorvito.function.compressor;

public interface InitListener {
    /**
     * 压缩组件加载结果监听
     */
    public void onLoadSuccess();
    public void onLoadFail(String reason);
}
