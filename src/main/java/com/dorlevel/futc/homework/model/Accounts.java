/*
 * Holds a single accounts string as a Gson-exposed field for JSON mapping.
 */
package com.dorlevel.futc.homework.model;

import com.google.gson.annotations.Expose;

public class Accounts {
	@Expose
	public String accounts;
}
