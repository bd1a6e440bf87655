/*
 * A single int result, defaulting to 0 rather than the -1 used by ResultInfo.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;

public class ResultInfo1 {

	@Expose
	public int result;

}
