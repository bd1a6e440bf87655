/*
 * Gson record of integer sync parameters: subject, course, part, type, info id and three homework
 * or class type codes, plus a toString that lists all eight.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class SynchroInfo {

	@Expose
	public int subjectid; // 科目ID
	@Expose
	public int courseid; // 课程ID
	@Expose
	public int partid;// 授课阶段
	@Expose
	public int type;
	@Expose
	public int infoid;
	@Expose
	public int homeWorkType;
	@Expose
	public int httype;
	@Expose
	public int classtype;

	/**
	 * Prints every field as name=value in declaration order; a fresh instance gives "SynchroInfo
	 * [subjectid=0, courseid=0, ..., classtype=0]".
	 */
	@Override
	public String toString() {
		return "SynchroInfo [subjectid=" + subjectid + ", courseid=" + courseid
				+ ", partid=" + partid + ", type=" + type + ", infoid="
				+ infoid + ", homeWorkType=" + homeWorkType + ", httype="
				+ httype + ", classtype=" + classtype + "]";
	}

}
