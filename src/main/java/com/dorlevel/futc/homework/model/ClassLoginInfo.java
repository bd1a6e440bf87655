/*
 * Holds a class-start command's subject id and course id, exposed read-only through getters.
 */
package com.dorlevel.futc.homework.model;

/**
 * UDP “上课”指令 200 的内容：{"subjectid":1,"courseid":2}
 */
public class ClassLoginInfo {
    private int subjectid;
    private int courseid;

    public int getSubjectid() {
        return subjectid;
    }

    public int getCourseid() {
        return courseid;
    }
}
