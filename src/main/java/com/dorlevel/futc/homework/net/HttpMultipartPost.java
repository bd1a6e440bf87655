/*
 * Uploads an optional file plus string form fields as one multipart POST on a background thread,
 * then parses the JSON reply and hands it over through a Message. doInBackground builds the
 * address from the params, falling back to Const.WEB_URL when the school address is blank. It adds
 * a file part and one text part per map entry and records the total length, so the progress
 * listener can post percentages to the optional handler. It returns the reply text, or null on any
 * failure. onPostExecute then decodes the outer Base and its info payload, and always attaches the
 * Base before sending the message.
 */
package com.dorlevel.futc.homework.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dorlevel.futc.homework.model.Base;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.LogUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * <h1>此为异步辅助联网类,专门负责以POST请求，上传文件并返回结果</h1>
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
	private long totalSize;
	private ClientParams params;
	private Message msg;
	private Class<?> clazz;
	private Type typeToken;
	private Handler handler;
	private ResponseBody body;
	private HttpClient httpClient;

	/**
	 * Shared by the class-based constructors; the typeToken constructor leaves clazz null, so
	 * onPostExecute decides between them by testing typeToken only.
	 */
	private HttpMultipartPost(ClientParams params, Class<? extends ResponseBody> clazz) {
		this.params = params;
		this.clazz = clazz;
	}

	public HttpMultipartPost(Message msg, ClientParams params, Type typeToken) {
		this.params = params;
		this.msg = msg;
		this.typeToken = typeToken;
	}

	public HttpMultipartPost(Message msg, ClientParams params, Class<? extends ResponseBody> clazz) {
		this(params, clazz);
		this.msg = msg;
	}

	/**
	 * Only this constructor sets a handler, so tasks built any other way post no upload progress.
	 */
	public HttpMultipartPost(Message msg, ClientParams params, Class<? extends ResponseBody> clazz, Handler handler) {
		this(params, clazz);
		this.msg = msg;
		this.handler = handler;
	}

	@SuppressLint("NewApi")
	public void execution() {
		// From API 11 on, execute() runs tasks one after another on a serial executor, so the
		// thread pool is named explicitly to let uploads run side by side.
		if (Build.VERSION.SDK_INT < 11) {
			execute();
		} else {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//适配版本
		}
	}

	/**
	 * Shutting the connection manager down can break off an upload in flight; before
	 * doInBackground has created the client this does nothing.
	 */
	public void dismiss() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String url = this.params.schoolUrl;
		String actionpart = this.params.url;
		CommonUtil.log(HttpUrlConnectionLoader.class, "请求地址::::：" + url + actionpart);
		StringBuffer buffer = new StringBuffer(String.valueOf(this.params.map));
		CommonUtil.log(HttpUrlConnectionLoader.class, "请求参数::::：" + buffer);

		// key 1 turns on the persistent step-by-step trace written through LogUtil.saveTests at
		// each stage below.
		if (this.params.key == 1) {
			LogUtil.saveTests("云端提交:设置HttpClient");
		}
		httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();

		String schoolUrl = this.params.schoolUrl;
		// The address logged above uses the raw schoolUrl, so when it is blank the log differs
		// from the address actually posted to.
		if (CommonUtil.isBlank(schoolUrl)) {
			schoolUrl = Const.WEB_URL;
		}

		HttpPost httpPost = new HttpPost(schoolUrl + this.params.url);
		if (this.params.key == 1) {
			LogUtil.saveTests("云端提交:url为：" + schoolUrl + this.params.url);
		}
		try {
			// 上传文件结点
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {

				@Override
				public void transferred(long num) {
					if (handler != null) {
						// The float cast keeps the division from truncating to 0; e.g. num 512 of
						// totalSize 2048 gives arg1 25, and what 3 marks a progress message.
						handler.sendMessage(handler.obtainMessage(3, (int) ((num / (float) totalSize) * 100), 0));// 百分比
					}
				}
			});
			// 只按文件路径上传文件
			if (!CommonUtil.isBlank(this.params.list.filePath)) {
				// The file goes in under the part name "file", and only when a path is given; a
				// missing file surfaces as an exception caught below.
				multipartContent.addPart("file", new FileBody(new File(this.params.list.filePath)));

				if (this.params.key == 1) {
					LogUtil.saveTests("云端提交:file为：" + this.params.list.filePath);
				}
			}
			// 上传其它数据结点
			for (String key : this.params.map.keySet()) {
				// Every map entry becomes a UTF-8 text part named by its key.
				multipartContent.addPart(key, new StringBody(this.params.map.get(key), Charset.forName("UTF-8")));
				String value = this.params.map.get(key);
				CommonUtil.log(HttpMultipartPost.class, key + ":" + value);
				if (this.params.key == 1) {
					LogUtil.saveTests("云端提交:params为：" + key + ":" + this.params.map.get(key));
				}
			}
			// 默认为0，此处加上，进行文件上传进度通知
			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);
			// The reply is read as UTF-8 whatever the server declares; any exception from here or
			// above ends in a null result.
			return EntityUtils.toString(httpClient.execute(httpPost, httpContext).getEntity(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reply is already copied into a String by now, so closing the connection manager
			// here loses nothing.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String json) {
		CommonUtil.log(HttpUrlConnectionLoader.class, "接口返回数据：--------------" + json);
		Base base = new Base();
		// A null or blank reply skips parsing and leaves an empty Base; a failure while decoding
		// info keeps whatever outer Base was already parsed.
		if (!CommonUtil.isBlank(json)) {
			try {
				base = CommonUtil.gson.fromJson(json, Base.class);
				if (typeToken != null) {
					body = new ResponseBody();
					// A typeToken takes precedence over clazz and its result lands in baselist
					// rather than replacing the whole body.
					body.baselist = CommonUtil.gson.fromJson(base.info, typeToken);
				} else
					body = (ResponseBody) CommonUtil.gson.fromJson(base.info, clazz);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Guarantees the receiver always gets a non-null ResponseBody carrying a Base, even after
		// a failed request.
		if (body == null)
			body = new ResponseBody();
		body.base = base;
		if (msg != null) {
			msg.obj = body;
			Object t = msg.obj;
			// The message goes to the Handler it was obtained from; an AsyncTask runs only once,
			// so each instance serves one request.
			msg.sendToTarget();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		CommonUtil.log(HttpMultipartPost.class, "cancle");
	}
}
