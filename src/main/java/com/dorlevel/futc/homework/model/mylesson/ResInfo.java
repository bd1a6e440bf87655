/*
 * Gson record of one resource: id, file path, int file type, a transform value with its
 * transformed path, version, date, title and cover. Non-int fields start null.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class ResInfo {
	@Expose
	public int id;
	@Expose
	public String filePath;
	@Expose
	public int fileType;
	@Expose
	public int transform;
	@Expose
	public String transformFilePath;
	@Expose
	public int versionNumber;
	@Expose
	public String addDate;
	@Expose
	public String title;
	@Expose
	public String cover;
}
