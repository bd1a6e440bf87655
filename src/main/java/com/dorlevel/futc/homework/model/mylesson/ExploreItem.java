/*
 * Reply extending ResponseBody that pairs one IaInfo (ia) with one CiiInfo (cii), both created up
 * front so neither starts null.
 */
package com.dorlevel.futc.homework.model.mylesson;

import com.google.gson.annotations.Expose;
import com.dorlevel.futc.homework.model.ResponseBody;

public class ExploreItem extends ResponseBody {

	@Expose
	public IaInfo ia = new IaInfo();
	@Expose
	public CiiInfo cii = new CiiInfo();

}
