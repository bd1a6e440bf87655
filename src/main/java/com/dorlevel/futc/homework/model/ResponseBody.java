/*
 * Base type for list replies: an untyped baselist and a Base envelope, both created when the
 * object is built.
 */
package com.dorlevel.futc.homework.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ResponseBody {

	@Expose
	public List baselist = new ArrayList();
	public Base base = new Base();
}
