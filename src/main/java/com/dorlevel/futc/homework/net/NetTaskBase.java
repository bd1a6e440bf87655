/*
 * Runs HttpUrlConnectionLoader.postDataFromSelf on a new thread and turns its callbacks into a
 * ResponseBody sent through the given Message. On success the info payload is decoded either by
 * typeToken into baselist or by clazz into the body itself. Both paths always deliver a non-null
 * body with its base set.
 */
package com.dorlevel.futc.homework.net;

import android.os.Message;

import com.dorlevel.futc.homework.model.Base;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.uitl.CommonUtil;

import java.lang.reflect.Type;

/**
 * <h1>此为异步请求联网类，基于HttpUrlConnection网路请求</h1>
 */
public class NetTaskBase extends Thread {

	private ClientParams params;
	private ResponseBody body;
	private Message msg;
	private Type typeToken;
	private Class<?> clazz;

	public NetTaskBase(Message msg, ClientParams params, Type typeToken) {
		this.params = params;
		this.msg = msg;
		this.typeToken = typeToken;
	}

	public NetTaskBase(Message msg, ClientParams params, Class<? extends ResponseBody> clazz) {
		this(params, clazz);
		this.msg = msg;
	}

	private NetTaskBase(ClientParams params, Class<? extends ResponseBody> clazz) {
		this.params = params;
		this.clazz = clazz;
	}

	public void execute() {
		// A Thread can be started only once, so each instance serves a single request.
		start();
	}

	private OnEntityLoadCompleteListener<Base> listener = new OnEntityLoadCompleteListener<Base>() {

		@Override
		public void onEntityLoadComplete(Base base) {// 处理可获取数据时
			// Decoding errors are swallowed here; the null check below then falls back to an empty
			// body that still carries the Base.
			try {
				if (typeToken != null) {
					body = new ResponseBody();
					body.baselist = CommonUtil.gson.fromJson(base.info, typeToken);
				} else {
					body = (ResponseBody) CommonUtil.gson.fromJson(base.info, clazz);
				}
			} catch (Exception e) {
			}
			if (body == null) {
				body = new ResponseBody();
			}
			body.base = base;
			if (msg != null) {
				msg.obj = body;
				msg.sendToTarget();
			}
		}

		@Override
		public void onError(Base t) {// 处理不可获取数据时
			// The loader may call this more than once, and later calls reuse the same body and
			// overwrite its base.
			if (body == null) {// 错误数据
				body = new ResponseBody();
			}
			body.base = t;
			// The message is sent from the worker thread; its Handler delivers it on that
			// handler's own looper.
			if (msg != null) {// 错误数据
				msg.obj = body;
				msg.sendToTarget();
			}
		}
	};

	@Override
	public void run() {
		new HttpUrlConnectionLoader().postDataFromSelf(params, listener);
	}
}
