/*
 * Hosts a drawing screen where the user paints over a background image, loaded from a local path
 * or an http(s) address, and then saves the result as a JPEG or returns its file name to the
 * caller. Tool buttons reach onClick. It either posts undo, clear and brush-panel messages to the
 * handler, or selects a colour or stroke size from the two lists built by initColourButton. The
 * chosen colour and width live in static fields of TuyaView, so onDestroy resets them to the same
 * defaults the lists start with. While Const.SHOWMENU is false, a broadcast receiver can send the
 * user to another screen when a push code arrives.
 */
package com.dorlevel.futc.homework.paint;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.interclass.CardActivity;
import com.dorlevel.futc.homework.activitys.interclass.ExploreActivity;
import com.dorlevel.futc.homework.activitys.interclass.HomeWorkActivity;
import com.dorlevel.futc.homework.activitys.interclass.InterMainInfoActivity;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.model.mylesson.SynchroInfo;
import com.dorlevel.futc.homework.paint.util.BigSize;
import com.dorlevel.futc.homework.paint.util.Colours;
import com.dorlevel.futc.homework.paint.view.TuyaView;
import com.dorlevel.futc.homework.prclient.Command;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.PicassoUtils;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.Validate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦界面 <p/>
 */
public class ImageActivity extends Activity implements View.OnClickListener {

	/**
	 * Brush panel container; its visibility is the toggle read by USE_PAINT, the back key and the
	 * colour and size tab buttons.
	 */
	private View linearlayout;
	private ImageView imageview_background;

	private TuyaView tuyaView;
	private FrameLayout tuyaFrameLayout = null;

	/**
	 * Filled once in initColourButton; each entry ties a button to its highlight view and hex
	 * value, and the one visible highlight marks the current colour.
	 */
	private List<Colours> colours = new ArrayList<Colours>();
	private List<BigSize> sizes = new ArrayList<BigSize>();
	/**
	 * Position in sizes of the selected stroke size, read back when the brush panel is reopened;
	 * starts at 4.
	 */
	private int index;

	/**
	 * Counts undo attempts that removed nothing; it is reset to 0 as soon as it reaches 1, so
	 * between messages it only ever holds 0.
	 */
	private int CANCLE_BACKGROUND_IMAGE = 0;

	private final static int UNDO_PATH = 1;
	private final static int REDO_PATH = 2;
	private final static int USE_PAINT = 4;

	private Colours colour;
	private BigSize size;
	private Bitmap bitmap;
	private MyReceiver myReceiver;

	/**
	 * All tool actions run on the main thread through this handler; onClick posts a message whose
	 * what field selects the case.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UNDO_PATH:// 撤回
				// A negative result from undo means no path was removed; the counter then reaches
				// 1 at once, the background goes back to defaultColor and the counter returns to
				// 0.
				if (tuyaView.undo() < 0) {
					CANCLE_BACKGROUND_IMAGE++;
					switch (CANCLE_BACKGROUND_IMAGE) {
					case 1:// 已无可撤回的路径，恢复默认背景色
						imageview_background.setBackgroundColor(defaultColor);
						CANCLE_BACKGROUND_IMAGE = 0;
						break;
					}
				}
				break;

			// Whatever the constant's name, this case wipes every path and resets the background
			// colour.
			case REDO_PATH:// 清除
				tuyaView.clear();
				imageview_background.setBackgroundColor(defaultColor);
				CANCLE_BACKGROUND_IMAGE = 0;
				break;

			case USE_PAINT:// 笔刷
				// Opening the panel always shows the colour tab and writes the stored width and
				// colour back into TuyaView's static fields; a second press hides the panel.
				if (linearlayout.getVisibility() == View.GONE) {
					linearlayout.setVisibility(View.VISIBLE);
					scrollviewcolour.setVisibility(View.VISIBLE);
					scrollviewbig.setVisibility(View.GONE);

					// Width is the size offset plus 10; with the default index 4 (offset -5) this
					// gives 5.
					TuyaView.srokeWidth = sizes.get(index).name + 10;
					int mm = colours.size();
					// The current colour is found by which highlight view is visible, not by a
					// stored index; if none is visible the colour is left unchanged.
					for (int m = 0; m < mm; m++) {
						if (View.VISIBLE == colours.get(m).buttonbg.getVisibility()) {
							TuyaView.color = Color.parseColor("#" + colours.get(m).name);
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
	 * Colour and size tabs inside the brush panel; code here shows at most one of them at a time.
	 */
	private View scrollviewcolour;
	private View scrollviewbig;

	/**
	 * 上传图片的默认背景颜色
	 */
	private final int defaultColor = Color.parseColor("#f2f2f2");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置没有标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Content is set after requestWindowFeature because window features can't be requested
		// once content has been added; every findViewById below depends on this layout.
		setContentView(R.layout.tuya_layout);
		BMapApiDemoApp.add(this);

		tuyaFrameLayout = (FrameLayout) findViewById(R.id.tuya_layout);
		imageview_background = (ImageView) findViewById(R.id.imageview_background);
		tuyaView = (TuyaView) findViewById(R.id.tuyaView);

		// 监听tuyaView布局,当布局完成后,初始化tuyaView的大小
		ViewTreeObserver observer = tuyaView.getViewTreeObserver();
		// Width and height are 0 until the first layout pass, so init waits for it; the listener
		// removes itself first so init runs only once.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				tuyaView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				tuyaView.init(tuyaView.getWidth(), tuyaView.getHeight());
			}
		});

		scrollviewcolour = (View) findViewById(R.id.scrollviewcolour);
		scrollviewbig = (View) findViewById(R.id.scrollviewbig);
		linearlayout = (View) findViewById(R.id.ScrollView01);

		// Eraser and background-change buttons are hidden on this screen.
		findViewById(R.id.button_eraser).setVisibility(View.GONE);
		findViewById(R.id.button_changebg).setVisibility(View.GONE);
		// Needs the layout set above, because it looks up every palette button by id.
		initColourButton();

		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		Log.d("tag", "图片路径是------------" + path);
		if (!Validate.isEmpty(path)) {
			if (path.contains("http://") || path.contains("https://")) {
				PicassoUtils.loadIMG(this, imageview_background, path, R.color.time, R.color.time);
			} else {
				bitmap = CommonUtil.readBitmapAutoSize(path, 0, 0);
				imageview_background.setImageBitmap(bitmap);
			}
		}
		// The background colour is applied whether or not an image was given.
		imageview_background.setBackgroundColor(defaultColor);

		// The receiver is registered only when SHOWMENU is false; otherwise myReceiver stays null,
		// which onDestroy checks before unregistering.
		if (!Const.SHOWMENU) {
			myReceiver = new MyReceiver();
			registerReceiver(myReceiver, new IntentFilter("action_activity_receive_message"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// While the brush panel is open, the first back press only closes it and is consumed;
			// with the panel closed, back behaves as normal.
			if (linearlayout.getVisibility() == View.VISIBLE) {
				linearlayout.setVisibility(View.GONE);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View v) {

		// The switch covers the fixed tool buttons. Its break only leaves the switch, so every
		// click also goes through the colour and size lookups below, which find no match for these
		// ids.
		switch (v.getId()) {
		case R.id.sendbutton:
			sendTuyaBitmap(2);
			break;

		case R.id.button_pen:
			handler.sendMessage(handler.obtainMessage(USE_PAINT));
			break;

		case R.id.button_undo:
			handler.sendMessage(handler.obtainMessage(UNDO_PATH));
			break;

		case R.id.del:
			handler.sendMessage(handler.obtainMessage(REDO_PATH));
			break;

		case R.id.savebutton:
			sendTuyaBitmap(1);
			break;

		case R.id.colourtag:
			if (linearlayout.getVisibility() == View.VISIBLE) {
				scrollviewcolour.setVisibility(View.VISIBLE);
				scrollviewbig.setVisibility(View.GONE);
			}
			break;

		case R.id.bigtag:
			if (linearlayout.getVisibility() == View.VISIBLE) {
				scrollviewcolour.setVisibility(View.GONE);
				scrollviewbig.setVisibility(View.VISIBLE);
			}
			break;
		}

		int in = -1;

		int count = colours.size();
		// The loop has no break, so the last match would win; the ids in the list are all
		// distinct, so at most one matches.
		for (int m = 0; m < count; m++) {
			if (v.getId() == colours.get(m).tag) {
				in = m;
			}
		}
		// A colour click moves the highlight to the chosen swatch and sets the static colour from
		// its hex name with a leading '#', e.g. "fe0000" becomes "#fe0000". Returning here skips
		// the size search.
		if (in != -1) {
			int nn = colours.size();
			for (int n = 0; n < nn; n++) {
				colours.get(n).buttonbg.setVisibility(View.INVISIBLE);

			}
			colours.get(in).buttonbg.setVisibility(View.VISIBLE);
			TuyaView.color = Color.parseColor("#" + colours.get(in).name);
			return;
		}

		int in1 = -1;
		int count1 = sizes.size();
		for (int w = 0; w < count1; w++) {
			if (v.getId() == sizes.get(w).tag) {
				in1 = w;
			}
		}
		// A size click moves the selected background to that button and sets the width to offset
		// plus 10: sizebutton01 (15) gives 25 and sizebutton06 (-10) gives 0. index is kept so
		// USE_PAINT can apply it again.
		if (in1 != -1) {
			int ww = sizes.size();
			for (int q = 0; q < ww; q++) {
				sizes.get(q).button.setBackgroundResource(0);
			}
			sizes.get(in1).button.setBackgroundResource(R.drawable.tuya_brushsizeselectedbg);

			TuyaView.srokeWidth = sizes.get(in1).name + 10;
			index = in1;
			return;
		}
	}

	/**
	 * 将涂鸦保存为本地图片，type为2时把文件名作为结果返回
	 */
	private void sendTuyaBitmap(int type) {
		// The cache is enabled once and left on, so later calls skip this build step.
		if (!tuyaFrameLayout.isDrawingCacheEnabled()) {
			tuyaFrameLayout.setDrawingCacheEnabled(true);
			tuyaFrameLayout.buildDrawingCache();
		}
		Bitmap bitmap = tuyaFrameLayout.getDrawingCache();
		// A null result from PicZoom leads to the send-failed toast instead of a written file.
		bitmap = CommonUtil.PicZoom(bitmap);
		if (bitmap != null) {
			String state = Environment.getExternalStorageState();
			// Any state other than mounted external storage stops the save with a toast.
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				CommonUtil.showToast(this, "请插入存储卡！");
			} else {
				// 创建文件夹
				String sdPath = FileUtil.getPath();
				File file = new File(sdPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				// The file name is the directory, a slash, the current time in milliseconds and
				// .jpg.
				FileOutputStream fileOutputStream = null;
				// 图片名字
				String filename = sdPath + "/" + System.currentTimeMillis() + ".jpg";
				try {
					// 打开输出流
					fileOutputStream = new FileOutputStream(new File(filename));
					// Written as JPEG at quality 100; the stream is flushed and closed before the
					// result is reported, and closeStream in finally still runs on both the
					// success and failure paths.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
					fileOutputStream.flush();
					fileOutputStream.close();
					switch (type) {
					case 1:
						CommonUtil.showToast(this, "保存成功");
						break;
					// Type 2 puts the file name into the intent this screen was started with,
					// returns that same intent as the result, and finishes.
					case 2:
						Intent intent = getIntent();
						intent.putExtra("filename", filename);
						int key = intent.getIntExtra("key", 0);
						// For key 2, the id and list positions are written back under the same
						// names, with 0 when the caller supplied none.
						if (key == 2) {
							int id = intent.getIntExtra("id", 0);
							intent.putExtra("id", id);
							int groupPosition = intent.getIntExtra("groupPosition", 0);
							intent.putExtra("groupPosition", groupPosition);
							int childPosition = intent.getIntExtra("childPosition", 0);
							intent.putExtra("childPosition", childPosition);
						}
						setResult(RESULT_OK, intent);
						finish();
						break;
					}
				} catch (IOException e) {
					// Any write failure shows a retry toast, and the screen stays open.
					e.printStackTrace();
					CommonUtil.showToast(this, "保存失败，请重试！");
				} finally {
					FileUtil.closeStream(fileOutputStream);
				}
			}
		} else {
			CommonUtil.showToast(this, "未能发送图片，请重试！");
		}

	}

	/**
	 * Builds both palettes in layout order and wires each button to onClick; it must run after
	 * setContentView. The colour and size fields serve only as temporary holders here.
	 */
	private void initColourButton() {
		// 颜色
		colour = new Colours();
		colour.button = (Button) findViewById(R.id.button01);
		colour.buttonbg = (ImageView) findViewById(R.id.imageview01);
		colour.name = "140c09";
		colour.tag = R.id.button01;
		colours.add(colour);

		colour = new Colours();
		colour.button = (Button) findViewById(R.id.button02);
		colour.buttonbg = (ImageView) findViewById(R.id.imageview02);
		colour.name = "fe0000";
		colour.tag = R.id.button02;
		colours.add(colour);

		colour = new Colours();
		colour.button = (Button) findViewById(R.id.button03);
		colour.buttonbg = (ImageView) findViewById(R.id.imageview03);
		colour.name = "ff00ea";
		colour.tag = R.id.button03;
		colours.add(colour);

		colour = new Colours();
		colour.button = (Button) findViewById(R.id.button04);
		colour.buttonbg = (ImageView) findViewById(R.id.imageview04);
		colour.name = "011eff";
		colour.tag = R.id.button04;
		colours.add(colour);

		colour = new Colours();
		colour.button = (Button) findViewById(R.id.button05);
		colour.buttonbg = (ImageView) findViewById(R.id.imageview05);
		colour.name = "00ccff";
		colour.tag = R.id.button05;
		colours.add(colour);

		colour = new Colours();
		colour.button = (Button) findViewById(R.id.button06);
		colour.buttonbg = (ImageView) findViewById(R.id.imageview06);
		colour.name = "00641c";
		colour.tag = R.id.button06;
		colours.add(colour);

		colour = new Colours();
		colour.button = (Button) findViewById(R.id.button07);
		colour.buttonbg = (ImageView) findViewById(R.id.imageview07);
		colour.name = "9bff69";
		colour.tag = R.id.button07;
		colours.add(colour);

		colour = new Colours();
		colour.button = (Button) findViewById(R.id.button08);
		colour.buttonbg = (ImageView) findViewById(R.id.imageview08);
		colour.name = "f0ff00";
		colour.tag = R.id.button08;
		colours.add(colour);

		colour = new Colours();
		colour.button = (Button) findViewById(R.id.button09);
		colour.buttonbg = (ImageView) findViewById(R.id.imageview09);
		colour.name = "ff9c00";
		colour.tag = R.id.button09;
		colours.add(colour);

		colour = new Colours();
		colour.button = (Button) findViewById(R.id.button10);
		colour.buttonbg = (ImageView) findViewById(R.id.imageview10);
		colour.name = "ff5090";
		colour.tag = R.id.button10;
		colours.add(colour);

		colour = new Colours();
		colour.button = (Button) findViewById(R.id.button11);
		colour.buttonbg = (ImageView) findViewById(R.id.imageview11);
		colour.name = "9e9e9e";
		colour.tag = R.id.button11;
		colours.add(colour);

		colour = new Colours();
		colour.button = (Button) findViewById(R.id.button12);
		colour.buttonbg = (ImageView) findViewById(R.id.imageview12);
		colour.name = "f5f5f5";
		colour.tag = R.id.button12;
		colours.add(colour);
		// All highlights start hidden, then the second swatch (fe0000) is marked, matching the
		// colour onDestroy restores.
		int m = colours.size();
		for (int i = 0; i < m; i++) {
			colours.get(i).button.setOnClickListener(this);
			colours.get(i).buttonbg.setVisibility(View.INVISIBLE);
		}
		colours.get(1).buttonbg.setVisibility(View.VISIBLE);

		// 尺寸
		size = new BigSize();
		size.button = (Button) findViewById(R.id.sizebutton01);
		// name holds a width offset, not a width: onClick and USE_PAINT add 10 to it.
		size.name = 15;
		size.tag = R.id.sizebutton01;
		sizes.add(size);

		size = new BigSize();
		size.button = (Button) findViewById(R.id.sizebutton02);
		size.name = 10;
		size.tag = R.id.sizebutton02;
		sizes.add(size);

		size = new BigSize();
		size.button = (Button) findViewById(R.id.sizebutton03);
		size.name = 5;
		size.tag = R.id.sizebutton03;
		sizes.add(size);

		size = new BigSize();
		size.button = (Button) findViewById(R.id.sizebutton04);
		size.name = 0;
		size.tag = R.id.sizebutton04;
		sizes.add(size);

		size = new BigSize();
		size.button = (Button) findViewById(R.id.sizebutton05);
		size.name = -5;
		size.tag = R.id.sizebutton05;
		sizes.add(size);

		size = new BigSize();
		size.button = (Button) findViewById(R.id.sizebutton06);
		size.name = -10;
		size.tag = R.id.sizebutton06;
		sizes.add(size);

		// Size 4 (offset -5, width 5) starts selected, matching the width onDestroy restores.
		int b = sizes.size();
		for (int n = 0; n < b; n++) {
			sizes.get(n).button.setOnClickListener(this);
			sizes.get(n).button.setBackgroundResource(0);
		}
		sizes.get(4).button.setBackgroundResource(R.drawable.tuya_brushsizeselectedbg);
		index = 4;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BMapApiDemoApp.remove(this);
		// TuyaView's colour and width are static and outlive this screen, so they are put back to
		// the palette defaults.
		TuyaView.color = Color.parseColor("#fe0000");
		TuyaView.srokeWidth = 5;
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);// 取消注册
		}
		// Only the bitmap decoded from a local path is held here; an image loaded from a URL is
		// not recycled by this code.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		tuyaView.freemem();
	}

	/**
	 * Listens for pushed codes while registered and may start Const.preActivity's class with
	 * FLAG_ACTIVITY_CLEAR_TOP, naming the target screen in the cls extra.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_activity_receive_message")) {
				// A missing code ends handling; otherwise it is stored under Keys.socketCode
				// before either branch runs.
				String code = intent.getStringExtra("intent_name_receive_code");
				if (code == null) {
					return;
				}
				ShareData.setShareStringData(Keys.socketCode, code);
				String json = intent.getStringExtra("intent_name_receive_json");
				Intent intnet;
				if (code.equals("027")) {// 作业提醒
					// Navigation happens only when CommonUtil.getActivity returns true; the JSON
					// payload is parsed into a static in Const, and Const.preActivity must be
					// non-null here.
					if (CommonUtil.getActivity(ImageActivity.this)) {
						Const.sInfo = CommonUtil.gson.fromJson(json, SynchroInfo.class);
						intnet = new Intent(ImageActivity.this, Const.preActivity.getClass());
						intnet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intnet.putExtra("cls", InterMainInfoActivity.class);
						startActivity(intnet);
					}
				} else if (code.equals("029")) {// 我的课程提醒

					ShareData.setShareStringData(Keys.socketCode, code);
					if (CommonUtil.getActivity(ImageActivity.this)) {
						Const.sContent = CommonUtil.gson.fromJson(json, SynchroInfo.class);
						intnet = new Intent(ImageActivity.this, Const.preActivity.getClass());
						intnet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The target depends on the parsed type. Type 1 opens
						// InterMainInfoActivity. Type 2 opens CardActivity when homeWorkType is 2
						// and HomeWorkActivity otherwise. Type 3 sets a flag under the info id in
						// ShareData before opening ExploreActivity. Type 4 passes course details
						// only when Keys.isnanhe is false. Any other type starts nothing.
						switch (Const.sContent.type) {
						case 1:
							intnet.putExtra("cls", InterMainInfoActivity.class);
							startActivity(intnet);
							break;
						case 2:
							if (Const.sContent.homeWorkType != 2) {
								intnet.putExtra("cls", HomeWorkActivity.class);
							} else {
								intnet.putExtra("cls", CardActivity.class);
							}

							startActivity(intnet);
							break;
						case 3:
							ShareData.setShareBooleanData("" + Const.sContent.infoid, true);
							intnet.putExtra("cls", ExploreActivity.class);
							startActivity(intnet);
							break;
						case 4:
							if (!Keys.isnanhe) {
								intnet.putExtra("cls", InterMainInfoActivity.class);
								intnet.putExtra("id", "" + Const.sContent.courseid);
								intnet.putExtra("partid", Const.sContent.partid);
								intnet.putExtra("subjectid", Const.sContent.subjectid);
								intnet.putExtra("p_type", Const.sContent.type);
								intnet.putExtra("infoid", "" + Const.sContent.infoid);
								intnet.putExtra("versionNumber", 0);
								ShareData.setShareStringData("id", "" + Const.sContent.courseid);
								startActivity(intnet);
							}
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When SHOWMENU is false, every resume sets this screen as mScreenActivity on
		// Command.sThread_UpImage.
		if (!Const.SHOWMENU) {
			Command.sThread_UpImage.mScreenActivity = this;
		}
	}

}
