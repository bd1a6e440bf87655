/*
 * Sends one blocking HTTP request over HttpURLConnection and reports the parsed Base to a
 * listener. It picks the address (the default web URL when the school address is blank) and
 * shortens the timeout for a login against the default IP. It writes either multipart data through
 * the params or the encoded params string. On status 200 it stores the working address under
 * "startUrl" and parses the JSON; on another status or an exception it stores the alternate
 * address from getConUrl and calls onError. NetTaskBase calls it from its own thread.
 */
package com.dorlevel.futc.homework.net;

import com.dorlevel.futc.homework.model.Base;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.ShareData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <h1>此为同步联网类，专门负责通讯</h1>
 */
public class HttpUrlConnectionLoader {
	/**
	 * Re-read from shared preferences on each call; when it is not 0, close failures in the
	 * finally block leave "startUrl" unchanged.
	 */
	int num = 0;									// 登录操作判断
	String currentUrl = "";							// 联网地址
	private String url;
	/**
	 * Default timeout. Each request picks its own timeout in a local variable.
	 */
	private static int TIMEOUT = 30 * 1000;			// 超时时间

	public void postDataFromSelf(ClientParams params,
								 OnEntityLoadCompleteListener<Base> listener) {
		// 分别判断登录操作
		num = ShareData.getShareIntData("num");

		if (params.key == 1) {
			LogUtil.saveTests("云端提交:设置HttpURLConnection");
		}

		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		Base base = new Base();
		try {
			currentUrl = params.schoolUrl;
			// 若学校地址为空，载入默认外网
			if (CommonUtil.isBlank(currentUrl)) {
				currentUrl = Const.WEB_URL;
			}

			url = currentUrl + params.url;
			CommonUtil.log(HttpUrlConnectionLoader.class, "请求地址：" + url);

			if (params.key == 1) {
				LogUtil.saveTests("云端提交:url为：" + url);
			}

			int timeout;
			// E.g. a login against Const.DEFAULT_IP gets 5000 ms for both connect and read, while
			// every other request gets 30000 ms.
			if (Const.DEFAULT_IP.equals(currentUrl)
					&& "/home/androidlogin.action".equals(params.url)) {// 默认地址登录时缩短超时
				timeout = 5 * 1000;
			} else {
				timeout = TIMEOUT;
			}
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod(params.http_method);

			// The multipart content type with its fixed boundary is set only when a file path is
			// present; otherwise the connection's default content type applies.
			if (params.list != null && !CommonUtil.isBlank(params.list.filePath)) {
				conn.setRequestProperty("Content-type", "multipart/form-data;boundary=##-FUTC-CLIENT-##");
			}

			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);

			if (params.key == 1) {
				LogUtil.saveTests("云端提交:开始连接");
			}

			// The body is written after connect and before getResponseCode, which is what sends
			// the request and waits for the reply.
			conn.connect();
			out = conn.getOutputStream();

			CommonUtil.log(HttpUrlConnectionLoader.class, "发送参数******：" + params.params);
			if (params.list != null && !CommonUtil.isBlank(params.list.filePath)) {
				params.putMultipartData(out);
			} else {
				out.write(params.params.getBytes("UTF-8"));

				if (params.key == 1) {
					LogUtil.saveTests("云端提交:" + "params为：" + params.params + ":" + "" +
							"用户：" + ShareData.getShareStringData("accounts"));
				}
			}
			out.flush();
			int res = conn.getResponseCode();
			CommonUtil.log(HttpUrlConnectionLoader.class, "responseCode: " + res);

			if (params.key == 1) {
				LogUtil.saveTests("云端提交:连接结果:" + res);
			}

			// Any status other than 200 counts as failure, and "startUrl" flips to the other known
			// address so the next request tries it.
			if (res != 200) {
				if (listener != null) {
					ShareData.setShareStringData("startUrl", getConUrl(currentUrl));
					listener.onError(base);
				}
			} else {
				// 记录可用的联网地址
				ShareData.setShareStringData("startUrl", currentUrl);
				in = conn.getInputStream();
				String json = convertStreamToString(in, params.http_grammar);// 服务端返回数据
				CommonUtil.LogLong(json);
				// If parsing throws, base is still the empty Base, and the catch below reports
				// that through onError.
				base = CommonUtil.gson.fromJson(json, Base.class);
				listener.onEntityLoadComplete(base);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// 切换联网地址
			if (listener != null) {
				ShareData.setShareStringData("startUrl", getConUrl(currentUrl));
				listener.onError(base);
			}
		} finally {
			// Close failures also call onError, so one request can produce more than one callback,
			// including onError after a success.
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (listener != null) {
					// 切换联网地址
					if (num == 0) {
						ShareData.setShareStringData("startUrl", getConUrl(currentUrl));
					}
					listener.onError(base);
				}
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (listener != null) {
					// 切换联网地址
					if (num == 0) {
						ShareData.setShareStringData("startUrl", getConUrl(currentUrl));
					}
					listener.onError(base);
				}
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 ****************************
	 * 将流转换成字符串
	 ****************************
	 */
	private String convertStreamToString(InputStream is, String charset) {
		// readLine strips line breaks, so a multi-line reply comes back joined into one line; the
		// charset comes from params.http_grammar, and a read error returns whatever was read so
		// far.
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, charset));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Toggles between the two known addresses: DEFAULT_IP gives WEB_URL1, WEB_URL1 gives
	 * DEFAULT_IP, and any other address, WEB_URL included, gives an empty string.
	 */
	public String getConUrl(String startUrl) {
		String str = "";
		if (startUrl.equals(Const.DEFAULT_IP)) {
			str = Const.WEB_URL1;
		} else {
			if (startUrl.equals(Const.WEB_URL1)) {
				str = Const.DEFAULT_IP;
			}
		}
		return str;
	}
}
