/*
 * Single-method callback that receives the non-null Toast involved, so implementers can react to
 * it.
 */
package com.coder.zzq.smartshow.toast.compat;

import android.support.annotation.NonNull;
import android.widget.Toast;

/**
 * 拦截到BadTokenException异常后，将会调用的回调。
 */
public interface BadTokenListener {
    void onBadTokenCaught(@NonNull Toast toast);
}
