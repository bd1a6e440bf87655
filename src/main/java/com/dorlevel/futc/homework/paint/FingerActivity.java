/*
 * Lets the user write by finger. The drawing view hands each finished stroke group back as a
 * bitmap through a message handler. The bitmap is scaled to the text field's line height and
 * appended as an inline image. A parallel list keeps one width per inserted image, so the written
 * area can be measured later. Saving or sending snapshots the text field's drawing cache, crops it
 * to the lines up to the cursor and writes it as a JPEG into the app's image directory; sending
 * also returns the file path to the parent activity. A twelve-entry palette switches the pen
 * colour, and the drawing paint is configured only after the first layout pass.
 */
package com.dorlevel.futc.homework.paint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.paint.util.Colours;
import com.dorlevel.futc.homework.paint.view.FingerEditText;
import com.dorlevel.futc.homework.paint.view.FingerView;
import com.dorlevel.futc.homework.prclient.Command;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.OpenVerifyStoragePermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FingerActivity extends Activity implements View.OnClickListener {
	private FingerView fingerView = null;

	private FingerEditText fingerEditText = null;

	private Paint mPaint;

	private View linearlayout;

	/**
	 * Display width in pixels, stored statically so every instance shares it; it is the crop width
	 * for multi-line snapshots.
	 */
	private static int mWidth;

	/**
	 * Height of the drawing view once it has been laid out; it caps the crop height of snapshots.
	 */
	private static int mHeight;

	private Colours colour;

	private ImageView colourbutton;

	/**
	 * Palette entries in a fixed order; index 3 is the default colour that is highlighted at
	 * start.
	 */
	private List<Colours> colours = new ArrayList<Colours>();

	/**
	 * One width per inserted image, in insertion order; width() sums it to get the extent of a
	 * single-line snapshot.
	 */
	private List<Integer> list = new ArrayList<Integer>();

	/**
	 * Message code that the handler accepts from the drawing view; messages with any other code
	 * are ignored.
	 */
	private static final int RECEIVE_BITMAP_TO_UPDATE_ACTIVITY = 1;

	/**
	 * Width and height of the most recently inserted image, stored in pixels.
	 */
	private int width = 0;

	private int height = 0;

	/**
	 * Text line height in pixels, read once in onCreate and used as the target height for every
	 * inserted image.
	 */
	private int editTextLineHeight;

	/**
	 * Scales both axes by the same factor, so the aspect ratio is kept and the result is exactly
	 * the requested height; for example, a 200x100 bitmap with a target height of 50 gives a scale
	 * of 0.5 and a 100x50 result.
	 */
	private static Bitmap PicZoom(Bitmap bitmap, int height) {
		int width = bitmap.getWidth();
		int height_n = bitmap.getHeight();
		// 缩放比例
		float scale = (float) height / height_n;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// 创建经过缩放后的位图对象(不改变原图像，使用原图片的宽和高，对图片进行缩放),得到位图对象
		Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, width, height_n, matrix,
				true);
		return bmp;
	}

	/**
	 * One placeholder character carries the ImageSpan, so each image takes exactly one character
	 * of text; ALIGN_BOTTOM puts the image on the line's bottom. The image is always appended at
	 * the end, whatever the cursor position.
	 */
	private void editInsertBitmap(Bitmap bit) {
		SpannableString ss = new SpannableString("1");
		ImageSpan span = new ImageSpan(bit, ImageSpan.ALIGN_BOTTOM);
		ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		fingerEditText.append(ss);
		fingerEditText.setPadding(0, 3, 0, 0);
	}

	/**
	 * Removes the character in front of the cursor and drops that image's entry of list so the
	 * width sum follows the removed image.
	 */
	private void deletFingerEditText() {
		// Rebuilding the text with TextUtils.concat keeps the spans of the remaining images. For
		// example, with three images and the cursor at 3, the character at index 2 is removed, the
		// cursor moves to 2 and list entry 2 is dropped; Math.min clamps the index when there are
		// more characters than list entries.
		Editable et = fingerEditText.getText();
		int start = fingerEditText.getSelectionEnd();

		if (start < 1)
			return;
		CharSequence cs = TextUtils.concat(et.subSequence(0, start - 1), et.subSequence(start, et.length()));
		fingerEditText.setText(cs);
		fingerEditText.setSelection(start - 1);
		if (list.size() > 0)
			list.remove(Math.min(start - 1, list.size() - 1));
	}

	/**
	 * Recycles only once, because a bitmap that is already recycled is skipped; System.gc is only
	 * a hint to collect the freed memory.
	 */
	private void close(Bitmap bitmap) {
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
	}

	/**
	 * Created as an instance field, so the handler is bound to the thread that builds the
	 * activity, and the bitmap work below runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RECEIVE_BITMAP_TO_UPDATE_ACTIVITY) {
				Bitmap temp;
				Bundle bundle = new Bundle();
				bundle = msg.getData();
				// The drawing view puts the stroke bitmap under the key "bitmap"; a message
				// without it does nothing.
				temp = bundle.getParcelable("bitmap");
				if (temp != null) {
					// Line height is already in pixels; the stored height and width stay in pixels
					// too.
					Bitmap zoomed = PicZoom(temp, editTextLineHeight);
					// Only the last image's size is kept here, and getCurrentCursorLine uses this
					// height as the height of every line.
					height = zoomed.getHeight();
					width = zoomed.getWidth();
					list.add(width);
					editInsertBitmap(zoomed); // 插入
					// the original is no longer needed once the scaled copy is inserted
					close(temp);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tuya_finger_layout);
		super.onCreate(savedInstanceState);
		OpenVerifyStoragePermissions.getPermissions(this);
		WindowManager wm = getWindowManager();
		mWidth = wm.getDefaultDisplay().getWidth();
		fingerView = (FingerView) findViewById(R.id.fingerView);
		// The view has no size until layout, so initialisation waits for the first global layout
		// and then removes the listener so it runs only once.
		fingerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				fingerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				fingerView.init(fingerView.getWidth(), fingerView.getHeight());
				mHeight = fingerView.getHeight();
				mPaint = fingerView.getmPaint();
				mPaint.setAntiAlias(true);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeJoin(Paint.Join.ROUND);
				mPaint.setStrokeCap(Paint.Cap.SQUARE);
				mPaint.setStrokeWidth(15);
				// The starting pen colour is the same value as palette entry 3, which
				// initColourButton highlights.
				mPaint.setColor(Color.parseColor("#011eff"));
			}
		});
		fingerView.setDataHandler(handler);
		fingerEditText = (FingerEditText) findViewById(R.id.fingerEditText);
		editTextLineHeight = fingerEditText.getLineHeight();
		CommonUtil.log(FingerActivity.class, "editTextLineHeight:" + editTextLineHeight);
		colourbutton = (ImageView) findViewById(R.id.colour);
		linearlayout = findViewById(R.id.ScrollView01);
		colourbutton.setOnClickListener(this);
		findViewById(R.id.bigtag).setVisibility(View.INVISIBLE);
		// The views must be found before the palette is built, because initColourButton registers
		// this activity as their click listener.
		initColourButton();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下的如果是BACK，同时没有重复
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// When the palette is open, Back only closes it and consumes the event; otherwise it
			// goes to the default handling.
			if (linearlayout.getVisibility() == View.VISIBLE) {
				linearlayout.setVisibility(View.INVISIBLE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.savebutton:
				saveFingerBitmap();
				break;
			case R.id.del:
				fingerEditText.setText("");
				list.clear();
				break;
			case R.id.colour:
				if (linearlayout.getVisibility() == View.INVISIBLE) {
					linearlayout.setVisibility(View.VISIBLE);
				} else {
					linearlayout.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.button_delete:
				deletFingerEditText();
				break;
			case R.id.sendbutton:
				sendFingerBitmap();
				break;
		}
		// This runs after the switch for every click; only a palette button's id matches a tag, so
		// tag stays -1 for the other buttons.
		int tag = -1;
		for (int i = 0; i < colours.size(); i++) {
			if (view.getId() == colours.get(i).tag) {
				tag = i;
			}
		}
		if (tag != -1) {
			for (int i = 0; i < colours.size(); i++) {
				colours.get(i).buttonbg
						.setVisibility(View.INVISIBLE);
			}
			colours.get(tag).buttonbg.setVisibility(View.VISIBLE);
			// For example, a click on button02 matches index 1, highlights only that entry and
			// sets the paint to "#fe0000".
			mPaint.setColor(Color.parseColor("#"
					+ this.colours.get(tag).name));
		}
	}

	private Bitmap getCurrentCursorLine(Bitmap bitmap) {
		int selectionStart = Selection.getSelectionStart(fingerEditText
				.getText());
		int line = -1;
		final Layout layout = fingerEditText.getLayout();
		if (selectionStart != -1) {
			// This turns the cursor's character offset into a zero-based line number.
			line = layout.getLineForOffset(selectionStart);
		}
		int selectionEnd = fingerEditText.getSelectionEnd();
		if (line != 0) {
			int maxHeight = (line + 1) * height;
			if (maxHeight > mHeight) {
				maxHeight = mHeight;
			}
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, maxHeight);
		} else if (selectionEnd != 0) {
			// On the first line, the crop covers only the inserted images side by side; for
			// example, widths 30, 40 and 35 with height 40 give 105x40. With the cursor at 0, the
			// full cache is returned uncropped.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width(), height);
		}
		return bitmap;
	}

	private int width() {
		int width = 0;
		int size = list.size();
		for(int i = 0; i < size; i++) {
			width += list.get(i);
		}
		return width;
	}

	private void saveFingerBitmap() {
		// The drawing cache must be enabled and built before getDrawingCache can return the
		// field's rendered content.
		if (!fingerEditText.isDrawingCacheEnabled()) {
			fingerEditText.setDrawingCacheEnabled(true);
			fingerEditText.buildDrawingCache();
		}
		// Focus is switched off before the snapshot and given back on the storage and write
		// outcomes below.
		fingerEditText.setFocusable(false);
		Bitmap bitmap = fingerEditText.getDrawingCache();
		bitmap = getCurrentCursorLine(bitmap);

		bitmap = CommonUtil.PicZoom(bitmap);
		if (bitmap != null) {
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				// Without mounted external storage, the user is told, focus is given back and
				// nothing is written.
				CommonUtil.showToast(this, "请插入存储卡！");
				fingerEditText.setFocusable(true);
				fingerEditText.setFocusableInTouchMode(true);
				return;
			}
			String strImgPath = FileUtil.getPath();
			File file = new File(strImgPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			// A millisecond timestamp name keeps each save as a separate file; the directory is
			// created first when it is missing.
			String strCaptureFilePath = strImgPath + "/" + System.currentTimeMillis() + ".jpg";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(new File(strCaptureFilePath));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				CommonUtil.showToast(this, "保存成功！");
				// Focus is given back after a successful write; the failure paths give it back too.
				fingerEditText.setFocusable(true);
				fingerEditText.setFocusableInTouchMode(true);
				fingerEditText.requestFocus();
				fingerEditText.getPaint().measureText(
						fingerEditText.getText(), 0,
						fingerEditText.length());
			} catch (IOException e) {
				e.printStackTrace();
				CommonUtil.showToast(this, "保存失败，请重试！");
				fingerEditText.setFocusable(true);
				fingerEditText.setFocusableInTouchMode(true);
			} finally {
				// The helper still closes the stream when an exception skips the explicit close.
				FileUtil.closeStream(fos);
			}
		} else {
			CommonUtil.showToast(this, "未能发送图片，请重试！");
		}
	}

	private void sendFingerBitmap() {
		if (!fingerEditText.isDrawingCacheEnabled()) {
			fingerEditText.setDrawingCacheEnabled(true);
			fingerEditText.buildDrawingCache();
		}
		fingerEditText.setFocusable(false);
		Bitmap bitmap = fingerEditText.getDrawingCache();
		bitmap = getCurrentCursorLine(bitmap);
		bitmap = CommonUtil.PicZoom(bitmap);
		if (bitmap != null) {
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				CommonUtil.showToast(this,"请插入存储卡！");
				return;
			}
			String strImgPath = FileUtil.getPath();
			File file = new File(strImgPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			String strCaptureFilePath = strImgPath + "/" + System.currentTimeMillis() + ".jpg";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(new File(strCaptureFilePath));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				// The result is placed on the parent activity's intent, because the parent, not
				// this activity, reports back to whoever started it.
				Intent intent = getParent().getIntent();
				intent.putExtra("filename", strCaptureFilePath);
				int key = intent.getIntExtra("key", 0);
				// For key 2, the group and child positions are read and put back, so they travel
				// with the filename.
				if (key == 2) {
					intent.putExtra("groupPosition", intent.getIntExtra("groupPosition", 0));
					intent.putExtra("childPosition", intent.getIntExtra("childPosition", 0));
				}
				// The activity finishes only after the file is written; on an IOException it stays
				// open and shows an error toast.
				getParent().setResult(RESULT_OK, intent);
				finish();
			} catch (IOException e) {
				e.printStackTrace();
				CommonUtil.showToast(this, "未能发送图片，请重试！");
			} finally {
				FileUtil.closeStream(fos);
			}
		} else {
			CommonUtil.showToast(this, "未能发送图片，请重试！");
		}
	}

	private void initColourButton() {
		colour = new Colours();
		colour.button = ((Button) findViewById(R.id.button01));
		colour.buttonbg = ((ImageView) findViewById(R.id.imageview01));
		colour.name = "140c09";
		// Each tag is the button's own view id, which is how onClick maps a clicked view to its
		// palette index.
		colour.tag = R.id.button01;
		colours.add(colour);
		colour = new Colours();
		colour.button = ((Button) findViewById(R.id.button02));
		colour.buttonbg = ((ImageView) findViewById(R.id.imageview02));
		colour.name = "fe0000";
		colour.tag = R.id.button02;
		colours.add(colour);
		colour = new Colours();
		colour.button = ((Button) findViewById(R.id.button03));
		colour.buttonbg = ((ImageView) findViewById(R.id.imageview03));
		colour.name = "ff00ea";
		colour.tag = R.id.button03;
		colours.add(colour);
		colour = new Colours();
		colour.button = ((Button) findViewById(R.id.button04));
		colour.buttonbg = ((ImageView) findViewById(R.id.imageview04));
		colour.name = "011eff";
		colour.tag = R.id.button04;
		colours.add(colour);
		colour = new Colours();
		colour.button = ((Button) findViewById(R.id.button05));
		colour.buttonbg = ((ImageView) findViewById(R.id.imageview05));
		colour.name = "00ccff";
		colour.tag = R.id.button05;
		colours.add(colour);
		colour = new Colours();
		colour.button = ((Button) findViewById(R.id.button06));
		colour.buttonbg = ((ImageView) findViewById(R.id.imageview06));
		colour.name = "00641c";
		colour.tag = R.id.button06;
		colours.add(colour);
		colour = new Colours();
		colour.button = ((Button) findViewById(R.id.button07));
		colour.buttonbg = ((ImageView) findViewById(R.id.imageview07));
		colour.name = "9bff69";
		colour.tag = R.id.button07;
		colours.add(colour);
		colour = new Colours();
		colour.button = ((Button) findViewById(R.id.button08));
		colour.buttonbg = ((ImageView) findViewById(R.id.imageview08));
		colour.name = "f0ff00";
		colour.tag = R.id.button08;
		colours.add(colour);
		colour = new Colours();
		colour.button = ((Button) findViewById(R.id.button09));
		colour.buttonbg = ((ImageView) findViewById(R.id.imageview09));
		colour.name = "ff9c00";
		colour.tag = R.id.button09;
		colours.add(colour);
		colour = new Colours();
		colour.button = ((Button) findViewById(R.id.button10));
		colour.buttonbg = ((ImageView) findViewById(R.id.imageview10));
		colour.name = "ff5090";
		colour.tag = R.id.button10;
		colours.add(colour);
		colour = new Colours();
		colour.button = ((Button) findViewById(R.id.button11));
		colour.buttonbg = ((ImageView) findViewById(R.id.imageview11));
		colour.name = "9e9e9e";
		colour.tag = R.id.button11;
		colours.add(colour);

		colour = new Colours();
		colour.button = ((Button) findViewById(R.id.button12));
		colour.buttonbg = ((ImageView) findViewById(R.id.imageview12));
		colour.name = "f5f5f5";
		colour.tag = R.id.button12;
		colours.add(colour);
		int size = colours.size();
		// Every palette button shares this activity as its listener, and every highlight starts
		// hidden before the default is shown.
		for (int i = 0; i < size; i++) {
			(colours.get(i)).button.setOnClickListener(this);
			(colours.get(i)).buttonbg.setVisibility(View.INVISIBLE);
		}
		(colours.get(3)).buttonbg.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		fingerView.freemem();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!Const.SHOWMENU) {
			// While the flag is off, this instance is stored on the shared upload thread object,
			// replacing any earlier reference held there.
			Command.sThread_UpImage.mScreenActivity = this;
		}
	}
}
