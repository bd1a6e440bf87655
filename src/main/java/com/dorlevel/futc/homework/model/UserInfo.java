/*
 * Logged-in user profile read by Gson. It extends ResponseBody, so it also carries baselist and
 * base, and it holds school, role, class, account, password, network and gender fields.
 */
package com.dorlevel.futc.homework.model;

import com.google.gson.annotations.Expose;

public class UserInfo extends ResponseBody {
	@Expose
	public String userName;
	@Expose
	public int schoolId;
	@Expose
	public String schoolName;
	@Expose
	public int roleId;
	@Expose
	public String baseClassId;
	/**
	 * Only baseClassName has a default; the other String fields stay null when the JSON omits
	 * them.
	 */
	@Expose
	public String baseClassName = "";
	@Expose
	public String className;
	@Expose
	public int classId;
	@Expose
	public String accounts;
	@Expose
	public String password;
	@Expose
	public String ip;
	@Expose
	public String ap;
	@Expose
	public String apm;

	@Expose
	public int schoolType;// 0公校 1私校 2云校

	@Expose
	public int gender; // 用户性别,1女，2男
	@Expose
	public String newMessage;
}
