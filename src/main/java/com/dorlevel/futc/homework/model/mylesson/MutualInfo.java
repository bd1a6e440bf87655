/*
 * Gson record with int flag, issueid and filetype plus destaccounts, filename and answer strings
 * that start empty.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class MutualInfo {

	@Expose
	public int flag;
	@Expose
	public String destaccounts = "";
	@Expose
	public int issueid;
	@Expose
	public String filename = "";
	@Expose
	public String answer = "";
	@Expose
	public int filetype;

}
