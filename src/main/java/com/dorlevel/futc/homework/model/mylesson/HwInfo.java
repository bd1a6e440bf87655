/*
 * Serializable Gson record of one homework: id, title, description, release time, subject and
 * grade names, integer type and scoring codes, and a release value starting at 0.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HwInfo implements Serializable {
	/**
	 * Pinned at 1L, so the version check in Java serialization does not shift with recompilation
	 * or added members.
	 */
	private static final long serialVersionUID = 1L;
	@Expose
	public int id;
	@Expose
	public String title;
	@Expose
	public String description;
	@Expose
	public String releaseTime;
	@Expose
	public int versionNumber;
	@Expose
	public String subjectName;
	@Expose
	public int autoScore;
	@Expose
	public int classType; // 上课 or 课外
	@Expose
	public int homeworkType;
	@Expose
	public int scoreType;
	@Expose
	public String gradeName;
	/**
	 * A String here, while SynchroInfo.httype is an int.
	 */
	@Expose
	public String httype;

	@Expose
	public int release = 0;

}
