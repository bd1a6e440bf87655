/*
 * Shows the classroom course list as rows and lets the user play or download each course video.
 * setData replaces the list and setList appends to it. Both look for an already-downloaded file
 * and record the result per position in state. getView builds one row per item and caches it in
 * viewMap, keyed by item id plus this adapter's key. A row click plays the local file, or starts a
 * Download1Task whose messages reach setView through handler. Download visibility and percent are
 * kept per item id in map and map1, so they survive row rebuilds.
 */
package com.dorlevel.futc.homework.adapter.classroom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.dao.CRUtil;
import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;
import com.dorlevel.futc.homework.imagecache.LoadImageTask;
import com.dorlevel.futc.homework.model.classroom.CrDown;
import com.dorlevel.futc.homework.model.classroom.TcilistInfo;
import com.dorlevel.futc.homework.net.download.Download1Task;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.ShareData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 微课堂列表适配器
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class CRAdapter extends BaseAdapter {

	private Activity activity;
	private Context context;
	private LayoutInflater inflater;
	// Items in display order; positions into this list are also the keys of state and threadMap.
	private List<TcilistInfo> data = new ArrayList<TcilistInfo>();
	// One inflated row per "id,key" string, reused instead of convertView so progress widgets stay
	// bound to their item.
	private Map<String, View> viewMap = new HashMap<String, View>();
	// Per position, true when the video is already stored locally and data's url points at it.
	private SparseBooleanArray state = new SparseBooleanArray();
	private AsyncImageGetter getter;
	// Per item id, the visibility shared by the progress bar, both labels and the cancel button;
	// VISIBLE also means a download is running.
	private Map<String, Integer> map = new HashMap<String, Integer>();
	// Per item id, the last reported download percent.
	private Map<String, Integer> map1 = new HashMap<String, Integer>();
	private CRUtil crUtil;
	private int key = 0;
	private int arg = 0;
	// Running downloads by list position, used by the cancel button and cleared when a download
	// ends.
	private SparseArray<Download1Task> threadMap = new SparseArray<Download1Task>();

	// Returns 1 once setData has run, 0 before.
	public int getArg() {
		return arg;
	}

	public void setData(List<TcilistInfo> data) {
		arg = 1;
		viewMap.clear();
		this.data = data;
		String str = ShareData.getShareStringData("save");
		int length = data.size();
		// Existing entries in map and map1 are kept, so a reload does not reset a download that is
		// still in progress.
		for (int i = 0; i < length; i++) {
			// 判断是否在pop表已经加载出来，过滤ListView的View
			if (map.get(data.get(i).id) == null) {
				map.put(data.get(i).id, ProgressBar.GONE);
			}

			if (map1.get(data.get(i).id) == null) {
				map1.put(data.get(i).id, 0);
			}

			String filePath = data.get(i).transformFilePath;
			if (CommonUtil.isBlank(filePath)) {
				filePath = data.get(i).filePath;
			}
			int startIndex = filePath.lastIndexOf("/") + 1;
			filePath = filePath.substring(startIndex);

			// The local name is versionNumber prefixed, e.g. version "3" gives "3abc.mp4", so a
			// newer version is not mistaken for an old file.
			String files = data.get(i).versionNumber + filePath;
			String path = FileUtil.getFiles(files);
			boolean flag = false;
			if (!CommonUtil.isBlank(path)) {
				data.get(i).url = path;
				flag = true;
			}
			state.put(i, flag);

			/* 对pop表进行add操作 */
			if (flag && !str.contains(",0" + data.get(i).id + ",")) {
				// Reached only for local files whose token is absent from the stored "save"
				// string, e.g. id "12" is checked as ",012,".
				crUtil.add(data.get(i));
			}
		}
		notifyDataSetChanged();
	}

	public void setList(List<TcilistInfo> list) {
		viewMap.clear();
		data.addAll(list);
		String str = ShareData.getShareStringData("save");
		int length = list.size();
		// 追加的数据在data中的起始位置
		int offset = data.size() - length;
		// offset is computed after addAll, e.g. 10 old items plus 5 new gives 15 and offset 10, so
		// the new items get state keys 10 to 14.
		for (int i = 0; i < length; i++) {
			if (map.get(list.get(i).id) == null) {
				map.put(list.get(i).id, ProgressBar.GONE);
			}

			if (map1.get(list.get(i).id) == null) {
				map1.put(list.get(i).id, 0);
			}

			String filePath = list.get(i).transformFilePath;
			if (CommonUtil.isBlank(filePath)) {
				filePath = list.get(i).filePath;
			}
			int startIndex = filePath.lastIndexOf("/") + 1;
			filePath = filePath.substring(startIndex);

			String files = list.get(i).versionNumber + filePath;
			String path = FileUtil.getFiles(files);
			boolean flag = true;
			if (!CommonUtil.isBlank(path)) {
				list.get(i).url = path;
			} else {
				flag = false;
			}
			state.put(offset + i, flag);

			/* 对pop表进行add操作 */
			if (flag && !str.contains(",0" + list.get(i).id + ",")) {
				crUtil.add(list.get(i));
			}
		}
		notifyDataSetChanged();
	}

	// key becomes part of every viewMap key, and activity is handed to each Download1Task.
	public CRAdapter(Context context, int key, Activity activity) {
		super();
		inflater = LayoutInflater.from(context);
		getter = new AsyncImageGetter(context);
		crUtil = new CRUtil(context);
		this.context = context;
		this.key = key;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// Returns the cached row as is and ignores convertView, so each item keeps its own view
		// and listeners.
		View localView = viewMap.get(data.get(position).id + "," + key);
		if (localView != null) {
			return localView;
		}
		// 每个条目使用独立的View，缓存在viewMap中
		ViewHolder holder = new ViewHolder();
		view = inflater.inflate(R.layout.cr_item, null);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.type = (TextView) view.findViewById(R.id.type);
		holder.tv1 = (TextView) view.findViewById(R.id.tv1);
		holder.tv2 = (TextView) view.findViewById(R.id.tv2);
		holder.cancel = (TextView) view.findViewById(R.id.cancel);
		holder.iv = (ImageView) view.findViewById(R.id.iv);
		holder.pb = (ProgressBar) view.findViewById(R.id.pb);
		holder.knowledgePoints = (TextView) view
				.findViewById(R.id.tev_knowledgePoints);
		view.setTag(holder);

		// The cancel button carries its row position, which indexes threadMap.
		holder.cancel.setTag(position);
		/* 数据赋值 */

		holder.title.setText(data.get(position).title);
		holder.type.setText(data.get(position).type);
		holder.time.setText(data.get(position).name + "    浏览："
				+ data.get(position).visitsCount);
		holder.knowledgePoints.setText(data.get(position).knowledgePoints);

		String url = data.get(position).cover;
		// A leading "/" marks a server-relative path, e.g. "/img/a.png" becomes Const.schoolUrl +
		// "img/a.png".
		if (url.startsWith("/")) {// 如果不是以这个开头就使用本身了，避免问题
			url = url
					.substring(1, url.length() - 1 + 1);
			url = Const.schoolUrl + url;
		}
		LoadImageTask task = new LoadImageTask(holder.iv, url, getter);
		task.execution();
		// The four progress widgets share the same visibility from map, and the bar and percent
		// text come from map1.
		holder.pb.setVisibility(map.get(data.get(position).id));
		holder.tv1.setVisibility(map.get(data.get(position).id));
		holder.tv2.setVisibility(map.get(data.get(position).id));
		holder.cancel.setVisibility(map.get(data.get(position).id));
		holder.pb.setProgress(map1.get(data.get(position).id));
		holder.tv2.setText(map1.get(data.get(position).id) + "%");
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getVedio(position);
			}

		});

		holder.cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtil.LogD("tag", "点击了停止下载按钮");
				int key = Integer.valueOf(String.valueOf(v.getTag()));
				Download1Task task = threadMap.get(key);
				if (task != null) {
					task.stopSelf();
				}
				
			}
		});
		// Cached only after the listeners are set, so later calls return a fully bound row.
		viewMap.put(data.get(position).id + "," + key, view);
		return view;
	}

	// Plays the local copy when one exists, otherwise starts a download for the row.
	public void getVedio(int position) {

		// A running download for this item blocks a second one.
		if (map.get(data.get(position).id) == ProgressBar.VISIBLE)
			return;

		String url;
		// transformFilePath is preferred, and filePath is used only when it is exactly empty.
		if (data.get(position).transformFilePath.equals("")) {
			url = data.get(position).filePath;
		} else {
			url = data.get(position).transformFilePath;
		}

		if (CommonUtil.isBlank(url)) {
			CommonUtil.showToastCenter(context, "该课程没有上传视频！");
		} else {
			if (state.get(position)) {
				CommonUtil.video(data.get(position).url, context, 1);
			} else {
				// Needs the row already built by getView, since the widgets are taken from
				// viewMap.
				ViewHolder h = (ViewHolder) (viewMap.get(data.get(position).id
						+ "," + key).getTag());
				/* pop表进度条等资源操作 */
				map.put(data.get(position).id, ProgressBar.VISIBLE);
				h.pb.setVisibility(ProgressBar.VISIBLE);
				h.tv1.setVisibility(TextView.VISIBLE);
				h.tv2.setVisibility(TextView.VISIBLE);
				h.cancel.setVisibility(TextView.VISIBLE);
				// Receives the position and the "id,key" view key, which setView later reads back
				// as down.id and down.key.
				Download1Task download1Task = new Download1Task(activity,
						handler, url, position, data.get(position).id + ","
								+ key, data.get(position).versionNumber);
				download1Task.start();
				// Stored by position so that the cancel button can stop it.
				threadMap.put(position, download1Task);

			}
		}



	}

	// Created without a Looper, so it binds to the constructing thread, and setView runs there
	// rather than on the download thread.
	private android.os.Handler handler = new android.os.Handler() {

		@Override
		public void handleMessage(Message msg) {

			CrDown down = (CrDown) msg.obj;

			setView(down);

		}

	};

	// Updates or resets the download widgets for one message, and does nothing if the row view is
	// no longer cached.
	public void setView(CrDown down) {

		if (viewMap.get(down.key) != null) {

			ViewHolder h = (ViewHolder) (viewMap.get(down.key).getTag());
			// A non-negative arg2 is a progress percent, and it is kept in map1 so a rebuilt row
			// shows the same value.
			if (down.arg2 >= 0) {
				/* pop表进度条等资源操作 */
				map.put(data.get(down.id).id, ProgressBar.VISIBLE);
				h.pb.setVisibility(ProgressBar.VISIBLE);
				h.tv1.setVisibility(TextView.VISIBLE);
				h.tv2.setVisibility(TextView.VISIBLE);
				h.cancel.setVisibility(TextView.VISIBLE);
				h.pb.setProgress(down.arg2);
				h.tv2.setText(down.arg2 + "%");
				map1.put(data.get(down.id).id, down.arg2);
			} else {

				// A negative arg2 ends the download, and obj then holds either an error code or
				// the local file path.
				threadMap.remove(down.id);
				if (down.obj.equals("-1")) {
					CommonUtil
							.showToast(context, "文件未找到，文件名、目录名或卷标语法不正确");
				} else if (down.obj.equals("-2")) {
					CommonUtil.showToast(context, "下载失败");
				} else if (down.obj.equals("-3")) {
					CommonUtil.showToast(context, "下载取消成功");
				} else {
					/* pop表进度条等资源操作 */
					state.put(down.id, true);
					// On success, obj is the saved file path, so later clicks play it directly.
					data.get(down.id).url = down.obj;
					crUtil.add(data.get(down.id));
				}

				// Every ending, success or failure, hides the widgets and clears the in-progress
				// mark in map.
				map.put(data.get(down.id).id, ProgressBar.GONE);
				h.pb.setVisibility(ProgressBar.GONE);
				h.tv1.setVisibility(TextView.GONE);
				h.tv2.setVisibility(TextView.GONE);
				h.cancel.setVisibility(TextView.GONE);

			}
		}
	}

	// Widgets of one row, stored as the row view's tag; pb, tv1, tv2 and cancel are always shown
	// or hidden together.
	private class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView type;
		public TextView tv1;
		public TextView tv2;
		public TextView cancel;
		public ImageView iv;
		public ProgressBar pb;
		public TextView knowledgePoints;
	}

}
