/*
 * Gson record with two int ids plus upFileName, issueContent and title strings that start empty;
 * ExploreItem embeds one.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class CiiInfo {
	@Expose
	public int id;
	@Expose
	public int issueId;
	@Expose
	public String upFileName = "";
	@Expose
	public String issueContent = "";
	@Expose
	public String title = "";
}
