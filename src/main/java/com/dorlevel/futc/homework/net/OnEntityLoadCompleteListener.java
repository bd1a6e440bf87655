/*
 * Callbacks for a Base loaded successfully, or for a failure.
 */
package com.dorlevel.futc.homework.net;

import com.dorlevel.futc.homework.model.Base;

public interface OnEntityLoadCompleteListener<T> {
    void onEntityLoadComplete(Base t);
    
    void onError(T t);
}
