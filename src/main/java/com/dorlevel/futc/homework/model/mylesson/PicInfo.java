/*
 * Picture reference keyed by part, course and issue ids, with a filename and a title string.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class PicInfo {

	@Expose
	public int partid;
	@Expose
	public int courseid;
	@Expose
	public String filename;
	@Expose
	public String title;
	@Expose
	public int issueid;
}
