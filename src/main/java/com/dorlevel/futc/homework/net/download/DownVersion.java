/*
 * Downloads an update APK from the given URL on a worker thread and saves it as futc.apk in
 * external storage. It then checks the APK's signing certificates against the running app's and
 * posts the outcome to a Handler. That Handler runs on the thread that constructs the object. It
 * publishes download progress into Const.loading_process, shows a failure toast, or stops the
 * launcher listener and opens the package installer.
 */
package com.dorlevel.futc.homework.net.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.dorlevel.futc.homework.robtop.ListenLanucherManager;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;

/**
 *
 * 更新版本
 */
public class DownVersion extends Thread {

	private Context context;
	private String _urlStr;
	public DownVersion(Context context, String urlStr) {
		this.context = context;
		this._urlStr = urlStr;
	}

	@Override
	public void run() {
		super.run();
		loadFile();
	}

	/**
	 * Created in the field initializer, so it is bound to the constructing thread's looper; the
	 * download thread reaches it only through sendMsg. While that thread is interrupted, the
	 * switch is skipped.
	 */
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {

			} else {
				switch (msg.what) {
					// what -1 covers both an exception and a signature mismatch; loading_process
					// -1 signals the failure to anything reading Const.
					case -1:
						Const.loading_process=-1;
						CommonUtil.showToast(context, "数据库加载失败");
						break;
					// arg1 carries the percent computed in loadFile.
					case 1:
						Const.loading_process = msg.arg1;
						break;
					// Reached only after the signatures matched; the launcher listener is stopped
					// before the installer is opened.
					case 2:
						ListenLanucherManager.getInstance(context).StopListen();
						Intent intent=new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						if (Build.VERSION.SDK_INT >= 24) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(FileProvider.getUriForFile(context,"com.zz.fileprovider", new File(Environment.getExternalStorageDirectory(), "futc.apk")), "application/vnd.android.package-archive");
						} else {
							intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "futc.apk")), "application/vnd.android.package-archive");
						}
						context.startActivity(intent);
						break;

					default:
						break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 下载新版本安装包
	 */
	private void loadFile() {

		String sdPath = Environment.getExternalStorageDirectory().toString();
		File downloadFile = new File(sdPath, "futc.apk");

		// Removes any earlier copy so the new download starts from an empty file.
		if (downloadFile.exists()) {
			downloadFile.delete();
		}
		try {
			URL url = new URL(_urlStr);
			CommonUtil.log(DownVersion.class,_urlStr+":");
			URLConnection connectionFile = url.openConnection();
			//设置连接超时为60秒
			connectionFile.setConnectTimeout(60000);
			//设置读取超时为60秒
			connectionFile.setReadTimeout(60000);
			// Kept as a float so the percent below is not integer division; getContentLength
			// returns -1 when the server sends no length.
			float len = connectionFile.getContentLength();

			InputStream in = connectionFile.getInputStream();
			try {
			byte[] buffer = new byte[1024];
			float progress = 0;
			int percent = 0;
			int rad = 0;

			FileOutputStream fileOS = new FileOutputStream(downloadFile);
			try {
			while ((rad = in.read(buffer)) != -1) {
				fileOS.write(buffer, 0, rad);
				progress += rad;
				// Example: 512 of 2048 bytes gives (int)(100 * 512 / 2048) = 25; one message is
				// posted per buffer read.
				percent = (int) (100.0F * progress / len);
				sendMsg(1, percent);
			}
			} finally {
			fileOS.close();
			}
			} finally {
			in.close();
			}
			// Runs only after both streams are closed, so the package parser sees the complete
			// file; on a mismatch the APK is deleted and failure is reported instead of opening
			// the installer.
			if (!hasSameSignatures(downloadFile)) {
				downloadFile.delete();
				sendMsg(-1, 0);
				return;
			}
			sendMsg(2, 0);
		} catch (Exception e) {
			CommonUtil.log(DownVersion.class,e.getMessage());
			e.printStackTrace();
			sendMsg(-1, 0);
		}
	}

	/**
	 * True only when the archive parses and its set of signatures equals the installed package's
	 * set; converting both sides to HashSets makes order and duplicates irrelevant.
	 */
	private boolean hasSameSignatures(File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// An unparseable or unsigned archive counts as a mismatch.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * obtainMessage sets myhandler as the target, so sendToTarget queues the message on that
	 * handler's thread.
	 */
	private void sendMsg(int what, int arg1) {
		myhandler.obtainMessage(what, arg1, 0).sendToTarget();
	}

}
