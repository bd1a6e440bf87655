/*
 * One comment: id, author name, parentId, content, date and commentContent, all strings and null
 * when the JSON omits them.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class CommentInfo {
	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String parentId;
	@Expose
	public String content;
	@Expose
	public String addDate;
	@Expose
	public String commentContent;
}
