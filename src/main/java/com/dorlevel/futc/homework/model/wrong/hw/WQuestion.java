/*
 * Gson data object for a titled, typed group of questions, whose list starts empty.
 */
package com.dorlevel.futc.homework.model.wrong.hw;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class WQuestion {
	@Expose
	public String title;
	@Expose
	public int type;
	@Expose
	public List<WQuestionInfo> questionlist = new ArrayList<WQuestionInfo>();

}
