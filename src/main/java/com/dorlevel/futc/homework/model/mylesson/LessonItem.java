/*
 * Gson record of four integer ids, for issue, course, homework and part, plus answertime; each
 * reads 0 when absent.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class LessonItem {

	@Expose
	public int issueid;
	@Expose
	public int courseid;
	@Expose
	public int hwid;
	@Expose
	public int partid;
	@Expose
	public int answertime;
}
