/*
 * One part entry: id, name, count, and integer release, type and showHidden values that default to
 * 0.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class PartInfo {

	@Expose
	public int id;
	@Expose
	public String name;
	@Expose
	public int count;
	@Expose
	public int release;
	@Expose
	public int type;
	@Expose
	public int showHidden;
}
