/*
 * Gson-mapped server entry with id, name and IP address; key is 0 for normal and 1 for crowded.
 */
package com.dorlevel.futc.homework.model.mypc;

import com.google.gson.annotations.Expose;

public class ServiceInfo {
    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public String ipAddress;
    /**
     * （0:正常  1：拥挤）
     */
    @Expose
    public int key;
}
