/*
 * Static helpers that broadcast a reply shaped as <code>{"accounts":"<Const.accounts>","result":N
 * }. NetService frames it and sends it to the socket. answer1 sends result 1 and answer2 sends
 * result 2. Both need an activity only to send the broadcast.
 */
package com.dorlevel.futc.homework.socket;

import android.app.Activity;
import android.content.Intent;

import com.dorlevel.futc.homework.uitl.Const;

public class SendMsg {
	Activity activity;

	/**
	 * 回复，结果为1
	 */
	public static void answer1(Activity activity,String sendMsg) {
		Intent intent = new Intent();
		intent.setAction("action_activity_send_message");
		intent.putExtra(
				"intent_name_send_content",
				sendMsg
						+ "{\"accounts\":\""
						+ Const.accounts
						+ "\""
						+ ","
						+ "\"result\":1"
						+ " "
						+ "}");
		activity.sendBroadcast(intent);
	}

	/**
	 * 回复，结果为2
	 * @param sendCode
	 */
	public static void answer2(Activity activity ,String sendCode) {
		Intent intent = new Intent();
		intent.setAction("action_activity_send_message");
		intent.putExtra(
				"intent_name_send_content",
				sendCode
						+ "{\"accounts\":\""
						+ Const.accounts
						+ "\""
						+ ","
						+ "\"result\":2"
						+ " "
						+ "}");
		activity.sendBroadcast(intent);
	}

}
