/*
 * Small Gson record: an obj string that starts empty, a key string, and two integers, id and arg2.
 */
package com.dorlevel.futc.homework.model.classroom;

import com.google.gson.annotations.Expose;

public class CrDown {

	@Expose
	public String obj = "";
	@Expose
	public int id;
	@Expose
	public String key;
	@Expose
	public int arg2;
}
