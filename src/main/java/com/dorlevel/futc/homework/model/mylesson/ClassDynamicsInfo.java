/*
 * Serializable bean for one class news entry: title, content, date, class, author, picture, Yes,
 * No and total counts, a flag and a state, all kept as strings. Its fields are private with
 * capitalized names and are reached through getter and setter pairs. Picture starts as "" and
 * InType as "0"; every other field starts null. It has no Gson annotations, so Gson's default
 * naming would only fill fields whose JSON keys are spelled exactly like these capitalized names.
 */
package com.dorlevel.futc.homework.model.mylesson;

import java.io.Serializable;

public class ClassDynamicsInfo implements Serializable {

	private String Id;
	private String Title;
	private String NewsContent;
	private String AddDate;
	private String ClassId;
	/**
	 * The empty default keeps getPicture from returning null while the picture is unset.
	 */
	private String Picture = "";
	private String Accounts;
	private String Yes;
	private String No;
	private String Flag;
	private String TotalNum;
	private String UserName;
	private String State;

	/**
	 * 区分是向前还是向后加载
	 */
	private String InType = "0";

	public String getId() {
		return Id;
	}

	/**
	 * Each setter assigns the capitalized field directly; the parameter name differs only in case,
	 * so no this qualifier is needed.
	 */
	public void setId(String id) {
		Id = id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getNewsContent() {
		return NewsContent;
	}

	public void setNewsContent(String newsContent) {
		NewsContent = newsContent;
	}

	public String getAddDate() {
		return AddDate;
	}

	public void setAddDate(String addDate) {
		AddDate = addDate;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getClassId() {
		return ClassId;
	}

	public void setClassId(String classId) {
		ClassId = classId;
	}

	public String getPicture() {
		return Picture;
	}

	public void setPicture(String picture) {
		Picture = picture;
	}

	public String getAccounts() {
		return Accounts;
	}

	public void setAccounts(String accounts) {
		Accounts = accounts;
	}

	public String getYes() {
		return Yes;
	}

	public void setYes(String yes) {
		Yes = yes;
	}

	public String getNo() {
		return No;
	}

	public void setNo(String no) {
		No = no;
	}

	public String getFlag() {
		return Flag;
	}

	public void setFlag(String flag) {
		Flag = flag;
	}

	public String getTotalNum() {
		return TotalNum;
	}

	public void setTotalNum(String totalNum) {
		TotalNum = totalNum;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	/**
	 * Returns "0" until setInType is called.
	 */
	public String getInType() {
		return InType;
	}

	public void setInType(String inType) {
		InType = inType;
	}

}
