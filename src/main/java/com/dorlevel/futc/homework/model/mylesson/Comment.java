/*
 * Paged comment reply extending ResponseBody: an riclist of CommentInfo entries and its own
 * pageCount.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;
import com.dorlevel.futc.homework.model.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class Comment extends ResponseBody {
	@Expose
	public List<CommentInfo> riclist = new ArrayList<CommentInfo>();

	/**
	 * Separate from base.pageCount inside the inherited Base object.
	 */
	@Expose
	public int pageCount;
}
