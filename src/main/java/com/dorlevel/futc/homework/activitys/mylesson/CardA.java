/*
 * Loads a student's answer card for one homework from the server, shows its attached material, and
 * lists the card's questions for answering and submitting. onCreate reads the intent extras,
 * initView wires the views and registers a broadcast receiver, and data() sends the request. The
 * reply comes back to handleMessage through a handler that holds the activity weakly.
 * handleMessage shows the material in one of three views and builds flat rows for CardAdapter,
 * using getData and initNodRoot to turn the flat question records into a tree. Media picked in
 * other activities returns through onActivityResult, matched by request code in the shared
 * Const.numMap, and broadcast results go to the adapter's keySocket.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.adapter.PreViewImgAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.CardAdapter;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.mylesson.ResultInfo;
import com.dorlevel.futc.homework.model.mylesson.card.CardInfo;
import com.dorlevel.futc.homework.model.mylesson.card.CardItem;
import com.dorlevel.futc.homework.model.mylesson.card.ChapterNote;
import com.dorlevel.futc.homework.model.mylesson.card.HWHG;
import com.dorlevel.futc.homework.model.mylesson.card.QuesInfo;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.GetUrlDataBo;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.AbsolutePathUtil;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.JavaScriptInterface;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.Validate;
import com.dorlevel.futc.homework.uitl.WebViewSetting;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 卡片生成
 *
 */
@SuppressLint({ "InflateParams", "SetJavaScriptEnabled", "UseSparseArrays" })
public class CardA extends BaseActivity implements View.OnClickListener, TbsReaderView.ReaderCallback, GetUrlDataBo.CSSDownLoadCenter {

	private CardAdapter ca;
	private ListView lv;
	private TextView score;
	// These come from intent extras and default to 0; a positive partid makes onCreate register
	// the screen and makes quit() reopen the lesson info screen.
	private int partid, p_type, subjectid;

	//课程id
	private String courseid, classType;

	// Defaults to 1 when the extra is absent and is passed to CardAdapter unchanged.
	private int mAutoScore;
	private View foot;

	private WebView mWebView;

	private String hid, title;
	// Index into mInterfaceStr, which picks the base address for both the card request and the
	// adapter; a value outside that array makes data() throw.
	private int type;
	private String[] mInterfaceStr;

	private MesssageReceiver msgReceiver;
	private TbsReaderView mTbsReaderView;
	private RelativeLayout tbsView;
	// Scratch directory that the document reader needs; displayFile creates it on first use.
	private String tbsReaderTemp = Environment.getExternalStorageDirectory()+ "/TbsReaderTemp";
	GetUrlDataBo getUrlDataBo;
	private RecyclerView recyclerImg;
	PreViewImgAdapter preViewImgAdapte;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		baseSetContentView(R.layout.card);
		CommonUtil.log(CardA.class, "CardA");
		Intent itn = getIntent();
		setTitle(itn.getStringExtra("partName"));

		courseid = itn.getStringExtra("courseid");
		classType = itn.getStringExtra("classType");

		partid = itn.getIntExtra("partid", 0);
		subjectid = itn.getIntExtra("subjectid", 0);
		p_type = itn.getIntExtra("p_type", 0);
		mAutoScore = itn.getIntExtra("autoScore", 1);
		// Const.keyA and the current-activity registration are set only for launches with a
		// positive partid.
		if (partid > 0) {
			setCurrentActivity(CardA.this);
			Const.keyA = 1;
		}

		hid = getIntent().getStringExtra("hid");
		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type", 0);
		// data() indexes this array, so it must be loaded before data() runs.
		mInterfaceStr = this.getResources().getStringArray(
				R.array.card_interface);

		// initView must run before data(), because the reply handler uses the web view, reader
		// container, image adapter, list and footer that initView sets up.
		initView();
		data();
	}

	// Opens a local file in the embedded document reader. A failed mkdir is only logged. The file
	// opens only if preOpen accepts its extension; otherwise nothing is shown and no message is
	// given.
	private void displayFile(String mFileDir) {
		Log.d("tag","dizhis hi ==================="+mFileDir);
		File local = new File(tbsReaderTemp);
		if (!local.exists()) {
			Log.d("print", "准备创建/TbsReaderTemp！！");
			boolean mResult = local.mkdir();
			if (!mResult) {
				Log.d("print", "创建/TbsReaderTemp失败！！！！！");
			}
		}
		Bundle bundle = new Bundle();
		bundle.putString("filePath", mFileDir);
		bundle.putString("tempPath",tbsReaderTemp);
		boolean result = mTbsReaderView.preOpen(getFileType(mFileDir), false);
		if (result) {
			mTbsReaderView.openFile(bundle);
		}
	}

	// Returns the text after the last dot, or "" for empty input or no dot, e.g.
	// "cache/notes.docx" gives "docx" and "notes." gives "".
	private String getFileType(String paramString) {
		String str = "";

		if (TextUtils.isEmpty(paramString)) {
			return str;
		}

		int i = paramString.lastIndexOf('.');
		if (i <= -1) {
			return str;
		}

		str = paramString.substring(i + 1);
		return str;

	}

	@Override
	protected void onDestroy() {
		// The reader view is created in initView, so it exists here whenever onCreate reached
		// initView.
		mTbsReaderView.onStop();
		// numMap is static and shared, so clearing it drops any media request still pending for
		// this screen.
		Const.numMap.clear();
		// The adapter exists only if a successful card reply arrived.
		if (ca != null) {
			ca.dis();
			ca.destory();
		}
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		// quit runs before super.onDestroy, so the lesson info screen can be started while this
		// one is closing.
		quit();
		super.onDestroy();
		BMapApiDemoApp.remove(this);
	}

	private void initView() {
		// Downloads file attachments that are not cached; its result comes back through downOver.
		getUrlDataBo = new GetUrlDataBo(CardA.this);
		mTbsReaderView = new TbsReaderView(this,this);

		lv = findViewById(R.id.lv);
		recyclerImg = findViewById(R.id.recycler_img);
		tbsView = findViewById(R.id.tbsView);
		tbsView.addView(mTbsReaderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// The submit footer is inflated once here, but it is added to the list only when the card
		// has not been graded.
		foot = LayoutInflater.from(this).inflate(R.layout.submit, null);
		Button b = foot.findViewById(R.id.btn);
		b.setText(R.string.submit1);
		b.setOnClickListener(this);
		score = findViewById(R.id.score);
		setTitle(title);

		// Any change in scroll state hides the keyboard and clears focus, so an answer field being
		// edited loses focus when the list moves.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					getCurrentFocus().clearFocus();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mWebView = (WebView) findViewById(R.id.wv);
		WebViewSetting.Setting(this, mWebView);

		// Registered here and unregistered in onDestroy.
		msgReceiver = new MesssageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_activity_receive_message");
		registerReceiver(msgReceiver, filter);

		recyclerImg.setLayoutManager(new LinearLayoutManager(this));
		// Starts empty and is filled with image URLs only when the attachment is a list of images.
		preViewImgAdapte = new PreViewImgAdapter(R.layout.item_preview_img, new ArrayList<String>());
		recyclerImg.setAdapter(preViewImgAdapte);
	}

	private void data() {
		// handleMessage hides this progress dialog first thing, for any message.
		ProgressUtil.show(CardA.this, "");
		ClientParams cp = new ClientParams();
		// Request address is the base chosen by type plus "/getStudentCard.action"; the account,
		// name and class come from the shared Const values.
		cp.url = mInterfaceStr[type] + "/getStudentCard.action";
		cp.params = "hwId=" + hid + "&accounts=" + Const.accounts + "&name="
				+ Const.username + "&classId=" + Const.classid;
		cp.schoolUrl = Const.schoolUrl;
		// The task parses the reply as CardInfo and delivers it as message 1 through the handler.
		new NetTaskBase(handler.obtainMessage(1), cp, CardInfo.class).execute();
	}

	// Holds an empty card until a successful reply replaces it.
	private CardInfo info = new CardInfo();

	@Override
	public void downOver(boolean success,String cachePath) {
		if (!success) {
			CommonUtil.showToast(CardA.this, "文件下载失败");
			return;
		}
		displayFile(cachePath);
	}

	// The weak reference keeps a pending network reply from holding a destroyed activity; messages
	// that arrive after the activity is collected are dropped.
	private static class MyHandler extends Handler {
		private final WeakReference<CardA> activityRef;

		MyHandler(CardA activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CardA activity = activityRef.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	private MyHandler handler = new MyHandler(this);

	private void handleMessage(Message msg) {
		ProgressUtil.hide();
		switch (msg.what) {
			case 1:
				ResponseBody rb = (ResponseBody) msg.obj;

				// The reply counts as a success only when its code equals Const.result; otherwise
				// the server message, if any, is toasted.
				if (Const.result.equals(rb.base.code)) {
					info = (CardInfo) rb;
					if (info.hhi != null && !CommonUtil.isBlank(info.hhi.htmlContent)) {
						String html = info.hhi.htmlContent;

						// Type 2 is a file attachment. Content containing ".png" or ".jpg"
						// anywhere is treated as a comma-separated list of image URLs, e.g.
						// "a.png,b.jpg" gives two image rows.
						if(info.hhi.type == 2){
							if(html.contains(".png") || html.contains(".jpg")){
								mWebView.setVisibility(View.GONE);
								tbsView.setVisibility(View.GONE);
								recyclerImg.setVisibility(View.VISIBLE);
								List<String> imgList = Arrays.asList(html.split(","));
								preViewImgAdapte.replaceData(imgList);
							}else{
								mWebView.setVisibility(View.GONE);
								tbsView.setVisibility(View.VISIBLE);
								recyclerImg.setVisibility(View.GONE);
								// Otherwise the content is one URL whose last path segment names
								// the cache file, e.g. ".../docs/unit1.pdf" looks for
								// CACHE_LESSON/unit1.pdf; a cached file is opened directly, else
								// it is downloaded and opened in downOver.
								String[] fileName = html.split("/");
								if(FileUtil.fileIsExists(FileUtil.CACHE_LESSON+"/"+fileName[fileName.length-1])){
									displayFile(FileUtil.CACHE_LESSON+"/"+fileName[fileName.length-1]);
								}else{
									getUrlDataBo.startDownload(CardA.this,html,this);
								}
							}
						}else{
							// Other types are HTML. The appended script widens any image over 500
							// px to full width with automatic height, and defines nofind(), which
							// calls imgerror on the bridge object.
							html += "<script type=\"text/javascript\">\n" +
									"window.onload = function()\n" +
									"{var img_arr = document.getElementsByTagName(\"img\")\n" +
									"for(i= 0;i<img_arr.length;i++){\n" +
									"var img=img_arr[i];\n" +
									"imgOffsetWidth = img.offsetWidth;\n" +
									"if(imgOffsetWidth>500){\n" +
									"img.style.width = '100%';\n" +
									"img.style.height = 'auto';}}}\n" +
									" </script>\n" +
									"<script type=\"text/javascript\"> \n" +
									"function nofind(){ \n" +
									"window.imagelistner.imgerror();  } \n" +
									"</script> ";
							// The bridge name must match window.imagelistner in the script
							// appended above.
							mWebView.addJavascriptInterface(new JavaScriptInterface(CardA.this, mWebView, html), "imagelistner");//增加js接口方法
							mWebView.loadDataWithBaseURL(null, CommonUtil.stem(html, 2), "text/html", "utf-8", null);
						}

					}

					// With no card data the attachment is already shown, but no adapter is made
					// and no submit button appears.
					if (info.shwi == null) {
						CommonUtil.showLongToast(this, "试题发布错误，请重新发布");
						return;
					}

					// A submit value of 2 means graded, so the score is shown; any other value
					// adds the submit footer.
					if (info.shwi.submit != 2) {
						// 已批改则显示成绩，否则显示提交按钮
						lv.addFooterView(foot);
					} else {
						score.setText("本次成绩：" + Validate.getScore(info.shwi.newScores) + "分");
					}

					// The adapter is created only here, so code that uses ca expects a successful
					// reply to have arrived first.
					ca = new CardAdapter(CardA.this, hid, classType, info.shwi.submit, title, mInterfaceStr[type], type, mAutoScore);
					List<CardItem> data = getData(info);
					ca.setData(data);

					lv.setAdapter(ca);
				}else {
					if (rb.base.message != null)
						CommonUtil.showToast(CardA.this, rb.base.message);
				}
				break;
		}
	}

	// Flattens the card into rows. Each group gets a header row (type -1) and each root
	// sub-question a row (type -2), followed by answer rows. A root with children 2.1 and 2.2
	// gives rows "2、", "2.1 (score 分)", "2.2 (score 分)"; a childless root 1 gives "1、" then one
	// answer row with positionStr "1". Only direct children of roots become rows.
	private List<CardItem> getData(CardInfo info) {
		List<CardItem> list = new ArrayList<CardItem>();

		for (int i = 0, len = info.list.size(); i < len; i++) {
			QuesInfo qi = info.list.get(i);
			CardItem top = new CardItem();
			top.hhat = qi.hhat;
			top.type = -1;
			top.position = CommonUtil.foematInteger(i + 1) + "、";
			list.add(top);

			List<ChapterNote> lestoot = initNodRoot(qi.hwhqList);
			for (int j = 0, lstl = lestoot.size(); j < lstl; j++) {
				CardItem ncb = new CardItem();
				ncb.hwhq = lestoot.get(j).hwhq;
				ncb.type = -2;
				ncb.position = (j + 1) + "、";
				list.add(ncb);

				int childlen = lestoot.get(j).childrens.size();
				if (childlen == 0) {
					CardItem ci = new CardItem();
					ci.hwhq = lestoot.get(j).hwhq;
					ci.type = qi.hhat.type;
					ci.selectType = qi.hhat.selectType;
					ci.chooseType = qi.hhat.chooseType;
					ci.positionStr = (j + 1) + "";   //记录试题小题位置
					list.add(ci);
				} else {
					for (int p = 0; p < childlen; p++) {
						CardItem cic = new CardItem();
						cic.hwhq = lestoot.get(j).childrens.get(p).hwhq;
						cic.type = qi.hhat.type;
						cic.selectType = qi.hhat.selectType;
						cic.chooseType = qi.hhat.chooseType;
						cic.positionStr = (j + 1) + "." + (p + 1) + "";   //记录试题小题位置
						cic.position = (j + 1) + "." + (p + 1) + " (" + cic.hwhq.score + " 分)";
						list.add(cic);
					}
				}
			}
		}
		return list;
	}

	// Variant layout with no separate header rows: the group's hhat and title go on its first
	// answer row, and each root's number goes in content on its first row. chooseType is not
	// copied here.
	private List<CardItem> getData1(CardInfo info) {
		List<CardItem> list = new ArrayList<CardItem>();
		for (int i = 0, len = info.list.size(); i < len; i++) {
			QuesInfo qi = info.list.get(i);

			List<ChapterNote> lestoot = initNodRoot(qi.hwhqList);
			for (int j = 0, lstl = lestoot.size(); j < lstl; j++) {
				int childlen = lestoot.get(j).childrens.size();
				if (childlen == 0) {
					CardItem ci = new CardItem();

					if (j == 0) {
						ci.hhat = qi.hhat;
						ci.title = CommonUtil.foematInteger(i + 1) + "、";
					}
					ci.content = (j + 1) + "、";
					ci.hwhq = lestoot.get(j).hwhq;
					ci.type = qi.hhat.type;
					ci.selectType = qi.hhat.selectType;
					ci.positionStr = (j + 1) + "";   //记录试题小题位置
					list.add(ci);
				} else {
					for (int p = 0; p < childlen; p++) {
						CardItem cic = new CardItem();

						if (p == 0) {
							if (j == 0) {
								cic.hhat = qi.hhat;
								cic.title = CommonUtil.foematInteger(i + 1) + "、";
							}
							cic.content = (j + 1) + "、";
						}

						cic.hwhq = lestoot.get(j).childrens.get(p).hwhq;
						cic.type = qi.hhat.type;
						cic.selectType = qi.hhat.selectType;
						cic.positionStr = (j + 1) + "." + (p + 1) + "";   //记录试题小题位置
						cic.position = (j + 1) + "." + (p + 1) + " (" + cic.hwhq.score + " 分)";
						list.add(cic);
					}
				}
			}
		}
		return list;
	}

	// Builds the sub-question tree from flat records linked by id and parentId. Records are keyed
	// by id, so a later record with the same id replaces an earlier one. A root is any node whose
	// parentId matches no id in the list, e.g. ids 10, 11, 12 with parents 0, 10, 10 give the
	// single root 10 with children 11 and 12.
	private List<ChapterNote> initNodRoot(List<HWHG> hwhqList) {

		List<ChapterNote> lestoot = new ArrayList<ChapterNote>();// 最终结果

		Map<Integer, ChapterNote> sects = new HashMap<Integer, ChapterNote>();

		final int len = hwhqList.size();
		for (int i = 0; i < len; i++) {
			ChapterNote ncb = new ChapterNote();
			HWHG sect = hwhqList.get(i);
			ncb.hwhq = sect;

			sects.put(sect.id, ncb);
		}

		Set<Integer> keys = sects.keySet();

		for (ChapterNote node : sects.values()) {
			// 找到根节点
			if (!keys.contains(node.hwhq.parentId)) {
				lestoot.add(node);
			}
		}

		// Roots are ordered by ascending id; the comparison uses > and == instead of subtraction,
		// so large ids cannot overflow.
		Collections.sort(lestoot, new Comparator<ChapterNote>() {
			@Override
			public int compare(ChapterNote lhs, ChapterNote rhs) {
				if (lhs.hwhq.id > rhs.hwhq.id)
					return 1;
				else if (lhs.hwhq.id == rhs.hwhq.id)
					return 0;
				else
					return -1;
			}
		});

		// Checks every pair once, in either direction, so each child is attached to its parent
		// whether it comes before or after the parent in the list; children end up in list order.
		int nx = hwhqList.size();
		for (int i = 0, il = nx; i < il; i++) {
			ChapterNote node = sects.get(hwhqList.get(i).id);
			for (int j = i + 1, jl = hwhqList.size(); j < jl; j++) {
				ChapterNote parent = sects.get(hwhqList.get(j).id);
				if (parent.hwhq.parentId == node.hwhq.id) {
					node.addNode(parent);
					parent.parent = node;
				} else if (parent.hwhq.id == node.hwhq.parentId) {
					parent.addNode(node);
					node.parent = parent;
				}
			}

		}

		return lestoot;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == 0) {
			PictureInfo pi = new PictureInfo();
			pi.position = data.getIntExtra("position", 0);
			pi.key = 2;
			pi.url = data.getStringExtra("filename");
			ca.setView(pi);
			return;
		}

		PictureInfo pi = Const.numMap.get(requestCode);
		if (pi == null) {
			CommonUtil.showToast(CardA.this, "没有添加成功");
			return;
		}


		switch (pi.key) {
			case 1:
				ca.setView(pi);
				break;
			case 2: {     //图片
				String imagePath = AbsolutePathUtil.getAbsoluteImagePath(this, data.getData(), 1);
				if (CommonUtil.isBlank(imagePath)) {
					CommonUtil.showToast(this, "该图片不存在");
					Const.numMap.remove(requestCode);
					return;
				}
				pi.url = imagePath;
				ca.setView(pi);
				break;
			}
			case 3: {   //视频
				String path = CommonUtil.getAbsoluteVideoPath(this, data.getData());
				if (!CommonUtil.isBlank(path)) {
					pi.url = path;
					ca.setView(pi);
				}
				break;
			}
			case 4: {   //视频
				String videoPath = AbsolutePathUtil.getAbsoluteImagePath(this, data.getData(), 2);
				if (CommonUtil.isBlank(videoPath)) {
					CommonUtil.showToast(this, "该视频不存在");
					Const.numMap.remove(requestCode);
					return;
				}
				pi.url = videoPath;
				ca.setView(pi);
				break;
			}
			case 5: {   //录音
				pi.url = CacheConstant.CACHE_LESSON + "/luyin_" + pi.id + ".mp3";
				// This path is built by string concatenation, so it is never blank here and the
				// adapter is always updated.
				if (!CommonUtil.isBlank(pi.url)) {
					ca.setView(pi);
				}
				break;
			}
		}


		Const.numMap.remove(requestCode);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back press finishes the screen directly; onDestroy then decides through quit whether to
		// reopen the lesson screen.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					finish();
					return false;
				default:
					break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// Reopens the lesson info screen with the course, part, subject and type from the launch
	// intent and versionNumber 0, only for a positive partid and when isTongbu is false.
	private void quit() {
		if (!isTongbu && partid > 0) {
			Intent it = new Intent(this, MyLessonInfoA.class);
			it.putExtra("id", courseid);
			it.putExtra("partid", partid);
			it.putExtra("subjectid", subjectid);
			it.putExtra("p_type", p_type);
			it.putExtra("versionNumber", 0);
			this.startActivity(it);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn: {    //提交
				ca.submit();
				break;
			}

		}
	}


	// Handles code "011": the JSON is read as ResultInfo, and result 1 calls keySocket(1) while
	// any other result calls keySocket(-1). A missing code or any other code is ignored.
	private class MesssageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_activity_receive_message")) {
				String code = intent.getStringExtra("intent_name_receive_code");
				if (code == null)
					return;

				String json = intent.getStringExtra("intent_name_receive_json");

				switch (code) {
					case "011":
						ResultInfo ri = CommonUtil.gson.fromJson(json, ResultInfo.class);
						if (ri.result != 1) {   //失败
							ca.keySocket(-1);
						} else {
							ca.keySocket(1);
						}
						break;
				}
			}
		}
	}

	@Override
	public void onCallBackAction(Integer actionId, Object obj1, Object obj2) {

	}
}
