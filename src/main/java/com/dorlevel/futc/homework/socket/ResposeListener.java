/*
 * A listener thread binds a UDP socket to port Keys.LOGINSIGN and reads datagrams until isFinish
 * is set. A datagram is accepted only when it is wrapped in the same frame markers NetService
 * uses. For code 200 it parses a ClassLoginInfo and sends message 1386, carrying subjectid and
 * courseid, to the handler unless Keys.LOGINTYPE is set. exit() closes the socket, so a blocked
 * receive throws and the outer catch ends the thread.
 */
package com.dorlevel.futc.homework.socket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.model.ClassLoginInfo;
import com.dorlevel.futc.homework.uitl.Validate;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class ResposeListener extends Thread {
	private  int port;
	DatagramSocket socket;
	/**
	 * Static, so it is shared by every listener instance.
	 */
	public static boolean isFinish = false;
	private Handler handler;
	public ResposeListener(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		super.run();
		Log.d("tag", "监听到: ****************************" + isFinish);
		try {
			// 绑定接受的端口号
			socket = new DatagramSocket(Keys.LOGINSIGN);
			while (!isFinish) {
				// 用于接收消息的字节数组
				byte[] data = new byte[512];
				// 创建接收用的数据包
				DatagramPacket packet = new DatagramPacket(data, data.length);
				// 接受
				socket.receive(packet);
				String ip = packet.getAddress().getHostAddress();
				int port1 = packet.getPort();
				int len = packet.getLength();
				String info = new String(data, 0, len);
				Log.d("tag", "监听到: " + ip + "\tport: " + port1 + "\t信息: " + info);
				try {

				// 验证规则
				if (info.length() > 16 && "<*#*#*#>".equals(info.substring(0, 8))
						&& "<?#?#?#>".equals(info.substring(info.length() - 8,info.length()))) {
					String[] tempStrings = info.split("\\<\\*\\#\\*\\#\\*\\#\\>|\\<\\?\\#\\?\\#\\?\\#\\>");

					// Code 200 is the only one acted on; its JSON follows the 3-character code.
					if (tempStrings.length > 1 && tempStrings[1].length() > 2) {
						info = tempStrings[1].substring(0, 3);
						Bundle data2 = new Bundle();
						if (info.equals("200")) {
							Message message = handler.obtainMessage();
							message.what = 1386;
							new Bundle();
							String receive_json = tempStrings[1].substring(3);
							ClassLoginInfo entity = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().fromJson(receive_json, ClassLoginInfo.class);
							data2.putInt("subjectid", entity.getSubjectid());
							data2.putInt("courseid", entity.getCourseid());
							message.setData(data2);
							if (!Validate.isEmpty(entity.getSubjectid()+"")) {
								boolean loginType = Keys.LOGINTYPE;
								if (!loginType)
									handler.sendMessage(message);
							}
						}
					}
				}
				} catch (RuntimeException e) {
					Log.e("tag", "监听到: 数据解析失败", e);
				}
			}
		} catch (Exception e) {
		}
	}

	// 停止接收服务客户端的数据
		public void exit() {
			Log.d("tag", "监听到: ****************************停止接收");
			if (socket != null) {
				socket.close();
				socket = null;
			}
			isFinish = true;
		}

		public void stopDevices() {
			exit();
		}
}
