/*
 * Gson-mapped app version record holding a numeric code, a version name, a download URL and memo
 * text.
 */
package com.dorlevel.futc.homework.model.mypc;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable after compatible changes
     * to the fields.
     */
    private static final long serialVersionUID = 1777139138460132582L;
    /**
     * 版本号
     */
    @Expose
    public int code;
    /**
     * app version name
     */
    @Expose
    public String name;
    /**
     * app download url 下载地址
     */
    @Expose
    public String downloadUrl;
    /**
     * 内容
     */
    @Expose
    public String memo;

}
