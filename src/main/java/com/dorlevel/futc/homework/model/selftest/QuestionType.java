/*
 * Gson-mapped question type with an id and the name mc; toString formats both as QuestionType
 * [id=..., mc=...].
 */
package com.dorlevel.futc.homework.model.selftest;

import com.google.gson.annotations.Expose;

public class QuestionType {
    @Expose
    public String id;
    /**
     * 题型名称
     */
    @Expose
    public String mc;

    @Override
    public String toString() {
        return "QuestionType [id=" + id + ", mc=" + mc + "]";
    }

}
