/*
 * Serializable pair of an image name and a file path, both starting as empty strings.
 */
package com.dorlevel.futc.homework.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ThreadImage implements Serializable {
	@Expose
	public String name = "";
	@Expose
	public String filePath = "";

}
