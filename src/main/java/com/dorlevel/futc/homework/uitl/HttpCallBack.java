/*
 * Receives download progress as bytes written so far and the total byte count.
 */
package com.dorlevel.futc.homework.uitl;

/**
 * 下载进度回调
 */
public interface HttpCallBack {
    void onLoading(long current, long total);
}
