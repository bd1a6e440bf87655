/*
 * One answered question: an integer question id and file type, with answer text and file name that
 * start empty.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class AnswerItem {

	@Expose
	public int questionid;
	@Expose
	public String answer = "";
	@Expose
	public int filetype;
	@Expose
	public String filename = "";
}
