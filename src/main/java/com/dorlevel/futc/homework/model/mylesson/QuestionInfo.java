/*
 * Gson record of one question: content, files, given and standard answers, prompt, solution, and
 * scores. String fields start as "", and type starts at 1.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class QuestionInfo {
	@Expose
	public int type = 1;
	@Expose
	public String id = "";
	@Expose
	public String title = "";
	@Expose
	public String content = "";
	@Expose
	public String questionsType = "";
	@Expose
	public String filePath = "";
	@Expose
	public String transformFilePath = "";
	@Expose
	public String answer = "";
	@Expose
	public String answerType = "";
	@Expose
	public String prompt = "";
	@Expose
	public String problemSolutions = "";
	@Expose
	public String standardanswer = "";
	/**
	 * Scores are text here, while IaInfo and ResultItem hold scores as an int.
	 */
	@Expose
	public String scores = "";
	@Expose
	public String standardScores = "";
	/**
	 * i, j and num are plain ints that default to 0; nothing in this class ties them to the other
	 * fields.
	 */
	@Expose
	public int i;
	@Expose
	public int j;
	@Expose
	public int num;
	@Expose
	public String submit = "";
	@Expose
	public String upFileName = "";

}
