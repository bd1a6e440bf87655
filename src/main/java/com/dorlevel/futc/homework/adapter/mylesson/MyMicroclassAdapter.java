/*
 * Binds microlesson items to list rows, tracks download progress for each item, and opens videos
 * for playback. setData replaces the items and setList appends them. For each item, both check
 * with FileUtil for a local file; when one is found, they mark the item's position as downloaded,
 * point its url at that file, and add it to the course record database unless the "save" shared
 * string lists it. convert draws each row from the per-id visibility and percent maps and
 * registers the row view in viewMap, and setView later uses viewMap to find and redraw a row for
 * each CrDown update. getVedio builds the play address from the item's paths and the saved
 * startUrl.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.dao.CRUtil;
import com.dorlevel.futc.homework.model.classroom.CrDown;
import com.dorlevel.futc.homework.model.classroom.TcilistInfo;
import com.dorlevel.futc.homework.net.download.Download1Task;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.PicassoUtils;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.video.VideoActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微课adapter
 */
public class MyMicroclassAdapter extends BaseQuickAdapter<TcilistInfo, BaseViewHolder> {
    private CRUtil crUtil;// 课程记录数据库操作类
    /**
     * Per item id, the visibility applied to the progress widgets: 8 (View.GONE) when idle, and 0
     * (View.VISIBLE) while setView is showing a download.
     */
    private Map<String, Integer> map = new HashMap<>();
    /**
     * Per item id, the last download percent, 0 until setView reports progress; convert reads it
     * so a recycled row shows the right value.
     */
    private Map<String, Integer> map1 = new HashMap<>();
    /**
     * Appended to each item id to form the viewMap key, so it has to match the key carried by
     * CrDown updates.
     */
    private int key;
    /**
     * Set to 1 only by setData; setList leaves it unchanged.
     */
    private int arg = 0;

    private Activity mActivity;
    /**
     * Row views keyed by "itemId,key"; cleared whenever the data changes, because convert
     * registers rows again as they are rebound.
     */
    private Map<String, View> viewMap = new HashMap<>();
    /**
     * Keyed by list position, not by item id.
     */
    private SparseBooleanArray state = new SparseBooleanArray();// 是否已经下载（true为已下载）
    // 下载线程的缓存
    private SparseArray<Download1Task> threadMap = new SparseArray<>();

    public int getArg() {
        return arg;
    }

    public MyMicroclassAdapter(Activity activity, Context context, int key, int layoutResId, @Nullable List<TcilistInfo> data) {
        super(layoutResId, data);
        this.crUtil = new CRUtil(context);
        mContext = context;
        this.key = key;
        mActivity = activity;
    }

    /**
     * Replaces the list, but existing map and map1 entries are kept, so an item id seen before
     * keeps its visibility and percent.
     */
    public void setData(List<TcilistInfo> data) {
        arg = 1;
        viewMap.clear();
        mData = data;

        String save = ShareData.getShareStringData("save");

        int size = data.size();
        for (int i = 0; i < size; i++) {
            if (map.get(data.get(i).id) == null) {
                map.put(data.get(i).id, 8);
            }
            if (map1.get(data.get(i).id) == null) {
                map1.put(data.get(i).id, 0);
            }

            // 更改下载地址
            String path = data.get(i).transformFilePath;
            if (CommonUtil.isBlank(path)) {
                path = data.get(i).filePath;
            }
            // Keeps only the file name, so "a/b/c.mp4" becomes "c.mp4"; a path with no slash is
            // kept whole because lastIndexOf returns -1.
            path = path.substring(path.lastIndexOf("/") + 1);
            // The local file is looked up by the versionNumber followed by that name; a blank
            // result means the item is not downloaded.
            String files = FileUtil.getFiles(data.get(i).versionNumber + path);
            boolean b = false;
            if (!CommonUtil.isBlank(files)) {
                b = true;
                data.get(i).url = files;
            }
            state.put(i, b);
            // A downloaded item is recorded only when the saved string does not contain ",0" + id
            // + ",".
            if (b && !save.contains(",0" + data.get(i).id + ",")) {
                crUtil.add(data.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public void setList(List<TcilistInfo> data) {
        viewMap.clear();
        mData.addAll(data);

        String save = ShareData.getShareStringData("save");

        int size = data.size();
        for (int i = 0; i < size; i++) {
            if (map.get(data.get(i).id) == null) {
                map.put(data.get(i).id, 8);
            }
            if (map1.get(data.get(i).id) == null) {
                map1.put(data.get(i).id, 0);
            }

            // 更改下载地址
            String path = data.get(i).transformFilePath;
            if (CommonUtil.isBlank(path)) {
                path = data.get(i).filePath;
            }
            path = path.substring(path.lastIndexOf("/") + 1);
            String files = FileUtil.getFiles(data.get(i).versionNumber + path);
            boolean b = false;
            if (!CommonUtil.isBlank(files)) {
                b = true;
                data.get(i).url = files;
            }
            // The items were already appended to mData, so positions are offset by the old size:
            // with 10 items and 3 added, the new ones go to 10, 11 and 12.
            state.put(mData.size() - size + i, b);
            if (b && !save.contains(",0" + data.get(i).id + ",")) {
                crUtil.add(data.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, TcilistInfo item) {

        final int position = helper.getLayoutPosition();
        // The position is stored as the cancel view's tag, so code that reads the tag can map that
        // button to its row.
        helper.setTag(R.id.cancel, position);

        helper.setText(R.id.title, item.title);
        helper.setText(R.id.type, item.type);
        helper.setText(R.id.time, item.name + "    浏览：" + item.visitsCount);
        helper.setText(R.id.tev_knowledgePoints, item.knowledgePoints);

        String cover = item.cover;
        // A relative cover path has its leading slash dropped and is joined to Const.schoolUrl.
        if (cover.startsWith("/")) {
            cover = Const.schoolUrl + cover.substring(1, cover.length());
        }

        PicassoUtils.loadIMG(mContext, (ImageView) helper.getView(R.id.iv), cover);

        // Row state comes from the id-keyed maps, so a recycled view shows this item's download
        // state and not the previous item's.
        helper.getView(R.id.pb).setVisibility(map.get(item.id));
        helper.getView(R.id.tv1).setVisibility(map.get(item.id));
        helper.getView(R.id.tv2).setVisibility(map.get(item.id));
        helper.getView(R.id.cancel).setVisibility(map.get(item.id));
        helper.setProgress(R.id.pb, map1.get(item.id));
        helper.setText(R.id.tv2, String.valueOf(map1.get(item.id)) + "%");

        helper.getView(R.id.relay_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVedio(helper, position);
            }
        });

        // A recycled view may still be registered under the previous item's key; removing that
        // entry first stops setView from drawing another item's progress on it.
        viewMap.values().remove(helper.getConvertView());
        viewMap.put(item.id + "," + key, helper.getConvertView());

    }

    /**
     * 跳转到播放视频
     */
    public void getVedio(BaseViewHolder helper, int position) {
        // Visibility 0 means a download is in progress for this item, so taps are ignored until it
        // ends.
        if (map.get(mData.get(position).id) == 0) {
            return;
        }

        String word;
        if (CommonUtil.isBlank(mData.get(position).transformFilePath)) {
            word = mData.get(position).filePath;
        } else {
            word = mData.get(position).transformFilePath;
        }
        // 旧的原地址
        String old = mData.get(position).filePath;

        if (CommonUtil.isBlank(word)) {
            CommonUtil.showToastCenter(mContext, "该课程没有上传视频！");
        } else {
            CommonUtil.log("tag", "video地址：" + word);
            String startUrl = ShareData.getShareStringData("startUrl");
            startUrl = startUrl != null && startUrl.length() > 7 ? startUrl.substring(7, startUrl.length() - 1) : "";
            String[] split = startUrl.split(":");
            if (split.length > 1) {
                startUrl = split[0];
            }
            if ("1".equals(mData.get(position).transform)) {// 已转码，拼接rtmp地址
                if ("www.school.example".equals(startUrl)) {
                    startUrl = "203.0.113.10";
                }
                if (word.endsWith("flv") && !TextUtils.isEmpty(startUrl)) {
                    String name = word.substring(word.indexOf("uploadFile") + 11, word.lastIndexOf("."));
                    name = "flv:" + name;
                    word = "rtmp://" + startUrl + "/vod/" + name;
                } else if (word.endsWith("mp4") && !TextUtils.isEmpty(startUrl)) {
                    String name = word.substring(word.indexOf("uploadFile") + 11, word.lastIndexOf("."));
                    name = "mp4:" + name + ".mp4";
                    word = "rtmp://" + startUrl + "/vod/" + name;
                }
            }


            // The original file path is passed along with the play address, prefixed with the
            // saved startUrl unless it already contains "http".
            if (!mData.get(position).filePath.contains("http")) {// 不是全路径，添加前缀
                old = ShareData.getShareStringData("startUrl") + mData.get(position).filePath;
            }
            toVideo(old, word, mData.get(position).title);

            LogUtil.saveLogs("播放转换前的视频播放地址= " + word);
        }
    }

    public void toVideo(String address, String url, String title) {
        VideoActivity.intentTo(mContext, address, url, title);
    }

    /**
     * 更改进度条，下载结束时移除缓存的线程
     */
    public void setView(CrDown crDown) {

        // crDown.key is matched against the viewMap keys, and crDown.id is the item's list
        // position; an update for a row that is not registered is dropped and changes none of the
        // maps.
        if (viewMap.get(crDown.key) != null) {
            View v = viewMap.get(crDown.key);

            // A non-negative arg2 is a percent in progress. A negative one ends the download, and
            // obj then holds "-1" (file not found), "-2" (failure), "-3" (cancelled) or the
            // downloaded file's path.
            if (crDown.arg2 >= 0) {
                map.put(mData.get(crDown.id).id, 0);
                v.findViewById(R.id.pb).setVisibility(View.VISIBLE);
                v.findViewById(R.id.tv1).setVisibility(View.VISIBLE);
                v.findViewById(R.id.tv2).setVisibility(View.VISIBLE);
                v.findViewById(R.id.cancel).setVisibility(View.VISIBLE);

                ((ProgressBar) v.findViewById(R.id.pb)).setProgress(crDown.arg2);
                ((TextView) v.findViewById(R.id.tv2)).setText(crDown.arg2 + "%");

                map1.put(mData.get(crDown.id).id, crDown.arg2);

            } else {
                threadMap.remove(crDown.id);
                if (crDown.obj.equals("-1")) {
                    CommonUtil.showToast(mContext, "文件未找到，文件名、目录名或卷标语法不正确");
                } else if (crDown.obj.equals("-2")) {
                    CommonUtil.showToast(mContext, "下载失败");
                } else if (crDown.obj.equals("-3")) {
                    CommonUtil.showToast(mContext, "下载取消成功");
                } else {
                    // Success marks the position as downloaded, points the item at the local file
                    // and stores it in the course records.
                    state.put(crDown.id, true);
                    mData.get(crDown.id).url = crDown.obj;
                    crUtil.add(mData.get(crDown.id));// 数据库添加
                }
                // Every ending, success or not, hides the progress widgets and resets the id's
                // visibility to 8, so taps play the video again.
                map.put(mData.get(crDown.id).id, 8);
                v.findViewById(R.id.pb).setVisibility(View.GONE);
                v.findViewById(R.id.tv1).setVisibility(View.GONE);
                v.findViewById(R.id.tv2).setVisibility(View.GONE);
                v.findViewById(R.id.cancel).setVisibility(View.GONE);

            }

        }
    }

    /**
     * 接收下载进度消息并更新界面
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages must carry a CrDown in obj; the no-argument Handler binds to the Looper of
            // the thread that builds the adapter, so setView runs on that thread.
            setView((CrDown) msg.obj);
        }
    };

}
