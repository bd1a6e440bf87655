/*
 * Generic reply envelope for Gson: a result code, a message, a raw JSON info payload and two
 * paging counts.
 */
package com.dorlevel.futc.homework.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

public class Base {
	@Expose
	public String code = "999";
	@Expose
	public String message = "服务器繁忙,请稍后再试";
	@Expose
	public JsonElement info;
	@Expose
	public int totalRows;
	@Expose
	public int pageCount;
}
