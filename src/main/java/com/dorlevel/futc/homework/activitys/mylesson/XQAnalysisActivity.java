/*
 * Shows a school web page in a WebView, choosing it by the type extra: type 1 loads the
 * student-list page for the account, type 2 loads a homework page built from school id, class id
 * and account, and any other type leaves the address empty. Links on the school's own host load in
 * the same view, and all other links go to an external app. Page scripts call into the app through
 * the bridge object nativeMethod, either to open CardA or HwA or to close the screen. WebView
 * cache databases and folders are deleted both on create and on destroy.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;

import java.io.File;

/**
 * 绩期分析第三方
 * 
 */

public class XQAnalysisActivity extends BaseActivity {

	private WebView webView; // 声明需要使用的webview
	private View loading;

	/**
	 * Folder under the app's files directory used as the WebView database and app-cache path;
	 * clearWebViewCache deletes the same folder.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	String schoolid = "", classId = "", name = "", url = "", type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xqanalysis);
		clearWebViewCache();// 清除缓存
		// init must run before setData, which needs both the WebView and the chosen address.
		init();
		setData(url);

	}

	/**
	 * 控件的初始化及数据的取得
	 * 
	 */
	public void init() {

		type = getIntent().getStringExtra("type");
		loading = findViewById(R.id.view_loading);
		schoolid = Const.schoolId + ""; // 学校ID
		name = Const.accounts; // 学生账户
		// An empty baseClassId falls back to Const.classid for the class parameter.
		if ("".equals(Const.baseClassId)) {
			classId = Const.classid + "";
		} else {
			classId = Const.baseClassId + "";
		}
		if ("1".equals(type)) {
			url = Const.schoolUrl + "kwlp/getStudentList.do?studentAccount=" + name + "";
		} else {
			if ("2".equals(type)) {
				url = Const.schoolUrl + "coreapi/ght/zuoye3.html?schoolid=" + schoolid + "&classId=" + classId + "&register_name=" + name + "";
			}
		}

		webView = (WebView) findViewById(R.id.web_content);

	}

	@SuppressWarnings("deprecation")
	public void setData(String urls) {

		CommonUtil.LogD("tag", "页面地址是--------------" + urls);
		WebSettings webSettings = webView.getSettings();
		// Overview mode and a single-column layout make the page fit the screen width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性,运行执行js脚本
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 根据cache-control决定是否从网络上取数据

		String file = this.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;

		// 开启DOM storage API 功能
		webView.getSettings().setDomStorageEnabled(true);
		// 开启 database storage API 功能
		webView.getSettings().setDatabaseEnabled(true);
		// 设置数据库路径
		webView.getSettings().setDatabasePath(file);

		// 开启Application Cache功能
		webView.getSettings().setAppCachePath(file);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		// The bridge is registered before loadUrl so scripts on the first page can already call
		// nativeMethod.
		webView.addJavascriptInterface(new JavaScriptInterface(), "nativeMethod"); // 添加js监听
																					// H5中所有事件都 监听到这添加监听
		webView.loadUrl(urls); // 加载需要显示的网页
		webView.setWebViewClient(new MyWebViewClient());

	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loading.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true in every case means the WebView never follows a link on its own:
			// school pages are reloaded here explicitly and other links are handed to ACTION_VIEW.
			if (isSchoolUrl(url)) {
				view.loadUrl(url);
				return true;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				Log.e("ContentValues", "no activity for url: " + url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The loading view shown here is hidden again in onPageFinished.
			loading.setVisibility(View.VISIBLE);
		};

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {

			// Cancelling stops the load, so a page with a bad certificate is never shown.
			handler.cancel();// 证书无效时拒绝加载

			Log.e("ContentValues", "sslError:" + sslError.toString());

		}
	}

	private boolean isSchoolUrl(String url) {
		// Without both addresses a link cannot be matched, so it is treated as external.
		if (url == null || Const.schoolUrl == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(Const.schoolUrl);
		String scheme = target.getScheme();
		String host = target.getHost();
		// Only the host and an http or https scheme are compared, ignoring case, so port and path
		// do not matter; a mailto: link has no host and is treated as external.
		return host != null && base.getHost() != null && host.equalsIgnoreCase(base.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	public class JavaScriptInterface {
		private Context context;

		@JavascriptInterface
		public void toActivity(String subTypecode, String pkid, String subFrom, String subcomments, String versionNumber, String status) {
			CommonUtil.LogD("tag", "-作业类型------" + subTypecode + "------作业id是------" + pkid + "-作业名称------" + subFrom + "------autoScore------" + subcomments + "-------versionNumber------" + versionNumber);
			Intent intent = null;
			// Type code 2 opens CardA with a hid and type 0; every other code opens HwA with an id
			// and a parsed versionNumber; both receive the title and autoScore.
			if ("2".equals(subTypecode)) {
				intent = new Intent(XQAnalysisActivity.this, CardA.class);
				intent.putExtra("hid", pkid + "");
				intent.putExtra("title", subFrom);
				intent.putExtra("autoScore", toInt(subcomments, 1));
				intent.putExtra("type", 0);
			} else {
				intent = new Intent(XQAnalysisActivity.this, HwA.class);
				intent.putExtra("id", pkid);
				intent.putExtra("versionNumber", toInt(versionNumber, 0));
				intent.putExtra("title", subFrom);
				intent.putExtra("autoScore", toInt(subcomments, 1));
			}

			startActivityForResult(intent, 1);

		}

		// CardA and HwA read these extras as ints; the page hands them over as text.
		private int toInt(String s, int def) {
			// Trims and parses the text, so " 7 " gives 7; a null or non-numeric value throws a
			// RuntimeException and the default is returned instead.
			try {
				return Integer.parseInt(s.trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		@JavascriptInterface
		public void goback() {
			// Lets the page close this screen itself.
			XQAnalysisActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			// The bridge is removed and the view detached from its parent before destroy, then the
			// field is set to null so nothing touches the destroyed view.
			webView.removeJavascriptInterface("nativeMethod");
			ViewParent parent = webView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
		// Cache is cleared again after teardown so nothing from this session is left on disk.
		clearWebViewCache();// 清除缓存
	}

	/**
	 * 清除WebView缓存
	 */
	public void clearWebViewCache() {

		// 清理Webview缓存数据库
		try {
			// deleteDatabase returns false without throwing when a database is missing, so a first
			// run is fine.
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// WebView 缓存文件
		File appCacheDir = new File(getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");

		// 删除webview 缓存目录
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		// 删除webview 缓存 缓存目录
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * 递归删除 文件/文件夹
	 */
	public void deleteFile(File file) {

		// Directories are emptied through recursion first, because the final delete on each path
		// only removes an empty folder.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}
}
