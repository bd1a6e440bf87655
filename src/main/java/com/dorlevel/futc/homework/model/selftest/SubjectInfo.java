/*
 * Gson-mapped subject with an int id and a display name.
 */
package com.dorlevel.futc.homework.model.selftest;

import com.google.gson.annotations.Expose;

public class SubjectInfo {
    /**
     * 科目id
     */
    @Expose
    public int id;
    /**
     * 科目名
     */
    @Expose
    public String name;
}
