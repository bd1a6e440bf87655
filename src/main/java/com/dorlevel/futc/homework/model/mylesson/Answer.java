/*
 * Gson record of an answer submission: hwid, accounts and name, with a list of AnswerItem entries
 * that starts empty.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Answer {
	@Expose
	public String hwid;
	@Expose
	public List<AnswerItem> info = new ArrayList<AnswerItem>();
	@Expose
	public String accounts;
	@Expose
	public String name;
}
