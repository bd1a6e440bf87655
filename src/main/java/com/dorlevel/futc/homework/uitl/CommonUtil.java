package com.dorlevel.futc.homework.uitl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.activitys.PicActivity;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.model.selftest.SubjectItem;
import com.dorlevel.futc.homework.net.download.DownVersion;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具包
 */
@SuppressLint("SimpleDateFormat")
public class CommonUtil {
	public static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	public static void LogLong(String msg) {
		int LENGTH = 2000;
		int req = msg.length();
		int from = 0;
		int end = LENGTH;
		int cot = 0;
		while (cot < 100) {
			if (req > end) {
				Log.d("HttpUrlConnectionLoader" + cot,
						msg.substring(from, end));
				cot++;
				from = end;
				end = end + LENGTH;
			} else {
				Log.d("HttpUrlConnectionLoader" + cot,
						msg.substring(from, req));
				break;
			}
		}
	}

	private static Toast lastToast = null;

	public static void showToast(Context context, int content) {
		lastToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		lastToast.setText(content);
		lastToast.setDuration(Toast.LENGTH_SHORT);
		lastToast.show();
	}

	public static void showToast(Context context, String content) {
		lastToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		lastToast.setText(content);
		lastToast.setDuration(Toast.LENGTH_SHORT);
		lastToast.show();
	}

	public static void showLongToast(Context context, String content) {
		lastToast = Toast.makeText(context, content, Toast.LENGTH_LONG);
		lastToast.setText(content);
		lastToast.setDuration(Toast.LENGTH_LONG);
		lastToast.show();
	}

	public static void showLongToast(Context context, int content) {
		lastToast = Toast.makeText(context, content, Toast.LENGTH_LONG);
		lastToast.setText(content);
		lastToast.setDuration(Toast.LENGTH_LONG);
		lastToast.show();
	}

	public static void showToastCenter(Context context, String content) {
		lastToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		lastToast.setText(content);
		lastToast.setGravity(Gravity.CENTER, 0, 0);
		lastToast.setDuration(Toast.LENGTH_SHORT);
		lastToast.show();
	}

	/* ---------------------------------------------------- */
	/* debug日志打印 */
	/* ---------------------------------------------------- */
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log(Class<?> tag, String msg) {
		Log.d(tag.getSimpleName(), msg);
	}

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LogE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logE(Class<?> tag, String msg) {
		Log.e(tag.getSimpleName(), msg);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static float dip2px(Context context, float dpValue) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
		return px;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static Bitmap PicZoom(Bitmap bitmap) {

		// 获得图片的宽高.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width >= 800 || height >= 600) {
		} else {
			return bitmap;
		}
		// 取得想要缩放的matrix参数.
		Matrix matrix = new Matrix();
		int pic_width = 800;
		int pic_height = 600;
		// 计算缩放比例.
		float scale_h = (float) (pic_height) / (height);
		float scale_w = (float) (pic_width) / (width);
		if (scale_h < scale_w) {
			matrix.postScale(scale_h, scale_h);
		} else {
			matrix.postScale(scale_w, scale_w);
		}

		// 得到新的图片.
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newBitmap;
	}

	// 压缩图片
	public static Bitmap PicZoom1(Bitmap bitmap) {

		// 获得图片的宽高.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width >= 1000 || height >= 750) {
		} else {
			return bitmap;
		}
		// 取得想要缩放的matrix参数.
		Matrix matrix = new Matrix();
		int pic_width = 1000;
		int pic_height = 750;
		// 计算缩放比例.
		float scale_h = (float) (pic_height) / (height);
		float scale_w = (float) (pic_width) / (width);
		if (scale_h < scale_w) {
			matrix.postScale(scale_h, scale_h);
		} else {
			matrix.postScale(scale_w, scale_w);
		}

		// 得到新的图片.
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newBitmap;
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		int color = 0xff424242;
		Paint paint = new Paint();
		Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
				(int) dst_bottom);
		RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * 判断字符串是否为空，或者=null返回true
	 */
	public static boolean isBlank(String s) {
		if (s == null || "".equals(s.trim()) || "null".equals(s.trim())) {
			return true;
		}
		return false;
	}

	/**
	 * 判断网络是否有效
	 */
	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isAvailable());
	}

	/**
	 * 学科
	 */
	public static void getDis() {
		String student_msg = ShareData.getShareStringData("subject_"
				+ Const.schooltype + "_" + Const.schoolId);
		if (isBlank(student_msg))
			return;
		Type type = new TypeToken<List<SubjectItem>>() {
		}.getType();
		Const.listSubject = gson.fromJson(student_msg, type);
	}

	/**
	 * 从所有的学科信息中找到对应学科的名称
	 */
	public static String getSubjectName(int subjectId) {
		getDis();
		for (SubjectItem item : Const.listSubject) {
			if (subjectId == item.commonSubjectId) {
				return item.subjectName;
			}
		}
		return "";
	}

	/**
	 * 检查ip是否合法
	 */
	public static boolean checkIp(String ip) {
		// 0-255的数字
		String num1 = "(?!\\d\\d\\d)\\d+";
		String num2 = "1\\d\\d";
		String num3 = "2[0-4]\\d";
		String num4 = "25[0-5]";
		String regex = "\\b" + "(" + num1 + "|" + num2 + "|" + num3 + "|"
				+ num4 + ")\\.(" + num1 + "|" + num2 + "|" + num3 + "|" + num4
				+ ")\\.(" + num1 + "|" + num2 + "|" + num3 + "|" + num4
				+ ")\\.(" + num1 + "|" + num2 + "|" + num3 + "|" + num4
				+ ")\\b";
		Pattern pattern = Pattern.compile(regex);

		return pattern.matcher(ip).matches();
	}

	public static String getStr(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	public static List<String> getStrArr(Context context, int resId) {
		String[] strs = context.getResources().getStringArray(resId);
		return Arrays.asList(strs);
	}

	/**
	 * 是否包含特殊emoji
	 */
	public static boolean filterEmoji(String content) {
		Pattern pattern = Pattern.compile("[^\\u0000-\\uFFFF]",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		boolean bRet = true;
		if (matcher.find()) {
			bRet = true;
		} else {
			bRet = false;
		}
		return bRet;
	}

	public static String enCodeStr(String src) {
		try {
			return URLEncoder.encode(src, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return src;
	}

	public static String deCodeStr(String mcontext) {
		try {
			return URLDecoder.decode(mcontext, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return mcontext;
	}

	public static String getSrc(String content) {// 获得图片的地址
		if (!content.contains("src=")) {
			return Const.WEB_URL + content;
		}
		Pattern p_image;
		Matcher m_image;
		String pic_key = "(\\.jpg|\\.bmp|\\.eps|\\.gif|\\.mif|\\.miff|\\.png|"
				+ "\\.tif|\\.tiff|\\.svg|\\.wmf|\\.jpe|\\.jpeg|\\.dib|\\.ico|\\.tga|\\.cut|\\.pic)";
		String regExp = "<img\\s.*?src=\\s*('|\")?([^'\"\n\r\f>]+" + pic_key
				+ "\\b)[^>]*/>";
		p_image = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
		m_image = p_image.matcher(content);
		while (m_image.find()) {
			return m_image.group(2);
		}
		return "";
	}

	private static String getA(String content) {// 获得音频的地址
		Pattern p_image;
		Matcher m_image;
		String pic_key = "(\\.mp3|\\.3gpp|\\.wma|\\.amr|\\.aif|\\.wimv|\\.rm)";
		String regExp = "<a\\s.*?href=\\s*('|\")?([^'\"\n\r\f>]+" + pic_key
				+ "\\b)[^>]*>";
		p_image = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
		m_image = p_image.matcher(content);
		while (m_image.find()) {
			return m_image.group(2);
		}
		return "";
	}

	private static String getVideo(String content) {// 获得视频的地址
		Pattern p_image;
		Matcher m_image;
		String pic_key = "(\\.3gp|\\.3g2" + "|\\.mp4" + "|\\.avi|\\.mkv|\\.m4v"
				+ "|\\.flv|\\.mov|\\.mpg|\\.mpeg|\\.mpe|\\.dat|\\.vob|\\.dv"
				+ "|\\.rm|\\.rmvb|\\.wmv|\\.asf|\\.asx)";
		String regExp = "<a\\s.*?href=\\s*('|\")?([^'\"\n\r\f>]+" + pic_key
				+ "\\b)[^>]*>";
		p_image = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
		m_image = p_image.matcher(content);
		while (m_image.find()) {
			return m_image.group(2);
		}
		return "";
	}

	public static PictureInfo getMedia(String content) {
		PictureInfo info = new PictureInfo();
		info.url = getSrc(content);
		// without src= getSrc returns the content itself as a picture path, so a video or audio link goes on
		if (!CommonUtil.isBlank(info.url) && content.contains("src=")) {
			info.key = 1;
			return info;
		}
		info.url = getVideo(content);
		if (!CommonUtil.isBlank(info.url)) {
			info.key = 3;
			return info;
		}
		info.url = getA(content);
		if (!CommonUtil.isBlank(info.url)) {
			info.key = 5;
			return info;
		}
		return info;
	}

	public static void pic(String url, final Context context) {
		Intent intent = new Intent(context, PicActivity.class);
		context.startActivity(intent.putExtra("url", url));
	}

	public static void pic(String url, final Context context, String filenmae) {
		Intent intent = new Intent(context, PicActivity.class);
		context.startActivity(intent.putExtra("url", url).putExtra("type",
				filenmae));
	}

	public static void video(String path, Context context, int key) {
		if (path.toLowerCase().endsWith(".swf")) {
			OpenUtil.swfTest(context, path);
		} else {
			OpenUtil.smart(context, path, key);
		}
	}

	public static void audio(Context context, String path) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			Uri uriPdfPath;
			if (Build.VERSION.SDK_INT < 24) {
				uriPdfPath = Uri.fromFile(new File(path));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else { // 授权
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				uriPdfPath = FileProvider.getUriForFile(context,
						"com.zz.fileprovider", new File(path));
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setDataAndType(uriPdfPath, "audio/*");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Drawable grey(Drawable d) {
		d.mutate();
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorFilter filter = new ColorMatrixColorFilter(matrix);
		d.setColorFilter(filter);
		return d;
	}

	// 当前activity是否是在栈顶级别
	public static boolean getActivity(Activity activity) {
		ActivityManager am = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
		String shortClassName = info.topActivity.getClassName();
		String className = activity.getClass().getName();
		if (shortClassName.equals(className)) {
			return true;
		}
		return false;
	}

	public static void version(Context context, String url) {
		Const.loading_process = 0;
		// 开启服务
		Intent intent = new Intent(context, VersionService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(intent);
		new DownVersion(context, url).start();
	}

	public static String compressPic(String compressPath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(compressPath, options);
			options.inJustDecodeBounds = false;
			Bitmap image = BitmapFactory.decodeFile(compressPath, options);
			image = PicZoom1(image);
			// 保存路径
			String cameraPath = FileUtil.getPath();
			File faceIconPath = new File(cameraPath);
			if (!faceIconPath.exists()) {
				faceIconPath.mkdirs();
			}
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			String time = sf.format(new Date());
			String compressSaveName = Const.accounts + time + ".jpg";
			File compressFile = new File(cameraPath, compressSaveName);
			FileOutputStream fos;
			fos = new FileOutputStream(compressFile);
			try {
				if (!image.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
					return "";
				}
				fos.flush();
			} finally {
				fos.close();
			}
			return compressFile.getAbsolutePath();
		} catch (Exception e) {
			return "";
		}

	}

	public static Bitmap readBitmapAutoSize(String filePath, int outWidth,
			int outHeight) {
		// outWidth和outHeight是目标图片的最大宽度和高度，用作限制
		FileInputStream fs = null;
		BufferedInputStream bs = null;
		Bitmap bitmap;
		try {
			fs = new FileInputStream(filePath);
			bs = new BufferedInputStream(fs);
			BitmapFactory.Options options = setBitmapOption(filePath, outWidth,
					outHeight);
			bitmap = BitmapFactory.decodeStream(bs, null, options);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bs.close();
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static BitmapFactory.Options setBitmapOption(String file, int width, int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opt);

		// 原始图片的宽高，及其比例
		int bitmapWidth = opt.outWidth;
		int bitmapHeight = opt.outHeight;

		opt.inDither = false;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;

		// 计算合适的缩放比例
		opt.inSampleSize = 1;
		if (bitmapWidth != 0 && bitmapHeight != 0 && width != 0 && height != 0) {
			int sampleSizew = bitmapWidth / width;
			int sampleSizeh = bitmapHeight / height;
			int sampleSize = (sampleSizew + sampleSizeh) / 2;
			opt.inSampleSize = sampleSize;
		}

		// 让这个参数为false，即可真正将Bitmap加载到内存，这样前面的“设置缩放属性”就可以起作用了
		opt.inJustDecodeBounds = false;
		return opt;
	}

	// wifi是否可用
	public static boolean isWiFiActive(Context inContext) {
		ConnectivityManager connectivity = (ConnectivityManager) inContext
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				if (!info.getTypeName().equals("WIFI"))
					return false;
			}
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	public static String getAbsoluteVideoPath(Activity activity, Uri uri) {
		Cursor cursor = activity.getContentResolver().query(uri,
				null, null, null, null);
		String path = "";
		if (cursor.moveToNext()) {
			path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.Media.DATA));
		}
		// 手动关闭 cursor
		try {
			cursor.close();
		} catch (Exception e) {
		}

		return path;
	}

	public static int getAddrType() {
		String addr = ShareData.getShareStringData("startUrl").toString()
				.trim();
		if (!isBlank(addr) && !Const.WEB_URL.equals(addr))
			return 2;
		return 1;
	}

	// 获得上标、下标标签
	public static String getSuper(String str) {
		int index = 0;
		// ---------获得特殊标签句子的开头和结尾
		Pattern pt;
		Matcher m;
		String regExp = "<span\\s[^>]*?style=\\s*('|\")?([^\n\r\f>]+(vertical-align:\\s*super|vertical-align:\\s*sub)\\b)[^>]*>";
		pt = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
		m = pt.matcher(str);
		log("CommonUtil", "m.find()" + m.find());
		m.reset();
		while (m.find()) {
			String item = m.group();
			int tagStart = m.start() + index;
			int tagEnd = tagStart + item.length();
			String str1 = str.substring(tagStart);
			int i1 = str1.indexOf("</span>");
			// ---------处理上下标
			if (item.indexOf("super") != -1) {
				if (i1 != -1) {
					int endSuper = i1 + tagStart;
					index += 6;
					str = str.substring(0, endSuper) + "</SUP>"
							+ str.substring(endSuper);
				}
				str = str.substring(0, tagEnd) + "<SUP>"
						+ str.substring(tagEnd);
				index += 5;
				continue;
			}
			if (i1 != -1) {
				int endSub = i1 + tagStart;
				str = str.substring(0, endSub) + "</SUB>"
						+ str.substring(endSub);
				index += 6;
			}
			str = str.substring(0, tagEnd) + "<SUB>"
					+ str.substring(tagEnd);
			index += 5;
		}
		return str;
	}

	/**
	 * 提取题干中的Flash、Mp3文件
	 * 
	 * @param content
	 * @param type
	 *            为2时以图标显示
	 */
	public static String stem(String content, int type) {
		// swf、flv、mp3、wmv、avi、wav、wma文件。
		String[] pic_key = new String[] { ".swf", ".flv", ".mp3", ".wmv",
				".avi", ".wav", ".wma" };
		List<String> fileUrl = new ArrayList<String>();
		List<Integer> fileUrlType = new ArrayList<Integer>();
		String rest = content;
		while (rest.indexOf("http://") > -1) {
			rest = rest.substring(rest.indexOf("http://"));
			for (String key : pic_key) {
				if (rest.toLowerCase().indexOf(key) > -1) {
					String startType = rest.substring(
							rest.toLowerCase().indexOf("http://"),
							rest.toLowerCase().indexOf(key) + key.length()); // 查找格式类型
					if (startType.lastIndexOf("http://") > 0) {
						continue;
					}
					if (startType.indexOf("flvplayer.swf") > -1) {
						break;
					}
					boolean equal = false;
					int size = fileUrl.size();
					for (int i = 0; i < size; i++) {
						if (startType.equals(fileUrl.get(i))) {
							equal = true;
						}
					}
					if (equal == false) {
						fileUrl.add(startType);
					}
					break;
				}
			}
			rest = rest.substring(7);
		}
		for (String url : fileUrl) {
			int i = 0;
			if (url.indexOf(".swf") > -1 || url.indexOf(".flv") > -1
					|| url.indexOf(".wmv") > -1 || url.indexOf(".avi") > -1) {
				i = 1;
			} else if (url.indexOf(".wav") > -1 || url.indexOf(".wmv") > -1
					|| url.indexOf(".wma") > -1 || url.indexOf(".mp3") > -1) {
				i = 2;
			}
			fileUrlType.add(i);
		}
		String[] obj = new String[] { "<object", // 嵌套过多 取消嵌套
				"<embed" }; // 删除至 "> 为止的部分
		int i = obj.length;
		for (int index = 0; index < i; index++) {
			while (true) {
				if (content.indexOf(obj[index]) > -1) {
					int obj_index = content.indexOf(obj[index]);
					if (obj_index > -1 && index == 0) {
						String beforeStr = content.substring(0, obj_index);
						String filterStr = content
								.substring(content.indexOf("</object>") + 9);
						content = beforeStr + filterStr;
					}
					if (obj_index > -1 && index == 1) {
						String beforeStr = content.substring(0, obj_index);
						String filterStr = content.substring(content
								.indexOf("\">", obj_index) + 2);
						content = beforeStr + filterStr;
					}
				} else {
					break;
				}
			}
		}
		// 修改上下标
		content = getSuper(content);
		StringBuffer result = new StringBuffer();
		result.append(content);
		int size = fileUrl.size();
		for (int k = 0; k < size; k++) {
			if (k == 0) {
				result.append("<p>");
			}
			if (type != 2) {
				result.append("<img src=\"" + fileUrlType.get(k) + ","
						+ fileUrl.get(k) + "\">");
			} else {
				String res = "shipin.png";
				if (fileUrlType.get(k) == 2) {
					res = "yinpin.png";
				}
				result.append("<img src=\"file:///android_asset/" + res + "\"  "
						+ "width=60px height=60px  alt=\"" + fileUrlType.get(k)
						+ "," + fileUrl.get(k) + "\">");
			}
		}
		return result.toString();
	}

	private static String[] units = { "", "十", "百", "千", "万", "十万", "百万", "千万",
			"亿", "十亿", "百亿", "千亿", "万亿" };

	private static char[] numArray = { '零', '一', '二', '三', '四', '五', '六', '七', '八',
			'九' };

	/**
	 * 阿拉伯数字转换成中文数字
	 * 
	 * @param num
	 * @return
	 */
	public static String foematInteger(int num) {
		char[] val = String.valueOf(num).toCharArray();
		int len = val.length;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			String key = "";
			int temp = Integer.valueOf("" + val[i]);
			boolean zero = temp == 0;
			key = units[(len - 1) - i];
			if (zero) { // 取当前值,并判断是否为0
				if (i < len - 1 && '0' != val[i + 1]) { // 判断后一位是否为0，不为0时加零
					sb.append(numArray[temp]);
				}
			} else {
				sb.append(numArray[temp]);
				sb.append(key);
			}
		}
		return sb.toString();
	}

	// 将字符串进行utf-8的URL编码
	public static String getUTF8XMLString(String xml) {
		StringBuffer sb = new StringBuffer();
		sb.append(xml);
		String xmString = "";
		String xmlUTF8 = "";
		try {
			xmString = new String(sb.toString().getBytes("UTF-8"));
			xmlUTF8 = java.net.URLEncoder.encode(xmString, "UTF-8");
			System.out.println("utf-8 编码：" + xmlUTF8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return xmlUTF8;
	}

	/**
	 * UTF-8 解码
	 * 
	 * @param str
	 * @return
	 */
	public static String utf8Togb2312(String str) {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '+':
				sb.append(' ');
				break;
			case '%':
				try {
					sb.append((char) Integer.parseInt(
							str.substring(i + 1, i + 3), 16));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException();
				}
				i += 2;
				break;
			default:
				sb.append(c);
				break;
			}
		}
		String result = sb.toString();

		String res = null;

		try {
			byte[] inputBytes = result.getBytes("8859_1");
			res = new String(inputBytes, "UTF-8");
		} catch (Exception e) {
		}
		return res;
	}

}
