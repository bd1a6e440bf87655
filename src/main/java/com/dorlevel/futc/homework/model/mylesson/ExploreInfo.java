/*
 * Gson record of an explore item: string id, title and addTime, plus int versionNumber and
 * release, with release starting at 0.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class ExploreInfo {
	@Expose
	public String id;
	@Expose
	public String title;
	@Expose
	public String addTime;
	@Expose
	public int versionNumber;
	@Expose
	public int release = 0;

}
