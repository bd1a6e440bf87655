/*
 * Result and state ints; result starts at -1, so a reply without it reads -1 rather than 0.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class ResultInfo {

	@Expose
	public int result = -1;
	@Expose
	public int state;

}
