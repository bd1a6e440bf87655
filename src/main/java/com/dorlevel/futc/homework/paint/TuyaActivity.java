/*
 * An Android drawing screen that stacks a TuyaView canvas over a background ImageView inside one
 * FrameLayout, with a colour palette row and a brush-size row in a panel. Clicks either post a
 * message to the Handler (undo, clear, eraser, pen) or set TuyaView's static color and srokeWidth
 * directly. Because those two fields are static, they outlive this activity, so onDestroy puts
 * them back to red and width 5. The background comes from the parent activity's intent "path" (a
 * URL through Picasso, or a local file) or from a content-picker result. Saving writes a snapshot
 * of the whole FrameLayout, background included, as a JPEG; sending also hands the file name back
 * through the parent's result and finishes.
 */
package com.dorlevel.futc.homework.paint;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.paint.util.BigSize;
import com.dorlevel.futc.homework.paint.util.Colours;
import com.dorlevel.futc.homework.paint.view.TuyaView;
import com.dorlevel.futc.homework.prclient.Command;
import com.dorlevel.futc.homework.uitl.BitmapUtils;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.PicassoUtils;
import com.dorlevel.futc.homework.uitl.Validate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TuyaActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes for the Handler below; the click handler posts them, so each action runs on
	 * the UI thread after the click returns.
	 */
	private final static int UNDO_PATH = 1;
	private final static int REDO_PATH = 2;
	private final static int USE_ERASER = 3;
	private final static int USE_PAINT = 4;
	private TuyaView tuyaView;
	private FrameLayout tuyaFrameLayout = null;

	private View scrollviewcolour;
	private View scrollviewbig;
	private View linearlayout;

	private ImageView imageview_background;

	private Colours colour;
	private List<Colours> colours = new ArrayList<Colours>();// 所有颜色集合
	private List<BigSize> sizes = new ArrayList<BigSize>();// 所有画笔大小集合
	private BigSize size;
	private int index;

	/**
	 * Goes 0 to 1 on an undo that finds nothing to undo, and is reset to 0 at once, so each such
	 * undo clears the background image.
	 */
	private int CANCLE_BACKGROUND_IMAGE = 0;// 清除背景计数器

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UNDO_PATH:
				// A negative return from undo() is taken as the signal to drop the background
				// image too, back to the plain defaultColor fill.
				if (tuyaView.undo() < 0) {
					CANCLE_BACKGROUND_IMAGE++;
					switch (CANCLE_BACKGROUND_IMAGE) {
					case 1:
						imageview_background.setBackgroundColor(defaultColor);
						imageview_background.setImageBitmap(null);
						CANCLE_BACKGROUND_IMAGE = 0;
						break;
					}
				}
				break;
			case REDO_PATH:
				// Clear-all: erases the strokes and the background image together, then resets the
				// undo counter.
				tuyaView.clear();
				imageview_background.setBackgroundColor(defaultColor);
				imageview_background.setImageBitmap(null);
				CANCLE_BACKGROUND_IMAGE = 0;
				break;
			case USE_ERASER:
				if (linearlayout.getVisibility() == View.VISIBLE)
					linearlayout.setVisibility(View.GONE);
				// The eraser draws in defaultColor, the same #f2f2f2 that fills a cleared
				// background, with a fixed width of 5.
				TuyaView.color = defaultColor;
				TuyaView.srokeWidth = 5;
				break;
			case USE_PAINT:
				// Pen toggles the panel. Opening it also restores the brush chosen before the
				// eraser: width from the stored size index, colour from the visible palette
				// marker.
				if (linearlayout.getVisibility() == View.GONE) {
					linearlayout.setVisibility(View.VISIBLE);
					scrollviewcolour.setVisibility(View.VISIBLE);
					scrollviewbig.setVisibility(View.GONE);
					// Width is the size entry's value plus 10. With the default index 4 (value -5)
					// this gives 5; the six entries give 25, 20, 15, 10, 5 and 0.
					TuyaView.srokeWidth = sizes.get(index).name + 10;
					for (int i = 0, j = colours.size(); i < j; i++) {
						if (colours.get(i).buttonbg.getVisibility() == View.VISIBLE) {
							TuyaView.color = Color.parseColor("#"
									+ colours.get(i).name);
							break;
						}
					}
				} else {
					linearlayout.setVisibility(View.GONE);
				}
				break;
			}
		};
	};

	/**
	 * Declared after the Handler but only read when a message is handled, by which point it is
	 * set.
	 */
	private final int defaultColor = Color.parseColor("#f2f2f2");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tuya_layout);
		tuyaFrameLayout = (FrameLayout) findViewById(R.id.tuya_layout);
		imageview_background = (ImageView) findViewById(R.id.imageview_background);
		tuyaView = (TuyaView) findViewById(R.id.tuyaView);

		// The view's width and height are 0 until layout, so init waits for the first global
		// layout. The listener removes itself so init runs only once.
		tuyaView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						tuyaView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						tuyaView.init(tuyaView.getWidth(), tuyaView.getHeight());
					}
				});

		scrollviewcolour = findViewById(R.id.scrollviewcolour);
		scrollviewbig = findViewById(R.id.scrollviewbig);
		linearlayout = findViewById(R.id.ScrollView01);
		// Reads from the parent activity's intent, so this activity must be hosted as a child of
		// another activity.
		String path = getParent().getIntent().getStringExtra("path");
		if (!Validate.isEmpty(path)) {
			// A substring check: any path containing an http or https scheme goes to Picasso, and
			// everything else is decoded as a file path.
			if (path.contains("http://") || path.contains("https://")) {
				PicassoUtils.loadIMG(this, imageview_background, path,
						R.color.time, R.color.time);
			} else {
				Bitmap bitmap = CommonUtil.readBitmapAutoSize(path, 0, 0);
				imageview_background.setImageBitmap(bitmap);
			}
		}
		initColourButton();
	}

	// 选择背景图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		// 10 is the request code used by button_changebg. A result code of 0 (RESULT_CANCELED) or
		// any missing piece along the way leaves the background unchanged.
		if (requestCode == 10) {

			if (resultCode == 0)
				return;

			if (returnedIntent == null)
				return;

			Uri uri = returnedIntent.getData();
			if (uri == null)
				return;

			// 使用系统或文件管理器进行选择图片
			String[] projection = { MediaStore.Images.Media.DATA };
			// Resolves the picked content Uri to a file path through the MediaStore DATA column.
			// The cursor is managed by the activity through managedQuery.
			Cursor actualimagecursor = managedQuery(uri, projection, null,
					null, null);
			if (actualimagecursor == null)
				return;
			int actual_image_column_index = actualimagecursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst())
				return;
			String img_path = actualimagecursor
					.getString(actual_image_column_index);
			if (img_path == null)
				return;
			File file = new File(img_path);
			if (file.exists()) {
				Bitmap bmp = loadFromSdCard(img_path);
				imageview_background.setBackgroundColor(defaultColor);
				imageview_background.setImageBitmap(bmp);
			}
		}
		// Reached for other request codes, and for code 10 once no early return was taken.
		super.onActivityResult(requestCode, resultCode, returnedIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press only closes an open brush panel and consumes the event. A closed
		// panel, or a repeated key event, gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 隐藏画笔属性
			if (linearlayout.getVisibility() == View.VISIBLE) {
				linearlayout.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Menu buttons are handled here. Their ids match no palette or size tag, so the lookups
		// below find nothing for them.
		switch (v.getId()) {// 菜单选项
		case R.id.bigtag:
			// 切换到画笔大小选择栏
			if (linearlayout.getVisibility() == View.VISIBLE) {
				scrollviewcolour.setVisibility(View.GONE);
				scrollviewbig.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.colourtag:
			// 切换到画笔颜色选择栏
			if (linearlayout.getVisibility() == View.VISIBLE) {
				scrollviewcolour.setVisibility(View.VISIBLE);
				scrollviewbig.setVisibility(View.GONE);
			}
			break;
		case R.id.del:
			handler.sendMessage(handler.obtainMessage(REDO_PATH));
			break;
		case R.id.sendbutton:
			sendTuyaBitmap(2);
			break;
		case R.id.savebutton:
			sendTuyaBitmap(1);
			break;
		case R.id.button_changebg: {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 10);
		}
			break;
		case R.id.button_eraser: {
			handler.sendMessage(handler.obtainMessage(USE_ERASER));
		}
			break;
		case R.id.button_pen: {
			handler.sendMessage(handler.obtainMessage(USE_PAINT));
		}
			break;
		case R.id.button_undo: {
			handler.sendMessage(handler.obtainMessage(UNDO_PATH));
		}
			break;
		}

		// 设置颜色
		int colourindex = -1;
		// Maps the clicked id to a palette entry. If two entries shared an id, the last one would
		// win.
		for (int i = 0; i < colours.size(); i++) {
			if (v.getId() == colours.get(i).tag) {
				colourindex = i;
			}
		}

		// Shows only the chosen entry's marker, because pen mode reads the colour back from
		// whichever marker is visible. The return skips the size lookup.
		if (colourindex != -1) {
			for (int i = 0, j = colours.size(); i < j; i++)
				colours.get(i).buttonbg.setVisibility(android.view.View.INVISIBLE);
			colours.get(colourindex).buttonbg
					.setVisibility(android.view.View.VISIBLE);
			TuyaView.color = Color.parseColor("#" + colours.get(colourindex).name);
			return;
		}

		// 设置画笔大小
		int bigindex = -1;
		for (int i = 0; i < sizes.size(); i++) {
			if (v.getId() == sizes.get(i).tag) {
				bigindex = i;
			}
		}
		// Highlights the chosen size and stores its index so that leaving eraser mode through the
		// pen button restores this width.
		if (bigindex != -1) {
			for (int i = 0, j = sizes.size(); i < j; i++)
				sizes.get(i).button.setBackgroundResource(0);
			sizes.get(bigindex).button
					.setBackgroundResource(R.drawable.tuya_brushsizeselectedbg);
			TuyaView.srokeWidth = sizes.get(bigindex).name + 10;
			index = bigindex;
		}
	}

	/**
	 * m chooses what follows a successful write: 1 shows a saved toast, 2 returns the file to the
	 * parent and finishes, and any other value only writes the file.
	 */
	private void sendTuyaBitmap(int m) {
		// The drawing cache stays enabled after the first call, and later calls take the
		// FrameLayout's image from getDrawingCache.
		if (!tuyaFrameLayout.isDrawingCacheEnabled()) {
			tuyaFrameLayout.setDrawingCacheEnabled(true);
			tuyaFrameLayout.buildDrawingCache();
		}
		Bitmap bitmap = CommonUtil.PicZoom(tuyaFrameLayout.getDrawingCache());
		if (bitmap != null) {
			String sdCardExist = Environment.getExternalStorageState();
			if (!sdCardExist.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
				CommonUtil.showToast(this, "请插入存储卡！");
			} else {
				String path = FileUtil.getPath();
				File parentFile = new File(path);
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				// The file name is the current time in milliseconds plus .jpg, inside the folder
				// from FileUtil.getPath(), which is created if missing.
				String fileName = System.currentTimeMillis() + ".jpg";
				String filename = path + "/" + fileName;
				FileOutputStream b = null;
				File file = new File(filename);
				try {
					b = new FileOutputStream(file);
					// Writes JPEG at quality 100. The stream is also passed to closeStream in
					// finally, so it is released when compress or flush throws.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
					b.flush();
					b.close();
					switch (m) {
					case 1:
						CommonUtil.showToast(this, "保存成功");
						break;
					case 2:
						// Puts the result on the parent's own intent. For key 2 it writes
						// groupPosition and childPosition back onto that intent, using 0 for
						// either one that is absent.
						Intent intent = getParent().getIntent();
						intent.putExtra("filename", filename);
						if (intent.getIntExtra("key", 0) == 2) {
							intent.putExtra("groupPosition", intent.getIntExtra(
									"groupPosition", 0));
							intent.putExtra("childPosition", intent.getIntExtra(
									"childPosition", 0));
						}
						// The result is set on the parent because this activity runs as its child.
						getParent().setResult(Activity.RESULT_OK, intent);
						finish();
						break;
					default:
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					CommonUtil.showToast(this, "保存失败，请重试！");
				} finally {
					FileUtil.closeStream(b);
				}
			}
		} else {
			CommonUtil.showToast(this, "未能发送图片，请重试！");
		}
	}

	// 载入背景图片
	private Bitmap loadFromSdCard(String filePath) {
		// Returns null when the file is missing or cannot be decoded. The sampling options come
		// from the ImageView's current size, so the view should already be laid out.
		Bitmap bmp = null;
		File file = new File(filePath);
		InputStream is = null;
		try {
			BitmapFactory.Options opts = BitmapUtils.sampledToFit(filePath, imageview_background.getWidth(),
					imageview_background.getHeight());
			/* 产生reader */
			is = new FileInputStream(file);
			bmp = BitmapFactory.decodeStream(is, null, opts);
			if (null != bmp) {
				return bmp;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			FileUtil.closeStream(is);
		}
		return null;
	}

	/**
	 * Builds the twelve palette entries and six size entries. Each tag is the button's own id so
	 * onClick can match them, and this activity is the click listener for every button.
	 */
	private void initColourButton() {
		colour = new Colours();
		this.colour.button = (Button) findViewById(R.id.button01);
		this.colour.buttonbg = (ImageView) findViewById(R.id.imageview01);
		this.colour.name = "140c09";
		this.colour.tag = R.id.button01;
		colours.add(this.colour);

		this.colour = new Colours();
		this.colour.button = (Button) findViewById(R.id.button02);
		this.colour.buttonbg = (ImageView) findViewById(R.id.imageview02);
		this.colour.name = "fe0000";
		this.colour.tag = R.id.button02;
		colours.add(this.colour);

		this.colour = new Colours();
		this.colour.button = (Button) findViewById(R.id.button03);
		this.colour.buttonbg = (ImageView) findViewById(R.id.imageview03);
		this.colour.name = "ff00ea";
		this.colour.tag = R.id.button03;
		colours.add(this.colour);

		this.colour = new Colours();
		this.colour.button = (Button) findViewById(R.id.button04);
		this.colour.buttonbg = (ImageView) findViewById(R.id.imageview04);
		this.colour.name = "011eff";
		this.colour.tag = R.id.button04;
		colours.add(this.colour);

		this.colour = new Colours();
		this.colour.button = (Button) findViewById(R.id.button05);
		this.colour.buttonbg = (ImageView) findViewById(R.id.imageview05);
		this.colour.name = "00ccff";
		this.colour.tag = R.id.button05;
		colours.add(this.colour);

		this.colour = new Colours();
		this.colour.button = (Button) findViewById(R.id.button06);
		this.colour.buttonbg = (ImageView) findViewById(R.id.imageview06);
		this.colour.name = "00641c";
		this.colour.tag = R.id.button06;
		colours.add(this.colour);

		this.colour = new Colours();
		this.colour.button = (Button) findViewById(R.id.button07);
		this.colour.buttonbg = (ImageView) findViewById(R.id.imageview07);
		this.colour.name = "9bff69";
		this.colour.tag = R.id.button07;
		colours.add(this.colour);

		this.colour = new Colours();
		this.colour.button = (Button) findViewById(R.id.button08);
		this.colour.buttonbg = (ImageView) findViewById(R.id.imageview08);
		this.colour.name = "f0ff00";
		this.colour.tag = R.id.button08;
		colours.add(this.colour);

		this.colour = new Colours();
		this.colour.button = (Button) findViewById(R.id.button09);
		this.colour.buttonbg = (ImageView) findViewById(R.id.imageview09);
		this.colour.name = "ff9c00";
		this.colour.tag = R.id.button09;
		colours.add(this.colour);

		this.colour = new Colours();
		this.colour.button = (Button) findViewById(R.id.button10);
		this.colour.buttonbg = (ImageView) findViewById(R.id.imageview10);
		this.colour.name = "ff5090";
		this.colour.tag = R.id.button10;
		colours.add(this.colour);

		this.colour = new Colours();
		this.colour.button = (Button) findViewById(R.id.button11);
		this.colour.buttonbg = (ImageView) findViewById(R.id.imageview11);
		this.colour.name = "9e9e9e";
		this.colour.tag = R.id.button11;
		colours.add(this.colour);

		this.colour = new Colours();
		this.colour.button = (Button) findViewById(R.id.button12);
		this.colour.buttonbg = (ImageView) findViewById(R.id.imageview12);
		this.colour.name = "f5f5f5";
		this.colour.tag = R.id.button12;
		colours.add(this.colour);

		// Hides every marker, then shows entry 1 (fe0000), the same red that onDestroy restores as
		// the starting colour.
		for (int i = 0, j = colours.size(); i < j; i++) {
			colours.get(i).button.setOnClickListener(this);
			colours.get(i).buttonbg.setVisibility(android.view.View.INVISIBLE);
		}
		colours.get(1).buttonbg.setVisibility(android.view.View.VISIBLE);

		size = new BigSize();
		this.size.button = (Button) findViewById(R.id.sizebutton01);
		this.size.name = 15;
		this.size.tag = R.id.sizebutton01;
		sizes.add(size);

		this.size = new BigSize();
		this.size.button = (Button) findViewById(R.id.sizebutton02);
		this.size.name = 10;
		this.size.tag = R.id.sizebutton02;
		sizes.add(size);

		this.size = new BigSize();
		this.size.button = (Button) findViewById(R.id.sizebutton03);
		this.size.name = 5;
		this.size.tag = R.id.sizebutton03;
		sizes.add(size);

		this.size = new BigSize();
		this.size.button = (Button) findViewById(R.id.sizebutton04);
		// Size values are offsets added to 10 to get the stroke width, from 15 (width 25) down to
		// -10 (width 0).
		this.size.name = 0;
		this.size.tag = R.id.sizebutton04;
		sizes.add(size);

		this.size = new BigSize();
		this.size.button = (Button) findViewById(R.id.sizebutton05);
		this.size.name = -5;
		this.size.tag = R.id.sizebutton05;
		sizes.add(size);

		this.size = new BigSize();
		this.size.button = (Button) findViewById(R.id.sizebutton06);
		this.size.name = -10;
		this.size.tag = R.id.sizebutton06;
		sizes.add(size);

		for (int i = 0, j = sizes.size(); i < j; i++) {
			sizes.get(i).button.setOnClickListener(this);
			sizes.get(i).button.setBackgroundResource(0);
		}
		// Entry 4 (value -5, width 5) is highlighted first, matching the width 5 that onDestroy
		// restores.
		sizes.get(4).button
				.setBackgroundResource(R.drawable.tuya_brushsizeselectedbg);
		index = 4;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When Const.SHOWMENU is false, this activity is stored in
		// Command.sThread_UpImage.mScreenActivity each time it resumes.
		if (!Const.SHOWMENU)
			Command.sThread_UpImage.mScreenActivity = this;
	}

	@Override
	protected void onDestroy() {
		// Resets the static brush state so the next TuyaView starts in red at width 5, then
		// releases the view's memory through freemem.
		super.onDestroy();
		TuyaView.color = Color.parseColor("#fe0000");
		TuyaView.srokeWidth = 5;
		tuyaView.freemem();
	}
}
