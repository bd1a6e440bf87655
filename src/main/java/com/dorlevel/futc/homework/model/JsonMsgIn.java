/*
 * Inbound message shape: a method name, untyped data and client payloads, a session id and a uid.
 */
package com.dorlevel.futc.homework.model;

public class JsonMsgIn {

	public String method;
	public Object data;
	public Object client;
	public String sessId;
	public String uid;

}
