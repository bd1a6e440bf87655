/*
 * Paged reply extending ResponseBody: a tcilist of TcilistInfo items and a pageCount.
 */
package com.dorlevel.futc.homework.model.classroom;

import com.google.gson.annotations.Expose;
import com.dorlevel.futc.homework.model.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class MyClassRoom extends ResponseBody {
	@Expose
	public List<TcilistInfo> tcilist = new ArrayList<TcilistInfo>();

	/**
	 * Its own count, separate from Base.pageCount, which sits inside the inherited base object.
	 */
	@Expose
	public int pageCount;
}
