/*
 * Serializable Gson record of one teacher reply with capitalized field names: ids for the reply,
 * parent, course and class, a note, add and edit dates, author, photo, file paths and type, and
 * delete, top and hot flags as ints.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TeacherReplysInfo implements Serializable {

	/**
	 * Under Gson's default naming, these capitalized names are the JSON keys, so they must match
	 * the payload's spelling exactly.
	 */
	@Expose
	public int Id;
	@Expose
	public int ParentId;
	@Expose
	public int CourseId;
	@Expose
	public int ClassId;
	@Expose
	public String Note;
	@Expose
	public String AddDate;
	@Expose
	public String EditDate;
	@Expose
	public String Accounts;
	@Expose
	public String UserName;
	@Expose
	public String Photo;
	@Expose
	public int DelFlag;
	@Expose
	public String FilePath;
	@Expose
	public String ConFilePath;
	@Expose
	public int FileType;
	@Expose
	public int TopFlag;
	@Expose
	public int HotFlag;

}
