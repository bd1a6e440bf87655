/*
 * Counterpart of Answer that adds classid and holds AnswerItem1 entries, whose fields are all
 * strings instead of ints.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AnswerHttp {
	@Expose
	public String hwid;
	@Expose
	public String name;
	@Expose
	public List<AnswerItem1> info = new ArrayList<AnswerItem1>();
	@Expose
	public String accounts;
	
	@Expose
	public String classid;
}
