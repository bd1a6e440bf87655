/*
 * One scoring result: name, accounts, destaccounts, issueid and comment strings that start empty,
 * plus integer scores.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class ResultItem {
	@Expose
	public String name = "";
	@Expose
	public String accounts = "";
	@Expose
	public int scores;
	@Expose
	public String destaccounts = "";
	@Expose
	public String issueid = "";
	@Expose
	public String comment = "";
}
