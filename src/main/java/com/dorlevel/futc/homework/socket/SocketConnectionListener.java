/*
 * Callbacks for socket connect, coded disconnect and incoming text.
 */
package com.dorlevel.futc.homework.socket;

interface SocketConnectionListener {
	public abstract void connected();

	public abstract void disconnected(Integer code);

	public abstract void receiveMessage(String paramString);
}
