/*
 * Callbacks for a compression run, giving the output path, failed input path or progress text.
 */
package com.dorvito.function.compressor;

public interface CompressListener {
    /**
     * 压缩执行结果与进度回调
     */
    public void onExecSuccess(String mOutPath);
    public void onExecFail(String mInPath);
    public void onExecProgress(String message);
}
