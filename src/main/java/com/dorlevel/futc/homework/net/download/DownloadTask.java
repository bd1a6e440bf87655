/*
 * Downloads a video or voice file on a worker thread, skipping the download when a file of the
 * same name already exists. It then fills in a caller-supplied Message and sends it to that
 * Message's target. finishHandler is created with the object, so it runs on the constructing
 * thread. It reads the shared result field, sets the ImageView background for types 1 and 2, hides
 * the progress bar, and sends the message with arg1 id, what 2 and arg2 group. The Message passed
 * in is reused as the reply, so its target must be set.
 */
package com.dorlevel.futc.homework.net.download;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.MyUrlEncode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends Thread {

	/**
	 * Filled in and sent by finishHandler; it carries the reply to whatever Handler it targets.
	 */
	private Message msg;
	private String urlDownload = "";
	private int id;
	private ImageView iv;
	/**
	 * key is the type (1 video, 2 voice); a group of -1 leaves the type suffix off the result.
	 */
	private int key, group;
	private ProgressBar progressBar;

	public DownloadTask(Message msg, String urlDownload, int id, ImageView iv,
			int type, int group) {

		this.msg = msg;
		this.urlDownload = urlDownload;
		this.id = id;
		this.iv = iv;
		this.key = type;
		this.group = group;
	}

	public DownloadTask(Message msg, String urlDownload, int id, ImageView iv,
			ProgressBar progressBar, int type, int group) {

		this.msg = msg;
		this.urlDownload = urlDownload;
		this.id = id;
		this.iv = iv;
		this.key = type;
		this.group = group;
		this.progressBar = progressBar;
	}

	public void execute() {
		this.start();
	}

	@Override
	public void run() {

		// A relative path is joined to the school address or Const.WEB_URL, then URL-encoded.
		if(!urlDownload.startsWith("http")){
			String schoolUrl = Const.schoolUrl;
			urlDownload = (CommonUtil.isBlank(schoolUrl)?Const.WEB_URL:schoolUrl) + urlDownload;
		}
		try{
			this.urlDownload= MyUrlEncode.URLencoding(this.urlDownload,"utf-8");
		}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		CommonUtil.log(DownloadTask.class,"下载："+urlDownload);

		result = FileDownloader(urlDownload);
		finishHandler.sendEmptyMessage(1);
	}

	private Handler finishHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Only "-1" and "-2" are error codes here, since this task has no stop path.
			if (result.equals("-1") || result.equals("-2")) {
				DownloadTask.this.msg.obj = result;
			} else {
				if (group == -1) {
					DownloadTask.this.msg.obj = result;
				} else {
					// Example: a video (key 1) with group 5 sends "/path/clip.mp4,2".
					DownloadTask.this.msg.obj = result + "," + (key + 1);
				}

				switch (key) {
				case 1:
					Bitmap bitmap = ThumbnailUtils.extractThumbnail(
							ThumbnailUtils.createVideoThumbnail(result, 1),
							200, 200);
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					iv.setBackgroundDrawable(drawable);
					iv.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
					break;

				case 2:
					// Voice files get the launcher icon as background.
					iv.setBackgroundResource(R.drawable.ic_launcher);
					break;

				default:
					break;

				}
			}

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			DownloadTask.this.msg.arg1 = id;
			// what is 2 here for every type.
			DownloadTask.this.msg.what = 2;
			DownloadTask.this.msg.arg2 = group;
			DownloadTask.this.msg.sendToTarget();
		};
	};

	private String result;

	// 文件下载，已存在则直接返回本地路径
	private String FileDownloader(String fileUrl) {

		String path = FileUtil.getPath();
		File dir = new File(path);
		boolean isDirCreatedSuccess = true;
		if (!dir.exists())
			isDirCreatedSuccess = dir.mkdirs();
		if (!isDirCreatedSuccess)
			return "";
		String fileName = fileUrl
				.substring(fileUrl.lastIndexOf("/") + 1);
		// The cache key is just the last URL segment, so any existing file with that name is
		// returned as is.
		File downloadFile = new File(path, fileName);
		if (downloadFile.exists())
			return downloadFile.getAbsolutePath();

		OutputStream output = null;
		InputStream input = null;
		try {
			URL url = new URL(fileUrl);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(60000);
			urlConnection.setReadTimeout(60000);
			input = urlConnection.getInputStream();
			byte[] buffer = new byte[1024];
			int lenght = 0;
			output = new FileOutputStream(downloadFile);
			while ((lenght = input.read(buffer)) != -1) {

				// A zero-byte read ends the loop the same way as end of stream.
				if (0 == lenght)
					break;
				output.write(buffer, 0, lenght);
			}

			output.close();
			input.close();

			return downloadFile.getAbsolutePath();
		} catch (FileNotFoundException e) {

			// FileNotFoundException returns "-1" after closing whatever streams were opened.
			e.printStackTrace();
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (Exception ee) {

			}
			// 找不文件下载并不完整
			return "-1";
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (Exception ee) {

			}
			// Deleted on this path so that a later run downloads the file again instead of
			// returning a partial copy.
			downloadFile.delete();
			// 下载时网络异常
			return "-2";
		}
	}
}
