/*
 * Downloads a video, voice or photo file on a worker thread and caches it under a name prefixed
 * with its byte size. When done, it updates the given ImageView and reports to the caller's
 * Handler. Both internal Handlers are created with the object, so they run on the constructing
 * thread. This lets finishHandler touch views after run has stored the outcome in the shared
 * result field. Progress goes either to progressHandler, which writes the percent into tv, or to
 * the caller as what-22 messages; stopSelf makes the loop delete the partial file and return "-3".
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
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.MyUrlEncode;
import com.dorlevel.futc.homework.uitl.PicUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

public class Download2Task extends Thread {

	private Handler handler;
	private String urlDownload = "";
	private int id;
	private ImageView iv;
	// type:1(video),2(voice),3（photo）
	private int key;
	private int group;
	private ProgressBar progressBar;
	private TextView tv;
	private boolean isRunning;

	/**
	 * 下载
	 * 
	 * @param handler
	 *            Handler
	 * @param urlDownload
	 *            url对应的文件
	 * @param id
	 *            消息对应的id，在Handler中要用
	 * @param iv
	 *            显示对应的参数
	 * @param type
	 *            类型 1:视频 2：音频 3：图片
	 * @param group
	 *            为-1时结果中不附加类型
	 */
	public Download2Task(Handler handler, String urlDownload, int id,
			ImageView iv, int type, int group) {

		this.handler = handler;
		this.urlDownload = urlDownload;
		this.id = id;
		this.iv = iv;
		this.key = type;
		this.group = group;
		this.isRunning=true;
	}

	/**
	 * 下载
	 * 
	 * @param handler
	 *            Handler
	 * @param urlDownload
	 *            url对应的文件
	 * @param id
	 *            消息对应的id，在Handler中要用
	 * @param iv
	 *            显示对应的参数
	 * @param progressBar
	 *            进度条，可选参数，可以为空
	 * @param type
	 *            类型 1:视频 2：音频 3：图片
	 * @param group
	 *            为-1时结果中不附加类型
	 */
	public Download2Task(Handler handler, String urlDownload, int id,
			ImageView iv, ProgressBar progressBar, int type, int group) {

		this.handler = handler;
		this.urlDownload = urlDownload;
		this.id = id;
		this.iv = iv;
		this.key = type;
		this.group = group;
		this.progressBar = progressBar;
		this.isRunning=true;
	}

	/**
	 * 显示下载百分比
	 * 
	 * @param handler
	 * @param urlDownload
	 * @param id
	 * @param iv
	 * @param progressBar
	 * @param tv
	 * @param type
	 *            类型 1:视频一类的 2：音频 3：图片
	 * @param group
	 *            为-1时结果中不附加类型
	 */
	public Download2Task(Handler handler, String urlDownload, int id,
			ImageView iv, ProgressBar progressBar, TextView tv, int type,
			int group) {

		this.handler = handler;
		this.urlDownload = urlDownload;
		this.id = id;
		this.iv = iv;
		this.key = type;
		this.group = group;
		this.progressBar = progressBar;
		this.tv = tv;
		this.isRunning=true;
	}
	public void stopSelf(){
		isRunning=false;
	}
	public void execute(){
		this.start();
	}
	
	@Override
	public void run() {

		// A relative path gets the school address prefixed, or Const.WEB_URL when none is set,
		// before URL encoding.
		if(!urlDownload.startsWith("http")){
			String schoolUrl = Const.schoolUrl;
			urlDownload = (CommonUtil.isBlank(schoolUrl)?Const.WEB_URL:schoolUrl) + urlDownload;
			CommonUtil.log(Download2Task.class,"下载："+urlDownload);
		}
		try{
			this.urlDownload= MyUrlEncode.URLencoding(this.urlDownload,"utf-8");
		}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		CommonUtil.log(Download2Task.class,"urlDownload"+urlDownload);

		// result is assigned before the message is sent, so finishHandler reads the finished value
		// on its own thread.
		result = FileDownloader(urlDownload);
		finishHandler.sendEmptyMessage(1);
		
	}

	private Handler finishHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Message msgUpdate = new Message();


			// Error codes are passed through unchanged and the ImageView is left as it was.
			if (result.equals("-1") || result.equals("-2")
					|| result.equals("-3")) {
				msgUpdate.obj = result;
			} else {
				if (group == -1) {
					msgUpdate.obj = result;
				} else {
					// Example: a photo (key 3) with group 0 sends "/path/1024___a.jpg,4".
					msgUpdate.obj = result + "," + (key + 1);
				}
				
				switch (key) {
				case 1:
					// Builds a thumbnail from the local file, cuts it to 200x200, and draws the
					// play icon over it.
					Bitmap bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(result, 1), 200, 200);
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					iv.setBackgroundDrawable(drawable);
					iv.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
				
					break;
					
				case 2:
					iv.setBackgroundResource(R.drawable.luyinunbegin);
					break;
					
				case 3:
					iv.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(result)));
					break;
				default:
					break;

				}
			}

			// The progress views are hidden on both success and failure.
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			if (tv != null) {
				tv.setVisibility(View.GONE);
			}

			msgUpdate.arg1 = id;

			// what is 2 for video and voice, 4 for a photo shown with a percent TextView, and 1
			// for a photo without one; arg1 carries the id and arg2 the group.
			if (key != 3) {
				msgUpdate.what = 2;
			} else {
				if (tv != null) {
					msgUpdate.what = 4;
				} else {
					msgUpdate.what = 1;
				}
			}
			msgUpdate.arg2 = group;
			handler.sendMessage(msgUpdate);

		};
	};

	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Used only when tv is set, as sendMsg decides; the percent travels in what.
			tv.setText(msg.what + "%");
		}
	};
	private String result;

	// 文件下载，返回本地路径或错误码
	private String FileDownloader(String fileUrl) {

		String path = FileUtil.getPath();
		File dir = new File(path);
		boolean isDirCreatedSuccess = true;
		if (!dir.exists())
			isDirCreatedSuccess = dir.mkdirs();
		if (!isDirCreatedSuccess)
			return "";
		// The base name is the last URL segment; the size prefix is added below.
		String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);

		// A non-blank answer from getFiles is returned as the cached copy without downloading.
		String realFile= FileUtil.getFiles(fileName);
		if(!CommonUtil.isBlank(realFile)){
			return realFile;
		}

		OutputStream output = null;
		InputStream input = null;
		try {
			URL url = new URL(fileUrl);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(60000);
			urlConnection.setReadTimeout(60000);
			// 根据响应获取文件大小
			int totalFileSize = urlConnection.getContentLength();

			// 当前下载文件大小
			float currentDownloadSize = 0;

			// With a length header the size goes into the name at once: 2048 bytes and a.jpg give
			// 2048___a.jpg; without one the prefix is -1 until the rename below.
			File downloadFile = new File(path, totalFileSize + "___"
					+ fileName);

			input = urlConnection.getInputStream();
			byte[] buffer = new byte[1024];
			int lenght = 0;
			output = new FileOutputStream(downloadFile);

			while ((lenght = input.read(buffer)) != -1) {

				// A zero-byte read ends the loop the same way as end of stream.
				if (0 == lenght)
					break;

				// A stop is noticed at most one buffer later, and the partial file is deleted.
				if(!isRunning){
					downloadFile.delete();
					output.close();
					input.close();
					return "-3";
				}else{

					currentDownloadSize += lenght;

					output.write(buffer, 0, lenght);

					// 当前进度
					if (totalFileSize > 0) {
						// Example: 512 of 2048 bytes gives 25; skipped when the length is unknown.
						int progress = (int) ((currentDownloadSize / totalFileSize) * 100);

						sendMsg(progress);
					}
				}
				
			}

			output.close();
			input.close();

			// Without a length header the name gets the size actually written, which getFiles
			// checks.
			if (totalFileSize < 0) {
				File sizedFile = new File(path, downloadFile.length() + "___" + fileName);
				if (downloadFile.renameTo(sizedFile))
					downloadFile = sizedFile;
			}

			return downloadFile.getAbsolutePath();
		} catch (FileNotFoundException e) {

			// "-1" for a missing resource or a local file that can't be opened, "-2" for other
			// failures such as a 60-second timeout; both paths close whatever streams were opened.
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
			// 下载时网络异常
			return "-2";
		}
	}

	/**
	 * With tv set, the percent updates the text on the constructing thread; otherwise the caller
	 * gets what 22, arg1 percent and arg2 id.
	 */
	private void sendMsg(int progress) {
		if (tv != null) {
			progressHandler.sendEmptyMessage(progress);
		} else {
			Message message = new Message();
			message.arg1 = progress;
			message.arg2 = id;
			message.what = 22;
			message.obj="123";
			handler.sendMessage(message);
		}
	}
}
