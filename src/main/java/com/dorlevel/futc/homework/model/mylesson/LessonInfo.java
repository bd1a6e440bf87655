/*
 * Gson record of one lesson: id, title, publisher, lesson and unit names, subject id and name,
 * date, picture, version and an xfflag string. xfflag starts as "0", and the other strings are
 * null until set.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class LessonInfo {
	@Expose
	public int id;
	@Expose
	public String title;
	@Expose
	public String publishingHouse;// 出版社
	@Expose
	public String lesson;
	@Expose
	public String unit;
	@Expose
	public int subjectId;
	@Expose
	public String subjectName;
	@Expose
	public String addDate;
	@Expose
	public String picture;
	@Expose
	public int versionNumber;
	/** 0为下载状态，1为学生显示状态 */
	@Expose
	public String xfflag="0";
}
