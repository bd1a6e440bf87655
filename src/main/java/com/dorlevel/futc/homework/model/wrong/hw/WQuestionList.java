/*
 * Response body for viewing wrong questions: a review string plus WQuestion groups, in a list that
 * starts empty.
 */
package com.dorlevel.futc.homework.model.wrong.hw;

import com.google.gson.annotations.Expose;
import com.dorlevel.futc.homework.model.ResponseBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看错题
 */
public class WQuestionList extends ResponseBody {
	@Expose
	public String review;
	@Expose
	public List<WQuestion> relist = new ArrayList<WQuestion>();
}
