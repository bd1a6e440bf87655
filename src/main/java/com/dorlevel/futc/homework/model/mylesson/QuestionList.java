/*
 * Reply extending ResponseBody that carries a review string and relist, a list of Question groups
 * that each hold their own questions.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;
import com.dorlevel.futc.homework.model.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class QuestionList extends ResponseBody {
	@Expose
	public String review;
	@Expose
	public List<Question> relist = new ArrayList<Question>();
}
