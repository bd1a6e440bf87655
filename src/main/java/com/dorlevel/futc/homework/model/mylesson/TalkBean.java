/*
 * Gson record of one talk post: ids, class and course, note, file paths and type, the author's
 * account, name and photo, date, parentId and a teacherReplys list.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

import java.util.List;

public class TalkBean {
	@Expose
	public String fileImage;
	@Expose
	public int id;
	@Expose
	public String photo;
	@Expose
	public int classId;
	@Expose
	public String note;
	@Expose
	public String filePath;
	@Expose
	public int courseId;
	/**
	 * Has no initializer, so it is null, not empty, when the JSON omits it.
	 */
	@Expose
	public List<TeacherReplysInfo> teacherReplys;
	@Expose
	public String addDate;
	@Expose
	public String parentId;
	@Expose
	public String userName;
	@Expose
	public int fileType;
	@Expose
	public String accounts;
	@Expose
	public String conFilePath;
}
