/*
 * One group of questions: a type, a title and a questionlist of QuestionInfo that starts empty;
 * QuestionList holds these groups.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Question {
	@Expose
	public List<QuestionInfo> questionlist = new ArrayList<QuestionInfo>();
	@Expose
	public int type;
	@Expose
	public String title;
}
