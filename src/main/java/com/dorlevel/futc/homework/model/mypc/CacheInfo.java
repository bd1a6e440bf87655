/*
 * Gson-mapped cache summary with a count and a display size string, defaulting to 0 and "0k".
 */
package com.dorlevel.futc.homework.model.mypc;

import com.google.gson.annotations.Expose;

public class CacheInfo {
    @Expose
    public long num = 0;
    @Expose
    public String size = "0k";
}
