/*
 * Serializable bean holding a file name and a push id in package-private fields, with a getter and
 * setter for each.
 */
package com.dorlevel.futc.homework.model;

import java.io.Serializable;

public class Info implements Serializable {

	String filename;
	String pushid;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPushid() {
		return pushid;
	}

	public void setPushid(String pushid) {
		this.pushid = pushid;
	}

}
