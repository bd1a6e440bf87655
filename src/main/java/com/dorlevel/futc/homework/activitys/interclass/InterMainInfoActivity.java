/*
 * Shows one course's class page: a chapter list on the left and, for the selected chapter, a list
 * of resources, homework or explore items, a resource detail view with download, playback and
 * paged comments, or a chat fragment for type-4 chapters. onCreate reads the intent, initView
 * wires the views and requests the chapters, and handler message 1 picks a chapter. getValue and
 * getData then load that chapter's list from the map cache or from the network, which answers as
 * handler message 2. The fields tabKey, state, chapterId and map are shared by all these paths,
 * and socket broadcasts drop map entries and reload the open chapter.
 */
package com.dorlevel.futc.homework.activitys.interclass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.TalkFragment;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.adapter.mylesson.AnswerAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.ExploreAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.HwAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.PartAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.ResAdapter;
import com.dorlevel.futc.homework.dao.UserUtil;
import com.dorlevel.futc.homework.ftp.FTP;
import com.dorlevel.futc.homework.ftp.FTPUtil;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;
import com.dorlevel.futc.homework.imagecache.LoadImageTask;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.classroom.CrDown;
import com.dorlevel.futc.homework.model.mylesson.Comment;
import com.dorlevel.futc.homework.model.mylesson.CommentInfo;
import com.dorlevel.futc.homework.model.mylesson.ExploreInfo;
import com.dorlevel.futc.homework.model.mylesson.HwInfo;
import com.dorlevel.futc.homework.model.mylesson.LessonItem;
import com.dorlevel.futc.homework.model.mylesson.PartInfo;
import com.dorlevel.futc.homework.model.mylesson.PicInfo;
import com.dorlevel.futc.homework.model.mylesson.ResInfo;
import com.dorlevel.futc.homework.model.mylesson.ResultItem;
import com.dorlevel.futc.homework.model.mylesson.SynchroInfo;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.net.download.Download1Task;
import com.dorlevel.futc.homework.socket.SendMsg;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.MyUrlEncode;
import com.dorlevel.futc.homework.uitl.OnClassClickListener;
import com.dorlevel.futc.homework.uitl.OpenUtil;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.TimeUtils;
import com.dorlevel.futc.homework.uitl.Validate;
import com.dorlevel.futc.homework.video.VideoActivity;
import com.dorlevel.futc.homework.view.Player;
import com.dorlevel.futc.homework.view.PullToRefreshListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 课堂详情
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale", "InflateParams" })
public class InterMainInfoActivity extends BaseActivity implements View.OnClickListener, OnClassClickListener, PullToRefreshListView.OnRefreshListener {
	private AnswerAdapter answerAdapter;// 回复适配器
	// Measured height of the list header, captured once by the global layout listener. Negating it
	// as top padding collapses the header out of view, and padding 0 shows it again for resource
	// detail.
	private int headContentHeight;
	private String id;// 课程id
	private RelativeLayout mViewRight;
	private FrameLayout mViewTalk;
	private TalkFragment mTalk;
	// leftIcon toggles the chapter panel; emptyIcon is shown whenever a loaded list has no rows.
	private ImageView leftIcon, emptyIcon;
	private PartAdapter partAdapter;// 章节适配器
	private ResAdapter resAdapter;// 资源适配器
	private ExploreAdapter exploreAdapter;// 互动适配器
	private HwAdapter homeworkAdapter;// 作业适配器
	// Subject from the intent; it is passed on to the homework and card screens and to
	// InterMainActivity by quit.
	private int subjectId;
	private TextView typeLabel1, typeLabel2;
	private LinearLayout contentLayout;
	private View headerLayout;
	private PullToRefreshListView listView;
	private TextView name;// 回复资源名字
	private EditText commentInput;
	private Button commentButton;
	private View foot;
	private ProgressBar footProgressBar;
	private TextView footHint;
	private ImageView resIcon;
	private TextView playHint;
	private View resProgressBar;
	private TextView resProgressText;
	// Resource id from a push intent; issure opens the matching resource once and then sets this
	// to an empty string.
	private String infoid;
	private String mLocalFile;// 本地文件路径
	private String mNetFilePath;// 网络资源路径
	private int partId, partType;// 推送跳转时的章节id和类型

	private int type = 1;// 左侧章节栏状态：1 显示，2 隐藏
	private int selectedId = 0;// 章节被选中的
	// Keys are chapterId + "," + tabKey, e.g. chapter 12's homework list is "12,2". A present
	// entry makes getData skip the network, so entries are removed to force a reload.
	private Map<String, List> map = new HashMap<>();// 作业、资源、互动集合
	/**
	 * 页面状态值（1列表、2资源详情）
	 */
	private int state = 1;
	private int chapterId;// 章节id
	private String partName = "";// 章节名
	/**
	 * 资源类型,用来判断打开方式：0 其他文件，1 视频，2 文档，4 链接，6 图片
	 */
	private int keyRes = 0;
	// Version of the selected resource; ClickEvent prefixes it to the file name when looking for a
	// cached audio file, like the version-prefixed names built in down.
	int versionNumber;
	private int resId;// 当前选择的资源id
	private List<CommentInfo> riclist = new ArrayList<>();// 回复
	private int page = 1;// 回复页码
	// Remote path of the selected resource, or the transformed path for fileType 3 when one
	// exists; onClick builds the streaming address from it when no local file exists.
	private String path;
	private ListView subjectList;// 章节列表
	// Which list is open: 1 resources, 2 homework, 3 explore, taken from the chapter type.
	// Resource detail sets it to 4, which onRefresh treats as a comment refresh and the row click
	// ignores.
	private int tabKey;
	private View leftView;
	private SeekBar playbackSeekBar;
	private Button playButton;
	private Player player;
	// Last local file delivered by myHandler; ClickEvent plays it when the version-prefixed cache
	// file is missing.
	String playerPath;
	private LinearLayout mediaPlayerLayout;
	String transform;// 资源是否转换：1 转换
	// Original filePath of the selected resource. ClickEvent takes its last segment for the cache
	// name, and the streaming branch prefixes it with the startUrl setting when it lacks http.
	String yuanUri="";

	// True until the chat fragment is first added; later changToTalk calls only show it, so the
	// fragment is added at most once.
	private boolean isTalk=true;
	// 使用Handler更新进度条进度(资源下载)
	private Handler downloadProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj carries the long passed to FTP onProcess; it is shown as a percentage.
			resProgressText.setText(Long.valueOf(String.valueOf(msg.obj)) + "%");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.mylesson_info);
		Log.d("tag","打开页面=======InterMainInfoActivity");
		Keys.LOGINTYPE=true;
		ShareData.setShareBooleanData("isStop", false);
		Intent intent = getIntent();
		/**
		 * 课堂互动主界面如果从推屏消息或者发送消息跳转过来则有值，否则是0
		 */
		partId = intent.getIntExtra("partid", 0);
		subjectId = intent.getIntExtra("subjectid", 0);
		// The subject header is set only when a subject id came with the intent.
		if (subjectId != 0) {
			this.setSubject(CommonUtil.getSubjectName(subjectId));
		}
		partType = intent.getIntExtra("p_type", 0);
		infoid = intent.getStringExtra("infoid");
		// An id left in ShareData takes precedence over the intent extra and is cleared after
		// reading, so it is used once; otherwise the intent's id applies.
		id = ShareData.getShareStringData("id");
		if (Validate.isEmpty(id)) {
			id = intent.getStringExtra("id");
		} else {
			ShareData.setShareStringData("id", "");
		}
		// A positive partId marks a jump from a push or a message; only then is the activity
		// registered as current and Const.keyA set to 1.
		if(partId>0){
			this.setCurrentActivity(this);
			Const.keyA=1;
		}
		setTitle(R.string.interclass);
		// runOnUiThread called from onCreate runs the block at once on the main thread. initView
		// must run before initPlayer, which looks up views inside headerLayout.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initView();
				initPlayer();

			}
		});

	}


	// Registers the message receiver, finds the views, installs the list click handlers and
	// header/footer, then requests the chapter list. The receiver is unregistered in onDestroy.
	private void initView(){
		msgReceiver = new MesssageReceiver();
		// 注册广播
		IntentFilter filter = new IntentFilter("action_activity_receive_message");
		// Socket messages arrive as this broadcast action, and MesssageReceiver handles them while
		// the activity exists.
		registerReceiver(msgReceiver, filter);

		mViewRight = (RelativeLayout)findViewById(R.id.rlayout_info);//课堂目录界面
		mViewTalk = (FrameLayout)findViewById(R.id.flayout_info_talk);//聊天

		leftView = findViewById(R.id.viewLeft);
		leftIcon = (ImageView) findViewById(R.id.ivLeft);
		emptyIcon = (ImageView) findViewById(R.id.ivEmpty);
		leftIcon.setOnClickListener(this);
		answerAdapter = new AnswerAdapter(this,this);// 评论适配器

		partAdapter = new PartAdapter(this);
		subjectList = (ListView) findViewById(R.id.subject_list);
		subjectList.setAdapter(partAdapter);
		subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				PartInfo info = (PartInfo) parent.getItemAtPosition(position);
				// With Keys.isnanhe set, chat chapters are refused before any selection state
				// changes.
				if (Keys.isnanhe && info.type == 4) {
					CommonUtil.showLongToast(InterMainInfoActivity.this, "暂未开通");
					return;
				}
				// Highlights the tapped chapter and returns to list state. destory stops downloads
				// started for the previous resource before the switch.
				partAdapter.setNum(info.id);
				state = 1;// 设置页面状态值
				selectedId = info.id;
				keyRes = 0;// 初始化资源类型，为后面的判断是视频还是文档等做准备
				destory();
				// The comment "load more" footer belongs to resource detail and is dropped when
				// moving to a chapter list.
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(foot);
				}
				// Type 4 chapters open the chat fragment instead of a list; other types show the
				// list panel and load through getValue.
				if(info.type == 4){
					changToTalk(id);
				}else {
					mViewRight.setVisibility(View.VISIBLE);
					mViewTalk.setVisibility(View.GONE);
					getValue(info);
				}
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.lv);
		listView.setonRefreshListener(this);

		exploreAdapter = new ExploreAdapter(this);// 互动适配器
		homeworkAdapter = new HwAdapter(this);// 作业适配器
		resAdapter = new ResAdapter(this);

		/**
		 * listView点击事件 1、点击列表后进入资源详情(可评论)
		 * 2、点击后进入作业类型（完成作业、答题卡、同步练习）
		 * 3、点击后进入互动探究
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				log("key_" + tabKey);
				// tabKey decides what a row is: 1 resource, 2 homework, 3 explore. In resource
				// detail it is 4, the rows are comments and taps fall to default.
				switch (tabKey) {
					case 1:// 资源点击下载
						CommonUtil.LogE("tag1","运行了此处");
						// Enters resource detail: state 2 makes back return to the list, and
						// tabKey 4 makes pull-to-refresh reload comments.
						state = 2;
						emptyIcon.setVisibility(View.GONE);
						tabKey = 4;
						final ResInfo info = (ResInfo) parent.getItemAtPosition(position);
						// Cleared so a previous resource's local file is not opened; myHandler
						// sets mLocalFile when the new download or cache lookup finishes.
						mLocalFile = "";// 重置重新赋值
						mNetFilePath = "";// 重置重新赋值

						resId = info.id;
						transform=info.transform+"";
						yuanUri=info.filePath;
						// Expands the header (padding 0) and hides the label area so the detail
						// and its comments fill the list.
						headerLayout.setPadding(0, 0, 0, 0);
						headerLayout.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.GONE);
						name.setText(info.title);
						// Requests comments for resId; handler message 3 fills answerAdapter.
						getAnswerList();
						listView.setAdapter(answerAdapter);
						resIcon.setVisibility(View.VISIBLE);
						versionNumber=info.versionNumber;
						// .mp3 files use the in-header player: initPlayer builds a new Player, and
						// the icon is disabled so tapping it does not open another viewer.
						if (info.filePath.endsWith(".mp3")) {
							initPlayer();
							playHint.setVisibility(View.GONE);
							resIcon.setEnabled(false);
							mediaPlayerLayout.setVisibility(View.VISIBLE);
						} else {
							resIcon.setEnabled(true);
							mediaPlayerLayout.setVisibility(View.GONE);
						}
						if (!CommonUtil.isBlank(info.cover)) {
							new LoadImageTask(resIcon, info.cover, new AsyncImageGetter(InterMainInfoActivity.this)).execution();
						} else {
							resIcon.setBackgroundDrawable(null);
							resIcon.setImageDrawable(null);
						}
						playHint.setText("点击播放");
						// fileType selects keyRes, the opener used when the icon is tapped: 3 and
						// 5 video (1), 2, 7 and 8 document (2), 6 image (6), 4 link (4, icon
						// disabled). Other types keep keyRes 0, the generic opener.
						if (info.fileType == 3 || info.fileType == 5) {
							keyRes = 1;
							resIcon.setBackgroundDrawable(null);
							resIcon.setImageDrawable(null);
							playHint.setVisibility(View.VISIBLE);
						} else if (info.fileType == 2 || info.fileType == 7 || info.fileType == 8) {// 2文档
							keyRes = 2;
							resIcon.setBackgroundDrawable(null);
							playHint.setVisibility(View.GONE);
						} else if (info.fileType == 6) {// 图片
							keyRes = 6;
							playHint.setText("点击查看图片");
							playHint.setVisibility(View.VISIBLE);
						} else if (info.fileType == 4) {// 链接
							resIcon.setEnabled(false);
							keyRes = 4;
							resIcon.setBackgroundDrawable(null);
							resIcon.setImageDrawable(null);
						}
						// Progress shows 0% until downloadProgressHandler or myHandler updates it.
						resProgressBar.setVisibility(View.VISIBLE);
						resProgressText.setVisibility(View.VISIBLE);
						resProgressText.setText("0%");
						path = info.filePath;
						// fileType 3 is never downloaded: the progress views are hidden and path
						// prefers transformFilePath, falling back to filePath when blank, so
						// onClick streams it.
						if (info.fileType == 3) {
							resProgressBar.setVisibility(View.GONE);
							resProgressText.setVisibility(View.GONE);
							path = info.transformFilePath;
							if (CommonUtil.isBlank(path)) {
								path = info.filePath;
							}
						} else if (!CommonUtil.isBlank(path)) {
							// Any other resource with a path is downloaded; without a path there
							// is nothing to fetch, so progress is hidden.
							mNetFilePath = path;
							// 将资源路径和线程放进Map中，用来结束线程
							down(info.versionNumber);
						} else {
							resProgressBar.setVisibility(View.GONE);
							resProgressText.setVisibility(View.GONE);
						}
						break;
					case 2:// 完成作业(作业有各种类型)
						CommonUtil.LogD("tag","-----------------点击列表进入同步练习");
						HwInfo hwInfo = (HwInfo) parent.getItemAtPosition(position);
						Intent in;
						// Homework that is not an answer card opens HomeWorkActivity; answer cards
						// (homeworkType 2) open WorkActivity when httype is "1", otherwise
						// CardActivity.
						if (hwInfo.homeworkType != 2) {// 不为答题卡
							in = new Intent(InterMainInfoActivity.this, HomeWorkActivity.class);
							in.putExtra("id", "" + hwInfo.id);// 从服务器获取
							in.putExtra("versionNumber",hwInfo.versionNumber);
							in.putExtra("title", hwInfo.title);
							in.putExtra("position", position);
							in.putExtra("autoScore", hwInfo.autoScore);
							in.putExtra("subjectid", subjectId);
							in.putExtra("partName", partName);
							in.putExtra("classType", hwInfo.classType + "");
						} else {// =2，答题卡
							String type = hwInfo.httype;
							if ("1".equals(type)) {
								in = new Intent(InterMainInfoActivity.this, WorkActivity.class);
								in.putExtra("hid", hwInfo.id + "");
								in.putExtra("title", hwInfo.title);
								in.putExtra("autoScore", hwInfo.autoScore);
								in.putExtra("type", 0);
								in.putExtra("flag", "false");
								in.putExtra("classType", hwInfo.classType + "");
							} else {
								in = new Intent(InterMainInfoActivity.this, CardActivity.class);
								in.putExtra("hid", hwInfo.id + "");
								in.putExtra("title", hwInfo.title);
								in.putExtra("autoScore", hwInfo.autoScore);
								in.putExtra("subjectid", subjectId);
								in.putExtra("type", 0);
								in.putExtra("classType", hwInfo.classType + "");
							}

						}
						// Request code 1 brings back the row position so onActivityResult can bump
						// that homework's versionNumber.
						startActivityForResult(in, 1);// 跳转做作业
						break;
					case 3:// 互动
						CommonUtil.LogD("tag", "点击列表进入互动探究");
						ExploreInfo exploreInfo = (ExploreInfo) parent.getItemAtPosition(position);
						in = new Intent(InterMainInfoActivity.this, ExploreActivity.class);
						in.putExtra("id", exploreInfo.id);
						in.putExtra("versionNumber", exploreInfo.versionNumber);
						in.putExtra("position", position);
						// Request code 2 is matched in onActivityResult to bump the explore item's
						// versionNumber.
						startActivityForResult(in, 2);// 启动互动探究
						break;
					default:
						break;
				}
			}
		});
		/*************************** 加载资源详情，包括回复 ********************************/

		typeLabel1 = (TextView) findViewById(R.id.type1);// 用来显示headView资源和互动探究
		typeLabel2 = (TextView) findViewById(R.id.type2);// 用来显示作业标示和headView资源和互动探究
		contentLayout = (LinearLayout) findViewById(R.id.linear);
		// The header comes from PullToRefreshListView; the resource name, comment box, player and
		// progress views all live inside it.
		headerLayout = listView.getLinear();
		name = (TextView) headerLayout.findViewById(R.id.name);
		commentInput = (EditText) headerLayout.findViewById(R.id.et);// 评论输入框
		commentButton = (Button) headerLayout.findViewById(R.id.btn);// 评论按钮
		mediaPlayerLayout = (LinearLayout) headerLayout.findViewById(R.id.mediaplayer_lay);
		// Footer for comment paging; tapping it requests the next page.
		foot = LayoutInflater.from(this).inflate(R.layout.foot, null);// 初始化底部文件
		footProgressBar = (ProgressBar) foot.findViewById(R.id.xlistview_footer_progressbar);
		footHint = (TextView) foot.findViewById(R.id.xlistview_footer_hint_textview);
		listView.addFooterView(foot);// 底部加载更多
		foot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});
		// 查看资源
		resIcon = (ImageView) headerLayout.findViewById(R.id.iv1);
		playHint = (TextView) headerLayout.findViewById(R.id.iv2);
		resProgressBar = headerLayout.findViewById(R.id.bar1);
		resProgressText = (TextView) headerLayout.findViewById(R.id.barText1);
		resIcon.setOnClickListener(this);
		commentButton.setOnClickListener(this);

		listView.setAdapter(exploreAdapter);
		// The footer is detached right after the first adapter is set; handler message 3
		// reattaches it only while more comment pages exist.
		listView.removeFooterView(foot);// 移除底部footview
		// 通知view树，控件布局变了，观察者模式
		headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs once after the first layout: the listener removes itself, records the
				// header height and hides the header with negative top padding, so later layouts
				// do not collapse it again.
				headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				headContentHeight = headerLayout.getHeight();// 获取高度
				// 进行高度调整
				headerLayout.setPadding(0, -1 * headContentHeight, 0, 0);
				headerLayout.setVisibility(View.GONE);
			}
		});

		ShareData.getShareIntData("partversion_" + id);// 从本地获取章节版本
		// Starts the chain: the chapter list answer arrives as handler message 1.
		getPart(null);// 根据课程id获取章节详情

	}

	/**
	 * 初始化播放器view
	 */
	public void initPlayer() {
		// Can be called again for each mp3 resource; releasePlayer stops the old Player first so
		// only one exists, and the bar and button return to their idle state.
		playButton = (Button) headerLayout.findViewById(R.id.btnStart);
		// 音频进度条
		playbackSeekBar = (SeekBar) headerLayout.findViewById(R.id.seekBar);
		// 绑定事件
		playButton.setOnClickListener(new ClickEvent());
		playbackSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		// 创建播放器
		releasePlayer();
		player = new Player(playbackSeekBar);
		playbackSeekBar.setProgress(0);
		playButton.setText("播放");
	}

	// Stops the player, printing any exception from stop, and always clears the reference so
	// callers can create a new one.
	private void releasePlayer() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		player = null;
	}

	/**
	 * 切换到聊天界面
	 * @param classid
	 */
	protected void changToTalk(String classid){
		// Hides the chapter panel and shows the chat frame. The first call adds the fragment,
		// creating it for classid if needed; later calls only show it, so classid only matters the
		// first time.
		mViewRight.setVisibility(View.GONE);
		mViewTalk.setVisibility(View.VISIBLE);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(isTalk){
			isTalk=false;
			if(null ==mTalk){
				mTalk = TalkFragment.newInstance(classid);
			}
			// commitAllowingStateLoss lets this run from handler callbacks even after instance
			// state may have been saved.
			transaction.add(R.id.flayout_info_talk, mTalk).commitAllowingStateLoss();
			transaction.show(mTalk);
		}else{
			transaction.show(mTalk);
		}

	}


	/**
	 * 资源下载
	 * @param versionNumber
	 */
	private void down(final int versionNumber) {
		// Downloads only when Const.logined is set; otherwise a toast reports the failure and
		// nothing is queued.
		if (Const.logined) {// 检测用户是否登录了
			String netfilePath = mNetFilePath;
			String shareStringData = ShareData.getShareStringData("socket_host");
			String webUri = "http://" + shareStringData + "/";
			if (CommonUtil.isBlank(webUri)) {
				webUri = Const.WEB_URL;
			}
			// Only the last segment of the resource path is kept and placed under /YJFTP/ on that
			// host, e.g. a path a/b/doc.pdf yields a URL ending in /YJFTP/doc.pdf, which is then
			// URL-encoded as UTF-8.
			String[] netfil = netfilePath.split("/");
			String url = webUri + "/YJFTP/" + netfil[netfil.length - 1];
			try {
				url = MyUrlEncode.URLencoding(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			log("下载链接 :" + url);
			// name keeps the plain file name for renameFile, while the cache lookup name is
			// version-prefixed, e.g. version 3 and doc.pdf give 3doc.pdf, so a new version is not
			// served from an old copy.
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			final String name = fileName;
			fileName = versionNumber + fileName;// 拼接版本
			String mLocalFile = FileUtil.getFiles(fileName);
			// A cached copy skips the network: a CrDown with arg2 -1 and the local path goes
			// straight to myHandler, which treats it as a finished download.
			if (!CommonUtil.isBlank(mLocalFile)) {
				CrDown message = new CrDown();
				message.id = resId;
				message.obj = mLocalFile;
				message.arg2 = -1;
				myHandler.obtainMessage(1, message).sendToTarget();
				return;
			}
			// FTP transfers are keyed by the unprefixed name; an older transfer for the same file
			// is stopped before a new one starts.
			fileName = url.substring(url.lastIndexOf("/") + 1);
			if (ftpMap.get(fileName) != null) {
				ftpMap.get(fileName).stopSelf();
			}
			FTP ftp = FTPUtil.down(FileUtil.getPath(), fileName, new FTP.ResultListener() {
				@Override
				public void onResult(boolean boo) {
					// On success the downloaded file is renamed with the version, and the value
					// renameFile returns is sent to myHandler as the finished local path.
					if (boo) {
						CrDown message = new CrDown();
						message.id = resId;
						message.arg2 = -1;
						message.obj = FileUtil.renameFile(name, versionNumber + "");
						myHandler.obtainMessage(1, message).sendToTarget();
					} else {
						// On FTP failure the download is retried with Download1Task from
						// mNetFilePath; an earlier task for that path is stopped first, and the
						// new one is stored in threadMap so destory can stop it.
						if (threadMap.get(mNetFilePath) != null) {
							threadMap.get(mNetFilePath).stopSelf();
						}
						Download1Task mThread = new Download1Task(InterMainInfoActivity.this, myHandler, mNetFilePath, resId, "123", versionNumber);
						mThread.start();
						threadMap.put(mNetFilePath, mThread);
					}
				}

				@Override
				public void onResult(boolean boo, String filename, String error) {

				}

				@Override
				public void onProcess(long process) {
					// Progress goes through downloadProgressHandler, which sets the percentage
					// text from the handler rather than from the FTP callback.
					downloadProgressHandler.sendMessage(downloadProgressHandler.obtainMessage(1, process));
				}
			});
			ftpMap.put(fileName, ftp);
		} else {
			CommonUtil.showToast(this, "下载失败，与服务器连接失败");
		}
	}

	/**
	 * 获取课程详情下的课程资源等数据
	 */
	private void getPart(List<PartInfo> list) {
		// The list argument is ignored; the chapter list always comes from getPartList.
		getPartList();

	}

	// 设置对应的教学进度章节
	private List<PartInfo> setPart(List<PartInfo> list) {
		List<PartInfo> infoList = new ArrayList<>();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			// Keeps chapters with release 2 and showHidden 1 that have content (count not 0), plus
			// chat chapters (type 4) even with count 0. E.g. a released, shown type-1 chapter with
			// count 0 is dropped.
			if (list.get(i).release==2&&list.get(i).showHidden==1&&(list.get(i).count!=0||list.get(i).type==4)) {
				infoList.add(list.get(i));
			}
		}
		return infoList;
	}

	// 过滤作业
	private List<HwInfo> setHw(List<HwInfo> list) {
		List<HwInfo> infoList = new ArrayList<>();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			// Only release 2 homework is kept; this filtered list is what map caches, so
			// onActivityResult indexes into it.
			if (list.get(i).release==2) {
				infoList.add(list.get(i));
			}
		}
		return infoList;
	}

	// 过滤互动探究
	private List<ExploreInfo> setExplore(List<ExploreInfo> list) {
		List<ExploreInfo> infoList = new ArrayList<>();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			// Only release 2 explore items are kept, and this filtered list is what map caches.
			if (list.get(i).release==2) {
				infoList.add(list.get(i));
			}
		}
		return infoList;
	}

	// Back from resource detail: a type-1 PartInfo for chapterId makes getValue show that
	// chapter's resources again, from map when cached; the comment footer is dropped and keyRes
	// reset.
	private void pre() {
		state = 1;// 设置页面状态值
		PartInfo info = new PartInfo();
		info.type = 1;
		info.id = chapterId;
		getValue(info);
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(foot);
		}
		keyRes = 0;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled here and super is skipped: in list state quit may open InterMainActivity
		// before finish, in detail state pre returns to the resources. Other keys go to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
				switch (state) {
					case 1:// 章节列表
						quit();
						this.finish();
						break;
					case 2:// 资源详情
						pre();
						break;
					default:
						break;
				}
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// 点击各个CLASS的按钮
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Opens the current explore item, preferring Const.info over Const.mapE; key 2 or 1
			// tells ExploreActivity which source was used, and versionNumber is passed as -1.
			case R.id.huping:
				setView1(View.GONE);
				if (Const.info != null) {
					Intent intent = new Intent(InterMainInfoActivity.this, ExploreActivity.class);
					intent.putExtra("id", Const.info.issueid + "");
					intent.putExtra("versionNumber", -1);
					intent.putExtra("key", 2);
					startActivity(intent);
				} else if (Const.mapE != null) {
					Intent intent = new Intent(InterMainInfoActivity.this, ExploreActivity.class);
					intent.putExtra("id", Const.mapE.issueid + "");
					intent.putExtra("key", 1);
					intent.putExtra("versionNumber", -1);
					startActivity(intent);
				}
				break;
			case R.id.btn:// 回复
				// "0" is the parent id for a top-level comment; replies come through onClassClick
				// with the parent's id.
				saveComment(commentInput.getText().toString().trim(), "0");// 保存评论
				break;
			case R.id.iv1:// 资源
				// With a downloaded file, keyRes picks how it opens; an .mp3 is forced to the
				// video route.
				if (!CommonUtil.isBlank(mLocalFile)) { // 本地有资源,判断资源的类型
					CommonUtil.LogD("tag", "文件地址是======" + mLocalFile);
					if (mLocalFile.endsWith(".mp3")) {
						keyRes = 1;
					}
					switch (keyRes) {
						// Generic files open through OpenUtil; if starting that intent throws, the
						// file is handed to the video player instead.
						case 0:
							try {
								startActivity(OpenUtil.openFile(mLocalFile));
							} catch (Exception e) {
								CommonUtil.video(mLocalFile, InterMainInfoActivity.this, 1);
							}
							break;
						case 1:// 视频
							CommonUtil.LogD("tag", "文件是======视频");
							CommonUtil.video(mLocalFile, InterMainInfoActivity.this, 1);
							break;
						case 2:// 文档已下载
							CommonUtil.LogD("tag", "文件是======文档");
							/**
							 * 第一步：查看是否有打开此文件的应用程序
							 */
							Intent intent = OpenUtil.openFile(mLocalFile);
							if (intent != null) {
								try {
									// When no app handles the document, a toast appears and a
									// store page is opened instead, with the same request code
									// 999.
									startActivityForResult(intent, 999);
								} catch (Exception e) {
									e.printStackTrace();
									CommonUtil.showToast(InterMainInfoActivity.this, "没有打开该文档的工具");
									intent = new Intent(Intent.ACTION_VIEW);
									// 官方应用市场链接
									Uri uri = Uri.parse("market://details?id=cn.wps.moffice_eng");
									intent.setData(uri);
									startActivityForResult(intent, 999);
								}
							}
							break;
						case 6:// 图片已下载
							CommonUtil.pic(mLocalFile,InterMainInfoActivity.this,"0");
							break;
						default:
							break;
					}
				} else{
					// Without a local file the resource is streamed. The host comes from
					// socket_host with any port stripped, e.g. host:8080 becomes host.
					CommonUtil.log("tag","video地址："+path);
					String shareStringData = ShareData.getShareStringData("socket_host");

					String[] stringDatas = shareStringData.split(":");
					if(stringDatas.length>1){
						shareStringData = stringDatas[0];
					}
                       String path1=path;
					String[] oper = path1.split("/");
					// Base name of the last path segment without its extension, e.g.
					// video/lesson1.mp4 gives lesson1; a name without a dot is kept whole.
					String dircetName =oper[oper.length-1].lastIndexOf(".") >= 0 ? oper[oper.length-1].substring(0,oper[oper.length-1].lastIndexOf(".")) : oper[oper.length-1];

					if("1".equals(transform)){
						if("www.lesson-host.example".equals(shareStringData)){
							shareStringData="203.0.113.10";
						}

						String playerPath = path;
						if(playerPath.endsWith("flv")&&!TextUtils.isEmpty(shareStringData)){
							path1 = "rtmp://" + shareStringData + "/vod/" + dircetName;
							CommonUtil.log(InterMainInfoActivity.class,"rtmp flv："+path1);
						}else if(playerPath.endsWith("mp4")&&!TextUtils.isEmpty(shareStringData)){
							path1 = "rtmp://" + shareStringData + "/vod/" + "mp4:"+dircetName+".mp4";
							CommonUtil.log(InterMainInfoActivity.class,"rtmp mp4："+path1);
						}
					}
					LogUtil.saveLogs("视频播放地址= "+ path1);

					// A relative original path is made absolute with the startUrl setting;
					// VideoActivity receives it, the play address and the base name.
					if(!yuanUri.contains("http")) yuanUri=ShareData.getShareStringData("startUrl")+yuanUri;
					VideoActivity.intentTo(InterMainInfoActivity.this,yuanUri, path1, dircetName);
				}
				break;
			case R.id.ivLeft:
				// type toggles the chapter panel: 1 means visible, so tapping hides it and sets 2;
				// 2 shows it again and sets 1.
				switch (type) {
					case 1:// 为正常时点击隐藏
						leftView.setVisibility(View.GONE);
						type = 2;
						break;
					case 2:// 左侧隐藏时点击弹出
						leftView.setVisibility(View.VISIBLE);
						type = 1;
						break;
					default:
						break;
				}
				break;
			case R.id.ivCancel:// 返回
				// Audio is stopped only if it is playing; the player is then set to null, so
				// ClickEvent does nothing until initPlayer runs again.
				try {
					if (player!=null&&player.mediaPlayer.isPlaying()) {
						player.pause();
						playButton.setText("播放");
						playbackSeekBar.setProgress(0);
						player.stop();
						player = null;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Same routing as the back key: list state may go to InterMainActivity, detail
				// state returns to the resource list.
				switch (state) {
					case 1:
						quit();
						setNum(0);
						break;
					case 2:
						setNum(2);
						pre();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

		// super.onClick runs after every case, so the base activity also sees these clicks.
		super.onClick(view);
	}

	@Override
	protected void onResume() {
		// Registers with BMapApiDemoApp, and onDestroy removes it. The explore banner is shown
		// only on tab 3 while Const.info or Const.mapE is set.
		BMapApiDemoApp.add(this);
		/*********************** 显示互动，如果有 ************************/
		if (tabKey == 3 && (Const.info != null || Const.mapE != null)) {
			setView1(View.VISIBLE);
		} else {
			setView1(View.GONE);
		}
		if (tabKey == 3) {// 刷新适配器
			exploreAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * 获取章节列表
	 */
	private void getPartList() {
		// Requests the chapters for course id, class and account; the reply is parsed as
		// List<PartInfo> and delivered to handler as message 1.
		ProgressUtil.show(this, "");
		ClientParams p = new ClientParams();
		p.url = "/course/clientinterface/partInfo.action";
		p.params = "courseid=" + id + "&classId=" + Const.classid + "&account=" + Const.accounts;
		p.schoolUrl = Const.schoolUrl;
		Type tt = new TypeToken<List<PartInfo>>() {
		}.getType();
		// 发送网络请求，获取章节列表
		NetTaskBase task = new NetTaskBase(handler.obtainMessage(1), p, tt);
		task.execute();
	}

	// Selects a chapter type: records partName when given, tabKey and chapterId, collapses the
	// header back to list mode, and installs an emptied adapter and labels per type before getData
	// fills the list. With Keys.isnanhe a type-4 chapter is refused before chapterId changes.
	private void getValue(PartInfo info) {
		if (!CommonUtil.isBlank(info.name)) {
			partName = info.name;
		}
		tabKey = info.type;
		if (Keys.isnanhe && tabKey == 4) {
			CommonUtil.showLongToast(this, "暂未开通");
			return;
		}
		chapterId = info.id;
		//页面排版重置
		headerLayout.setPadding(0, -1 * headContentHeight, 0, 0);
		headerLayout.setVisibility(View.GONE);// 头部设置为隐藏
		contentLayout.setVisibility(View.VISIBLE);// 中间内容显示
		switch (tabKey) {
			case 1:
				exploreAdapter.setData(null);
				listView.setAdapter(exploreAdapter);
				typeLabel1.setVisibility(View.GONE);
				typeLabel2.setVisibility(View.VISIBLE);
				typeLabel2.setText(R.string.type1);
				break;
			case 2:
				homeworkAdapter.setData(null);// 清空
				listView.setAdapter(homeworkAdapter);
				typeLabel1.setVisibility(View.GONE);
				typeLabel2.setVisibility(View.VISIBLE);
				typeLabel2.setText("");
				break;
			case 3:
				resAdapter.setData(null);
				listView.setAdapter(resAdapter);
				typeLabel1.setVisibility(View.VISIBLE);// 当“互动”tab显示的时候，listview的顶部互动显示
				typeLabel2.setVisibility(View.GONE);
				break;
			case 4:
				changToTalk(id);
				break;
			default:
				break;
		}
		getData();// 获取数据
	}

	// Shows the list for tabKey from map when cached, otherwise requests it; each request is
	// answered as handler message 2, which caches the result under the same key.
	private void getData() {
		/*********************** 显示互动，如果有 ************************/
		if (tabKey == 3 && (Const.info != null || Const.mapE != null)) {
			setView1(View.VISIBLE);
		} else {
			setView1(View.GONE);
		}
		/*********************** 有缓存数据时直接显示 ************************/
		if(Const.mapHw.get(id+","+chapterId)!=null){
			// Const.mapHw marks course and chapter pairs (key id,chapterId) with newly sent
			// homework; the current tab's cache entry is dropped and the mark cleared, so the code
			// below goes to the network.
			map.remove(chapterId+","+tabKey);
			Const.mapHw.remove(id+","+chapterId);
			LogUtil.saveUpLoad("下发作业开始刷新-"+Const.mapHw.size()+"-"+chapterId+"-"+id+"-"+tabKey+"-"+(Const.mapHw.get(chapterId+","+tabKey)==null));
		}
		// Cache hit: the empty icon follows the list size, the list goes into the matching
		// adapter, and no request is made. Resource lists also run issure to open a pushed
		// resource.
		if (map.get(chapterId + "," + tabKey) != null) {
			if (map.get(chapterId + "," + tabKey).size() > 0) {
				emptyIcon.setVisibility(View.GONE);
			} else {
				emptyIcon.setVisibility(View.VISIBLE);
			}
			switch (tabKey) {
				case 1:
					resAdapter.setData(map.get(chapterId + "," + tabKey));
					listView.setAdapter(resAdapter);
					issure();
					break;
				case 2:
					homeworkAdapter.setData(map.get(chapterId + "," + tabKey));
					listView.setAdapter(homeworkAdapter);
					break;
				case 3:
					exploreAdapter.setData(map.get(chapterId + "," + tabKey));
					listView.setAdapter(exploreAdapter);
					break;
				default:
					break;
			}
			return;
		}

		/*********************** 没有缓存时从网络请求数据，显示 ************************/
		ProgressUtil.show(this, "");
		start();
		// Cache miss: the progress dialog stays up until handler message 2 hides it; each tab uses
		// its own endpoint and element type for parsing.
		ClientParams p = new ClientParams();
		switch (tabKey) {
			case 1:// 资源列表
				p.url = "/course/clientinterface/riList.action";// 请求接口
				p.params = "courseid=" + id + "&partid=" + chapterId;
				Type rTT = new TypeToken<List<ResInfo>>() {}.getType();
				p.schoolUrl = Const.schoolUrl;
				NetTaskBase task1 = new NetTaskBase(handler.obtainMessage(2), p, rTT);
				task1.execute();
				break;
			case 2:// 作业列表
				p.url = "/course/clientinterface/schwList.action";
				p.params = "courseid=" + id + "&partid=" + chapterId + "&classid=" + Const.classid;
				Type hTT = new TypeToken<List<HwInfo>>() {}.getType();
				p.schoolUrl = Const.schoolUrl;
				NetTaskBase task2 = new NetTaskBase(handler.obtainMessage(2), p, hTT);
				task2.execute();
				break;
			case 3:// 互动探究
				p.url = "/course/clientinterface/sciiList.action";
				p.params = "courseid=" + id + "&partid=" + chapterId + "&classid=" + Const.classid + "&type=" + 1;
				Type mTT = new TypeToken<List<ExploreInfo>>() {}.getType();
				p.schoolUrl = Const.schoolUrl;
				NetTaskBase task3 = new NetTaskBase(handler.obtainMessage(2), p, mTT);
				task3.execute();
				break;
			default:
				break;
		}
	}

	// 自动弹出对应的资源
	private void issure() {
		// Opens the resource named by infoid once: isSure returns its adapter index, or a negative
		// value when absent. The click is posted so it runs after layout, and only if the list
		// count equals the adapter rows plus headers.
		if (!CommonUtil.isBlank(infoid)) {
			final int index = resAdapter.isSure(infoid);
			if (index >= 0) {
				listView.setSelection(index);
				listView.post(new Runnable() {
					@Override
					public void run() {
						// 判断lv是否加载完成
						if (resAdapter.getCount() + listView.getHeaderViewsCount() == listView.getCount()) {
							lvItemtClick(index);
						}
					}
				});
			}
		}
		// Cleared whether or not a match was found, so later list loads do not reopen it.
		infoid = "";
	}

	// Sets up detail for resAdapter item i like a tapped resource row, with differences: fileType
	// 5 gets keyRes 0, only 2 and 7 count as documents, a link leaves keyRes unchanged and the
	// icon enabled, and no new Player is created for mp3.
	private void lvItemtClick(int i) {
		state = 2;
		emptyIcon.setVisibility(View.GONE);
		tabKey = 4;
		ResInfo info = (ResInfo) resAdapter.getItem(i);
		mLocalFile = "";// 重置重新赋值
		mNetFilePath = "";// 重置重新赋值

		resId = info.id;
		transform=info.transform+"";
		yuanUri=info.filePath;
		headerLayout.setPadding(0, 0, 0, 0);
		headerLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		name.setText(info.title);
		getAnswerList();
		listView.setAdapter(answerAdapter);
		resIcon.setVisibility(View.VISIBLE);
		if (info.filePath.endsWith(".mp3")) {
			playHint.setVisibility(View.GONE);
			resIcon.setEnabled(false);
			mediaPlayerLayout.setVisibility(View.VISIBLE);
		} else {
			resIcon.setEnabled(true);
			mediaPlayerLayout.setVisibility(View.GONE);
		}
		if (!CommonUtil.isBlank(info.cover)) {
			new LoadImageTask(resIcon, info.cover, new AsyncImageGetter(this)).execution();
		} else {
			resIcon.setBackgroundDrawable(null);
			resIcon.setImageDrawable(null);
		}
		playHint.setText("点击播放");
		if (info.fileType == 3) {
			keyRes = 1;
			resIcon.setBackgroundDrawable(null);
			resIcon.setImageDrawable(null);
			playHint.setVisibility(View.VISIBLE);
		} else if (info.fileType == 5) {
			keyRes = 0;
			resIcon.setBackgroundDrawable(null);
			resIcon.setImageDrawable(null);
			playHint.setVisibility(View.VISIBLE);
		} else if (info.fileType == 2 || info.fileType == 7) {// 文档
			keyRes = 2;
			resIcon.setBackgroundDrawable(null);
			playHint.setVisibility(View.GONE);
		} else if (info.fileType == 6) {// 图片
			keyRes = 6;
			playHint.setText("点击查看图片");
			playHint.setVisibility(View.VISIBLE);
		} else if (info.fileType == 4) {// 链接
			resIcon.setBackgroundDrawable(null);
			resIcon.setImageDrawable(null);
			playHint.setVisibility(View.VISIBLE);
		}
		resProgressBar.setVisibility(View.VISIBLE);
		resProgressText.setVisibility(View.VISIBLE);
		resProgressText.setText("0%");
		path = info.filePath;
		if (info.fileType == 3) {
			resProgressBar.setVisibility(View.GONE);
			resProgressText.setVisibility(View.GONE);
			path = info.transformFilePath;
			if (CommonUtil.isBlank(path)) {
				path = info.filePath;
			}
		} else if (!CommonUtil.isBlank(path)) {
			mNetFilePath = path;
			// 将资源路径和线程放进Map中，用来结束线程
			down(info.versionNumber);
		} else {
			resProgressBar.setVisibility(View.GONE);
			resProgressText.setVisibility(View.GONE);
		}
	}

	private void getAnswerList() {
		// Loads comment page `page` for resId from Const.WEB_URL1; the reply is parsed as Comment
		// and handled as message 3, where page 1 replaces the list and later pages append.
		ProgressUtil.show(this, "");
		// riid=xxxx&page=1
		ClientParams p = new ClientParams();
		p.url = "/course/clientinterface/ricomment.action";
		p.params = "riid=" + resId + "&page=" + page;
		p.schoolUrl = Const.WEB_URL1;
		new NetTaskBase(handler.obtainMessage(3), p, Comment.class).execute();
	}

	private void saveComment(String str, String id) {
		// Blank text or text with emoji is refused with a toast before any request is made.
		if (CommonUtil.isBlank(str)) {
			CommonUtil.showToast(this, "内容为空");
			return;
		}
		// 判断内容中是否带表情，如果有，不能上传
		if (CommonUtil.filterEmoji(str)) {
			CommonUtil.showToast(this, CommonUtil.getStr(this, R.string.toast_emoji_unsubmit));
			return;
		}
		// The text is encoded with CommonUtil.enCodeStr because it goes straight into the
		// parameter string.
		String content = CommonUtil.enCodeStr(str);
		ProgressUtil.show(this, "");
		ClientParams p = new ClientParams();
		p.url = "/course/clientinterface/saveRiComment.action";
		p.params = "riid=" + resId + "&parentid=" + id + "&commentContent=" + content + "&accounts=" + Const.accounts + "&name=" + Const.username;
		// The parent id travels as arg1 of message 4: 0 for a new comment, which clears the input,
		// otherwise the reply target passed to answerAdapter.setView. A non-numeric id makes
		// Integer.valueOf throw NumberFormatException.
		int commentID = 0;
		if (!CommonUtil.isBlank(id)) {
			commentID = Integer.valueOf(id);
		}
		p.schoolUrl = Const.WEB_URL1;
		new NetTaskBase(handler.obtainMessage(4, commentID, 0), p, ResponseBody.class).execute();
	}

	// Fills each comment's content with a quote of its parent from the same list: first map id to
	// "@name：text", then look up parentId. E.g. comment 5 by A saying hi gives comment 7 (parent
	// 5) the content @A：hi; a parent missing from the list leaves content null.
	public void setComment(List<CommentInfo> list) {
		Map map = new HashMap<>();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			map.put(list.get(i).id, "@" + list.get(i).name + "：" + list.get(i).commentContent);
		}
		for (int i = 0; i < size; i++) {
			list.get(i).content = (String) map.get(list.get(i).parentId);
		}
	}

	@Override
	public void onClassClick(String position, String id) {
		// Adapter callback for replies: the first argument carries the reply text and id the
		// parent comment's id.
		saveComment(position, id);
	}

	@Override
	protected void onDestroy() {
		Log.d("tag","这个页面关闭了=======InterMainInfoActivity");
		// Clears shared results, stops downloads and the player, and saves the loaded lists
		// through UserUtil.addRes (the code-999 branches read lists through UserUtil). It then
		// unregisters the receiver and leaves BMapApiDemoApp.
		Const.mapMutual1.clear();
		destory();
		releasePlayer();
		UserUtil.addRes(this, id, map);
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		 BMapApiDemoApp.remove(this);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh without a course or a chapter only ends the refresh animation.
		if (CommonUtil.isBlank(id) || chapterId <= 0) {
			onLoad();
			return;

		}
		// Same requests as getData but always from the network, and message 2 replaces the cached
		// entry. In resource detail (tabKey 4) comments reload from page 1.
		ProgressUtil.show(this, "");
		start();
		ClientParams p = new ClientParams();
		switch (tabKey) {
			case 1:// 资源列表
				p.url = "/course/clientinterface/riList.action";// 请求接口
				p.params = "courseid=" + id + "&partid=" + chapterId;
				Type rTT = new TypeToken<List<ResInfo>>() {}.getType();
				p.schoolUrl = Const.schoolUrl;
				NetTaskBase task1 = new NetTaskBase(handler.obtainMessage(2), p, rTT);
				task1.execute();
				break;
			case 2:// 作业列表
				p.url = "/course/clientinterface/schwList.action";
				p.params = "courseid=" + id + "&partid=" + chapterId + "&classid=" + Const.classid;
				Type hTT = new TypeToken<List<HwInfo>>() {}.getType();
				p.schoolUrl = Const.schoolUrl;
				NetTaskBase task2 = new NetTaskBase(handler.obtainMessage(2), p, hTT);
				task2.execute();
				break;
			case 3:// 互动探究
				p.url = "/course/clientinterface/sciiList.action";
				p.params = "courseid=" + id + "&partid=" + chapterId + "&classid=" + Const.classid + "&type=" + 1;
				Type mTT = new TypeToken<List<ExploreInfo>>() {}.getType();
				p.schoolUrl = Const.schoolUrl;
				NetTaskBase task3 = new NetTaskBase(handler.obtainMessage(2), p, mTT);
				task3.execute();
				break;
			case 4:// 刷新回复
				page = 1;// 页码
				getAnswerList();
				break;
			default:
				break;
		}
	}

	private void onLoad() {
		// Resets the footer and ends the pull-to-refresh; handler calls this first for every
		// reply.
		foot.setEnabled(true);
		footProgressBar.setVisibility(View.GONE);
		footHint.setText("点击加载更多");
		listView.onRefreshComplete();
	}

	private void onLoadMore() {
		// The footer is disabled while loading so a second tap does not request the same page;
		// page advances before the request and onLoad re-enables the footer.
		foot.setEnabled(false);
		footProgressBar.setVisibility(View.VISIBLE);
		footHint.setText("加载中。。。");
		page++;// 页码
		getAnswerList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With pictype "2", a null result is dropped before the result code is checked.
		if("2".equals(ShareData.getShareStringData("pictype"))&&data==null){
			return;
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		/**
		 * requestCode 100、200、300、400 交给聊天界面处理
		 */
		if(requestCode==100||requestCode==200||requestCode==300||requestCode==400){
			// Codes 100, 200, 300 and 400 belong to the chat fragment and are passed to it
			// unchanged.
			mTalk.onActivityResult(requestCode, resultCode, data);
		}else{
			switch (requestCode) {
				case 1:// 作业
					// The returned position is a list row, and the cached list is indexed with i -
					// 2, e.g. row 2 is item 0. Bumping versionNumber and setting the adapter again
					// redraws the rows.
					int i = data.getIntExtra("position", 0);
					((HwInfo) map.get(chapterId + "," + tabKey).get(i - 2)).versionNumber++;
					homeworkAdapter.setData(map.get(chapterId + "," + tabKey));// 刷新列表
					listView.setAdapter(homeworkAdapter);
					break;
				case 2:// 互动
					// Same row-to-item mapping as homework, applied to the cached explore list.
					i = data.getIntExtra("position", 0);
					((ExploreInfo) map.get(chapterId + "," + tabKey).get(i - 2)).versionNumber++;
					exploreAdapter.setData(map.get(chapterId + "," + tabKey));// 刷新列表
					listView.setAdapter(exploreAdapter);
					break;
				default:
					break;
			}
		}


	}

	private void quit() {
		// Only a page opened by a push (partId > 0) or with partId -1 goes to InterMainActivity
		// for subjectId on leaving; otherwise finishing alone closes the page.
		if (partId > 0 || partId == -1) {
			Const.subjectId=subjectId+"";
			Intent intent = new Intent(this, InterMainActivity.class);
			intent.putExtra("subjectid", subjectId);
			startActivity(intent);
		}
	}

	/**
	 * 销毁对象(下载资源线程关闭)
	 */
	public void destory() {
		// Stops every FTP transfer and Download1Task started by down; called when switching
		// chapters and in onDestroy.
		for (Map.Entry<String, FTP> entry : ftpMap.entrySet()) {
			entry.getValue().stopSelf();
		}
		for (Map.Entry<String, Download1Task> entry : threadMap.entrySet()) {
			entry.getValue().stopSelf();
		}
	}

	private void log(String str) {
		CommonUtil.log(InterMainInfoActivity.class, str);
	}

	/**
	 * 用来放置资源对应的线程 key:资源网络路径，value线程，用来停止下载
	 */
	private Map<String, Download1Task> threadMap = new HashMap<>();
	// FTP transfers keyed by the file name without the version prefix; down replaces them and
	// destory stops them.
	private Map<String, FTP> ftpMap = new HashMap<>();
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Receives CrDown from the cache shortcut, from FTP success and from Download1Task:
			// arg2 >= 0 is a percentage, while a negative arg2 ends the download with obj as "-1"
			// (not found), "-2" (failed) or the local path.
			CrDown crDown = (CrDown) msg.obj;
			if (crDown.arg2 >= 0) {
				resProgressText.setText(crDown.arg2 + "%");
			} else {
				resProgressBar.setVisibility(View.GONE);
				resProgressText.setVisibility(View.GONE);
				if (crDown.obj.equals("-1")) {
					CommonUtil.showToast(InterMainInfoActivity.this, "文件未找到，请稍后重试");
				} else if (crDown.obj.equals("-2")) {
					CommonUtil.showToast(InterMainInfoActivity.this, "下载失败");
				} else {
					// A local path makes the resource openable: onClick opens mLocalFile and the
					// audio player falls back to playerPath. Documents show the file icon, while
					// video or generic files get the icon re-enabled with its hint.
					mLocalFile = crDown.obj;
					playerPath=mLocalFile;
					if (keyRes == 2) {// 表示文档
						resIcon.setImageResource(R.drawable.file);
					}else if(keyRes == 1 || keyRes == 3 || keyRes == 0){
						resIcon.setEnabled(true);
						playHint.setVisibility(View.VISIBLE);
					}
				}
			}
		}

	};

	private static final String BUNDLE_FRAGMENTS_KEY = "android:support:fragments";
	/**
	 * Handle the all http request/response
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every network reply arrives here, with msg.what naming the request: 1 chapters, 2
			// chapter list, 3 comments, 4 comment save. onLoad first ends any pull-to-refresh, and
			// a null body skips all handling.
			onLoad();
			ResponseBody response = (ResponseBody) msg.obj;
			if (response != null) {
				switch (msg.what) {
					case 1:// 章节
						// On success the intent's versionNumber is stored as the chapter version
						// and the filtered chapters are shown. A pushed partId selects that
						// chapter with partType, chat for type 4; otherwise the first chapter
						// opens.
						if (Const.result.equals(response.base.code)) {
							ShareData.setShareIntData("partversion_" + id, getIntent().getIntExtra("versionNumber", 0)); // 保存章节版本
							List<PartInfo> list = setPart(response.baselist);
							partAdapter.setData(list);
								if (list.size() > 0) {
									if (partId > 0) {
										Log.d("tag","partid==============="+partId+"=============="+partType);
										partAdapter.setNum(partId);
										if(partType == 4){
											changToTalk(id);
										}else {
											PartInfo info = new PartInfo();
											info.type = partType;
											info.id = partId;
											getValue(info);
										}

									} else {
										if(list.get(0).type == 4){
											changToTalk(id);
										}else {
											partAdapter.setNum(list.get(0).id);
											getValue(list.get(0));
										}

									}
								} else {
									ProgressUtil.hide();
									emptyIcon.setVisibility(View.VISIBLE);
								}
						} else if (response.base.code.equals("999")) {// 弱网走本地
							List<PartInfo> list = setPart(UserUtil.getPart(InterMainInfoActivity.this, id));
							partAdapter.setData(list);
								if (partId > 0) {
									partAdapter.setNum(partId);
									PartInfo info = new PartInfo();
									info.type = partType;
									info.id = partId;
									getValue(info);
								} else if (list.size() > 0) {
									partAdapter.setNum(list.get(0).id);
									getValue(list.get(0));
								} else {
									ProgressUtil.hide();
									emptyIcon.setVisibility(View.VISIBLE);
								}
							CommonUtil.showToast(InterMainInfoActivity.this, response.base.message);
						} else {
							ProgressUtil.hide();
							CommonUtil.showToast(InterMainInfoActivity.this, response.base.message);
						}
						break;
					case 2:// 资源
						// Success caches the list under chapterId,tabKey before showing it;
						// homework and explore lists are filtered to release 2, resources are
						// cached as received. The empty icon follows the size of the unfiltered
						// reply.
						ProgressUtil.hide();
						stop();
						if (Const.result.equals(response.base.code)) {
							if (response.baselist.size() > 0) {
								emptyIcon.setVisibility(View.GONE);
							} else {
								emptyIcon.setVisibility(View.VISIBLE);
							}
							switch (tabKey) {
								case 1:// 资源
									map.put(chapterId + "," + tabKey, response.baselist);
									resAdapter.setData(response.baselist);
									listView.setAdapter(resAdapter);
									issure();
									break;
								case 2:// 作业
									map.put(chapterId + "," + tabKey, setHw(response.baselist));
									homeworkAdapter.setData(map.get(chapterId + "," + tabKey));
									listView.setAdapter(homeworkAdapter);
									break;
								case 3:// 互动
									map.put(chapterId + "," + tabKey, setExplore(response.baselist));
									exploreAdapter.setData(map.get(chapterId + "," + tabKey));
									listView.setAdapter(exploreAdapter);
									break;
								default:
									break;
							}
						} else if (response.base.code.equals("999")) {// 弱网走本地
							List list = null;
							switch (tabKey) {
								case 1:// 资源列表
									list = UserUtil.getRes(InterMainInfoActivity.this, id, chapterId + "");
									resAdapter.setData(list);
									listView.setAdapter(resAdapter);
									issure();
									map.put(chapterId + "," + tabKey, list);
									break;
								case 2:
									list = UserUtil.getHw(InterMainInfoActivity.this, id, chapterId + "");
									homeworkAdapter.setData(list);
									listView.setAdapter(homeworkAdapter);
									map.put(chapterId + "," + tabKey, list);
									break;
								case 3:
									list = UserUtil.getMutual(InterMainInfoActivity.this, id, chapterId + "");
									exploreAdapter.setData(list);
									listView.setAdapter(exploreAdapter);
									map.put(chapterId + "," + tabKey, list);
									break;
								default:
									break;
							}
							if (list.size() > 0) {
								emptyIcon.setVisibility(View.GONE);
							} else {
								emptyIcon.setVisibility(View.VISIBLE);
							}

							CommonUtil.showToast(InterMainInfoActivity.this, response.base.message);
						} else {
							CommonUtil.showToast(InterMainInfoActivity.this, response.base.message);
						}
						break;
					case 3:
						ProgressUtil.hide();
						stop();
						if (Const.result.equals(response.base.code)) {
							// Page 1 replaces the comment list and later pages append; a null list
							// clears what is shown.
							Comment comment = (Comment) response;
							if (page == 1) {
								riclist.clear();
							}
							if (comment.riclist != null) {
								setComment(comment.riclist);
								riclist.addAll(comment.riclist);
							} else {
								riclist.clear();
							}
							answerAdapter.setData(riclist);
							listView.setAdapter(answerAdapter);
							// The footer stays while page is below pageCount and the page had
							// comments, e.g. page 2 of 3 with 10 comments keeps it and page 3
							// removes it. Page 1 scrolls back to the top.
							if (page < comment.pageCount && comment.riclist.size() != 0) {
								if (listView.getFooterViewsCount() == 0) {
									listView.addFooterView(foot);
								}
							} else {
								listView.removeFooterView(foot);
							}
							if (page == 1) {
								listView.setSelection(0);
							}
						} else {
							CommonUtil.showToast(InterMainInfoActivity.this, response.base.message);
						}
						break;
					case 4:
						ProgressUtil.hide();
						if (Const.result.equals(response.base.code)) {
							// arg1 is the parent comment id from saveComment: a reply is passed to
							// answerAdapter, a top-level comment clears the input, and both reload
							// the comments. The server message is shown either way.
							if (msg.arg1 != 0) {
								answerAdapter.setView("" + msg.arg1);
							} else {
								commentInput.setText("");
							}
							getAnswerList();
						}
						CommonUtil.showToast(InterMainInfoActivity.this, response.base.message);

						break;
					default:
						break;
				}
			}
		}
	};

	private void start() {
	}

	private void stop() {
	}

	private void answer2(final String key) {
		SendMsg.answer1(this, key);
	}

	private MesssageReceiver msgReceiver;

	// 广播
	private class MesssageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Socket messages carry a code and JSON. Codes that change a chapter drop that
			// chapter's cache entry (partid,2 for homework, partid,3 for explore) and reload only
			// when it is the open course and chapter.
			String action = intent.getAction();
			if (action.equals("action_activity_receive_message")) {
				String code = intent.getStringExtra("intent_name_receive_code");
				if (code == null) {
					return;
				}
				String json = intent.getStringExtra("intent_name_receive_json");
				if (code.equals("020")) {// 接受作业
					LessonItem item = CommonUtil.gson.fromJson(json, LessonItem.class);
					// Only a nonzero answertime starts a countdown: Const.mapTime maps the
					// homework id to answertime, and Keys.mapIsShowAnswer to "now,answertime".
					if(!Validate.isEmpty(item.answertime+"")&&item.answertime!=0){
						Const.mapTime.put(item.hwid+"", item.answertime+"");//收到有作业进入倒计时提交
						LogUtil.saveAnswertime("倒计时作业id:"+item.hwid+"__________"+Const.mapTime.get(item.hwid+""));
						Keys.mapIsShowAnswer.put(item.hwid+"", TimeUtils.getNowTime()+","+item.answertime);
					}
					LogUtil.saveUpLoad("下发作业收到消息-" + Const.mapHw.size() + "-lesson_id:" + id + "-" + item.courseid + "-cid:" + chapterId + "-" + item.partid);
					map.remove(item.partid+","+2);
					if (id.equals(item.courseid + "") && chapterId == item.partid) {
						LogUtil.saveUpLoad("下发作业当前是作业列表刷新-" + Const.mapHw.size() + "-lesson_id:" + id + "-" + item.courseid + "-cid:" + chapterId + "-" + item.partid+"-"+true);
						getData();
					}
				} else if (code.equals("022")) {// 推送
					LessonItem item = CommonUtil.gson.fromJson(json, LessonItem.class);
					map.remove(item.partid+","+3);
					if (id.equals(item.courseid + "") && chapterId == item.partid) {
						getData();
					}
					// On tab 3 the explore banner is shown for the new push.
					if (tabKey == 3) {
						setView1(View.VISIBLE);
					}
				} else if (code.equals("024")) {// 拍照、投屏
					PicInfo item = CommonUtil.gson.fromJson(json, PicInfo.class);
					map.remove(item.partid+","+3);
					if (id.equals(item.courseid + "") && chapterId == item.partid) {
						getData();
					}
					if (tabKey == 3) {
						setView1(View.VISIBLE);
					}
				} else if (code.equals("014")) {// 表情
					if (tabKey == 3) {
						exploreAdapter.notifyDataSetChanged();
					}
				} else if (code.equals("016")) {// 结果
					// Results are stored by issueid in Const.mapMutual1, which onDestroy clears.
					ResultItem item = CommonUtil.gson.fromJson(json, ResultItem.class);
					Const.mapMutual1.put(item.issueid, item);
				}  else if (code.equals("029")) {// 进入同步练习
					// 029 syncs the class: the code is saved, Const.subjectId is updated when
					// positive, and nothing opens unless CommonUtil.getActivity returns true for
					// this activity.
					ShareData.setShareStringData(Keys.socketCode, code);
					log("029code= " + ShareData.getShareStringData(Keys.socketCode, "000"));
					CommonUtil.LogD("tag", "029*****************同步，资源打开，互动探究，同步练习，答题卡");
					SynchroInfo info = CommonUtil.gson.fromJson(json, SynchroInfo.class);
					String temp = info.toString();
					CommonUtil.logE(InterActivty.class, "同步JSON：" + temp);
					if (info.subjectid > 0) {
						Const.subjectId = info.subjectid + "";
					}
					if (!CommonUtil.getActivity(InterMainInfoActivity.this)) {
						return;
					}
					Intent intent2;
					// info.type picks the target: 1 and 4 reopen this activity for the pushed
					// course, chapter and resource; 2 opens the homework screen matching
					// homeWorkType and httype; 3 marks the item in ShareData and opens
					// ExploreActivity. Type 4 does nothing when Keys.isnanhe is set.
					switch (info.type) {
						case 1:// 资源
							CommonUtil.LogD("tag", "=============资源");
							intent2 = new Intent(InterMainInfoActivity.this, InterMainInfoActivity.class);
							intent2.putExtra("id", info.courseid + "");
							intent2.putExtra("partid", info.partid);
							intent2.putExtra("subjectid", info.subjectid);
							intent2.putExtra("p_type", info.type);
							intent2.putExtra("infoid", info.infoid + "");
							intent2.putExtra("versionNumber", 0);
							finish();// 本页为 singleTop：先关闭，推送的课程页才会新建而不是交给 onNewIntent
							startActivity(intent2);
							break;
						case 2:// 作业
							CommonUtil.LogD("tag", "=============作业");
							if (info.homeWorkType == 2) {// 答题卡
								if (info.httype == 1) {
									intent2 = new Intent(InterMainInfoActivity.this, WorkActivity.class);
									intent2.putExtra("flag", "false");
								} else {
									intent2 = new Intent(InterMainInfoActivity.this, CardActivity.class);
								}
							} else {
								intent2 = new Intent(InterMainInfoActivity.this, HomeWorkActivity.class);
							}
							intent2.putExtra("courseid", info.courseid + "");
							intent2.putExtra("partid", info.partid);
							intent2.putExtra("subjectid", info.subjectid);
							intent2.putExtra("p_type", info.type);
							intent2.putExtra("versionNumber", 0);
							intent2.putExtra("id", info.infoid + "");

							intent2.putExtra("title", "同步练习");
							intent2.putExtra("partName", "同步练习");
							intent2.putExtra("hid", info.infoid + "");
							intent2.putExtra("type", 0);
							intent2.putExtra("classType", info.classtype + "");
							Log.d("tuiping", "作业id是*******************" + info.infoid);
							startActivity(intent2);
							break;
						case 3:// 互动
							CommonUtil.LogD("tag", "=============InterActivity");
							ShareData.setShareBooleanData(info.infoid + "", true);
							intent2 = new Intent(InterMainInfoActivity.this, ExploreActivity.class);
							intent2.putExtra("courseid", info.courseid + "");
							intent2.putExtra("partid", info.partid);
							intent2.putExtra("subjectid", info.subjectid);
							intent2.putExtra("p_type", info.type);
							intent2.putExtra("versionNumber", 0);
							intent2.putExtra("id", info.infoid + "");
							startActivity(intent2);
							break;
						case 4:// 课堂
							if(!Keys.isnanhe){
								CommonUtil.LogD("tag", "========================InterActivty.this");
								intent2 = new Intent(InterMainInfoActivity.this, InterMainInfoActivity.class);
								intent2.putExtra("id", info.courseid + "");
								intent2.putExtra("partid", info.partid);
								intent2.putExtra("subjectid", info.subjectid);
								intent2.putExtra("p_type", info.type);
								intent2.putExtra("infoid", info.infoid + "");
								intent2.putExtra("versionNumber", 0);
								finish();
								startActivity(intent2);
							}

							break;
						default:
							break;
					}
					// After every 029 message that passes the getActivity check, the app's task is
					// brought to the front.
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
				}
			}
		}
	}

	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{
				// Toggles audio: pause while playing, otherwise play the version-prefixed copy in
				// FileUtil.CACHE_LESSON if it exists, else playerPath. E.g. version 3 and a.mp3
				// look for CACHE_LESSON/3a.mp3. Exceptions are printed and ignored.
				if (player != null) {
					if (player.mediaPlayer.isPlaying()) {
						player.pause();
						playButton.setText("播放");
					} else {
						String path1=FileUtil.CACHE_LESSON+"/"+versionNumber+yuanUri.substring(yuanUri.lastIndexOf("/") + 1);
						Log.d("tag","路径是=============="+path1);
						File file = new File(path1);
						if(file.exists()){
							Log.d("tag","路径是=============="+"文件已存在");
							player.playUrl(Uri.fromFile(file) + "");
						}else {
							Log.d("tag","路径是+++++++++++++++"+"文件不存在");
							player.playUrl(Uri.fromFile(new File(playerPath)) + "");
						}
						playButton.setText("停止");
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Converts the bar position to milliseconds of the track, e.g. progress 50 of max 100
			// on a 200000 ms track gives 100000. The seek itself happens only when the touch ends.
			this.progress = progress * player.mediaPlayer.getDuration() / seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			player.mediaPlayer.seekTo(progress);
		}
	}


	// Shows a two-button dialog for opening filePath: OK uses OpenUtil.openOffice, Cancel uses
	// OpenUtil.openWps. With type "0" the intent starts directly; otherwise it starts for result
	// 999, and if that throws a store page opens instead. Both buttons close the dialog first.
	public static void showAlerts(final Activity activity,final String filePath,final String type){
		View view = activity.getLayoutInflater().inflate(R.layout.mydialog, null);
		final AlertDialog alert0 = new AlertDialog.Builder(activity).create();
		alert0.show();
		// The custom view is set after show because AlertDialog installs its own layout when first
		// shown, which would replace an earlier setContentView.
		alert0.getWindow().setContentView(view);

		TextView title = (TextView) view.findViewById(R.id.textView_title_mydialog);
		Button bt2 = (Button) view.findViewById(R.id.button_okName);
		Button bt1 = (Button) view.findViewById(R.id.button_cancelName);

		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert0.cancel();
				if("0".equals(type)){
					activity.startActivity(OpenUtil.openOffice(filePath));
				}else{
					Intent  intent = OpenUtil.openOffice(filePath);
					if (intent!=null){
						try {
							activity.startActivityForResult(intent,999);
						}catch (Exception e){
							e.printStackTrace();
							intent = new Intent(Intent.ACTION_VIEW);
							//官方应用市场链接
							Uri uri = Uri.parse("market://details?id=cn.wps.moffice_eng");
							intent.setData(uri);
							activity.startActivityForResult(intent,999);

						}

					}
				}
			}
		});

		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert0.cancel();
				if("0".equals(type)){
					activity.startActivity(OpenUtil.openWps(filePath));
				}else{
					Intent	intent = OpenUtil.openWps(filePath);
					if (intent!=null){
						try {
							activity.startActivityForResult(intent,999);
						}catch (Exception e){
							e.printStackTrace();
							intent = new Intent(Intent.ACTION_VIEW);
							//官方应用市场链接
							Uri uri = Uri.parse("market://details?id=cn.wps.moffice_eng");
							intent.setData(uri);
							activity.startActivityForResult(intent,999);

						}

					}
				}
			}
		});

	}
}
