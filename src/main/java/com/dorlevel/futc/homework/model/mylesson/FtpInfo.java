/*
 * Gson record of two strings, s and s1, and the integers key, arg2 and child, plus the group and
 * position indexes noted below.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class FtpInfo {

	@Expose
	public String s;
	@Expose
	public int key;
	@Expose
	public int arg2;

	@Expose
	public String s1;
	@Expose
	public int child;
	@Expose
	public int group; // 当前item
	@Expose
	public int position; // 当前position

}
