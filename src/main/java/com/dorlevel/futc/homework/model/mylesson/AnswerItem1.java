/*
 * All-string form of AnswerItem; questionid and filetype are text here, and every field starts as
 * "".
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class AnswerItem1 {
	@Expose
	public String questionid = "";
	@Expose
	public String answer = "";
	@Expose
	public String filetype = "";
	@Expose
	public String filename = "";

}
