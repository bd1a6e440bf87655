/*
 * Shows one classroom inquiry question and lets the student answer it with text plus at most one
 * picture, video, recording or drawing; afterwards it shows the submitted answer, peer-review
 * requests and comments received. initView picks the question either from the local cache
 * (UserUtil) or over HTTP (getValue, reply in handler case 1), and every path ends in setValue or
 * setValue1 to render it. A submission goes saveValue → HTTP text save (handler case 3) → socket
 * message "018" sent by broadcast, and the socket reply comes back through MesssageReceiver, which
 * may start a file upload before data1 switches to the answered view. Attachments come in over FTP
 * (download, downF) or Download2Task; their results reach myHandler and their progress reaches
 * progressHandler. The shared state is file/key for the attachment being prepared, mImgFile1/key1
 * for the attachment of the answer on display, flag for what the submit button does, and static
 * maps in Const that other screens also read.
 */
package com.dorlevel.futc.homework.activitys.interclass;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.util.Log;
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
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.imagecache.LoadImageTask;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.ThreadImage;
import com.dorlevel.futc.homework.model.mylesson.ExploreItem;
import com.dorlevel.futc.homework.model.mylesson.IaInfo;
import com.dorlevel.futc.homework.model.mylesson.LessonItem;
import com.dorlevel.futc.homework.model.mylesson.MutualInfo;
import com.dorlevel.futc.homework.model.mylesson.PicInfo;
import com.dorlevel.futc.homework.model.mylesson.ResultInfo;
import com.dorlevel.futc.homework.model.mylesson.ResultInfo1;
import com.dorlevel.futc.homework.model.mylesson.ResultItem;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.net.download.Download2Task;
import com.dorlevel.futc.homework.paint.FingerFragment;
import com.dorlevel.futc.homework.paint.ImageActivity;
import com.dorlevel.futc.homework.paint.TuyaFragment;
import com.dorlevel.futc.homework.socket.SendMsg;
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
import com.dorlevel.futc.homework.uitl.TimeUtils;
import com.dorlevel.futc.homework.uitl.Validate;
import com.dorlevel.futc.homework.view.Cbox;
import com.dorlevel.futc.homework.view.ConfirmPopupWindow;
import com.dorlevel.futc.homework.view.CustomScrollView;
import com.dorlevel.futc.homework.view.LimitNumEditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements three listener interfaces so that clicks, the two drawing-mode tabs and the
 * peer-review character counter all call back into this activity. The three Handler fields are
 * created on the main thread, so every result they receive runs on the UI thread.
 */
@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class ExploreActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, LimitNumEditText.OnTextCountChangeListener {
	// Passed back unchanged to InterMainInfoActivity by quit().
	private int p_type;
	private LinearLayout mRg;
	private ImageView iv, iv1;
	private TextView time;
	private Cbox mRb1, mRb2, mRb3;
	private RadioButton group1, group2;
	private LimitNumEditText et_answer;
	private EditText et;
	private TextView title, content, content2, tv7, mEtAnswerNum;
	private ImageView pic, ivOK, btn1, video, sound_recording, photograph, word, image;
	private ProgressBar bar1, bar3;
	private RatingBar level, level1;
	private View view2, view3, view4, view5, media, frame, group;
	private Button btn_submit, but_qd;
	private AsyncImageGetter getter;
	private TextView barText1, barText3;
	private CustomScrollView scroll;
	private TuyaFragment tuya;
	private FingerFragment finger;
	private Drawable drawable;
	// Becomes 2 once setValue or setValue1 sees that the question carries a file; initView shows
	// the original-image button only when it is 2.
	private int fag = 1;
	private int type = 2;
	// Submit button mode read by onClick: 1 submits a new answer, 2 clears the form for a redo, 3
	// does nothing (the answer already has a comment), 4 submits a peer review.
	private int flag = 1;
	private ExploreItem item;
	// A value above 0 means the screen was opened inside a class session. onCreate then registers
	// the activity as current, and quit() returns to InterMainInfoActivity.
	private int partid;
	private int subjectid;
	private String courseid;
	private String mId;
	private int isqiangda;
	// Peer-review task, set from socket code "014" or from Const.mapMutual in setValue; the mutual
	// button and hupingAnswer read it, so it must be set before either runs.
	private MutualInfo mMutualInfo;
	private ImageView ivImage;
	private PicturesUtil mPicturesUtil;
	// Intent extra "key": 0 clears the Const.info and Const.mapE entries for this same question, 1
	// clears Const.mapE, 2 builds the question from Const.info.
	private int openMode = 0;
	ConfirmPopupWindow dialog;
	// Question sent as a PicInfo (openMode 2, the huping button or socket code "024"); data1 skips
	// caching the item when it has this question's id.
	private PicInfo data;

	// Version given by the caller. After a successful fetch it is stored under
	// "hwversion_<classid>_<accounts>_<id>" (for example "hwversion_5_s1_42") so that later
	// openings can tell whether the cached item is still current.
	private int versionNumber;

	// Receives NetTaskBase results: what 1 comes from getValue, 3 from saveValueContent and 4 from
	// saveValue2. msg.obj is the parsed ResponseBody, or its ExploreItem subclass for case 1.
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			ResponseBody body = (ResponseBody) msg.obj;

			switch (msg.what) {
			case 1:
				ProgressUtil.hide();
				// On success the version is stored before the item is cached, so the next opening
				// with the same or a lower versionNumber can skip the network.
				if (Const.result.equals(body.base.code)) {
					ShareData.setShareIntData("hwversion_" + Const.classid + "_" + Const.accounts + "_"
							+ ExploreActivity.this.mId, ExploreActivity.this.versionNumber);
					ExploreActivity.this.item = ((ExploreItem) body);
					if (ExploreActivity.this.item != null) {
						UserUtil.addMutualItem(ExploreActivity.this, ExploreActivity.this.item);
					}
					setValue();

				} else if (body.base.code.equals("999")) {
					ExploreActivity.this.item = UserUtil.getMutualItem(ExploreActivity.this,
							ExploreActivity.this.mId);
					setValue();
					toast(body.base.message);
				} else {
					toast(body.base.message);
				}
				break;
			// The outcome is only shown when no teacher-machine connection was recorded at submit
			// time (logined snapshot); when connected, the socket reply drives the UI instead.
			case 2:// 上传文件提交的结过
				LogUtil.saveUpLoad("文件上传完成，结果为" + body.base.code + "---文件：" + ia.answerType + "---socket是否连接："
						+ logined);

				if (body.base.code.equals("200")) {
					if (!ExploreActivity.this.logined) {
						ProgressUtil.hide();
						toast("提交成功");
						ExploreActivity.this.item.ia = ExploreActivity.this.ia;
						ExploreActivity.this.data1();
					}
				} else {
					if (!ExploreActivity.this.logined) {
						ProgressUtil.hide();
						toast(body.base.message);
					}
				}
				break;
			case 3:// 提交文本答案
				ProgressUtil.hide();
				// The text is saved over HTTP first; only then is the same encoded text and file
				// name sent as socket code "018", whose "019" reply completes the submission.
				if (body.base.code.equals("200")) {
					log("文本答案提交成功，文本答案开始提交socket");
					answer(ExploreActivity.this.mStr, ExploreActivity.this.file.name);
				} else {
					LogUtil.saveUpLoad("课上，探究文本答案提交失败code= " + body.base.code + "，文本名" + file.name + "，是否有文件："
							+ ia.answerType + "，message= " + body.base.message);
					ProgressUtil.hide();
					log("文本答案提交失败，是否有文件：" + ia.answerType + "，message= " + body.base.message);
					toast("提交失败");
				}
				break;
			case 4:// 提交互评答案
				// The progress dialog stays up after success; it is hidden when the socket reply
				// "017" arrives in MesssageReceiver.
				if (body.base.code.equals("200")) {
					hupingAnswer(ExploreActivity.this.huPingAnswer, ExploreActivity.this.huPintPingFen);
					log("196提交互评答案，云端提交成功！");
				} else {
					ProgressUtil.hide();
					log("199提交互评答案，云端提交失败！");
					toast("互评提交失败!");
					LogUtil.saveUpLoad("课上，探究“互评”答案提交失败code=" + body.base.code + "，互评answer："
							+ ExploreActivity.this.huPingAnswer + "，评分：" + ExploreActivity.this.huPintPingFen);
				}
				break;
			}
		};

	};
	// Local path of the question's attached image, filled by download(..., 1) or myHandler10; the
	// original-image and ivimage clicks open it only once it is non-blank.
	private String fagFile = "";
	// Routes download and upload results. Except for what 11, a message whose obj string is blank
	// is treated as a failed download and only toasts, so every sender of 8, 9 and 10 puts a
	// non-blank obj ("1" or a path). What 11 comes from downF, whose failure can carry a blank obj
	// that myHandler11 handles itself.
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11 || !CommonUtil.isBlank((String) msg.obj)) {
				switch (msg.what) {
				case 8:
					myHandler8(msg);
					break;
				case 10:
					myHandler10(msg);
					break;
				case 11:
					myHandler11(msg);
					break;
				case 1:
					myHandler1(msg);
					break;
				case 2:
					myHandler2(msg);
					break;
				case 22:
					myHandler22(msg);
					break;
				case 9:
					myHandler9(msg);
					break;
				}
			} else {
				toast("下载失败");
			}
		}

	};

	private void log(String str) {
		CommonUtil.log("tag", str);

	}

	private void toast(String msg) {
		CommonUtil.showToast(this, msg);

	}

	// Fallback used by myHandler9 when the FTP download of the question image fails. In openMode 2
	// it first stores -1 as the cached version, so the next opening fetches again: an intent
	// version of 0 is not <= -1. It then loads the first image src found in issueContent through
	// LoadImageTask, whose result arrives as myHandler what 10; if there is no content or no src,
	// the progress bar is simply hidden.
	private void getPic() {
		if (openMode == 2) {
			ShareData.setShareIntData("hwversion_" + Const.classid + "_" + Const.accounts + "_"
					+ ExploreActivity.this.mId, -1);
		}
		log("355_item.cii.issueContent= " + item.cii.issueContent);
		if (!CommonUtil.isBlank(item.cii.issueContent)) {
			String url = CommonUtil.getSrc(item.cii.issueContent);
			if (!CommonUtil.isBlank(url)) {
				log("359_getPic= " + url);
				LoadImageTask task = new LoadImageTask(myHandler.obtainMessage(10), ivImage, url, new AsyncImageGetter(this));
				task.execution();
				return;
			}
		}
		bar3.setVisibility(View.GONE);
		barText3.setVisibility(View.GONE);
	}

	// Shows transfer percentages: what 1 updates the answer-attachment bar (barText1), 2 the
	// question-image bar (barText3). download() picks 1 for n 0 and 2 otherwise; downF always uses
	// 1. obj is the boxed long progress, turned to text through Long.valueOf.
	private Handler progressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				barText1.setText(Long.valueOf(String.valueOf(msg.obj)) + "%");
				break;
			case 2:
				barText3.setText(Long.valueOf(String.valueOf(msg.obj)) + "%");
				break;
			}

		};

	};
	// Attachment picked for the answer being prepared; key holds its kind: 0 none, 1 picture, 2
	// video, 3 recording.
	private ThreadImage file = new ThreadImage();
	// Attachment of the answer on display (own or peer's), with key1 as its kind; the iv1 click
	// plays it only once filePath is non-blank.
	private ThreadImage mImgFile1 = new ThreadImage();
	private int key = 0;
	private int key1 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.explore);
		// mId must be numeric, because both this key and Integer.parseInt(mId) * 2 depend on it; a
		// non-numeric id throws NumberFormatException. For id "21" the value "8" goes under key
		// "42", and panDuan treats any value other than "1" or "2" as showing the answer controls.
		ShareData.setShareBooleanData("isStop", false);
		setTitle(R.string.explore);
		if (dialog != null) {
			dialog.dismiss();
		}
		Intent intent = getIntent();
		mId = intent.getStringExtra("id");
		if (mId != null) {
			ShareData.setShareStringData(Integer.parseInt(mId) * 2 + "", "8");
		}
		courseid = intent.getStringExtra("courseid");
		partid = intent.getIntExtra("partid", 0);
		subjectid = intent.getIntExtra("subjectid", 0);
		if (subjectid != 0) {
			String subjectName = CommonUtil.getSubjectName(subjectid);
			setSubject(subjectName);
		}
		p_type = intent.getIntExtra("p_type", 0);
		isqiangda = intent.getIntExtra("isqiangda", 0);
		getter = new AsyncImageGetter(this);
		getter.setInterrpution(true);
		if (partid > 0) {
			setCurrentActivity(this);
			Const.keyA = 1;
		}

		// onCreate already runs on the main thread, so runOnUiThread runs initView at once, before
		// onCreate returns.
		ExploreActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initView();
			}
		});

	}

	private void initView() {

		// The receiver is registered before any data is loaded, so socket messages sent while the
		// question is still loading are not missed; onDestroy unregisters it.
		msgReceiver = new MesssageReceiver();
		IntentFilter intentFilter = new IntentFilter("action_activity_receive_message");
		registerReceiver(msgReceiver, intentFilter);

		mPicturesUtil = new PicturesUtil(this);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content1);
		ivImage = (ImageView) findViewById(R.id.ivimage);
		ivImage.setOnClickListener(this);
		mRg = (LinearLayout) findViewById(R.id.rg);
		mRb1 = (Cbox) findViewById(R.id.rb1);

		mRb2 = (Cbox) findViewById(R.id.rb2);
		mRb3 = (Cbox) findViewById(R.id.rb3);
		mRb1.setOnMyCheckBoxClickListener(onBottomRadioClick);
		mRb2.setOnMyCheckBoxClickListener(onBottomRadioClick);
		mRb3.setOnMyCheckBoxClickListener(onBottomRadioClick);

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
		// Tapping the answer area focuses the text box and toggles the soft keyboard.
		media.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et.setFocusable(true);
				et.requestFocus();
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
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

		// Underline drawn below the selected drawing tab; bounds must be set because
		// setCompoundDrawables does not size the drawable itself.
		drawable = getResources().getDrawable(R.drawable.scrawl_topbar_selected_line_bg);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

		tv7 = (TextView) findViewById(R.id.tv7);
		level = (RatingBar) findViewById(R.id.level);
		level1 = (RatingBar) findViewById(R.id.level1);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		but_qd = (Button) findViewById(R.id.qd_but);
		et_answer = (LimitNumEditText) findViewById(R.id.et_answer);
		et_answer.setOnTextCountChangeListener(this);
		mEtAnswerNum = (TextView) findViewById(R.id.tv_explore_num);
		btn_submit.setOnClickListener(this);
		but_qd.setOnClickListener(this);

		bar1 = (ProgressBar) findViewById(R.id.bar2);
		barText1 = (TextView) findViewById(R.id.barText2);
		bar3 = (ProgressBar) findViewById(R.id.bar3);
		barText3 = (TextView) findViewById(R.id.barText3);

		time = (TextView) findViewById(R.id.time);
		content2 = (TextView) findViewById(R.id.content2);

		openMode = getIntent().getIntExtra("key", 0);
		switch (openMode) {
		case 0:
			if (Const.info != null) {
				if (mId.equals(Const.info.issueid + "")) {
					Const.info = null;
				}
			}
			if (Const.mapE != null) {
				if (mId.equals(Const.mapE.issueid + "")) {
					Const.mapE = null;
				}
			}

			break;
		case 1:
			Const.mapE = null;
			break;
		case 2:

			// In mode 2 the question comes from Const.info, which is consumed (set to null) so
			// that it is not shown again on a later opening.
			setView1(View.GONE);

			this.data = Const.info;
			if (this.data != null) {
				mId = this.data.issueid + "";
				this.item = new ExploreItem();
				this.item.cii.id = this.data.issueid;
				this.item.cii.issueId = this.data.issueid;
				this.item.cii.title = this.data.title;
				this.item.cii.upFileName = this.data.filename;
				setValue1();
			}
			Const.info = null;
			break;
		}
		// Cache rule: use the cached item when the intent version is not newer than the stored one
		// (for example intent 3, stored 3) and the item has an id; intent 4 with stored 3 fetches.
		// Even with a current cache, the question is fetched again when the cached answer has an
		// attachment (answerType > 0) but no server path and no local copy that still exists,
		// since otherwise nothing could be shown for it.
		if (openMode != 2) {

			int oldNumber = ShareData.getShareIntData("hwversion_" + Const.classid + "_" + Const.accounts + "_"
					+ mId);
			item = UserUtil.getMutualItem(ExploreActivity.this, mId);
			versionNumber = getIntent().getIntExtra("versionNumber", 0);

			if (versionNumber <= oldNumber && item != null && item.cii.id > 0) {
				if (!CommonUtil.isBlank(item.ia.accounts) && item.ia.answerType > 0) {
					if (CommonUtil.isBlank(item.ia.filePath) && CommonUtil.isBlank(item.ia.transformFilePath)
							&& CommonUtil.isBlank(item.ia.upFileName)) {
						if (CommonUtil.isBlank(item.ia.filePath1) || !new File(item.ia.filePath1).exists()) {
							getExplore();
						} else {
							setValue();
						}

					} else {
						setValue();
					}
				} else {
					setValue();
				}

			} else {
				getExplore();
			}

		}

		// All four attachment buttons are shown here, but setValue1 hides them again for PicInfo
		// questions.
		btn1.setVisibility(View.GONE);
		video.setVisibility(View.VISIBLE);
		sound_recording.setVisibility(View.VISIBLE);
		photograph.setVisibility(View.VISIBLE);
		word.setVisibility(View.VISIBLE);
		if (fag == 2) {
			image.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 判断显示
	 */
	public void panDuan() {
		// Decides whether the answer controls may show, using two stored values: the boolean under
		// mId and the string under key mId*2. When the boolean is true, "2" (set after losing a
		// grab or not being picked) hides the answer area and submit button; "1" or anything else
		// shows them. When the boolean is false both are shown.
		if ((ShareData.getShareBooleanData(mId) == true)) {
			btn_submit.setVisibility(View.GONE);
			String type = ShareData.getShareStringData(Integer.parseInt(mId) * 2 + "");
			Log.d("tag", "type============" + type);
			if ("1".equals(type)) {
				media.setVisibility(View.VISIBLE);
				btn_submit.setVisibility(View.VISIBLE);
			} else if ("2".equals(type)) {
				media.setVisibility(View.GONE);
				btn_submit.setVisibility(View.GONE);
			} else {
				media.setVisibility(View.VISIBLE);
				btn_submit.setVisibility(View.VISIBLE);
			}
		} else {
			media.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.VISIBLE);
		}
	}

	// Without a network it renders whatever item already holds (setValue returns when item is null
	// or has id 0) and shows the network toast.
	private void getExplore() {
		if (CommonUtil.isNetworkAvailable(this)) {
			getValue();
		} else {
			setValue();
			CommonUtil.showToast(this, R.string.net);
		}
	}

	// Makes the three Cbox views act as one exclusive choice and sends the chosen index 0, 1 or 2
	// as the state in socket code "012".
	Cbox.OnMyCheckBoxClickListener onBottomRadioClick = new Cbox.OnMyCheckBoxClickListener() {

		@Override
		public void onMyCheckBoxClick(View view) {
			switch (view.getId()) {
			case R.id.rb1:// 更改为选中状态
				mRb1.setSelected(true);
				mRb2.setSelected(false);
				mRb3.setSelected(false);
				select(0);
				break;
			case R.id.rb2:
				mRb2.setSelected(true);
				mRb1.setSelected(false);
				mRb3.setSelected(false);
				select(1);
				break;
			case R.id.rb3:
				mRb3.setSelected(true);
				mRb2.setSelected(false);
				mRb1.setSelected(false);
				select(2);
				break;
			}

		}

	};

	// pInfo is only filled and used by the video, recording and photo branches. After the switch,
	// every click is also passed to BaseActivity.onClick.
	@Override
	public void onClick(View v) {

		PictureInfo pInfo = new PictureInfo();
		switch (v.getId()) {
		case R.id.pic:// 预览所选文件
			if (!CommonUtil.isBlank(file.filePath)) {
				// Kinds 2 and 3 both open in CommonUtil.video, so recordings are played through
				// the same player as videos.
				switch (key) { // 1代表图片，2 代表视频，3 代表录音
				case 1:
					CommonUtil.pic(file.filePath, this);
					break;
				case 2:
					CommonUtil.video(file.filePath, this, 1);
					break;
				case 3:
					CommonUtil.video(file.filePath, this, 1);
					break;
				default:
					break;
				}
			}

			break;
		// Discards the chosen attachment; key 0 tells saveValue and the socket message that there
		// is no file.
		case R.id.ivOK:
			pic.setVisibility(View.GONE);
			ivOK.setVisibility(View.GONE);
			key = 0;
			file = new ThreadImage();
			break;
		case R.id.btn_submit:
			switch (flag) {
			case 1:
				saveValue();
				break;
			// Redo resets the form to the unanswered state; the answer already shown is replaced
			// only when a new submission succeeds.
			case 2:
				mRg.setVisibility(View.GONE);
				media.setVisibility(View.VISIBLE);
				view2.setVisibility(View.GONE);
				btn_submit.setText(R.string.submit);
				et.setText("");
				flag = 1;
				pic.setVisibility(View.GONE);
				ivOK.setVisibility(View.GONE);
				key = 0;
				file = new ThreadImage();
				break;
			case 3:

				break;
			case 4:
				answer1();// 互评答案提交
				break;
			}

			break;
		case R.id.video:// 选取视频
			// Request code 100 is tied to a PictureInfo with key 3 in the shared Const.numMap, so
			// onActivityResult knows how to read the result; 200 pairs with key 5 and 300 with key
			// 1. Integer.valueOf requires a numeric mId.
			pInfo.id = Integer.valueOf(mId);
			pInfo.key = 3;
			Const.numMap.put(100, pInfo);
			mPicturesUtil.getVideo(100);
			break;
		case R.id.sound_recording:// 录音
			pInfo.id = Integer.valueOf(mId);
			log("录音：" + pInfo.id);
			pInfo.key = 5;
			Const.numMap.put(200, pInfo);
			Intent intent = new Intent(this, WzzyLuYinActivity.class);
			intent.putExtra("id", pInfo.id);
			startActivityForResult(intent, 200);

			break;
		case R.id.photograph:// 拍照
			pInfo.id = Integer.valueOf(mId);
			pInfo.key = 1;
			Const.numMap.put(300, pInfo);
			mPicturesUtil.doPickPhotoAction(300);
			break;
		// Opens the drawing panel; the saved drawing comes back through result(filePath).
		case R.id.word:// 手写/涂鸦
			fragment(1);
			break;

		case R.id.iv1:// 播放互评答案
			if (!CommonUtil.isBlank(mImgFile1.filePath)) {
				Log.d("tag", "路径是----------" + mImgFile1.filePath);
				switch (key1) {// 1代表图片，2 代表视频，3 代表录音
				case 1:
					CommonUtil.pic(mImgFile1.filePath, this);
					break;
				case 2:
					CommonUtil.video(mImgFile1.filePath, this, 1);
					break;
				case 3:
					CommonUtil.video(mImgFile1.filePath, this, 1);
					break;
				default:
					break;
				}
			}
			break;
		// Opens the peer-review form for mMutualInfo, which must already be set by "014" or
		// setValue. flag 4 makes the submit button send the review. With mMutualInfo.flag 0 the
		// peer's file is fetched by Download2Task, and with flag 1 over FTP through download(name,
		// 0); a filetype of 0 means no file, so iv1 is hidden.
		case R.id.mutual:
			mRg.setVisibility(View.GONE);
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
			String mStr = CommonUtil.deCodeStr(mMutualInfo.answer);// 解析以便文本显示
			TextTask task = new TextTask(content2, mStr, getter);
			task.start();
			iv1.setBackgroundResource(R.drawable.mylesson_item_bg);
			setView(View.GONE);
			flag = 4;
			key1 = mMutualInfo.filetype;
			iv1.setEnabled(false);
			iv1.setVisibility(View.VISIBLE);
			iv1.setImageDrawable(null);
			log("互评按钮点击：" + mMutualInfo.filename + "，info.flag" + mMutualInfo.flag);
			switch (mMutualInfo.flag) {
			case 0:
				switch (key1) {// 1代表图片，2 代表视频，3 代表录音
				case 0:
					iv1.setVisibility(View.INVISIBLE);
					break;
				case 1:
					bar1.setVisibility(View.VISIBLE);
					barText1.setVisibility(View.VISIBLE);
					barText1.setText("0%");
					// Peer filetypes 1, 2 and 3 are passed to Download2Task as 3, 1 and 2, the
					// same mapping load() uses.
					Download2Task task1 = new Download2Task(myHandler, mMutualInfo.filename, 1, iv1, 3, -1);
					task1.execute();
					threadMap.put(mMutualInfo.filename, task1);
					break;
				case 2:
					bar1.setVisibility(View.VISIBLE);
					barText1.setVisibility(View.VISIBLE);
					barText1.setText("0%");
					Download2Task task2 = new Download2Task(myHandler, mMutualInfo.filename, 1, iv1, 1, -1);
					task2.execute();
					threadMap.put(mMutualInfo.filename, task2);
					break;
				case 3:
					bar1.setVisibility(View.VISIBLE);
					barText1.setVisibility(View.VISIBLE);
					barText1.setText("0%");
					Download2Task task3 = new Download2Task(myHandler, mMutualInfo.filename, 1, iv1, 2, -1);
					task3.execute();
					threadMap.put(mMutualInfo.filename, task3);
					break;
				default:
					break;
				}
				break;
			case 1:
				if (key1 != 0) {
					log("FTPxiazai");
					bar1.setVisibility(View.VISIBLE);
					barText1.setVisibility(View.VISIBLE);
					barText1.setText("0%");
					download(mMutualInfo.filename, 0);
				} else {
					iv1.setVisibility(View.INVISIBLE);
				}

				break;
			}
			break;
		// Reloads the screen for the question that Const.info or Const.mapE points to, then clears
		// both so they are handled only once; Const.info takes precedence.
		case R.id.huping:
			setView1(View.GONE);
			setView(View.GONE);

			this.data = Const.info;
			if (this.data != null) {
				mId = this.data.issueid + "";
				this.item = new ExploreItem();
				this.item.cii.id = this.data.issueid;
				this.item.cii.title = this.data.title;
				this.item.cii.issueId = this.data.issueid;
				setValue1();
			} else if (Const.mapE != null) {
				mId = Const.mapE.issueid + "";
				getExplore();
			}
			Const.info = null;
			Const.mapE = null;
			break;
		// Sends a grab request "034" with result 1; the outcome arrives as socket code "035"
		// (showBut) or "036".
		case R.id.qd_but:
			but_qd.setVisibility(View.GONE);
			robAnswer("034");
			break;
		// Opens the local copy once downloaded, otherwise the image URL taken from the question
		// HTML. The result comes back with request code 0, which onActivityResult treats as a
		// picture answer read from the "filename" extra.
		case R.id.image:// 原图
			if (!CommonUtil.isBlank(fagFile)) {
				log("620= " + fagFile);
				Intent intent1 = new Intent(this, ImageActivity.class);
				intent1.putExtra("path", fagFile);
				startActivityForResult(intent1, 0);
			} else {
				String src = CommonUtil.getSrc(item.cii.issueContent);
				if (!Validate.isEmpty(src)) {
					Intent intent1 = new Intent(this, ImageActivity.class);
					intent1.putExtra("path", src);
					startActivityForResult(intent1, 0);
				}
			}

			break;

		case R.id.ivimage:
			if (!CommonUtil.isBlank(fagFile)) {
				String mFilePath = fagFile;
				CommonUtil.log(ExploreActivity.class, "756= " + mFilePath);
				CommonUtil.pic(fagFile, this);
			}
			break;
		case R.id.ivCancel:
			quit();
			break;
		}
		super.onClick(v);
	}

	// Builds a socket message as a three-digit code followed by JSON, for example
	// "034{\"accounts\":\"s1\",\"result\":1 }", and sends it as a broadcast with action
	// action_activity_send_message.
	private void robAnswer(String code) {
		Intent intent = new Intent();
		intent.setAction("action_activity_send_message");
		intent.putExtra("intent_name_send_content", code + "{\"accounts\":\"" + Const.accounts + "\",\"result\":1 }");
		sendBroadcast(intent);
	}

	// Every button of the popup only dismisses it; doSubmit does nothing.
	public void showDialog(String title, String message, String confirmText) {
		dialog = new ConfirmPopupWindow(this, title, message, confirmText);
		dialog.showAsDropDown(findViewById(R.id.tvTitle), 0, -30);
		dialog.setClicklistener(new ConfirmPopupWindow.ClickListenerInterface() {

			@Override
			public void doConfirm() {
				dialog.dismiss();
			}

			@Override
			public void doCancel() {
				dialog.dismiss();
			}

			@Override
			public void doSubmit() {
			}
		});
	}

	// Handles broadcasts carrying a three-digit code in intent_name_receive_code and a JSON body
	// in intent_name_receive_json. Codes handled here: 014 peer-review task, 017 and 019 results
	// of a review or answer, 033 grab opened, 035 grab result, 036 teacher pick, 024 and 022 show
	// the area set by setView1, 016 review of my answer, 020 a pushed practice item.
	private class MesssageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_activity_receive_message")) {
				String code = intent.getStringExtra("intent_name_receive_code");
				if (code == null) {
					return;
				}
				String message = intent.getStringExtra("intent_name_receive_json");
				if (code.equals("014")) {
					log("互评JSON：" + message);
					mMutualInfo = CommonUtil.gson.fromJson(message, MutualInfo.class);
					// The peer-review entry is only shown if the task is for the question on
					// screen; other tasks just stay in mMutualInfo.
					if (item.cii.id == mMutualInfo.issueid) {
						setView(View.VISIBLE);
					}

				} else if (code.equals("017") || code.equals("019")) {
					ResultInfo info = CommonUtil.gson.fromJson(message, ResultInfo.class);
					// A result other than 1 on "019" still counts as submitted: any attachment
					// goes out over HTTP through upLoadFileAnswer, and data1 switches to the
					// answered view. On "017" or any other code it is reported as a failure.
					if (info.result != 1) {
						if (code.equals("019")) {
							if (ia.answerType != 0) {
								upLoadFileAnswer();
							}
							item.ia = ia;
							data1();
							ProgressUtil.hide();
							toast("提交成功!");
						} else {
							ProgressUtil.hide();
							toast("提交失败!");
						}
					} else {
						if (code.equals("019")) {
							// With an attachment, the socket result starts an FTP upload of the
							// same file; an FTP failure falls back to HTTP through myHandler8 →
							// upLoadFileAnswer, which reads ia rather than file, so it still works
							// after data1 clears file.
							if (ia.answerType != 0) {
								log("文本答案socket提交成功，有文件，开始提交FTP");
								toast("提交成功");
								upload(mStr);
							} else {
								log("文本答案socket提交成功，没有文件。。。");

							}
							// data1 runs straight away and does not wait for the upload result.
							item.ia = ia;
							data1();
							ProgressUtil.hide();
							toast("提交成功!");
						} else if (code.equals("017")) {
							ProgressUtil.hide();
							Const.mapMutual.remove(mMutualInfo.issueid);
							et_answer.setEnabled(false);
							level.setEnabled(false);
							btn_submit.setVisibility(View.INVISIBLE);
							Intent intent1 = getIntent();
							int position = intent1.getIntExtra("position", 0);
							intent1.putExtra("position", position);
							ExploreActivity.this.setResult(RESULT_OK, intent1);
							toast("提交成功!");
							if (Const.mapMutual1.get(item.cii.id + "") != null) {
								show1();
							}
						} else {
							ProgressUtil.hide();
							toast("提交成功!");
						}
					}
				} else if (code.equals("033")) {
					// Grab round opened: only the grab button is shown until a result code
					// arrives.
					but_qd.setVisibility(View.VISIBLE);
					media.setVisibility(View.GONE);
					btn_submit.setVisibility(View.GONE);
					log("033code= " + code);
				} else if (code.equals("036")) {
					but_qd.setVisibility(View.GONE);
					btn_submit.setVisibility(View.GONE);
					log("036code= " + code);
					ResultInfo1 info = CommonUtil.gson.fromJson(message, ResultInfo1.class);
					if (info.result == 1) {
						media.setVisibility(View.VISIBLE);
						btn_submit.setVisibility(View.VISIBLE);
						ShareData.setShareStringData(Integer.parseInt(mId) * 2 + "", "1");
						ExploreActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								showDialog(CommonUtil.getStr(ExploreActivity.this, R.string.explore_dm),
										CommonUtil.getStr(ExploreActivity.this, R.string.explore_selected),

										CommonUtil.getStr(ExploreActivity.this, R.string.explore_start));
							}
						});
					} else if (info.result == -1) {
						btn_submit.setVisibility(View.GONE);
						media.setVisibility(View.GONE);
						ShareData.setShareStringData(Integer.parseInt(mId) * 2 + "", "2");
						ExploreActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								showDialog(CommonUtil.getStr(ExploreActivity.this, R.string.explore_dm),
										CommonUtil.getStr(ExploreActivity.this, R.string.explore_noselected),

										CommonUtil.getStr(ExploreActivity.this, R.string.cancel_hint));
							}
						});
					}
				} else if (code.equals("035")) {

					ResultInfo info = CommonUtil.gson.fromJson(message, ResultInfo.class);

					String mss = info.toString();
					CommonUtil.logE(ExploreActivity.class, "抢答结果同步JSON：" + mss);

					showBut(info.result);
				} else if (code.equals("024")) {

					// Stores the PicInfo question in data so that data1 does not cache over it.
					ExploreActivity.this.data = CommonUtil.gson.fromJson(message, PicInfo.class);
					setView1(View.VISIBLE);

				} else if (code.equals("022")) {
					setView1(View.VISIBLE);

				} else if (code.equals("016")) {
					// Stores the review of my answer under its issueid, which setValue looks up as
					// item.cii.id + "". show1 then redraws only if the answer has already been
					// submitted.
					ResultItem info = CommonUtil.gson.fromJson(message, ResultItem.class);
					Const.mapMutual1.put(info.issueid, info);
					log("016");
					show1();

				} else if (code.equals("020")) {
					// Acknowledges with "021" first. The local item shadows the field, so the
					// question on screen is left as it is.
					SendMsg.answer1(ExploreActivity.this, "021");
					LessonItem item = CommonUtil.gson.fromJson(message, LessonItem.class);
					String mss = item.toString();
					CommonUtil.logE(InterActivty.class, "同步练习下发JSON：" + mss);

					// Practice items are keyed by "courseid,partid". A non-zero answertime also
					// records a countdown in Const.mapTime and the pair "now,answertime" in
					// Keys.mapIsShowAnswer.
					Const.mapHw.put(item.courseid + "," + item.partid, item);
					LogUtil.saveUpLoad("123-" + Const.mapHw.size());
					if (!Validate.isEmpty(item.answertime + "") && item.answertime != 0) {
						Const.mapTime.put(item.hwid + "", item.answertime + "");
						LogUtil.saveAnswertime("倒计时作业id:" + item.hwid + "__________" + Const.mapTime.get(item.hwid + ""));
						Keys.mapIsShowAnswer.put(item.hwid + "", TimeUtils.getNowTime()
								+ "," + item.answertime);

					}
				}
			}
		}

	}

	// Switches to the answered view after a successful submission. It stamps the time, copies the
	// plain text from et (not the encoded mStr) and key into item.ia, picks a source for the
	// attachment, caches the item, and finally clears the pending attachment.
	private void data1() {
		mRg.setVisibility(View.GONE);
		media.setVisibility(View.GONE);
		view2.setVisibility(View.VISIBLE);
		flag = 2;
		iv.setVisibility(View.GONE);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		item.ia.answerTime = df.format(new Date());
		time.setText(item.ia.answerTime);
		btn_submit.setText(R.string.redo);
		item.ia.answer = et.getText().toString().trim();
		content2.setText(item.ia.answer);
		item.ia.answerType = key;
		key1 = item.ia.answerType;
		iv1.setEnabled(false);
		iv1.setImageDrawable(null);
		iv1.setVisibility(View.VISIBLE);
		item.ia.filePath1 = file.filePath;
		String filePath = "";
		String upFileName = "";
		// Source choice, repeated in setValue: when connected with an upFileName, fag 2 downloads
		// by that name; otherwise fag 1 uses the server path (filePath, else transformFilePath).
		// Example: not connected, filePath "" and transformFilePath "/a/b.mp4" give fag 1 and
		// upFileName "/a/b.mp4". If no server path exists but upFileName does and there is a file,
		// fag 2 is used even when not connected.
		int fag = 1;
		if (Const.logined) {
			if (!CommonUtil.isBlank(item.ia.upFileName)) {
				upFileName = item.ia.upFileName;
				fag = 2;
			}
		}
		if (!CommonUtil.isBlank(item.ia.filePath)) {
			filePath = item.ia.filePath;
		} else if (!CommonUtil.isBlank(item.ia.transformFilePath)) {
			filePath = item.ia.transformFilePath;
		}
		if (fag == 1) {
			upFileName = filePath;
		}
		if (CommonUtil.isBlank(filePath)) {
			if (!CommonUtil.isBlank(item.ia.upFileName)) {
				if (key1 > 0) {
					fag = 2;
					upFileName = item.ia.upFileName;
				}
			}
		}
		switch (key1) {// 1代表图片，2 代表视频，3 代表录音
		case 0:
			iv1.setVisibility(View.INVISIBLE);
			break;
		case 1:
			// The local copy from filePath1 is used only when there is no remote name and the file
			// still exists; otherwise down() fetches it and the progress bar starts at 0%.
			if (CommonUtil.isBlank(upFileName) && !CommonUtil.isBlank(item.ia.filePath1)) {
				if (new File(item.ia.filePath1).exists()) {
					mImgFile1.filePath = item.ia.filePath1;
					mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
					iv1.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(mImgFile1.filePath)));
					iv1.setEnabled(true);
				} else {
					bar1.setVisibility(View.VISIBLE);
					barText1.setVisibility(View.VISIBLE);
					barText1.setText("0%");
					down(upFileName, 1, fag, filePath);
				}

			} else {
				bar1.setVisibility(View.VISIBLE);
				barText1.setVisibility(View.VISIBLE);
				barText1.setText("0%");
				down(upFileName, 1, fag, filePath);
			}

			break;
		case 2:
			if (CommonUtil.isBlank(upFileName) && !CommonUtil.isBlank(item.ia.filePath1)) {
				if (new File(item.ia.filePath1).exists()) {
					mImgFile1.filePath = item.ia.filePath1;
					mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
					// The video thumbnail is cut to 200x200 and overlaid with the play icon; the
					// same steps appear wherever a video preview is built.
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mImgFile1.filePath, Thumbnails.MINI_KIND);
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
					BitmapDrawable mDrawable = new BitmapDrawable(bitmap);
					iv1.setBackgroundDrawable(mDrawable);
					iv1.setEnabled(true);
					iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
				} else {
					bar1.setVisibility(View.VISIBLE);
					barText1.setVisibility(View.VISIBLE);
					barText1.setText("0%");
					down(upFileName, 2, fag, filePath);
				}

			} else {
				bar1.setVisibility(View.VISIBLE);
				barText1.setVisibility(View.VISIBLE);
				barText1.setText("0%");
				down(upFileName, 2, fag, filePath);
			}

			break;
		case 3:
			if (CommonUtil.isBlank(upFileName) && !CommonUtil.isBlank(item.ia.filePath1)) {
				if (new File(item.ia.filePath1).exists()) {
					mImgFile1.filePath = item.ia.filePath1;
					mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
					iv1.setBackgroundResource(R.drawable.ic_launcher);
					iv1.setEnabled(true);
				} else {
					bar1.setVisibility(View.VISIBLE);
					barText1.setVisibility(View.VISIBLE);
					barText1.setText("0%");
					down(upFileName, 3, fag, filePath);
				}

			} else {
				bar1.setVisibility(View.VISIBLE);
				barText1.setVisibility(View.VISIBLE);
				barText1.setText("0%");
				down(upFileName, 3, fag, filePath);
			}

			break;
		default:
			break;
		}
		if (item != null) {
			// Caches the answered item unless it is the PicInfo question held in data.
			if (data == null || !mId.equals(data.issueid + "")) {
				UserUtil.addMutualItem(ExploreActivity.this, item);
			}

		}
		// Clearing file and key here means the next submission starts with no attachment.
		file = new ThreadImage();
		key = 0;
	}

	// Fetches the question and my answer for mId in this class; the reply arrives as handler what
	// 1, parsed as ExploreItem.
	private void getValue() {
		ProgressUtil.show(this, "");
		ClientParams params = new ClientParams();
		params.url = "/course/clientinterface/sCourseIssueInfo.action";
		params.params = "id=" + mId + "&classid=" + Const.classid + "&accounts=" + Const.accounts;
		params.schoolUrl = Const.schoolUrl;
		NetTaskBase task = new NetTaskBase(handler.obtainMessage(1), params, ExploreItem.class);
		task.execute();

	}

	// Encoded answer text, kept so the socket message "018" and the FTP step can reuse it after
	// the HTTP save.
	String mStr;

	// An answer needs text, an attachment or both; emoji are refused. Angle brackets get spaces
	// before encoding, for example "a<b>c" becomes "a< b >c". logined records Const.logined at
	// this moment, and handler case 2 reads the record rather than the live value.
	private void saveValue() {
		mStr = et.getText().toString().trim();
		if (CommonUtil.isBlank(mStr) && CommonUtil.isBlank(file.filePath)) {
			toast("请填写答案");
			return;
		}
		if (CommonUtil.filterEmoji(mStr)) {
			toast(CommonUtil.getStr(this, R.string.toast_emoji_unsubmit));
			return;
		}
		mStr = mStr.replace("<", "< ").replace(">", " >");
		mStr = CommonUtil.enCodeStr(mStr);
		ia = new IaInfo();
		ia.accounts = Const.accounts;
		ia.name = Const.username;
		ia.answer = mStr;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ia.answerTime = df.format(new Date());
		ia.answerType = key;
		ia.filePath1 = file.filePath;
		ia.fileName = file.name;
		ia.filePath = "";
		logined = Const.logined;
		log("提交试题按钮点击，key= " + key + "，logined：" + logined);
		saveValueContent();

	}

	// The answer goes as one query string with issueId (not cii.id), the kind in type and the file
	// name in upFileName; the reply is handler what 3. mStr is already encoded by enCodeStr.
	private void saveValueContent() {
		ProgressUtil.show(this, "");
		ClientParams params = new ClientParams();
		params.url = "/course/clientinterface/saveAnswerIssueAsText.action";
		params.params = "classid=" + Const.classid + "&issueid=" + item.cii.issueId + "&name=" + Const.username
				+ "&accounts=" + Const.accounts + "&roleid=" + Const.roleid + "&answer=" + mStr + "&type=" + key
				+ "&upFileName=" + file.name;
		params.schoolUrl = Const.schoolUrl;
		NetTaskBase task = new NetTaskBase(handler.obtainMessage(3), params, ResponseBody.class);
		task.execute();
		if (logined) {
			if (key != 0) {
				LogUtil.saveUpLoad("课上，探究socket提交文本答案，文件名：" + file.name);
			}
		}
	}

	// Requires a teacher-machine connection. It packs the answer fields and the file (from ia,
	// filled in saveValue) into ClientParams and sends it through answer(params) as an "upload"
	// broadcast.
	private void upLoadFileAnswer() {
		if (!Const.logined) {
			toast("与教师机连接失败，你不能上传文件");
			return;
		}
		ClientParams params = new ClientParams();
		params.url = "/course/clientinterface/saveAnswerIssueAsFile.action";
		params.map.put("issueid", item.cii.issueId + "");
		params.map.put("name", Const.username);
		params.map.put("accounts", Const.accounts);
		params.map.put("roleid", Const.roleid + "");
		params.map.put("type", ia.answerType + "");
		params.map.put("upFileName", ia.fileName);
		ThreadImage image = new ThreadImage();
		image.filePath = ia.filePath1;
		image.name = ia.fileName;
		params.list = image;
		params.schoolUrl = Const.schoolUrl;
		answer(params);
		LogUtil.saveUpLoad("课上，探究“文件”答案提交，文件名：" + file.name);
	}

	// Renders item; returns when item is null or has id 0. It first merges any review waiting in
	// Const.mapMutual1 into item.ia, then draws the question and one of three answer states, and
	// finally re-offers a pending peer-review task and applies panDuan.
	private void setValue() {
		if (item == null || item.cii.id == 0) {
			return;
		}
		if (Const.mapMutual1.get(item.cii.id + "") != null) {
			ResultItem info = Const.mapMutual1.get(item.cii.id + "");
			item.ia.comment = info.comment;
			item.ia.commentAccounts = info.accounts;
			item.ia.commentName = info.name;
			item.ia.scores = info.scores;
		}

		title.setText(item.cii.title);

		// A question without a file shows its HTML text through TextTask. With a file, the file is
		// downloaded over FTP (download n 1) and the result reaches myHandler9 with arg2 1; on
		// failure getPic tries the image inside the HTML.
		if (CommonUtil.isBlank(item.cii.upFileName)) {
			content.setVisibility(View.VISIBLE);
			ivImage.setVisibility(View.GONE);
			log("显示文本：" + item.cii.issueContent);
			Log.d("tag", "1111111111111111111111");
			TextTask task = new TextTask(content, item.cii.issueContent, getter);
			task.start();
		} else {
			content.setVisibility(View.GONE);
			ivImage.setVisibility(View.VISIBLE);
			fag = 2;
			bar3.setVisibility(View.VISIBLE);
			barText3.setVisibility(View.VISIBLE);
			barText3.setText("0%");
			if (Validate.isEmpty(item.cii.upFileName)) {
				image.setVisibility(View.GONE);
			} else {
				download(item.cii.upFileName, 1);
			}
		}

		pic.setImageDrawable(null);
		iv1.setImageDrawable(null);
		// State 1, not answered yet: flag 1, empty form, attachment buttons visible. The
		// original-image button shows when the question has a file or an image src in its HTML.
		if (CommonUtil.isBlank(item.ia.accounts)) {// 尚未作答
			flag = 1;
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
			btn1.setBackgroundResource(R.drawable.ic_option_expand);
			video.setVisibility(View.VISIBLE);
			sound_recording.setVisibility(View.VISIBLE);
			photograph.setVisibility(View.VISIBLE);
			word.setVisibility(View.VISIBLE);
			if (Validate.isEmpty(item.cii.upFileName)) {
				String mSrc = CommonUtil.getSrc(item.cii.issueContent);
				if (Validate.isEmpty(mSrc)) {
					image.setVisibility(View.GONE);
				} else {
					image.setVisibility(View.VISIBLE);
				}
			} else {
				image.setVisibility(View.VISIBLE);
			}

			pic.setVisibility(View.GONE);
			ivOK.setVisibility(View.GONE);
			type = 2;
		} else {
			// State 2, answered but no comment yet: flag 2 turns the button into redo, and the
			// answer's attachment is shown or fetched with the same source choice as data1.
			if (CommonUtil.isBlank(item.ia.commentAccounts)) {// 尚无评论
				flag = 2;
				btn_submit.setVisibility(View.VISIBLE);
				view2.setVisibility(View.VISIBLE);
				view3.setVisibility(View.GONE);
				view4.setVisibility(View.GONE);
				view5.setVisibility(View.GONE);
				iv.setVisibility(View.GONE);
				time.setText(item.ia.answerTime);
				btn_submit.setText(R.string.redo);
				TextTask task1 = new TextTask(content2, item.ia.answer, getter);
				task1.start();
				key1 = item.ia.answerType;
				iv1.setEnabled(false);
				iv1.setVisibility(View.VISIBLE);
				String filePath = "";
				String upFileName = "";
				int fag = 1;
				if (Const.logined) {
					if (!CommonUtil.isBlank(item.ia.upFileName)) {
						upFileName = item.ia.upFileName;
						fag = 2;
					}
				}
				if (!CommonUtil.isBlank(item.ia.filePath)) {
					filePath = item.ia.filePath;
				} else if (!CommonUtil.isBlank(item.ia.transformFilePath)) {
					filePath = item.ia.transformFilePath;
				}
				if (fag == 1) {
					upFileName = filePath;
				}
				if (CommonUtil.isBlank(filePath)) {
					if (!CommonUtil.isBlank(item.ia.upFileName)) {
						if (key1 > 0) {
							fag = 2;
							upFileName = item.ia.upFileName;
						}
					}
				}
				switch (key1) {// 1代表图片，2 代表视频，3 代表录音
				case 0:
					iv1.setVisibility(View.INVISIBLE);
					break;
				case 1:
					if (CommonUtil.isBlank(upFileName) && !CommonUtil.isBlank(item.ia.filePath1)) {
						if (new File(item.ia.filePath1).exists()) {
							mImgFile1.filePath = item.ia.filePath1;
							mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
							iv1.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(mImgFile1.filePath)));
							iv1.setEnabled(true);
						} else {
							bar1.setVisibility(View.VISIBLE);
							barText1.setVisibility(View.VISIBLE);
							barText1.setText("0%");
							down(upFileName, 1, fag, filePath);
						}

					} else {
						bar1.setVisibility(View.VISIBLE);
						barText1.setVisibility(View.VISIBLE);
						barText1.setText("0%");
						down(upFileName, 1, fag, filePath);
					}

					break;
				case 2:
					if (CommonUtil.isBlank(upFileName) && !CommonUtil.isBlank(item.ia.filePath1)) {
						if (new File(item.ia.filePath1).exists()) {
							mImgFile1.filePath = item.ia.filePath1;
							mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
							Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mImgFile1.filePath,
									Thumbnails.MINI_KIND);
							bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
							BitmapDrawable mDrawable = new BitmapDrawable(bitmap);
							iv1.setBackgroundDrawable(mDrawable);
							iv1.setEnabled(true);
							iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
						} else {
							bar1.setVisibility(View.VISIBLE);
							barText1.setVisibility(View.VISIBLE);
							barText1.setText("0%");
							down(upFileName, 2, fag, filePath);
						}

					} else {

						bar1.setVisibility(View.VISIBLE);
						barText1.setVisibility(View.VISIBLE);
						barText1.setText("0%");
						down(upFileName, 2, fag, filePath);
					}

					break;
				case 3:
					if (CommonUtil.isBlank(upFileName) && !CommonUtil.isBlank(item.ia.filePath1)) {
						if (new File(item.ia.filePath1).exists()) {
							mImgFile1.filePath = item.ia.filePath1;
							mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
							iv1.setBackgroundResource(R.drawable.ic_launcher);
							iv1.setEnabled(true);
						} else {
							bar1.setVisibility(View.VISIBLE);
							barText1.setVisibility(View.VISIBLE);
							barText1.setText("0%");
							down(upFileName, 3, fag, filePath);
						}

					} else {

						bar1.setVisibility(View.VISIBLE);
						barText1.setVisibility(View.VISIBLE);
						barText1.setText("0%");
						down(upFileName, 3, fag, filePath);
					}

					break;
				default:
					break;
				}

			} else {// 已有评论
				// State 3, answered and commented: the submit button is hidden, so flag 3 leaves
				// nothing to do.
				flag = 3;
				btn_submit.setVisibility(View.INVISIBLE);
				btn_submit.setText(R.string.submit);
				view2.setVisibility(View.VISIBLE);
				view5.setVisibility(View.VISIBLE);
				view3.setVisibility(View.GONE);
				view4.setVisibility(View.GONE);
				time.setText(item.ia.answerTime);
				Log.d("tag", "答案内容是================" + item.ia.answer);
				TextTask task2 = new TextTask(content2, item.ia.answer, getter);
				task2.start();
				tv7.setText(item.ia.commentName + "对我的评论：" + item.ia.comment);
				// Scores are stored as ten times the stars (see answer1); the division is on ints,
				// so a stored 35 shows as 3.
				level1.setRating(item.ia.scores / 10);
				key1 = item.ia.answerType;
				iv1.setEnabled(false);
				iv1.setVisibility(View.VISIBLE);
				String filePath2 = "";
				String upFileName2 = "";
				int fag2 = 1;
				if (Const.logined) {
					if (!CommonUtil.isBlank(item.ia.upFileName)) {
						upFileName2 = item.ia.upFileName;
						fag2 = 2;
					}
				}
				if (!CommonUtil.isBlank(item.ia.filePath)) {
					filePath2 = item.ia.filePath;
				} else if (!CommonUtil.isBlank(item.ia.transformFilePath)) {
					filePath2 = item.ia.transformFilePath;
				}
				if (fag2 == 1) {
					upFileName2 = filePath2;
				}
				if (CommonUtil.isBlank(filePath2)) {
					if (!CommonUtil.isBlank(item.ia.upFileName)) {
						if (key1 > 0) {
							fag2 = 2;
							upFileName2 = item.ia.upFileName;
						}
					}
				}
				switch (key1) {// 1代表图片，2 代表视频，3 代表录音
				case 0:
					iv1.setVisibility(View.INVISIBLE);
					break;
				case 1:
					if (CommonUtil.isBlank(upFileName2) && !CommonUtil.isBlank(item.ia.filePath1)) {
						if (new File(item.ia.filePath1).exists()) {
							mImgFile1.filePath = item.ia.filePath1;
							mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
							iv1.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(mImgFile1.filePath)));
							iv1.setEnabled(true);
						} else {
							bar1.setVisibility(View.VISIBLE);
							barText1.setVisibility(View.VISIBLE);
							barText1.setText("0%");
							down(upFileName2, 1, fag2, filePath2);
						}

					} else {
						bar1.setVisibility(View.VISIBLE);
						barText1.setVisibility(View.VISIBLE);
						barText1.setText("0%");
						down(upFileName2, 1, fag2, filePath2);
					}

					break;
				case 2:
					if (CommonUtil.isBlank(upFileName2) && !CommonUtil.isBlank(item.ia.filePath1)) {
						if (new File(item.ia.filePath1).exists()) {
							mImgFile1.filePath = item.ia.filePath1;
							mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
							Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mImgFile1.filePath,
									Thumbnails.MINI_KIND);
							bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
							BitmapDrawable mDrawable = new BitmapDrawable(bitmap);
							iv1.setBackgroundDrawable(mDrawable);
							iv1.setEnabled(true);
							iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
						} else {
							bar1.setVisibility(View.VISIBLE);
							barText1.setVisibility(View.VISIBLE);
							barText1.setText("0%");
							down(upFileName2, 2, fag2, filePath2);
						}

					} else {
						bar1.setVisibility(View.VISIBLE);
						barText1.setVisibility(View.VISIBLE);
						barText1.setText("0%");
						down(upFileName2, 2, fag2, filePath2);
					}

					break;
				case 3:
					if (CommonUtil.isBlank(upFileName2) && !CommonUtil.isBlank(item.ia.filePath1)) {
						if (new File(item.ia.filePath1).exists()) {
							mImgFile1.filePath = item.ia.filePath1;
							mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
							iv1.setBackgroundResource(R.drawable.ic_launcher);
							iv1.setEnabled(true);
						} else {
							bar1.setVisibility(View.VISIBLE);
							barText1.setVisibility(View.VISIBLE);
							barText1.setText("0%");
							down(upFileName2, 3, fag2, filePath2);
						}

					} else {
						bar1.setVisibility(View.VISIBLE);
						barText1.setVisibility(View.VISIBLE);
						barText1.setText("0%");
						down(upFileName2, 3, fag2, filePath2);
					}

					break;
				default:
					break;
				}

			}
		}

		// A peer-review task for this question that is still pending in Const.mapMutual brings
		// back the peer-review entry.
		if (Const.mapMutual.get(item.cii.id) != null) {
			MutualInfo info = Const.mapMutual.get(item.cii.id);
			mMutualInfo = info;
			log(mMutualInfo.toString());
			setView(View.VISIBLE);
		}
		panDuan();
	}

	// Renders a question given as a PicInfo: only its title and downloaded file, with a fresh
	// answer form. All attachment buttons are hidden, so only a text answer can be given.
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
		} else {
			image.setVisibility(View.GONE);
		}
		flag = 1;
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
		panDuan();
	}

	// Shows the preview and the remove button for the chosen attachment.
	private void successful() {// 显示所选文件
		pic.setVisibility(View.VISIBLE);
		ivOK.setVisibility(View.VISIBLE);
		type = 2;
	}

	// Called with the saved drawing's path. A non-blank path becomes a compressed picture
	// attachment with key 1. The drawing panel is closed through fragment(2) either way.
	public void result(String filePath) { // 接收图片路径
		if (!CommonUtil.isBlank(filePath)) {
			pic.setImageDrawable(null);
			successful();
			file.filePath = filePath; // 得到图片位置
			file.filePath = CommonUtil.compressPic(file.filePath); // 压缩后图片路径
			file.name = file.filePath.substring(file.filePath.lastIndexOf("/") + 1); // 文件名字
			key = 1; // 代表是图片
			pic.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(file.filePath)));
		}
		fragment(2);
	}

	// Request code 0 comes from ImageActivity and is read as a picture from the "filename" extra.
	// Every other code is looked up in Const.numMap, where pInfo.key decides how to read the
	// result: 1 camera photo under FileUtil.getPath(), 2 gallery picture, 3 and 4 video, 5
	// recording. The entry is removed once handled.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == 0) {
			pic.setImageDrawable(null);
			successful();
			file.filePath = data.getStringExtra("filename"); // 得到图片位置
			file.filePath = CommonUtil.compressPic(file.filePath); // 压缩后图片路径
			file.name = file.filePath.substring(file.filePath.lastIndexOf("/") + 1); // 文件名字
			key = 1; // 代表是图片
			pic.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(file.filePath)));
			return;
		}

		PictureInfo pInfo = Const.numMap.get(requestCode);
		if (pInfo == null) {
			toast("没有添加成功");
			log("pInfo是空的");
			return;
		}
		log("返回值：" + pInfo.key);
		switch (pInfo.key) {
		case 1:// 处理单个图片
			pic.setImageDrawable(null);
			file.filePath = new File(FileUtil.getPath(), pInfo.url).getAbsolutePath();
			log("得到的图片路径：" + file.filePath);
			if (!TextUtils.isEmpty(CommonUtil.compressPic(file.filePath))) {
				file.filePath = CommonUtil.compressPic(file.filePath);
				file.name = file.filePath.substring(file.filePath.lastIndexOf("/") + 1);
				key = 1;
				pic.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(file.filePath)));
			} else {
				toast("该图片不存在");
			}

			break;
		case 2:// 处理单个图片
			String filePath = AbsolutePathUtil.getAbsoluteImagePath(this, data.getData(), 1);
			if (!CommonUtil.isBlank(filePath)) {
				pic.setImageDrawable(null);
				file.filePath = filePath;
				file.filePath = CommonUtil.compressPic(file.filePath);
				file.name = file.filePath.substring(file.filePath.lastIndexOf("/") + 1);
				key = 1;
				pic.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(file.filePath)));
			} else {
				toast("该图片不存在");
				Const.numMap.remove(requestCode);
				return;
			}

			break;
		case 3:// 视频
			String oriPath = CommonUtil.getAbsoluteVideoPath(this, data.getData());
			if (!CommonUtil.isBlank(oriPath)) {
				file.filePath = FileUtil.getExtensionName(oriPath);
				file.name = file.filePath.substring(file.filePath.lastIndexOf("/") + 1);
				key = 2;
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.filePath, Thumbnails.MINI_KIND);
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
				BitmapDrawable mDrawable = new BitmapDrawable(bitmap);
				pic.setBackgroundDrawable(mDrawable);
				pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
			}
			break;
		case 4:// 视频
			String videoPath = AbsolutePathUtil.getAbsoluteImagePath(this, data.getData(), 2);
			if (!CommonUtil.isBlank(videoPath)) {
				file.filePath = videoPath;
			} else {
				toast("该视频不存在");
				Const.numMap.remove(requestCode);
				return;
			}

			file.filePath = FileUtil.getExtensionName(file.filePath);
			file.name = file.filePath.substring(file.filePath.lastIndexOf("/") + 1);
			key = 2;
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.filePath, Thumbnails.MINI_KIND);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
			BitmapDrawable mDrawable = new BitmapDrawable(bitmap);
			pic.setBackgroundDrawable(mDrawable);
			pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
			break;
		case 5:// 录音
			pic.setImageDrawable(null);
			// The recording is looked up at a fixed path built from the question id, for example
			// id 42 gives CACHE_LESSON + "/luyin_42.mp3".
			String mFilePath = CacheConstant.CACHE_LESSON + "/luyin_" + pInfo.id + ".mp3";
			if (!CommonUtil.isBlank(mFilePath)) {
				file.filePath = FileUtil.getExtensionName(mFilePath);
				file.name = file.filePath.substring(file.filePath.lastIndexOf("/") + 1);
				key = 3;
				pic.setBackgroundResource(R.drawable.ic_launcher);
			}

			break;
		default:
			break;
		}
		Const.numMap.remove(requestCode);
		successful();
	}

	// Y position of the scroll view in the window, measured once the window has focus so that
	// layout is done; it is passed to scroll.setForbiddenRect together with the drawing frame.
	private int frameTop = 0;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			int[] location = new int[2];
			scroll.getLocationInWindow(location);
			frameTop = location[1];
		}
	}

	// Drawing tab in use: 1 FingerFragment, 2 TuyaFragment; onCheckedChanged sets it.
	private int fragmentTag = 1;

	// n 1 opens the drawing panel and hides the answer controls, adding the chosen fragment on
	// first use and hiding the other one. Any other n closes the panel, removes both fragments so
	// the next opening starts blank, and clears the scroll view's forbidden area.
	private void fragment(int n) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (n == 1) {
			frame.setVisibility(View.VISIBLE);
			group.setVisibility(View.VISIBLE);
			media.setVisibility(View.GONE);
			btn_submit.setVisibility(View.GONE);
			if (fragmentTag == 1) {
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
			} else {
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
			}
			// frame.post runs after layout, so getGlobalVisibleRect returns real bounds;
			// frameTopTag limits this to once per opening.
			if (frameTopTag) {
				frameTopTag = false;
				frame.post(new Runnable() {
					@Override
					public void run() {
						Rect r = new Rect();
						frame.getGlobalVisibleRect(r);
						scroll.setForbiddenRect(r, frameTop);
					}
				});
			}

		} else {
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
			scroll.setForbiddenRect(null, frameTop);
		}

		transaction.commit();

	}

	// True while the panel's rectangle still has to be passed to the scroll view.
	private boolean frameTopTag = true;

	@Override
	protected void onDestroy() {
		// Const.numMap is static and shared, so pending pick requests are dropped here; destory
		// stops transfers still running before the receiver is removed.
		Const.numMap.clear();
		destory();
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}

		super.onDestroy();
		BMapApiDemoApp.remove(this);
	}

	// Answer being submitted; saveValue replaces it, and on success it is copied into item.ia.
	private IaInfo ia = new IaInfo();

	// Sends code "012" with the chosen state, for example
	// {"issueid":42,"accounts":"s1","name":"n","state":1}.
	private void select(int code) {
		Intent intent = new Intent();
		intent.setAction("action_activity_send_message");
		intent.putExtra("intent_name_send_content", "012{\"issueid\":" + item.cii.id + ",\"accounts\":\""
				+ Const.accounts + "\",\"name\":\"" + Const.username + "\"," + "\"state\":" + code + "}");
		sendBroadcast(intent);
	}

	// Snapshot of Const.logined taken in saveValue.
	private boolean logined = false;

	private MesssageReceiver msgReceiver;

	// Sends socket code "018" with the encoded answer, the current key as filetype and the file
	// name; the reply is "019".
	private void answer(String answer, String file) {
		Intent intent = new Intent();
		intent.setAction("action_activity_send_message");
		intent.putExtra("intent_name_send_content", "018{\"accounts\":\"" + Const.accounts + "\",\"name\":\""
				+ Const.username + "\"," + "\"issueid\":" + item.cii.id + ",\"answer\":\"" + answer + "\"," + "\"filetype\":"
				+ key + "," + "\"filename\":\"" + file + "\"}");
		sendBroadcast(intent);
	}

	// Checks the review text (not empty, no emoji) and encodes it. The star rating is scaled by
	// ten, for example 3.5 stars → 35. A teacher-machine connection is required before the HTTP
	// save starts.
	private void answer1() {
		this.huPingAnswer = et_answer.getText().toString().trim();
		if (CommonUtil.isBlank(huPingAnswer)) {
			toast("内容为空");
			return;
		}
		if (CommonUtil.filterEmoji(huPingAnswer)) {
			toast(CommonUtil.getStr(this, R.string.toast_emoji_unsubmit));
			return;
		}
		this.huPingAnswer = CommonUtil.enCodeStr(huPingAnswer);
		this.huPintPingFen = (int) (level.getRating() * 10);
		if (!Const.logined) {
			toast("回复失败，与教室机连接失败");
			return;
		}
		log("1447提交互评答案");
		saveValue2(huPingAnswer, this.huPintPingFen);
	}

	// Sent only after the HTTP save succeeds (handler case 4); it names the reviewed student's
	// account in destaccounts, and the reply is "017".
	private void hupingAnswer(String answer, int fen) {
		Intent intent = new Intent();
		intent.setAction("action_activity_send_message");
		intent.putExtra("intent_name_send_content", "016{\"accounts\":\"" + Const.accounts + "\",\"name\":\""
				+ Const.username + "\"," + "\"destaccounts\":\"" + mMutualInfo.destaccounts + "\",\"issueid\":\""
				+ mMutualInfo.issueid + "\"," + "\"comment\":\"" + answer + "\",\"scores\":" + fen + "}");
		sendBroadcast(intent);
	}

	String huPingAnswer;
	int huPintPingFen;

	// Saves the review over HTTP against the reviewed student's account; the reply arrives as
	// handler what 4.
	private void saveValue2(String answer, int fen) {
		ProgressUtil.show(this, "");
		ClientParams params = new ClientParams();
		params.url = "/course/clientinterface/saveNewIssuedAnswerScore.action";
		params.params = "id=" + item.cii.id + "&accounts=" + mMutualInfo.destaccounts + "&scores=" + fen + "&comment="
				+ answer + "&reviewersAccount=" + Const.accounts + "&reviewersName=" + Const.username;
		params.schoolUrl = Const.schoolUrl;
		NetTaskBase task = new NetTaskBase(handler.obtainMessage(4), params, ResponseBody.class);
		task.execute();
		log("1480提交互评答案");
	}

	// FTP upload of the pending attachment to "/". The outcome is posted as myHandler what 8 with
	// arg1 1 for success or 2 for failure, and a non-blank obj "1" so that it passes myHandler's
	// blank check.
	private void upload(String str) {

		log("FTP提交");
		FTPUtil.upload("/", file.filePath, new FTP.ResultListener() {

			@Override
			public void onResult(boolean isSuc, String localhost, String path) {
			}

			@Override
			public void onResult(final boolean result) {
				if (result) {
					myHandler.obtainMessage(8, 1, 0, "1").sendToTarget();
				} else {
					log("result== " + result);
					myHandler.obtainMessage(8, 2, 0, "1").sendToTarget();
				}
			}

			@Override
			public void onProcess(long progress) {
			}

		});

	}

	// Gets a file by its bare name, for example "/up/q/a.jpg" → "a.jpg". A local copy found by
	// FileUtil.getFiles is used without any transfer; otherwise the file comes over FTP into
	// FileUtil.getPath(). n says where it goes: 0 peer attachment in mImgFile1, 1 question image
	// in fagFile. The result is myHandler what 9 with arg2 n.
	private void download(final String oriStr, final int n) {
		final String str = oriStr.substring(oriStr.lastIndexOf("/") + 1);
		String files = FileUtil.getFiles(str);
		Log.d("tag", "***************" + files);
		if (!CommonUtil.isBlank(files)) {
			switch (n) {
			case 0:
				Log.d("tag", "*****00000000000000000000000");
				mImgFile1.filePath = files;
				mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
				break;
			case 1:
				Log.d("tag", "*****1111111111111111111111111");
				fagFile = files;
				log("1573_fagFile= " + fagFile);
				break;
			}
			myHandler.obtainMessage(9, 1, n, "1").sendToTarget();
			return;
		}
		final FTP downftp = FTPUtil.down(FileUtil.getPath(), str, new FTP.ResultListener() {

			@Override
			public void onResult(boolean result, String localhost, String path) {
			}

			@Override
			public void onResult(final boolean result) {
				if (result) {
					switch (n) {
					case 0:
						mImgFile1.filePath = FileUtil.renameFile(str, "");
						mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
						log("FTP下载" + FileUtil.getPath() + "，str= " + str);
						break;
					case 1:
						fagFile = FileUtil.renameFile(str, "");
						log("1596_FTP下载" + fagFile);
						break;
					}
					log("1600_download==getPath= " + fagFile + "，n= " + n);

					myHandler.obtainMessage(9, 1, n, "1").sendToTarget();
				} else {
					log("1603_download getPath= " + fagFile + "，n= " + n);
					myHandler.obtainMessage(9, 2, n, "1").sendToTarget();
				}
				// The entry is removed on both success and failure, so ftpMap only holds transfers
				// still running, which destory stops.
				ftpMap.remove(str);
			}

			@Override
			public void onProcess(long progress) {
				progressHandler.sendMessage(progressHandler.obtainMessage(n == 0 ? 1 : 2, progress));

			}

		});

		// Registered after the call returns, keyed by bare name.
		ftpMap.put(str, downftp);
	}

	@Override
	protected void onResume() {
		// The area set by setView1 shows only while Const.info or Const.mapE points to a question.
		if (Const.info == null && Const.mapE == null) {
			setView1(View.GONE);
		} else {
			setView1(View.VISIBLE);
		}

		super.onResume();
	}

	// Grab result: 1 stores "1" under key mId*2 and shows the answer controls, -1 stores "2" and
	// hides them; the popup text differs for each. Other codes change nothing.
	private void showBut(int code) {
		if (code == 1) {
			ShareData.setShareStringData(Integer.parseInt(mId) * 2 + "", "1");
			media.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.VISIBLE);

			showDialog(
					CommonUtil.getStr(this, R.string.explore_qd),
					CommonUtil.getStr(this, R.string.explore_success),

					CommonUtil.getStr(this, R.string.explore_start));

		} else if (code == -1) {
			media.setVisibility(View.GONE);
			ShareData.setShareStringData(Integer.parseInt(mId) * 2 + "", "2");
			btn_submit.setVisibility(View.GONE);
			showDialog(
					CommonUtil.getStr(this, R.string.explore_qd),
					CommonUtil.getStr(this, R.string.explore_fail),

					CommonUtil.getStr(this, R.string.cancel_hint));
		}
	}

	// Redraws only when the answer has already been submitted: the button shows the literal 重做, or
	// it is hidden. A form being filled in is left alone.
	private void show1() {
		if ("重做".equals(btn_submit.getText()) || btn_submit.getVisibility() == View.INVISIBLE
				|| btn_submit.getVisibility() == View.GONE) {
			setValue();
		}

	}

	// Shows an attachment, trying a local copy first and then, by n, pic for 1 or vedio otherwise.
	// When connected it uses FTP (downF). When not connected, fag 1 loads str over HTTP, and fag 2
	// loads the server path bse; with no bse it gives up and hides the attachment.
	private void down(String str, int n, int fag, String bse) {
		int idex = str.lastIndexOf("/") + 1;
		String files = FileUtil.getFiles(str.substring(idex));
		if (!CommonUtil.isBlank(files)) {
			idex = files.lastIndexOf("/") + 1;
			files = files.substring(idex);
			switch (n) {
			case 1:
				pic(files);
				break;
			default:
				vedio(files, n);
				break;
			}
			return;
		}
		if (Const.logined) {
			log("downF= " + str + "，" + n + "，" + fag + "，" + bse);
			downF(str, n, fag, bse);
		} else {
			switch (fag) {
			case 1:
				load(str, n);
				break;
			default:
				if (CommonUtil.isBlank(bse)) {
					toast("下载失败");
					mImgFile1 = new ThreadImage();
					key1 = 0;
					iv1.setVisibility(View.GONE);
					bar1.setVisibility(View.GONE);
					barText1.setVisibility(View.GONE);
				} else {
					load(bse, n);
				}
				break;
			}

		}
	}

	// Maps the attachment kind to Download2Task's fourth argument: 1→3, 2→1, 3→2, any other n→n-1.
	// Tasks are kept by path so destory can stop them.
	private void load(String str, int n) {
		switch (n) {
		case 1:
			Download2Task task1 = new Download2Task(myHandler, str, 1, iv1, 3, -1);
			task1.execute();
			threadMap.put(str, task1);
			break;
		case 2:
			Download2Task task2 = new Download2Task(myHandler, str, 1, iv1, 1, -1);
			task2.execute();
			threadMap.put(str, task2);
			break;
		case 3:
			Download2Task task3 = new Download2Task(myHandler, str, 1, iv1, 2, -1);
			task3.execute();
			threadMap.put(str, task3);
			break;
		default:
			Download2Task task = new Download2Task(myHandler, str, 1, iv1, n - 1, -1);
			task.execute();
			threadMap.put(str, task);
			break;
		}
	}

	// files is a bare name inside FileUtil.getPath().
	private void pic(String files) {
		mImgFile1.filePath = FileUtil.getPath() + "/" + files;
		mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
		iv1.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(mImgFile1.filePath)));
		iv1.setEnabled(true);
		bar1.setVisibility(View.GONE);
		barText1.setVisibility(View.GONE);
	}

	// Kind 2 gets a 200x200 video thumbnail with a play icon; any other kind gets the fixed
	// recording icon.
	private void vedio(String files, int n) {
		mImgFile1.filePath = FileUtil.getPath() + "/" + files;
		mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
		switch (n) {
		case 2:
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mImgFile1.filePath, Thumbnails.MINI_KIND);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
			BitmapDrawable mDrawable = new BitmapDrawable(bitmap);
			iv1.setBackgroundDrawable(mDrawable);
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

	// FTP transfers still running, keyed by bare file name.
	private Map<String, FTP> ftpMap = new HashMap<String, FTP>();

	// FTP download by bare name, always reporting progress on the answer-attachment bar. Success
	// posts what 11 with arg2 0 and the renamed bare name. Failure posts arg2 fag with the server
	// path str2 (fag not 1) or str (fag 1), so myHandler11 can retry the same file over HTTP.
	private void downF(final String str, final int key, final int fag, final String str2) {
		int idex = str.lastIndexOf("/") + 1;
		final String oriStr = str.substring(idex);
		final FTP downFtp = FTPUtil.down(FileUtil.getPath(), oriStr, new FTP.ResultListener() {

			@Override
			public void onResult(boolean result, String localhost, String path) {
			}

			@Override
			public void onResult(boolean result) {
				if (!result) {
					if (fag != 1) {
						myHandler.obtainMessage(11, key, fag, str2).sendToTarget();
					} else {
						myHandler.obtainMessage(11, key, fag, str).sendToTarget();
					}
				} else {
					String file = FileUtil.renameFile(oriStr, "");
					int idex = file.lastIndexOf("/") + 1;
					file = file.substring(idex);
					myHandler.obtainMessage(11, key, 0, file).sendToTarget();
				}
				ftpMap.remove(oriStr);
			}

			@Override
			public void onProcess(long progress) {
				progressHandler.sendMessage(progressHandler.obtainMessage(1, progress));
			}

		});

		ftpMap.put(oriStr, downFtp);
	}

	// Passes the serialized request as a broadcast with message "upload"; this activity gets no
	// direct reply.
	private void answer(ClientParams params) {
		Intent mintent = new Intent();
		mintent.setAction("com.dorlevel.futc.action.receiver_message");
		mintent.putExtra("message", "upload");
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", params);
		mintent.putExtras(bundle);
		sendBroadcast(mintent);
	}
	
	// The back key is handled on key down: quit() may reopen the session screen before finish()
	// closes this one.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 表示按返回键
				quit();
				finish();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// Only within a class session, it reopens the session screen with version 0.
	private void quit() {
		if (partid > 0) {
			Intent intent = new Intent(this, InterMainInfoActivity.class);
			intent.putExtra("id", courseid);
			intent.putExtra("partid", partid);
			intent.putExtra("subjectid", subjectid);
			intent.putExtra("p_type", p_type);
			intent.putExtra("versionNumber", 0);
			startActivity(intent);
		}

	}

	// Download2Task instances started by load() or the mutual click, keyed by file path.
	private Map<String, Download2Task> threadMap = new HashMap<String, Download2Task>();

	// Only the newly checked tab acts; it picks the fragment and reopens the panel with it.
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
	public void onBackPressed() { // 返回键在 dispatchKeyEvent 中处理
	}

	// Stops every FTP transfer and Download2Task still held in the two maps.
	public void destory() {
		for (Map.Entry<String, FTP> item : ftpMap.entrySet()) {
			FTP ftp = (FTP) item.getValue();
			ftp.stopSelf();
		}

		for (Map.Entry<String, Download2Task> thread : threadMap.entrySet()) {
			Download2Task obj = (Download2Task) thread.getValue();
			obj.stopSelf();
		}
	}

	// obj "-1" means not found and "-2" means no SD card, each with a toast; "-3" is ignored
	// silently. Any other value is the downloaded video path. The progress bar is hidden in every
	// case.
	private void myHandler2(Message msg) {
		if (((String) msg.obj).equals("-1")) {
			toast("文件未找到，请稍后重试");
		} else if (((String) msg.obj).equals("-2")) {
			toast("请打开SD卡..");
		} else if (!((String) msg.obj).equals("-3")) {
			mImgFile1.filePath = (String) msg.obj;
			mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
			iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
			iv1.setEnabled(true);

		}
		bar1.setVisibility(View.GONE);
		barText1.setVisibility(View.GONE);
	}

	// arg1 is the percentage, shown only when arg2 is 1.
	private void myHandler22(Message msg) {
		if (msg.arg2 == 1)
			barText1.setText(msg.arg1 + "%");
	}

	// Same codes as myHandler2; a successful file gets no preview image but becomes tappable.
	private void myHandler1(Message msg) {
		if (((String) msg.obj).equals("-1")) {
			toast("文件未找到，请稍后重试");
		} else if (((String) msg.obj).equals("-2")) {
			toast("请打开SD卡..");
		} else if (!((String) msg.obj).equals("-3")) {
			mImgFile1.filePath = (String) msg.obj;
			mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
			iv1.setImageDrawable(null);
			iv1.setEnabled(true);

		}
		bar1.setVisibility(View.GONE);
		barText1.setVisibility(View.GONE);
	}

	// An FTP upload failure falls back to the HTTP upload; the progress dialog is hidden in both
	// cases.
	private void myHandler8(Message msg) {
		ProgressUtil.hide();
		switch (msg.arg1) {
		case 1:// 成功
			log("文件答案FTP提交成功");
			toast("提交成功");
			break;
		case 2:// 失败
			log("文件答案FTP提交失败，开始HTTP提交");
			upLoadFileAnswer();
			break;
		default:
			break;
		}
	}

	// arg1 is the outcome (1 success, 2 failure) and arg2 the target (0 peer attachment, 1
	// question image). A successful attachment is previewed according to key1. A failed question
	// image falls back to getPic.
	private void myHandler9(Message msg) {
		if (msg.arg1 == 1) {
			if (msg.arg2 == 0) {
				bar1.setVisibility(View.GONE);
				barText1.setVisibility(View.GONE);
				switch (key1) {
				case 1:
					iv1.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(mImgFile1.filePath)));
					break;
				case 2:
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mImgFile1.filePath, Thumbnails.MINI_KIND);
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
					BitmapDrawable mDrawable = new BitmapDrawable(bitmap);
					iv1.setBackgroundDrawable(mDrawable);
					iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
					break;
				case 3:
					iv1.setBackgroundResource(R.drawable.ic_launcher);
					break;
				}
				iv1.setEnabled(true);
			} else if (msg.arg2 == 1) {
				bar3.setVisibility(View.GONE);
				barText3.setVisibility(View.GONE);
				Bitmap bitmap = CommonUtil.readBitmapAutoSize(fagFile, 0, 0);
				BitmapDrawable mDrawable = new BitmapDrawable(bitmap);
				ivImage.setImageDrawable(mDrawable);
			}
		} else if (msg.arg1 == 2) {
			if (msg.arg2 == 0) {
				bar1.setVisibility(View.GONE);
				barText1.setVisibility(View.GONE);
				toast("文件下载失败！");
				log("FTP下载互评文件失败。。。。");
			} else {
				getPic();
			}

		}

	}

	// LoadImageTask result: only the file name is kept and fagFile is rebuilt under
	// FileUtil.getPath(), for example "/c/img/q1.png" → FileUtil.getPath() + "/q1.png".
	private void myHandler10(Message msg) {
		String str = (String) msg.obj;
		log("297= " + str);
		int idex = str.lastIndexOf("/") + 1;
		str = str.substring(idex);
		fagFile = FileUtil.getPath() + "/" + str;
		log("299= " + fagFile);
		bar3.setVisibility(View.GONE);
		barText3.setVisibility(View.GONE);
	}

	// arg2 0 shows the FTP-downloaded file (arg1 1 picture, otherwise video or recording). arg2 1
	// retries obj over HTTP. Any other arg2 retries the server path if obj is non-blank, and
	// otherwise gives up and hides the attachment.
	private void myHandler11(Message msg) {
		log(msg.arg2 + "，" + (String) msg.obj + "，" + msg.arg1);
		if (msg.arg2 == 0) {
			if (msg.arg1 == 1) {
				pic((String) msg.obj);
			} else {
				vedio((String) msg.obj, msg.arg1);
			}
		} else if (msg.arg2 == 1) {
			load((String) msg.obj, msg.arg1);
		} else {
			if (CommonUtil.isBlank((String) msg.obj)) {
				toast("下载失败");
				mImgFile1 = new ThreadImage();
				key1 = 0;
				iv1.setVisibility(View.GONE);
				bar1.setVisibility(View.GONE);
				barText1.setVisibility(View.GONE);
			} else {
				load((String) msg.obj, msg.arg1);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Pending pick requests 100, 200 and 300 live in the static Const.numMap, so they are
		// saved here to outlive recreation while the camera, gallery or recorder is open.
		PictureInfo pInfo1 = Const.numMap.get(100);
		PictureInfo pInfo2 = Const.numMap.get(200);
		PictureInfo pInfo3 = Const.numMap.get(300);
		if (pInfo1 != null) {
			outState.putSerializable("PictureInfo1", pInfo1);
		}
		if (pInfo2 != null) {
			outState.putSerializable("PictureInfo2", pInfo2);
		}
		if (pInfo3 != null) {
			outState.putSerializable("PictureInfo3", pInfo3);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		PictureInfo pInfo1 = (PictureInfo) savedInstanceState.getSerializable("PictureInfo1");
		PictureInfo pInfo2 = (PictureInfo) savedInstanceState.getSerializable("PictureInfo2");
		PictureInfo pInfo3 = (PictureInfo) savedInstanceState.getSerializable("PictureInfo3");
		// Missing entries are put back as null; onActivityResult then reports the pick as failed.
		Const.numMap.put(100, pInfo1);
		Const.numMap.put(200, pInfo2);
		Const.numMap.put(300, pInfo3);

	}

	// Shows the peer-review text's current character count.
	@Override
	public void onTextCountChange(int count) {
		mEtAnswerNum.setText("" + count);
	}
}
