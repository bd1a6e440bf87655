/*
 * Shows one inquiry issue, lets the student answer it with text plus an optional picture, video or
 * recording, and lets them review a classmate's answer. Intent extras choose the issue and a mode:
 * initView either rebuilds the issue from the shared Const.info, reuses the copy cached by
 * UserUtil, or fetches it through getValue, and setValue then lays the screen out for one of three
 * answer states kept in the field flag. Submitting runs saveValue, then saveValueContent, then
 * saveValue1 when there is an attachment; replies arrive as messages on handler or as broadcasts
 * to MesssageReceiver, and on success both lead to data1, which records the answer and caches the
 * item. File previews are resolved by down, load, pic and vedio, which report back through
 * myHandler, and destory stops the running transfers from onDestroy. Static maps and fields in
 * Const link this screen to other screens and to activity request codes.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.WzzyLuYinActivity;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.dao.UserUtil;
import com.dorlevel.futc.homework.ftp.FTP;
import com.dorlevel.futc.homework.ftp.FTPUtil;
import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.imagecache.LoadImageTask;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.ThreadImage;
import com.dorlevel.futc.homework.model.mylesson.ExploreItem;
import com.dorlevel.futc.homework.model.mylesson.IaInfo;
import com.dorlevel.futc.homework.model.mylesson.MutualInfo;
import com.dorlevel.futc.homework.model.mylesson.PicInfo;
import com.dorlevel.futc.homework.model.mylesson.ResultInfo;
import com.dorlevel.futc.homework.model.mylesson.ResultItem;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.net.download.Download2Task;
import com.dorlevel.futc.homework.paint.FingerFragment;
import com.dorlevel.futc.homework.paint.ImageActivity;
import com.dorlevel.futc.homework.paint.TuyaFragment;
import com.dorlevel.futc.homework.uitl.AbsolutePathUtil;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.PicUtil;
import com.dorlevel.futc.homework.uitl.PicturesUtil;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.TextTask;
import com.dorlevel.futc.homework.view.CustomScrollView;
import com.dorlevel.futc.homework.view.LimitNumEditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements three listeners: clicks on the answer controls, the check changes of the two drawing
 * tabs, and the character count of the review text box.
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class ExploreA extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, LimitNumEditText.OnTextCountChangeListener {
	private void log(String str) {
		CommonUtil.log(ExploreA.class, str);
	}

	private void toast(String str) {
		CommonUtil.showToast(this, str);
	}

	private TextView title, content, content2;
	private ImageView ivImage;
	private LinearLayout rg;

	private EditText et;
	// pic previews the attachment picked for a new answer and ivOK discards it, while iv1 previews
	// the file of an answer already shown, either the student's own or the one being reviewed.
	private ImageView pic, ivOK, btn1, video, iv, iv1, sound_recording, photograph, word, image;
	// bar1 and barText1 track the download of an answer file and are bound to the bar2 views; bar3
	// and barText3 track the download of the issue's own file.
	private ProgressBar bar1, bar3;
	private TextView barText1, barText3;

	// Underline placed under whichever drawing tab is selected; fragment() moves it between group1
	// and group2.
	private Drawable drawable;

	private CustomScrollView scroll;
	private View frame, group, view2, view3, view4,
			view5, media;
	private RadioButton group1, group2;
	private TextView time, tv7;
	private RatingBar level, level1;
	private Button btn_submit;
	private LimitNumEditText et_answer;
	private TextView mEtAnswerNum;

	// Registered in initView and unregistered in onDestroy, so it only receives while this screen
	// exists.
	private MesssageReceiver msgReceiver;

	// Version passed in by the caller; it is written to ShareData only after a fetch succeeds, so
	// a failed fetch is retried on the next open.
	private int versionNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.explore);
		setTitle(R.string.explore);
		Intent intent1 = getIntent();
		// id is the issue id as a string; later it is passed to Integer.valueOf for the recording,
		// photo and video pickers, so it must be numeric there.
		id = intent1.getStringExtra("id");
		courseid = intent1.getStringExtra("courseid");
		partid = intent1.getIntExtra("partid", 0);
		subjectid = intent1.getIntExtra("subjectid", 0);
		p_type = intent1.getIntExtra("p_type", 0);
		getter = new AsyncImageGetter(this);
		getter.setInterrpution(true);
		// A positive partid also makes quit() open MyLessonInfoA with these same course extras on
		// the way out.
		if (partid > 0) {
			setCurrentActivity(this);
			Const.keyA = 1;
		}
		// onCreate already runs on the UI thread, so runOnUiThread executes initView at once
		// rather than queueing it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initView();
			}

		});
	}

	private void initView() {
		// The receiver is registered before the issue is loaded so that broadcasts answering a
		// submit made from this screen are not missed.
		msgReceiver = new MesssageReceiver();
		IntentFilter filter = new IntentFilter("action_activity_receive_message");
		registerReceiver(msgReceiver, filter);
		
		pu = new PicturesUtil(this);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content1);
		ivImage = (ImageView) findViewById(R.id.ivimage);
		ivImage.setOnClickListener(this);
		rg = (LinearLayout) findViewById(R.id.rg);
		et = (EditText) findViewById(R.id.et);
		pic = (ImageView) findViewById(R.id.pic);
		ivOK = (ImageView) findViewById(R.id.ivOK);
		btn1 = (ImageView) findViewById(R.id.btn1);
		video = (ImageView) findViewById(R.id.video);
		iv = (ImageView) findViewById(R.id.iv);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv1.setOnClickListener(this);
		sound_recording = (ImageView) findViewById(R.id.sound_recording);
		photograph = (ImageView) findViewById(R.id.photograph);
		word = (ImageView) findViewById(R.id.word);
		image = (ImageView) findViewById(R.id.image);
		scroll = (CustomScrollView) findViewById(R.id.scroll);
		frame = findViewById(R.id.frame);
		group = findViewById(R.id.group);
		pic.setOnClickListener(this);
		ivOK.setOnClickListener(this);
		btn1.setOnClickListener(this);
		video.setOnClickListener(this);
		image.setOnClickListener(this);
		sound_recording.setOnClickListener(this);
		photograph.setOnClickListener(this);
		word.setOnClickListener(this);
		media = findViewById(R.id.media);
		media.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et.setFocusable(true);
				et.requestFocus();
				InputMethodManager localInputMethodManager = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				localInputMethodManager.toggleSoftInput(0, 2);
			}
		});
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
		view4 = findViewById(R.id.view4);
		view5 = findViewById(R.id.view5);
		group1 = (RadioButton) findViewById(R.id.group1);
		group2 = (RadioButton) findViewById(R.id.group2);

		group1.setOnCheckedChangeListener(this);
		group2.setOnCheckedChangeListener(this);

		drawable = getResources().getDrawable(R.drawable.scrawl_topbar_selected_line_bg);
		// setCompoundDrawables draws nothing unless the drawable already has bounds, hence the
		// intrinsic size is set once here.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		tv7 = (TextView) findViewById(R.id.tv7);
		level = (RatingBar) findViewById(R.id.level);
		level1 = (RatingBar) findViewById(R.id.level1);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		et_answer = (LimitNumEditText) findViewById(R.id.et_answer);
		et_answer.setOnTextCountChangeListener(this);

		mEtAnswerNum = (TextView) findViewById(R.id.tv_explore_num);

		btn_submit.setOnClickListener(this);

		bar1 = (ProgressBar) findViewById(R.id.bar2);
		barText1 = (TextView) findViewById(R.id.barText2);
		bar3 = (ProgressBar) findViewById(R.id.bar3);
		barText3 = (TextView) findViewById(R.id.barText3);

		time = (TextView) findViewById(R.id.time);

		content2 = (TextView) findViewById(R.id.content2);

		// The "key" extra selects how the issue is loaded: 0 and 1 only clear stale shared data
		// and continue to the version check below, while 2 builds the issue from Const.info and
		// skips that check.
		mode = getIntent().getIntExtra("key", 0);
		switch (mode) {
		case 0:
			// Mode 0 drops Const.info and Const.mapE only when they refer to this same issue, so
			// pending data for a different issue stays in place.
			if (null != Const.info) {
				if (id.equals(Const.info.issueid + "")) {
					Const.info = null;
				}
			}
			if (null != Const.mapE) {
				if (id.equals(Const.mapE.issueid + "")) {
					Const.mapE = null;
				}
			}
			break;
		case 1:
			Const.mapE = null;
			break;
		case 2:
			// Mode 2 builds a minimal ExploreItem from the PicInfo in Const.info (id, title, file
			// name) and shows it through setValue1 in answer-entry state; Const.info is then
			// cleared so it is used once.
			setView1(8);
			data = Const.info;
			if (null != data) {
				id = data.issueid + "";
				item = new ExploreItem();
				item.cii.id = data.issueid;
				item.cii.issueId = data.issueid;
				item.cii.title = data.title;
				item.cii.upFileName = data.filename;
				setValue1();
			}
			Const.info = null;
			break;
		}
		if (mode != 2) {
			// The stored version is keyed by class, account and issue id, so each student and
			// issue has its own version counter.
			int versionnumber = ShareData
					.getShareIntData("hwversion_" + Const.classid + "_"
							+ Const.accounts + "_" + id);
			item = UserUtil.getMutualItem(this, id);
			versionNumber = getIntent().getIntExtra("versionNumber", 0);
			// A newer version always refetches; for example an intent version 3 against a stored 2
			// calls getExplore, while 2 against 2 goes on to the cached item.
			if (versionNumber > versionnumber) {
				getExplore();
			} else {
				if (null != item) {
					if (item.cii.id > 0) {
						// A cached answer that has an account and a file type but no server,
						// transformed or uploaded file name and whose local file is missing cannot
						// show its attachment, so the issue is fetched again instead of using the
						// cache.
						if (!CommonUtil.isBlank(item.ia.accounts)
								&& item.ia.answerType > 0
								&& CommonUtil.isBlank(item.ia.filePath)
								&& CommonUtil.isBlank(item.ia.transformFilePath)
								&& CommonUtil.isBlank(item.ia.upFileName)
								&& (CommonUtil.isBlank(item.ia.filePath1) || !new File(
										item.ia.filePath1).exists())) {
							getExplore();
						} else {
							setValue();
						}
					} else
						getExplore();
				} else
					getExplore();
			}
		}
		// These lines run after every mode branch, so in mode 2 they show the picker buttons again
		// after setValue1 hid them and set type back to 1.
		btn1.setVisibility(View.GONE);
		video.setVisibility(View.VISIBLE);
		sound_recording.setVisibility(View.VISIBLE);
		photograph.setVisibility(View.VISIBLE);
		word.setVisibility(View.VISIBLE);
		// fag becomes 2 only in setValue or setValue1 when the issue has a file, and only then is
		// the button that opens ImageActivity on that file shown.
		if (fag == 2) {
			image.setVisibility(View.VISIBLE);
		}
		type = 1;
	}

	// Without a network the cached item is shown as it is; setValue returns early when there is
	// none, so the screen stays empty apart from the toast.
	private void getExplore() {
		if (CommonUtil.isNetworkAvailable(this)) {
			getValue();
		} else {
			setValue();
			CommonUtil.showToast(this, R.string.net);
		}
	}

	@Override
	public void onClick(View v) {
		// A fresh PictureInfo is created for each click; only the picker cases fill it and store
		// it in Const.numMap.
		PictureInfo info = new PictureInfo();
		switch (v.getId()) {
		case R.id.huping:
			// Reopens the screen for another issue: a pending PicInfo in Const.info is shown
			// directly, otherwise a pending Const.mapE issue is fetched by id, and both shared
			// slots are cleared afterwards.
			setView1(8);
			setView(8);
			data = Const.info;
			if (null != data) {
				id = data.issueid + "";
				item = new ExploreItem();
				item.cii.id = data.issueid;
				item.cii.title = data.title;
				item.cii.issueId = data.issueid;
				setValue1();
			} else {
				if (null != Const.mapE) {
					id = Const.mapE.issueid + "";
					getExplore();
				}
			}
			Const.info = null;
			Const.mapE = null;
			break;
		case R.id.word:
			fragment(1);
			break;
		case R.id.btn_submit:
			// The submit button's role depends on flag: 4 sends a peer review, 1 submits an
			// answer, 2 (answer already shown, button reads redo) resets to an empty answer form
			// and sets flag to 1, and 3 does nothing because the button is hidden then.
			switch (flag) {
			case 4:
				answer1();
				break;
			case 1:
				saveValue();
				break;
			case 2:
				rg.setVisibility(View.GONE);
				media.setVisibility(View.VISIBLE);
				video.setVisibility(View.VISIBLE);
				sound_recording.setVisibility(View.VISIBLE);
				photograph.setVisibility(View.VISIBLE);
				word.setVisibility(View.VISIBLE);
				image.setVisibility(View.VISIBLE);
				view2.setVisibility(View.GONE);
				btn_submit.setText(R.string.submit);
				et.setText("");
				flag = 1;
				pic.setVisibility(View.GONE);
				ivOK.setVisibility(View.GONE);
				key = 0;
				file = new ThreadImage();
				break;
			}
			break;
		case R.id.iv1:
			if (!CommonUtil.isBlank(file1.filePath)) {
				// key1 is the type of the shown answer file: 1 opens it as a picture, 2 and 3 both
				// go to the video player.
				switch (key1) {
				case 1:
					CommonUtil.pic(file1.filePath, this);
					break;
				case 2:
					CommonUtil.video(file1.filePath, this, 1);
					break;
				case 3:
					CommonUtil.video(file1.filePath, this, 1);
					break;
				}
			}
			break;
		case R.id.ivCancel:
			quit();
			break;
		case R.id.ivimage:
			if (!CommonUtil.isBlank(fagFile)) {
				CommonUtil.pic(fagFile, this);
			}
			break;
		case R.id.image:
			if (!CommonUtil.isBlank(fagFile)) {
				Intent intent = new Intent(this, ImageActivity.class);
				intent.putExtra("path", fagFile);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.sound_recording:
			// The request code (200 here, 300 for photos, 100 for video) doubles as the key into
			// Const.numMap, where onActivityResult finds this PictureInfo; its key field (5, 1 or
			// 3) picks the branch there.
			info.id = Integer.valueOf(id);
			CommonUtil.log(ExploreA.class, "录音：" + info.id);
			info.key = 5;
			Const.numMap.put(200, info);
			Intent intent = new Intent(this, WzzyLuYinActivity.class);
			intent.putExtra("id", info.id);
			startActivityForResult(intent, 200);
			break;
		case R.id.photograph:
			info.id = Integer.valueOf(id);
			CommonUtil.log(ExploreA.class, "照相：" + info.id);
			info.key = 1;
			Const.numMap.put(300, info);
			pu.doPickPhotoAction(300);
			break;
		case R.id.video:
			info.id = Integer.valueOf(id);
			CommonUtil.log(ExploreA.class, "视频：" + info.id);
			info.key = 3;
			Const.numMap.put(100, info);
			pu.getVideo(100);

			break;
		case R.id.mutual:
			// Enters peer-review state (flag 4): the review box and rating are cleared and
			// enabled, and the classmate's answer held in the MutualInfo field info is rendered
			// below.
			rg.setVisibility(View.GONE);
			media.setVisibility(View.GONE);
			btn_submit.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			view3.setVisibility(View.VISIBLE);
			view4.setVisibility(View.VISIBLE);
			et_answer.setEnabled(true);
			level.setEnabled(true);
			et_answer.setText("");
			level.setRating(0);
			view5.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
			iv.setBackgroundResource(R.drawable.mutual1);
			btn_submit.setText(R.string.submit);
			content2.setText("");
			new TextTask(content2, this.info.answer, getter).start();
			iv1.setBackgroundResource(R.drawable.mylesson_item_bg);
			setView(8);
			flag = 4;
			// The classmate's file type maps to a Download2Task type argument the same way as in
			// load(): 1 becomes 3, 2 becomes 1 and 3 becomes 2; each task is kept in threadMap so
			// destory can stop it.
			key1 = this.info.filetype;

			iv1.setEnabled(false);
			iv1.setVisibility(View.VISIBLE);
			iv1.setImageDrawable(null);
			switch (key1) {
			case 0:
				iv1.setVisibility(View.INVISIBLE);
				break;
			case 1:
				bar1.setVisibility(View.VISIBLE);
				barText1.setVisibility(View.VISIBLE);
				barText1.setText("0%");
				Download2Task thread = new Download2Task(myHandler, this.info.filename, 1,
						iv1, 3, -1);
				thread.execute();
				threadMap.put(this.info.filename, thread);
				break;
			case 2:
				bar1.setVisibility(View.VISIBLE);
				barText1.setVisibility(View.VISIBLE);
				barText1.setText("0%");
				Download2Task thread1 = new Download2Task(myHandler, this.info.filename, 1,
						iv1, 1, -1);
				thread1.execute();
				threadMap.put(this.info.filename, thread1);
				break;
			case 3:
				bar1.setVisibility(View.VISIBLE);
				barText1.setVisibility(View.VISIBLE);
				barText1.setText("0%");
				Download2Task thread2 = new Download2Task(myHandler, this.info.filename, 1,
						iv1, 2, -1);
				thread2.execute();
				threadMap.put(this.info.filename, thread2);
				break;
			}
			break;
		case R.id.pic:
			// key follows the same type codes as key1, but for the attachment picked for the new
			// answer.
			if (!CommonUtil.isBlank(file.filePath)) {
				switch (key) {
				case 1:
					CommonUtil.pic(file.filePath, this);
					break;
				case 2:
					CommonUtil.video(file.filePath, this, 1);
					break;
				case 3:
					CommonUtil.video(file.filePath, this, 1);
					break;
				}
			}
			break;
		case R.id.ivOK:
			// Discards the picked attachment by resetting key and file, so a following submit
			// sends text only.
			pic.setVisibility(View.GONE);
			ivOK.setVisibility(View.GONE);
			key = 0;
			file = new ThreadImage();
			break;
		}
		// The base class also receives every click, after the cases handled here.
		super.onClick(v);
	}

	private void quit() {
		// Without a positive partid nothing is opened and the caller just finishes.
		if (partid > 0) {
			Intent intent = new Intent(ExploreA.this, MyLessonInfoA.class);
			intent.putExtra("id", courseid);
			intent.putExtra("partid", partid);
			intent.putExtra("subjectid", subjectid);
			intent.putExtra("p_type", p_type);
			intent.putExtra("versionNumber", 0);
			startActivity(intent);
		}
	}

	// frameTopTag stays true until the drawing area's forbidden rectangle has been measured once;
	// frameTop is the scroll view's top in window coordinates.
	private boolean frameTopTag = true;
	private int frameTop = 0;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Measured on focus because view positions are only valid after layout; fragment() reads
		// frameTop later.
		if (hasFocus) {
			int[] location = new int[2];
			scroll.getLocationInWindow(location);
			frameTop = location[1];
		}
	}

	// flag 1 opens the drawing panel with the tab chosen by fragmentTag, and any other value
	// closes it; the parameter shadows the field of the same name.
	private void fragment(int flag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		if (flag == 1) {
			frame.setVisibility(View.VISIBLE);
			group.setVisibility(View.VISIBLE);
			media.setVisibility(View.GONE);
			btn_submit.setVisibility(View.GONE);
			switch (fragmentTag) {
			case 1:
				// Each fragment is created and added only once and afterwards only shown or
				// hidden, so switching tabs keeps what was drawn on each.
				if (finger == null) {
					finger = new FingerFragment();
					transaction.add(R.id.frame, finger);
				}
				transaction.show(finger);
				if (tuya != null) {
					transaction.hide(tuya);
				}
				group1.setCompoundDrawables(null, null, null, drawable);
				group2.setCompoundDrawables(null, null, null, null);
				break;
			case 2:
				if (tuya == null) {
					tuya = new TuyaFragment();
					transaction.add(R.id.frame, tuya);
				}
				transaction.show(tuya);
				if (finger != null) {
					transaction.hide(finger);
				}
				group1.setCompoundDrawables(null, null, null, null);
				group2.setCompoundDrawables(null, null, null, drawable);
				break;
			}
			// The rectangle is read in a posted runnable because frame was just made visible and
			// has no on-screen bounds until the next layout pass.
			if (frameTopTag) {
				frameTopTag = false;
				frame.post(new Runnable() {
					@Override
					public void run() {
						Rect forbidRect = new Rect();
						frame.getGlobalVisibleRect(forbidRect);
						scroll.setForbiddenRect(forbidRect, frameTop);
					}
				});
			}
		} else {
			// Closing removes both fragments and drops the references, so the next opening starts
			// with empty drawings.
			frame.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
			media.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.VISIBLE);
			if (finger != null) {
				transaction.remove(finger);
				finger = null;
			}
			if (tuya != null) {
				transaction.remove(tuya);
				tuya = null;
			}
			frameTopTag = true;
			// Passing null removes the region that scroll was told to handle differently while the
			// drawing panel was open.
			scroll.setForbiddenRect(null, frameTop);
		}
		transaction.commit();
	}

	private AsyncImageGetter getter;
	// fag is 1 by default and 2 once the issue has its own file.
	private int fag = 1;
	// Answer state: 1 entering an answer, 2 own answer shown, 3 own answer shown with a review, 4
	// reviewing a classmate's answer.
	private int flag = 1;
	private FingerFragment finger;
	private TuyaFragment tuya;
	// Drawing tab in use: 1 for FingerFragment, 2 for TuyaFragment.
	private int fragmentTag = 1;
	// Set to 2 where the picker buttons are hidden (successful, setValue1) and to 1 in initView
	// and in the unanswered branch of setValue.
	private int type = 2;
	private ExploreItem item;

	// Switches to the answered state after a successful submit, using item.ia, which the caller
	// has just replaced with the submitted answer, and the still-held attachment in file.
	private void data1() {
		rg.setVisibility(View.GONE);
		media.setVisibility(View.GONE);
		view2.setVisibility(View.VISIBLE);
		flag = 2;
		iv.setVisibility(View.GONE);
		// The answer time is the device's local clock in yyyy-MM-dd HH:mm:ss, not a time returned
		// by the server.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		item.ia.answerTime = formatter.format(curDate);
		time.setText(item.ia.answerTime);
		btn_submit.setText(R.string.redo);
		item.ia.answer = et.getText().toString().trim();
		content2.setText(item.ia.answer);
		item.ia.answerType = key;

		key1 = item.ia.answerType;

		iv1.setEnabled(false);
		iv1.setImageDrawable(null);
		iv1.setVisibility(View.VISIBLE);

		// The picked local file is kept as filePath1 so the preview can be shown from disk without
		// a download.
		item.ia.filePath1 = file.filePath;
		String str = "";
		String filename = "";
		// n records where filename came from: 1 for a local or transformed path, 2 for the
		// uploaded name; down() uses it to choose what to download. Example: logged in, upFileName
		// "x.jpg", both paths blank, key1 1 gives filename "x.jpg", n 2, str "".
		int n = 1;
		if (Const.logined && !CommonUtil.isBlank(item.ia.upFileName)) {
			filename = item.ia.upFileName;
			n = 2;
		}
		if (!CommonUtil.isBlank(item.ia.filePath)) {
			str = item.ia.filePath;
		} else if (!CommonUtil.isBlank(item.ia.transformFilePath)) {
			str = item.ia.transformFilePath;
		}
		if (n == 1) {
			filename = str;
		}
		// Even when not logged in, the uploaded name is used when there is no path at all and the
		// answer has a file type.
		if (CommonUtil.isBlank(str) && !CommonUtil.isBlank(item.ia.upFileName)
				&& key1 > 0) {
			filename = item.ia.upFileName;
			n = 2;
		}
		switch (key1) {
		case 0:
			iv1.setVisibility(View.INVISIBLE);
			break;
		case 1:
			// The local copy is only shown directly when no file name was derived; otherwise
			// down() checks the cache and starts a download.
			if (CommonUtil.isBlank(filename)
					&& !CommonUtil.isBlank(item.ia.filePath1)
					&& new File(item.ia.filePath1).exists()) {
				file1.filePath = item.ia.filePath1;
				file1.name = file1.filePath.substring(file1.filePath
						.lastIndexOf("/") + 1);
				BitmapDrawable d = new BitmapDrawable(
						PicUtil.compressPic(file1.filePath));
				iv1.setBackgroundDrawable(d);
				iv1.setEnabled(true);
			} else {
				bar1.setVisibility(View.VISIBLE);
				barText1.setVisibility(View.VISIBLE);
				barText1.setText("0%");
				down(filename, 1, n, str);
			}
			break;
		case 2:
			if (CommonUtil.isBlank(filename)
					&& !CommonUtil.isBlank(item.ia.filePath1)
					&& new File(item.ia.filePath1).exists()) {
				file1.filePath = item.ia.filePath1;
				file1.name = file1.filePath.substring(file1.filePath
						.lastIndexOf("/") + 1);
				Bitmap bitmap = ThumbnailUtils.extractThumbnail(
						ThumbnailUtils.createVideoThumbnail(file1.filePath,
								Thumbnails.MINI_KIND), 200, 200);
				BitmapDrawable d = new BitmapDrawable(bitmap);
				iv1.setBackgroundDrawable(d);
				iv1.setEnabled(true);
				iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
			} else {
				bar1.setVisibility(View.VISIBLE);
				barText1.setVisibility(View.VISIBLE);
				barText1.setText("0%");
				down(filename, 2, n, str);
			}
			break;
		case 3:
			if (CommonUtil.isBlank(filename)
					&& !CommonUtil.isBlank(item.ia.filePath1)
					&& new File(item.ia.filePath1).exists()) {
				file1.filePath = item.ia.filePath1;
				file1.name = file1.filePath.substring(file1.filePath
						.lastIndexOf("/") + 1);
				iv1.setBackgroundResource(R.drawable.ic_launcher);
				iv1.setEnabled(true);
			} else {
				bar1.setVisibility(View.VISIBLE);
				barText1.setVisibility(View.VISIBLE);
				barText1.setText("0%");
				down(filename, 3, n, str);
			}
			break;
		}

		// Items that came from a PicInfo for this same issue are not cached, so a later open does
		// not mistake them for a fetched issue.
		if (null != item) {
			if (null == data || !(id.equals(data.issueid + ""))) {
				UserUtil.addMutualItem(this, item);
			}
		}
		// Clearing file and key afterwards means a redo starts without the old attachment.
		file = new ThreadImage();
		key = 0;
	}

	// Answer text after escaping and encoding in saveValue, read by saveValueContent when it
	// builds the request.
	String str;
	// Receives the NetTaskBase replies; msg.what is the number passed to obtainMessage by the
	// request method: 1 getValue, 2 saveValue1, 3 saveValueContent, 4 saveValue2.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseBody result = (ResponseBody) msg.obj;
			switch (msg.what) {
			case 1:
				ProgressUtil.hide();
				// On success the version is stored and the item cached before display, so a later
				// open with the same version uses the cache.
				if (Const.result.equals(result.base.code)) {
					ShareData.setShareIntData("hwversion_" + Const.classid
							+ "_" + Const.accounts + "_" + id, versionNumber);
					item = (ExploreItem) result;
					if (null != item) {
						UserUtil.addMutualItem(ExploreA.this, item);
					}
					setValue();
				} else {
					// Code "999" falls back to the cached copy of this issue and still shows the
					// server's message.
					if (result.base.code.equals("999")) {
						item = UserUtil.getMutualItem(ExploreA.this, id);
						setValue();
						toast(result.base.message);
					} else {
						toast(result.base.message);
					}
				}
				break;
			case 2:
				ProgressUtil.hide();
				if (result.base.code.equals("200")) {
					toast("提交成功");
					// Only after the server accepts the file does the submitted IaInfo replace
					// item.ia.
					item.ia = ia;
					data1();
				} else {
					toast(result.base.message);
					LogUtil.saveUpLoad("课下，探究上传失败code= " + result.base.code
							+ "，失败文件：" + ia.answerType + "---"
							+ "socket是否连接：" + logined);
				}
				break;
			case 3:
				ProgressUtil.hide();
				LogUtil.saveUpLoad("课下，探究文本上传结果为code= " + result.base.code
						+ ",是否有文件：" + ia.answerType + "---" + "socket是否连接："
						+ logined);
				if (result.base.code.equals("200")) {
					toast("提交成功");
					// A text success with an attachment goes on to the file upload, whose reply
					// comes back as message 2; without one the answer is final here.
					if (ia.answerType != 0) {
						saveValue1();
					} else {
						item.ia = ia;
						data1();
					}
				} else {
					toast("提交失败");
				}
				break;
			case 4:	// 互评结果（课后没有 017 回执）
				ProgressUtil.hide();
				if (Const.result.equals(result.base.code)) {
					reviewSubmitted();
				} else {
					toast("提交失败!");
				}
				break;
			}
		}
	};

	/** 互评已提交：锁定评价，把结果交回列表 */
	private void reviewSubmitted() {
		// The review for this issue is removed from the shared pending map so setValue no longer
		// offers it.
		Const.mapMutual.remove(info.issueid);
		et_answer.setEnabled(false);
		level.setEnabled(false);
		btn_submit.setVisibility(View.INVISIBLE);
		Intent intent1 = getIntent();
		// The caller's list position is echoed back unchanged so the list can update that row.
		intent1.putExtra("position", getIntent().getIntExtra("position", 0));
		ExploreA.this.setResult(Activity.RESULT_OK, intent1);
		toast("提交成功!");
		// If a review of the student's own answer has already arrived through code 016, the screen
		// is rebuilt to show it.
		if (null != Const.mapMutual1.get(item.cii.id + "")) {
			show1();
		}
	}

	private void getValue() {
		ProgressUtil.show(this, "");
		ClientParams params = new ClientParams();
		params.url = "/course/clientinterface/sCourseIssueInfo.action";
		// The request is keyed by issue id, class and account, and its ExploreItem reply is
		// delivered to handler as message 1.
		params.params = "id=" + id + "&classid=" + Const.classid
				+ "&accounts=" + Const.accounts;
		params.schoolUrl = Const.schoolUrl;
		new NetTaskBase(handler.obtainMessage(1),
				params, ExploreItem.class).execute();
	}

	private void saveValue() {
		str = et.getText().toString().trim();
		// An answer needs text or an attachment; text containing emoji is refused before anything
		// is sent.
		if (CommonUtil.isBlank(str) && CommonUtil.isBlank(file.filePath)) {
			toast("请填写答案");
			return;
		} else {
			if (CommonUtil.filterEmoji(str)) {
				toast(CommonUtil.getStr(this, R.string.toast_emoji_unsubmit));
				return;
			}
		}
		// A space is inserted on the inner side of each angle bracket, for example "a<b" becomes
		// "a< b", before the text is encoded.
		str = str.replace("<", "< ").replace(">", " >");
		str = CommonUtil.enCodeStr(str);
		// The answer is built into the field ia rather than item.ia; handler and the receiver copy
		// it over only when the submit succeeds.
		ia = new IaInfo();
		ia.accounts = Const.accounts;
		ia.name = Const.username;
		ia.answer = str;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		ia.answerTime = formatter.format(curDate);
		ia.answerType = key;
		ia.filePath1 = file.filePath;
		ia.fileName = file.name;
		ia.filePath = "";

		// The login flag is captured for the upload log lines written when the reply arrives.
		logined = Const.logined;
		saveValueContent();
	}

	private void saveValueContent() {
		ProgressUtil.show(this, "");
		ClientParams params = new ClientParams();
		params.url = "/course/clientinterface/saveAnswerIssueAsText.action";
		// The text request carries the attachment type and file name, so the server knows a file
		// will follow; the reply arrives as message 3.
		params.params = "classid=" + Const.classid + "&issueid="
				+ item.cii.issueId + "&name=" + Const.username
				+ "&accounts=" + Const.accounts + "&roleid="
				+ Const.roleid + "&answer=" + str + "&type=" + key
				+ "&upFileName=" + file.name;
		params.schoolUrl = Const.schoolUrl;
		new NetTaskBase(
				handler.obtainMessage(3),
				params, ResponseBody.class).execute();
		log("云端开始提交“文本”答案");
		LogUtil.saveUpLoad("课下，探究“文本”答案云端提交，文件名：" + file.name);
	}

	private void saveValue1() {
		ClientParams params = new ClientParams();
		params.url = "/course/clientinterface/saveAnswerIssueAsFile.action";
		// The file request reads only ia, so it still describes the answer being submitted even
		// after the field file is reset.
		params.map.put("issueid", "" + item.cii.issueId);
		params.map.put("name", Const.username);
		params.map.put("accounts", Const.accounts);
		params.map.put("roleid", Const.roleid + "");
		params.map.put("type", ia.answerType + "");
		params.map.put("upFileName", ia.fileName);
		// This local ThreadImage shadows the field file; the log line below reads the field
		// through this.file.
		ThreadImage file = new ThreadImage();
		file.filePath = ia.filePath1;
		file.name = ia.fileName;
		params.list = file;
		params.schoolUrl = Const.schoolUrl;
		new NetTaskBase(
				handler.obtainMessage(2),
				params, ResponseBody.class).start();
		log("云端开始提交“文件”答案");
		LogUtil.saveUpLoad("课下，探究云端提交文件，文件名：" + this.file.name);
	}

	private void setValue() {
		// Nothing is shown until an issue with a non-zero id is available.
		if (item == null || item.cii.id == 0) {
			return;
		}
		// A review received earlier through code 016 is merged into the answer, so the reviewed
		// state can be shown without refetching.
		if (Const.mapMutual1.get(item.cii.id + "") != null) {
			ResultItem in = Const.mapMutual1.get(item.cii.id + "");
			item.ia.comment = in.comment;
			item.ia.commentAccounts = in.accounts;
			item.ia.commentName = in.name;
			item.ia.scores = in.scores;
		}
		title.setText(item.cii.title);
		// The issue is shown as text when it has no file of its own; otherwise its file is looked
		// up and the image view is used, and fag becomes 2.
		if (CommonUtil.isBlank(item.cii.upFileName)) {
			content.setVisibility(View.VISIBLE);
			ivImage.setVisibility(View.GONE);
			log("显示文本：" + item.cii.issueContent);
			new TextTask(content, item.cii.issueContent, getter).start();
		} else {
			content.setVisibility(View.GONE);
			ivImage.setVisibility(View.VISIBLE);
			fag = 2;
			bar3.setVisibility(View.VISIBLE);
			barText3.setVisibility(View.VISIBLE);
			barText3.setText("0%");
			download(item.cii.upFileName, 1);
		}
		pic.setImageDrawable(null);
		iv1.setImageDrawable(null);
		// An answer without an account means the student has not answered yet, so the empty answer
		// form is shown with flag 1.
		if (CommonUtil.isBlank(item.ia.accounts)) {
			flag = 1;
			rg.setVisibility(View.GONE);
			media.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setText(R.string.submit);
			view2.setVisibility(View.GONE);
			view3.setVisibility(View.GONE);
			view4.setVisibility(View.GONE);
			view5.setVisibility(View.GONE);
			et.setText("");
			file = new ThreadImage();
			key = 0;
			type = 1;
		} else {
			// Answered but not reviewed: the answer is shown read-only and the button becomes redo
			// (flag 2).
			if (CommonUtil.isBlank(item.ia.commentAccounts)) {
				media.setVisibility(View.GONE);
				flag = 2;
				btn_submit.setVisibility(View.VISIBLE);
				view2.setVisibility(View.VISIBLE);
				view3.setVisibility(View.GONE);
				view4.setVisibility(View.GONE);
				view5.setVisibility(View.GONE);
				iv.setVisibility(View.GONE);

				time.setText(item.ia.answerTime);
				btn_submit.setText(R.string.redo);
				new TextTask(content2, item.ia.answer, getter).start();

				key1 = item.ia.answerType;

				iv1.setEnabled(false);
				iv1.setVisibility(View.VISIBLE);

				String str = "";
				String filename = "";
				int n = 1;
				// Same file-name choice as in data1: the uploaded name when logged in, otherwise
				// the local or transformed path, with n set to match.
				if (Const.logined && !CommonUtil.isBlank(item.ia.upFileName)) {
					filename = item.ia.upFileName;
					n = 2;
				}
				if (!CommonUtil.isBlank(item.ia.filePath)) {
					str = item.ia.filePath;
				} else if (!CommonUtil.isBlank(item.ia.transformFilePath)) {
					str = item.ia.transformFilePath;
				}
				if (n == 1) {
					filename = str;
				}
				if (CommonUtil.isBlank(str)
						&& !CommonUtil.isBlank(item.ia.upFileName) && key1 > 0) {
					filename = item.ia.upFileName;
					n = 2;
				}
				switch (key1) {
				case 0:
					iv1.setVisibility(View.INVISIBLE);
					break;
				case 1:
					if (CommonUtil.isBlank(filename)
							&& !CommonUtil.isBlank(item.ia.filePath1)
							&& new File(item.ia.filePath1).exists()) {
						file1.filePath = item.ia.filePath1;
						file1.name = file1.filePath.substring(file1.filePath
								.lastIndexOf("/") + 1);
						BitmapDrawable d = new BitmapDrawable(
								PicUtil.compressPic(file1.filePath));
						iv1.setBackgroundDrawable(d);
						iv1.setEnabled(true);
					} else {
						bar1.setVisibility(View.VISIBLE);
						barText1.setVisibility(View.VISIBLE);
						barText1.setText("0%");
						down(filename, 1, n, str);
					}
					break;
				case 2:
					if (CommonUtil.isBlank(filename)
							&& !CommonUtil.isBlank(item.ia.filePath1)
							&& new File(item.ia.filePath1).exists()) {
						file1.filePath = item.ia.filePath1;
						file1.name = file1.filePath.substring(file1.filePath
								.lastIndexOf("/") + 1);
						Bitmap bitmap = ThumbnailUtils.extractThumbnail(
								ThumbnailUtils.createVideoThumbnail(
										file1.filePath, Thumbnails.MINI_KIND),
								200, 200);
						BitmapDrawable d = new BitmapDrawable(bitmap);
						iv1.setBackgroundDrawable(d);
						iv1.setEnabled(true);
						iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
					} else {
						bar1.setVisibility(View.VISIBLE);
						barText1.setVisibility(View.VISIBLE);
						barText1.setText("0%");
						down(filename, 2, n, str);
					}
					break;
				case 3:
					if (CommonUtil.isBlank(filename)
							&& !CommonUtil.isBlank(item.ia.filePath1)
							&& new File(item.ia.filePath1).exists()) {
						file1.filePath = item.ia.filePath1;
						file1.name = file1.filePath.substring(file1.filePath
								.lastIndexOf("/") + 1);
						iv1.setBackgroundResource(R.drawable.ic_launcher);
						iv1.setEnabled(true);
					} else {
						bar1.setVisibility(View.VISIBLE);
						barText1.setVisibility(View.VISIBLE);
						barText1.setText("0%");
						down(filename, 3, n, str);
					}
					break;
				}

			} else {
				// Answered and reviewed (flag 3): the button is hidden, so the answer can no
				// longer be redone here.
				flag = 3;
				btn_submit.setVisibility(View.INVISIBLE);
				btn_submit.setText(R.string.submit);
				view2.setVisibility(View.VISIBLE);
				view5.setVisibility(View.VISIBLE);
				view3.setVisibility(View.GONE);
				view4.setVisibility(View.GONE);

				time.setText(item.ia.answerTime);
				new TextTask(content2, item.ia.answer, getter).start();
				tv7.setText(item.ia.commentName + "对我的评论："
						+ item.ia.comment);

				// Scores are stored as ten times the stars and divided with integer division; for
				// example 35 becomes a rating of 3.
				level1.setRating(item.ia.scores / 10);

				key1 = item.ia.answerType;

				iv1.setEnabled(false);
				iv1.setVisibility(View.VISIBLE);

				String str = "";
				String filename = "";
				int n = 1;
				if (Const.logined && !CommonUtil.isBlank(item.ia.upFileName)) {
					filename = item.ia.upFileName;
					n = 2;
				}
				if (!CommonUtil.isBlank(item.ia.filePath)) {
					str = item.ia.filePath;
				} else if (!CommonUtil.isBlank(item.ia.transformFilePath)) {
					str = item.ia.transformFilePath;
				}
				if (n == 1) {
					filename = str;
				}
				if (CommonUtil.isBlank(str)
						&& !CommonUtil.isBlank(item.ia.upFileName) && key1 > 0) {
					filename = item.ia.upFileName;
					n = 2;
				}
				switch (key1) {
				case 0:
					iv1.setVisibility(View.INVISIBLE);
					break;
				case 1:
					if (CommonUtil.isBlank(filename)
							&& !CommonUtil.isBlank(item.ia.filePath1)
							&& new File(item.ia.filePath1).exists()) {
						file1.filePath = item.ia.filePath1;
						file1.name = file1.filePath.substring(file1.filePath
								.lastIndexOf("/") + 1);
						BitmapDrawable d = new BitmapDrawable(
								PicUtil.compressPic(file1.filePath));
						iv1.setBackgroundDrawable(d);
						iv1.setEnabled(true);
					} else {
						bar1.setVisibility(View.VISIBLE);
						barText1.setVisibility(View.VISIBLE);
						barText1.setText("0%");
						down(filename, 1, n, str);
					}
					break;
				case 2:
					if (CommonUtil.isBlank(filename)
							&& !CommonUtil.isBlank(item.ia.filePath1)
							&& new File(item.ia.filePath1).exists()) {
						file1.filePath = item.ia.filePath1;
						file1.name = file1.filePath.substring(file1.filePath
								.lastIndexOf("/") + 1);
						Bitmap bitmap = ThumbnailUtils.extractThumbnail(
								ThumbnailUtils.createVideoThumbnail(
										file1.filePath, Thumbnails.MINI_KIND),
								200, 200);
						BitmapDrawable d = new BitmapDrawable(bitmap);
						iv1.setBackgroundDrawable(d);
						iv1.setEnabled(true);
						iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
					} else {
						bar1.setVisibility(View.VISIBLE);
						barText1.setVisibility(View.VISIBLE);
						barText1.setText("0%");
						down(filename, 2, n, str);
					}
					break;
				case 3:
					if (CommonUtil.isBlank(filename)
							&& !CommonUtil.isBlank(item.ia.filePath1)
							&& new File(item.ia.filePath1).exists()) {
						file1.filePath = item.ia.filePath1;
						file1.name = file1.filePath.substring(file1.filePath
								.lastIndexOf("/") + 1);
						iv1.setBackgroundResource(R.drawable.ic_launcher);
						iv1.setEnabled(true);
					} else {
						bar1.setVisibility(View.VISIBLE);
						barText1.setVisibility(View.VISIBLE);
						barText1.setText("0%");
						down(filename, 3, n, str);
					}
					break;
				}
			}
		}
		// A classmate's answer waiting for review is offered through setView(0); it also becomes
		// the info used by the mutual button.
		if (Const.mapMutual.get(item.cii.id) != null) {
			info = Const.mapMutual.get(item.cii.id);
			setView(0);
		}
	}

	// Shows an issue that came as a PicInfo: only the title and file are known, so the content
	// text is hidden and the answer form is reset with the pickers hidden.
	private void setValue1() {
		title.setText(data.title);
		content.setVisibility(View.GONE);
		ivImage.setVisibility(View.VISIBLE);
		fag = 2;
		if (!CommonUtil.isBlank(data.filename)) {
			bar3.setVisibility(View.VISIBLE);
			barText3.setVisibility(View.VISIBLE);
			barText3.setText("0%");
			download(data.filename, 1);
		}

		flag = 1;
		rg.setVisibility(View.GONE);
		media.setVisibility(View.VISIBLE);
		btn_submit.setText(R.string.submit);
		btn_submit.setVisibility(View.VISIBLE);
		view2.setVisibility(View.GONE);
		view3.setVisibility(View.GONE);
		view4.setVisibility(View.GONE);
		view5.setVisibility(View.GONE);
		et.setText("");
		file = new ThreadImage();
		key = 0;
		btn1.setBackgroundResource(R.drawable.ic_option_expand);
		video.setVisibility(View.GONE);
		sound_recording.setVisibility(View.GONE);
		photograph.setVisibility(View.GONE);
		word.setVisibility(View.GONE);
		image.setVisibility(View.GONE);
		pic.setVisibility(View.GONE);
		ivOK.setVisibility(View.GONE);
		type = 2;
		pic.setImageDrawable(null);
		iv1.setImageDrawable(null);
	}

	// Called once an attachment has been picked: shows its preview and the discard button and
	// hides the picker buttons, so at most one file is attached.
	private void successful() {
		pic.setVisibility(View.VISIBLE);
		ivOK.setVisibility(View.VISIBLE);

		btn1.setBackgroundResource(R.drawable.ic_option_expand);
		video.setVisibility(View.GONE);
		sound_recording.setVisibility(View.GONE);
		photograph.setVisibility(View.GONE);
		word.setVisibility(View.GONE);
		image.setVisibility(View.GONE);
		type = 2;

	}

	// file is the attachment for the answer being written; file1 is the file of the answer
	// currently displayed.
	private ThreadImage file = new ThreadImage();
	private ThreadImage file1 = new ThreadImage();
	private int key = 0;
	private int key1 = 0;

	// Receives the path of a saved picture; on a blank path nothing is attached, but the drawing
	// panel is closed with fragment(2) in both cases.
	public void result(String picturePath) {
		if (!CommonUtil.isBlank(picturePath)) {
			pic.setImageDrawable(null);
			successful();
			file.filePath = picturePath;
			// The path is replaced by the one CommonUtil.compressPic returns, and that file is
			// what gets uploaded and previewed.
			file.filePath = CommonUtil.compressPic(file.filePath);
			file.name = file.filePath
					.substring(file.filePath.lastIndexOf("/") + 1);
			key = 1;
			BitmapDrawable d = new BitmapDrawable(
					PicUtil.compressPic(file.filePath));
			pic.setBackgroundDrawable(d);
		}
		fragment(2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers leave their Const.numMap entry in place; onDestroy clears the whole
		// map.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// Request code 0 is the ImageActivity opened from the image button; its result is always a
		// picture.
		if (requestCode == 0) {
			pic.setImageDrawable(null);
			successful();
			file.filePath = data.getStringExtra("filename");
			file.filePath = CommonUtil.compressPic(file.filePath);
			file.name = file.filePath
					.substring(file.filePath.lastIndexOf("/") + 1);
			key = 1;
			BitmapDrawable d = new BitmapDrawable(
					PicUtil.compressPic(file.filePath));
			pic.setBackgroundDrawable(d);
			return;
		}
		// Other request codes are looked up in Const.numMap, where the picker click stored a
		// PictureInfo whose key selects the branch below.
		PictureInfo info = Const.numMap.get(requestCode);
		if (info == null) {
			toast("没有添加成功");
			return;
		}
		switch (info.key) {
		case 5:
			pic.setImageDrawable(null);
			// A recording is expected at a fixed cache path built from the issue id, for example
			// luyin_12.mp3 for issue 12; it is attached with type 3.
			String fileName = CacheConstant.CACHE_LESSON + "/luyin_" + info.id
					+ ".mp3";
			if (!CommonUtil.isBlank(fileName)) {
				file.filePath = FileUtil.getExtensionName(fileName);
				file.name = file.filePath.substring(file.filePath
						.lastIndexOf("/") + 1);
				key = 3;
				pic.setBackgroundResource(R.drawable.ic_launcher);
			}
			break;
		case 4:
			String str = AbsolutePathUtil.getAbsoluteImagePath(ExploreA.this,
					data.getData(), 2);
			// A picked video or picture whose path cannot be resolved removes the map entry and
			// returns before successful() runs.
			if (CommonUtil.isBlank(str)) {
				toast("该视频不存在");
				Const.numMap.remove(requestCode);
				return;
			}
			file.filePath = str;
			file.filePath = FileUtil.getExtensionName(file.filePath);
			file.name = file.filePath.substring(file.filePath
					.lastIndexOf("/") + 1);
			key = 2;
			Bitmap bitmap = ThumbnailUtils.extractThumbnail(
					ThumbnailUtils.createVideoThumbnail(file.filePath,
							Thumbnails.MINI_KIND), 200, 200);
			BitmapDrawable d = new BitmapDrawable(bitmap);
			pic.setBackgroundDrawable(d);
			pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
			break;
		case 1:
			pic.setImageDrawable(null);
			file.filePath = new File(FileUtil.getPath(), info.url).getAbsolutePath();
			file.filePath = CommonUtil.compressPic(file.filePath);
			file.name = file.filePath
					.substring(file.filePath.lastIndexOf("/") + 1);
			key = 1;
			BitmapDrawable dr = new BitmapDrawable(
					PicUtil.compressPic(file.filePath));
			pic.setBackgroundDrawable(dr);
			break;
		case 3:
			String str1 = CommonUtil.getAbsoluteVideoPath(this, data.getData());
			if (!CommonUtil.isBlank(str1)) {
				file.filePath = FileUtil.getExtensionName(str1);
				file.name = file.filePath.substring(file.filePath
						.lastIndexOf("/") + 1);
				key = 2;
				Bitmap bitmap1 = ThumbnailUtils.extractThumbnail(
						ThumbnailUtils.createVideoThumbnail(file.filePath,
								Thumbnails.MINI_KIND), 200, 200);
				BitmapDrawable d1 = new BitmapDrawable(bitmap1);
				pic.setBackgroundDrawable(d1);
				pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
			}
			break;
		case 2:
			String s = AbsolutePathUtil.getAbsoluteImagePath(ExploreA.this,
					data.getData(), 1);
			if (CommonUtil.isBlank(s)) {
				toast("该图片不存在");
				Const.numMap.remove(requestCode);
				return;
			}
			pic.setImageDrawable(null);
			file.filePath = s;
			file.filePath = CommonUtil.compressPic(file.filePath);
			file.name = file.filePath
					.substring(file.filePath.lastIndexOf("/") + 1);
			key = 1;
			BitmapDrawable dr1 = new BitmapDrawable(
					PicUtil.compressPic(file.filePath));
			pic.setBackgroundDrawable(dr1);
			break;
		}
		// Each handled request code is removed so a stale entry cannot be reused by a later
		// result.
		Const.numMap.remove(requestCode);
		successful();
	}

	@Override
	protected void onDestroy() {
		// Clearing numMap and stopping the transfers first means results and callbacks from this
		// screen's pickers and downloads are not acted on later.
		Const.numMap.clear();
		destory();
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		super.onDestroy();
		BMapApiDemoApp.remove(this);
	}

	// Broadcasts the answer as code 018 followed by JSON built by concatenation, with issueid and
	// filetype written as numbers and the other values quoted.
	private void answer(String str, String name) {
		Intent intent = new Intent();
		intent.setAction("action_activity_send_message");
		intent.putExtra("intent_name_send_content", "018{\"accounts\":\""
				+ Const.accounts + "\",\"name\":\"" + Const.username
				+ "\",\"issueid\":" + item.cii.id + ",\"answer\":\"" + str
				+ "\",\"filetype\":" + key + ",\"filename\":\"" + name + "\"}");
		sendBroadcast(intent);
	}

	// Validates the review text, then sends the rating as an integer score of ten times the stars,
	// for example 4.5 stars becomes 45.
	private void answer1() {
		String answer = et_answer.getText().toString().trim();
		if (CommonUtil.isBlank(answer)) {
			toast("内容为空");
			return;
		}
		if (CommonUtil.filterEmoji(answer)) {
			toast(CommonUtil.getStr(this, R.string.toast_emoji_unsubmit));
			return;
		}
		answer = CommonUtil.enCodeStr(answer);
		saveValue2(answer, (int) (level.getRating() * 10));
	}

	private void saveValue2(String str, int level) {
		ProgressUtil.show(this, "");
		ClientParams params = new ClientParams();
		params.url = "/course/clientinterface/saveNewIssuedAnswerScore.action";
		// The review goes to the classmate's account from info.destaccounts and names this user as
		// reviewer; the reply arrives as message 4.
		params.params = "id=" + item.cii.id + "&accounts="
				+ info.destaccounts + "&scores=" + level + "&comment=" + str
				+ "&reviewersAccount=" + Const.accounts + "&reviewersName="
				+ Const.username;
		params.schoolUrl = Const.schoolUrl;
		new NetTaskBase(
				handler.obtainMessage(4),
				params, ResponseBody.class).execute();
		log("云端提交回复saveValue2");
	}

	// Uploads the picked file over FTP while showing progress through hand; the result returns to
	// myHandler as message 8, where success continues with saveValueContent and failure hides the
	// progress.
	private void ftpUpload(String str) {
		hand.sendEmptyMessage(1);
		FTPUtil.upload("/", file.filePath, new FTP.ResultListener() {
			@Override
			public void onResult(boolean result) {
				if (result) {
					myHandler.obtainMessage(8, 1, 0, "1")
							.sendToTarget();
				} else {
					myHandler.obtainMessage(8, 2, 0, "1")
							.sendToTarget();
				}
			}

			@Override
			public void onProcess(long l) {
			}

			@Override
			public void onResult(boolean flag, String str, String cmd) {
			}
		});
	}

	// Shows the progress dialog from a message, so ftpUpload can ask for it through a Handler
	// rather than directly.
	private Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.show(ExploreA.this, "");
		}
	};

	private PicturesUtil pu;
	private int mode;
	private String fagFile = "";

	// Looks only in the local file store; a hit sets fagFile (tag 1) or file1 (tag 0). The result
	// goes to myHandler as message 9 with the non-blank text "1" so that its blank check passes.
	private void download(String name, int tag) {
		String fileName = name.substring(name.lastIndexOf("/") + 1);
		String save = FileUtil.getFiles(fileName);
		if (!CommonUtil.isBlank(save)) {
			switch (tag) {
			case 0:
				file1.filePath = save;
				file1.name = file1.filePath.substring(file1.filePath
						.lastIndexOf("/") + 1);
				break;
			case 1:
				fagFile = save;
				break;
			}
			myHandler.obtainMessage(9, 1, tag, "1")
					.sendToTarget();
		} else {
			myHandler.obtainMessage(9, 2, tag, "1")
					.sendToTarget();
		}
	}

	// 本地没有题目文件时，从题目内容中取图片地址下载
	private void getPic() {
		// In mode 2 the stored version is set to -1, so any later open whose versionNumber is 0 or
		// more compares greater and refetches the issue.
		if (mode == 2) {
			ShareData.setShareIntData("hwversion_" + Const.classid + "_"
					+ Const.accounts + "_" + id, -1);
		}
		if (!CommonUtil.isBlank(item.cii.issueContent)) {
			// Falls back to the first image source found in the issue's HTML content; the loaded
			// result returns as message 10.
			String src = CommonUtil.getSrc(item.cii.issueContent);
			if (!CommonUtil.isBlank(src)) {
				log("http下载图片：" + src);
				new LoadImageTask(myHandler.obtainMessage(10), ivImage, src,
						new AsyncImageGetter(this)).execution();
				return;
			}
		}
		bar3.setVisibility(View.GONE);
		barText3.setVisibility(View.GONE);
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A blank payload is treated as a failed download for every message type, which is why
			// message 8, 9 and 10 senders always pass a non-blank object.
			if (CommonUtil.isBlank((String) msg.obj)) {
				toast("下载失败");
			} else {
				switch (msg.what) {
				case 2:
					// Messages 1 and 2 carry either a file path or one of the codes -1, -2 and -3;
					// -3 only hides the progress bar.
					if (((String) msg.obj).equals("-1")) {
						toast("文件未找到，请稍后重试");
					} else if (((String) msg.obj).equals("-2")) {
						toast("请打开SD卡..");
					} else if (((String) msg.obj).equals("-3")) {
					} else {
						file1.filePath = (String) msg.obj;
						file1.name = file1.filePath.substring(file1.filePath
								.lastIndexOf("/") + 1);
						iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
						iv1.setEnabled(true);

					}
					bar1.setVisibility(View.GONE);
					barText1.setVisibility(View.GONE);
					break;
				case 1:
					if (((String) msg.obj).equals("-1")) {
						toast("文件未找到，请稍后重试");
					} else if (((String) msg.obj).equals("-2")) {
						toast("请打开SD卡..");
					} else if (((String) msg.obj).equals("-3")) {
					} else {
						file1.filePath = (String) msg.obj;
						file1.name = file1.filePath.substring(file1.filePath
								.lastIndexOf("/") + 1);
						iv1.setImageDrawable(null);
						iv1.setEnabled(true);
					}
					bar1.setVisibility(View.GONE);
					barText1.setVisibility(View.GONE);
					break;
				case 22:
					// Progress for the answer file; arg1 is the percentage and only arg2 equal to
					// 1 updates barText1.
					if (msg.arg2 == 1) {
						barText1.setText(msg.arg1 + "%");
					}
					break;
				case 8:
					switch (msg.arg1) {
					case 1:
						saveValueContent();
						break;
					case 2:
						ProgressUtil.hide();
						toast("提交失败");
						break;
					}
					break;// ftp上传
				case 9:// 文件下载结果
					// arg1 is 1 for found and 2 for not found; arg2 is the tag given to
					// download(), 0 for the answer file in iv1 and 1 for the issue file in
					// ivImage.
					if (msg.arg1 == 1) {// 成功
						if (msg.arg2 == 0) {
							bar1.setVisibility(View.GONE);
							barText1.setVisibility(View.GONE);
							switch (key1) {
							case 1:
								BitmapDrawable d = new BitmapDrawable(
										PicUtil.compressPic(file1.filePath));
								iv1.setBackgroundDrawable(d);
								break;
							case 2:
								Bitmap bitmap = ThumbnailUtils
										.extractThumbnail(
												ThumbnailUtils
														.createVideoThumbnail(
																file1.filePath,
																Thumbnails.MINI_KIND),
												200, 200);
								BitmapDrawable d1 = new BitmapDrawable(bitmap);
								iv1.setBackgroundDrawable(d1);
								iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
								break;
							case 3:
								iv1.setBackgroundResource(R.drawable.ic_launcher);
							}
							iv1.setEnabled(true);
						} else if (msg.arg2 == 1) {
							bar3.setVisibility(View.GONE);
							barText3.setVisibility(View.GONE);
							BitmapDrawable d = new BitmapDrawable(
									CommonUtil.readBitmapAutoSize(fagFile, 0, 0));
							ivImage.setImageDrawable(d);
						}
					} else if (msg.arg1 == 2) {// 失败
						if (msg.arg2 == 0) {
							bar1.setVisibility(View.GONE);
							barText1.setVisibility(View.GONE);
							toast("文件下载失败！");
						} else {
							// When the issue file is not stored locally the image source embedded
							// in the issue content is tried through getPic.
							getPic();
						}
					}
					break;
				case 10:// 题目图片加载完成
					// Only the last path segment of the loaded image is kept, and fagFile points
					// to that name inside FileUtil.getPath().
					String file = (String) msg.obj;
					file = file.substring(file.lastIndexOf("/") + 1);
					fagFile = FileUtil.getPath() + "/" + file;
					bar3.setVisibility(View.GONE);
					barText3.setVisibility(View.GONE);
					break;
				case 11:// ftp下载结果
					// Result of downF: arg2 0 means success with the saved file name, 1 means
					// retry the original name, any other value means retry the given path if there
					// is one.
					if (msg.arg2 == 0) {
						if (msg.arg1 == 1) pic((String) msg.obj);
						else vedio((String) msg.obj, msg.arg1);
					}
					else if(msg.arg2 == 1)load((String) msg.obj,
							msg.arg1);
					else {
						if(CommonUtil.isBlank((String) msg.obj)){
							toast("下载失败");
							file1 = new ThreadImage();
							key1 = 0;
							iv1.setVisibility(View.GONE);
							bar1.setVisibility(View.GONE);
							barText1.setVisibility(View.GONE);
						}else
						load((String) msg.obj,
								msg.arg1);
					}
					break;
				}
			}
		}
	};
	// Shows transfer progress in percent; msg.obj must print as a whole number, for example a Long
	// 42 shows as "42%". what 1 targets the answer bar and 2 the issue bar.
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				barText1.setText(Long.valueOf(String.valueOf(msg.obj))
						+ "%");
				break;
			case 2:
				barText3.setText(Long.valueOf(String.valueOf(msg.obj))
						+ "%");
				break;
			}
		}

	};
	// data is the PicInfo of an issue passed in from elsewhere; info is the classmate's answer to
	// review, set by code 014 or from Const.mapMutual.
	private PicInfo data;
	private MutualInfo info;

	// Stops every FTP transfer and every Download2Task this screen started, using the maps filled
	// when they were created.
	public void destory() {

		Iterator iter = ftpMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			FTP val = (FTP) entry.getValue();
			val.stopSelf();
		}

		Iterator iter1 = threadMap.entrySet().iterator();
		while (iter1.hasNext()) {
			Map.Entry entry1 = (Map.Entry) iter1.next();
			Download2Task val1 = (Download2Task) entry1.getValue();
			val1.stopSelf();
		}
	}

	// Hands a request to a different broadcast action with the ClientParams serialized in the
	// extras under "data".
	private void answer(ClientParams params) {
		Intent intent = new Intent();
		intent.setAction("com.dorlevel.futc.action.receiver_message");
		intent.putExtra("message", "upload");
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", params);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	// key is the n chosen by the caller: 1 means str is a local or transformed path, 2 means it is
	// the uploaded name. A cached copy is shown at once; otherwise n 1 downloads str and n 2
	// downloads path, failing and resetting the preview when path is blank.
	private void down(String str, int i, int key, String path) {
		String fle = str.substring(str.lastIndexOf("/") + 1);
		String save = FileUtil.getFiles(fle);
		if (!CommonUtil.isBlank(save)) {
			// pic() and vedio() rebuild the full path under FileUtil.getPath(), so only the bare
			// file name is passed on.
			str = save.substring(save.lastIndexOf("/") + 1);
			if (i != 1) {
				vedio(str, i);
			} else {
				pic(str);
			}
		} else {
			if (key != 1) {
				if (CommonUtil.isBlank(path)) {
					toast("下载失败");
					file1 = new ThreadImage();
					key1 = 0;
					iv1.setVisibility(View.GONE);
					bar1.setVisibility(View.GONE);
					barText1.setVisibility(View.GONE);
				} else {
					load(path, i);
				}
			} else {
				load(str, i);
			}
		}
	}

	// Maps the answer type to the Download2Task type argument: 1 becomes 3, 2 becomes 1, 3 becomes
	// 2. Each task is kept in threadMap under its name so destory can stop it.
	private void load(String name, final int type) {
		if (type != 1) {
			Download2Task thread = new Download2Task(myHandler, name, 1, iv1, type - 1,
					-1);
			thread.execute();
			threadMap.put(name, thread);
		} else {
			Download2Task thread1 = new Download2Task(myHandler, name, 1, iv1, 3,
					-1);
			thread1.execute();
			threadMap.put(name, thread1);
		}
	}

	private void pic(String fle) {
		file1.filePath = FileUtil.getPath() + "/" + fle;
		file1.name = file1.filePath.substring(file1.filePath
				.lastIndexOf("/") + 1);
		BitmapDrawable d = new BitmapDrawable(PicUtil.compressPic(file1.filePath));
		iv1.setBackgroundDrawable(d);
		iv1.setEnabled(true);
		bar1.setVisibility(View.GONE);
		barText1.setVisibility(View.GONE);
	}

	// Type 2 gets a 200 by 200 video thumbnail with a play icon; any other type gets the launcher
	// icon as its preview.
	private void vedio(String fle, final int type) {
		file1.filePath = FileUtil.getPath() + "/" + fle;
		file1.name = file1.filePath.substring(file1.filePath.lastIndexOf("/") + 1);
		switch (type) {
		case 2:
			Bitmap thumb = ThumbnailUtils.extractThumbnail(
					ThumbnailUtils.createVideoThumbnail(file1.filePath,
							Thumbnails.MINI_KIND), 200, 200);
			BitmapDrawable d2 = new BitmapDrawable(thumb);
			iv1.setBackgroundDrawable(d2);
			iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
			break;
		default:
			iv1.setBackgroundResource(R.drawable.ic_launcher);
			break;
		}
		iv1.setEnabled(true);
		bar1.setVisibility(View.GONE);
		barText1.setVisibility(View.GONE);
	}

	private Map<String, Download2Task> threadMap = new HashMap<String, Download2Task>();
	private Map<String, FTP> ftpMap = new HashMap<String, FTP>();

	// Downloads over FTP into FileUtil.getPath() and reports as message 11; on failure it passes
	// the fallback path (key other than 1) or the original name (key 1) so myHandler can retry
	// over HTTP.
	private void downF(final String s, final int type, final int key, final String path) {
		final String str = s.substring(s.lastIndexOf("/") + 1);
		FTP ftp1 = FTPUtil.down(FileUtil.getPath(), str,
				new FTP.ResultListener() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							// The downloaded file is renamed through FileUtil.renameFile and only
							// the new bare name is sent on.
							String f = FileUtil.renameFile(str, "");
							f = f.substring(f.lastIndexOf("/") + 1);
							myHandler.obtainMessage(11, type, 0, f)
									.sendToTarget();
						} else {
							if (key != 1) {
								myHandler.obtainMessage(11, type, key, path)
										.sendToTarget();
							} else {
								myHandler.obtainMessage(11, type, key, s)
										.sendToTarget();
							}

						}
						// The entry is removed from ftpMap when the transfer ends either way, so
						// destory only stops transfers still running.
						ftpMap.remove(str);
					}

					@Override
					public void onProcess(long progress) {
						progressHandler.sendMessage(progressHandler.obtainMessage(1,
								progress));
					}

					@Override
					public void onResult(boolean flag, String info, String cmd) {
					}
				});
		ftpMap.put(str, ftp1);
	}

	// Answer being submitted; it becomes item.ia only after the server or the broadcast confirms
	// it.
	private IaInfo ia = new IaInfo();

	private String courseid;
	private int partid;
	private int subjectid;
	private int p_type;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back runs quit() and finish() and returns false without calling super, so the base class
		// never sees the back key.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				quit();
				finish();
				return false;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private String id;
	private boolean logined = false;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button being checked triggers a switch; the unchecking of the other tab is
		// ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.group1:
				fragmentTag = 1;
				break;
			case R.id.group2:
				fragmentTag = 2;
				break;
			}
			fragment(1);
		}
	}

	@Override
	protected void onResume() {
		// Calls setView1 with 0 when another issue is still waiting in Const.info or Const.mapE,
		// and with 8 otherwise.
		if (Const.info == null && Const.mapE == null) {
			setView1(8);
		} else {
			setView1(0);
		}
		super.onResume();
	}

	@Override
	public void onTextCountChange(int count) {
		mEtAnswerNum.setText(count + "");
	}

	private class MesssageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Codes dispatched: 014 a classmate's answer to review, 017 the review result, 019 the
			// answer result, 016 a review of the student's own answer, 024 and 022 a pending
			// issue.
			if (action.equals("action_activity_receive_message")) {
				String code = intent.getStringExtra("intent_name_receive_code");
				if (null == code) {
					return;
				}
				String jsonStr = intent.getStringExtra("intent_name_receive_json");
				if (code.equals("014")) {
					info = CommonUtil.gson.fromJson(jsonStr, MutualInfo.class);
					// The answer to review is offered only when it belongs to the issue on screen.
					if (item.cii.id == info.issueid) setView(0);
				} else if (code.equals("017")
						|| code.equals("019")) {
					ResultInfo ri = CommonUtil.gson.fromJson(jsonStr,
							ResultInfo.class);
					if (ri.result != 1) {
						if (code.equals("019")) {
							ProgressUtil.hide();
							toast("提交失败!");
						} else {
							ProgressUtil.hide();
							toast("提交失败!");
						}
					} else {
						if (code.equals("019")) {
							// Here the attachment upload is started, but item.ia and the answered
							// layout are updated at once instead of waiting for its reply.
							if (ia.answerType != 0) {
								saveValue1();
							}
							item.ia = ia;
							data1();
							ProgressUtil.hide();
							toast("提交成功!");
						} else if (code.equals("017")) {
							ProgressUtil.hide();
							reviewSubmitted();
						} else {
							ProgressUtil.hide();
							toast("提交成功!");
						}
					}
				} else if (code.equals("016")) {
					ResultItem in = CommonUtil.gson.fromJson(jsonStr, ResultItem.class);
					// The review is stored by issue id so setValue can merge it when the issue is
					// shown later.
					Const.mapMutual1.put(in.issueid, in);
					log("016");
					show1();
				} else if (code.equals("024")) {
					data = CommonUtil.gson.fromJson(jsonStr, PicInfo.class);
					setView1(0);
				} else if (code.equals("022")) {
					setView1(0);
				}
			}
		}
	}

	private void show1() {
		// Refreshes only when the submit button reads redo or is hidden, so a form still being
		// filled in, with a visible submit button, is not wiped.
		if ("重做".equals(btn_submit.getText())
				|| btn_submit.getVisibility() == View.INVISIBLE
				|| btn_submit.getVisibility() == View.GONE)
			ExploreA.this.setValue();
	}

}
