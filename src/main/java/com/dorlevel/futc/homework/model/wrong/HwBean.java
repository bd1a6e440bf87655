/*
 * Gson data object, extending ResponseBody, for one homework or quiz: its ID, counts of wrong and
 * total questions, title, subject, submit time, and two type codes.
 */
package com.dorlevel.futc.homework.model.wrong;

import com.google.gson.annotations.Expose;
import com.dorlevel.futc.homework.model.ResponseBody;

public class HwBean extends ResponseBody {
	/**
	 * 作业/测验的ID
	 */
	@Expose
	public int HwId;
	/**
	 * 总共答错的题目数
	 */
	@Expose
	public int ErrCount;
	/**
	 * 总共的题目数
	 */
	@Expose
	public int AllCount;
	/**
	 * 作业的标题
	 */
	@Expose
	public String Title;
	/**
	 * 科目
	 */
	@Expose
	public String Lesson;
	/**
	 * 提交时间
	 */
	@Expose
	public String SubmitTime;
	/**
	 * 作业类型
	 */
	@Expose
	public String httype;
	/**
	 * 作业类型
	 */
	@Expose
	public int HomeWorkType;
	/**
	 * 作业或测验
	 */
	@Expose
	public int ClassType;
}
