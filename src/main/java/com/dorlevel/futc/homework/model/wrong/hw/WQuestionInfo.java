/*
 * Holds one question for Gson. It has the position numbers i, j and num, and a type code. It also
 * has string fields for the question's text, image and answer paths, standard answer, scores,
 * prompt and solution. Each string starts as an empty string rather than null.
 */
package com.dorlevel.futc.homework.model.wrong.hw;

import com.google.gson.annotations.Expose;

public class WQuestionInfo {
	@Expose
	public int i;
	@Expose
	public int j;
	@Expose
	public int num;
	/**
	 * Stays 1 when the JSON has no type key, because Gson fills the object after its no-arg
	 * constructor has set the defaults.
	 */
	@Expose
	public int type = 1;

	/**
	 * 题的类型
	 */
	@Expose
	public String questionsType = "";

	/**
	 * 图片的地址
	 */
	@Expose
	public String filePath = "";
	/**
	 * 答案的路径
	 */
	@Expose
	public String answer = "";
	/**
	 * 答案的类型
	 */
	@Expose
	public String answerType = "";

	@Expose
	public String transformFilePath = "";

	@Expose
	public String upFileName = "";

	/**
	 * 题的ID
	 */
	@Expose
	public String id = "";

	@Expose
	public String content = "";

	@Expose
	public String title = "";

	/**
	 * 标准答案
	 */
	@Expose
	public String standardanswer = "";

	@Expose
	public String submit = "";

	/**
	 * 得分
	 */
	@Expose
	public String scores = "";

	/**
	 * 总分
	 */
	@Expose
	public String standardScores = "";
	/**
	 * 提示
	 */
	@Expose
	public String prompt = "";
	/**
	 * 解析
	 */
	@Expose
	public String problemSolutions = "";

}
