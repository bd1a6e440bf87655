/*
 * Gson record of one answer and its review: account, answer type and text, answer time, a comment
 * with its author's account and name, integer scores, and several file path and name strings.
 * Every String starts as "".
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class IaInfo {
	@Expose
	public String accounts = "";
	@Expose
	public int answerType;
	@Expose
	public String answer = "";
	@Expose
	public String answerTime = "";
	@Expose
	public String comment = "";
	@Expose
	public String commentAccounts = "";
	@Expose
	public String commentName = "";
	@Expose
	public int scores;
	@Expose
	public String filePath = "";
	@Expose
	public String name = "";
	@Expose
	public String transformFilePath = "";
	@Expose
	public String upFileName = "";
	/**
	 * filePath1 and fileName form a second file entry beside filePath and upFileName; nothing here
	 * links the two.
	 */
	@Expose
	public String filePath1 = "";
	@Expose
	public String fileName = "";

}
