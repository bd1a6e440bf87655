/*
 * Plain bean that pairs a grade name with an isSelect string flag, read and written through
 * getters and setters, with no Gson annotations.
 */
package com.dorlevel.futc.homework.model;

public class GradeInfo {

	public String isSelect;
	public String name;

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getIsSelect() {
		return isSelect;
	}

}
