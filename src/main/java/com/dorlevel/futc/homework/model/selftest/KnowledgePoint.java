/*
 * Gson-mapped knowledge point with an id and the name mc; toString formats both as KnowledgePoint
 * [id=..., mc=...].
 */
package com.dorlevel.futc.homework.model.selftest;

import com.google.gson.annotations.Expose;

public class KnowledgePoint {
    @Expose
    public String id;
    /**
     * 知识点名称
     */
    @Expose
    public String mc;

    @Override
    public String toString() {
        return "KnowledgePoint [id=" + id + ", mc=" + mc + "]";
    }
}
