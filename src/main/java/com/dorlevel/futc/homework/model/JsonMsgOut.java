/*
 * Outbound reply whose fields are bound to fixed JSON keys through @SerializedName; info takes any
 * object, and totalpage is text.
 */
package com.dorlevel.futc.homework.model;

import com.google.gson.annotations.SerializedName;

public class JsonMsgOut {

	@SerializedName("code")
	public String code;
	@SerializedName("message")
	public String message;
	@SerializedName("info")
	public Object info;
	@SerializedName("totalpage")
	public String totalpage;
}
