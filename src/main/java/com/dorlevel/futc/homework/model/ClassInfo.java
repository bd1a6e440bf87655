/*
 * Serializable Gson record of one class: ids, date, class and teacher names, a signature, and
 * integer counters, flags and version values. String fields start as "" rather than null.
 */
package com.dorlevel.futc.homework.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ClassInfo implements Serializable {

	@Expose
	public int id;
	@Expose
	public int schoolId;
	/**
	 * Gson uses the implicit no-arg constructor, so a key absent from the JSON leaves this ""
	 * instead of null.
	 */
	@Expose
	public String addDate = "";
	@Expose
	public String className = "";
	@Expose
	public String classteacher = "";
	@Expose
	public String classteacherName = "";
	@Expose
	public int cloudClassFlag;
	@Expose
	public String signature = "";
	@Expose
	public int visitsCount;
	@Expose
	public int syncClass;
	@Expose
	public int versionNumber;
	@Expose
	public int synchronous;

}
