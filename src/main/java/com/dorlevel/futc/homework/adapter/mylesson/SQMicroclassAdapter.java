/*
 * Shows a list of micro-lesson videos, tracks which ones already have a local file, and updates
 * each row's download progress bar. setData or setList records per-item visibility, progress and
 * local-file state, then convert binds a row and stores its view in viewMap under "id,key".
 * Download updates arrive as CrDown messages on the handler, which calls setView to find that
 * stored view and redraw its progress or final result. visibilityMap and progressMap are keyed by
 * item id, so the values survive a reload of the same items. state and threadMap are keyed by list
 * position.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQMicroclassAdapter extends BaseQuickAdapter<TcilistInfo, BaseViewHolder> {
    private Activity activity;
    //存放进度条的visible
    private Map<String, Integer> visibilityMap = new HashMap<String, Integer>();
    //存放进度条的进度
    private Map<String, Integer> progressMap = new HashMap<String, Integer>();
    /**
     * Stays 0 until setData first runs and sets it to 1; getArg lets callers check this.
     */
    private int arg = 0;
    //key是id,key组合，v是convertview，用于更新
    private Map<String, View> viewMap = new HashMap<String, View>();
    /**
     * Created from the constructor's context; items with a local file are passed to its add
     * method.
     */
    private CRUtil crUtil;
    //存放下载文件状态
    private SparseBooleanArray state = new SparseBooleanArray();
    /**
     * Added after each item id in viewMap keys, so a CrDown.key must use the same "id,key" form to
     * reach a row.
     */
    private int key;
    /**
     * Download tasks keyed by list position; setView removes a task's entry once its download
     * ends.
     */
    private SparseArray<Download1Task> threadMap = new SparseArray<Download1Task>();
    //收到下载进度消息后刷新对应条目
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setView((CrDown) msg.obj);
        }
    };

    public int getArg() {
        return arg;
    }

    public SQMicroclassAdapter(Activity activity,Context mContext, int key,int layoutResId, @Nullable List<TcilistInfo> data) {
        super(layoutResId, data);
        crUtil = new CRUtil(mContext);
        this.mContext = mContext;
        this.key = key;
        this.activity= activity;
    }

    /**
     * Replaces the whole list, so viewMap is cleared and refilled as rows are bound again.
     * Visibility and progress defaults are added only for ids not yet known, so a running download
     * keeps its bar across reloads.
     */
    public void setData(List<TcilistInfo> data) {
        arg = 1;
        viewMap.clear();
        this.mData = data;
        // Holds the "save" string; an item is passed to crUtil only when this string does not
        // contain ",0<id>,". For id 12 the check looks for ",012,".
        String s = ShareData.getShareStringData("save");
        int num = data.size();
        for (int i = 0; i < num; i++) {
            if (visibilityMap.get(data.get(i).id) == null) {
                visibilityMap.put(data.get(i).id, View.GONE);
            }
            if (progressMap.get(data.get(i).id) == null) {
                progressMap.put(data.get(i).id, 0);
            }
            boolean boo = true;
            String url = data.get(i).transformFilePath;
            if(CommonUtil.isBlank(url)){
                url =data.get(i).filePath;
            }
            // The file name is the text after the last '/'. For .../a/b.mp4 it is b.mp4, and the
            // local lookup uses versionNumber + "b.mp4".
            int begin = url.lastIndexOf("/");
            String fileName = url.substring(begin + 1);
            String filePath = FileUtil.getFiles(data.get(i).versionNumber+fileName);
            if (!CommonUtil.isBlank(filePath)) {
                data.get(i).url = filePath;
            } else {
                boo = false;
            }
            // state is indexed by list position; it is true only when a local file was found, and
            // url then points to that file.
            state.put(i, boo);
            if (boo && (!s.contains("," + 0 + data.get(i).id + ","))) {
                Log.d("tag","-------------"+crUtil);
                Log.d("tag","*********************"+mData);
                crUtil.add(data.get(i));
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the current list. The state of each new item is stored at its position in mData.
     */
    public void setList(List<TcilistInfo> data) {
        viewMap.clear();
        mData.addAll(data);
        String s = ShareData.getShareStringData("save");
        int num = data.size();
        for (int i = 0; i < num; i++) {
            if (visibilityMap.get(data.get(i).id) == null) {
                visibilityMap.put(data.get(i).id, View.GONE);
            }
            if (progressMap.get(data.get(i).id) == null) {
                progressMap.put(data.get(i).id, 0);
            }
            boolean boo = true;
            String url = data.get(i).transformFilePath;
            if(CommonUtil.isBlank(url)){
                url =data.get(i).filePath;
            }
            int begin = url.lastIndexOf("/");
            String fileName = url.substring(begin + 1);
            String filePath = FileUtil.getFiles(data.get(i).versionNumber+fileName);
            if (!CommonUtil.isBlank(filePath)) {
                data.get(i).url = filePath;
            } else {
                boo = false;
            }
            // New items come after the old ones. With 10 items already present and 5 added, size
            // is 15, so new item i=0 is stored at 15-5+0 = 10.
            state.put(mData.size() - num + i, boo);
            if (boo && (!s.contains("," + 0 + data.get(i).id + ","))) {
                crUtil.add(data.get(i));
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, TcilistInfo tcilistInfo) {
        // The layout position is captured for the click listener and the cancel tag, so the click
        // reads mData at the position the row had when it was bound.
        final int position = baseViewHolder.getLayoutPosition();
        final BaseViewHolder helper = baseViewHolder;
        helper.setTag(R.id.cancel,position);
        helper.setText(R.id.title, tcilistInfo.title);
        helper.setText(R.id.type, tcilistInfo.type );
        helper.setText(R.id.time, tcilistInfo.name+"    浏览："+tcilistInfo.visitsCount);
        helper.setText(R.id.tev_knowledgePoints,tcilistInfo.knowledgePoints);
        String s = tcilistInfo.cover;
        // A relative cover path is made absolute. "/img/a.png" becomes Const.schoolUrl +
        // "img/a.png".
        if (s.startsWith("/")) {
            s = Const.schoolUrl + s.substring(1, s.length());
        }
        PicassoUtils.loadIMG(mContext, (ImageView) helper.getView(R.id.iv), s);

        // The progress views take their state from the maps, so a recycled row shows the download
        // state of its own item, not of the item it showed before.
        helper.getView(R.id.pb).setVisibility(visibilityMap.get(tcilistInfo.id));
        helper.getView(R.id.tv1).setVisibility(visibilityMap.get(tcilistInfo.id));
        helper.getView(R.id.tv2).setVisibility(visibilityMap.get(tcilistInfo.id));
        helper.getView(R.id.cancel).setVisibility(visibilityMap.get(tcilistInfo.id));
        helper.setProgress(R.id.pb, progressMap.get(tcilistInfo.id));
        helper.setText(R.id.tv2, String.valueOf(progressMap.get(tcilistInfo.id)) + "%");
        helper.getView(R.id.relay_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVedio(helper,position);
            }
        });
        // A recycled view may still be stored under an earlier item's key. Removing it first keeps
        // each view under one key only, so progress messages for the old item stop changing this
        // row.
        viewMap.values().removeAll(Collections.singleton(helper.getConvertView()));
        viewMap.put(tcilistInfo.id + "," + key, helper.getConvertView());
    }

    /**
     * Starts playback for a row. It builds a streaming URL when transform is "1", and a path from
     * filePath.
     */
    public void getVedio(BaseViewHolder helper,int layoutposition){

        //下载中不响应点击
        if (visibilityMap.get(mData.get(layoutposition).id) == 0) {
            return;
        }
        String videoUrl = "";
        if (CommonUtil.isBlank(mData.get(layoutposition).transformFilePath)) {
            videoUrl = mData.get(layoutposition).filePath;
        } else {
            videoUrl = mData.get(layoutposition).transformFilePath;
        }
        if (CommonUtil.isBlank(videoUrl)) {
            CommonUtil.showToastCenter(mContext, "该课程没有上传视频！");
        } else {
            CommonUtil.log("tag", "video地址：" + videoUrl);
            String startUrl = ShareData.getShareStringData("startUrl");
            startUrl = startUrl != null && startUrl.length() > 7 ? startUrl.substring(7, startUrl.length() - 1) : "";

            String bagspUrl[] = startUrl.split(":");
            if (bagspUrl.length > 1) {
                startUrl = bagspUrl[0];
            }
            if ("1".equals(mData.get(layoutposition).transform)) {
                // For this one host name a fixed address is used in the rtmp URL instead.
                if ("www.school-platform.example".equals(startUrl)) {
                    startUrl = "203.0.113.10";
                }
                if (videoUrl.endsWith("flv") && !TextUtils.isEmpty(startUrl)) {
                    String video = videoUrl.substring(videoUrl.indexOf("uploadFile") + 11, videoUrl.lastIndexOf("."));
                    String fvideo = "flv:" + video;
                    videoUrl = "rtmp://" + startUrl + "/vod/" + fvideo;
                } else if (videoUrl.endsWith("mp4") && !TextUtils.isEmpty(startUrl)) {
                    String video = videoUrl.substring(videoUrl.indexOf("uploadFile") + 11, videoUrl.lastIndexOf("."));
                    String fvideo = "mp4:" + video + ".mp4";
                    videoUrl = "rtmp://" + startUrl + "/vod/" + fvideo;
                }
            }
            String path = "";
            // A filePath without "http" is treated as relative and prefixed with the raw startUrl
            // setting.
            if(!mData.get(layoutposition).filePath.contains("http")){
                path = ShareData.getShareStringData("startUrl");
                path = path + mData.get(layoutposition).filePath;
            }else{
                path = mData.get(layoutposition).filePath;
            }
            toVideo(path,videoUrl,mData.get(layoutposition).title);
            LogUtil.saveLogs("播放转换前的视频播放地址= " + videoUrl);
        }
    }

    public void toVideo(String path,String videoUrl,String title){
        VideoActivity.intentTo(mContext,path,videoUrl,title);
    }

    //设置view进度和在界面显示
    public void setView(CrDown crDown) {
        if (viewMap.get(crDown.key) == null)
            return;
        View vi = viewMap.get(crDown.key);
        // A non-negative arg2 is a progress percentage. Both the view and progressMap are updated
        // so the value survives rebinding.
        if (crDown.arg2 >= 0) {
            visibilityMap.put(mData.get(crDown.id).id, View.VISIBLE);
            vi.findViewById(R.id.pb).setVisibility(View.VISIBLE);
            vi.findViewById(R.id.tv1).setVisibility(View.VISIBLE);
            vi.findViewById(R.id.tv2).setVisibility(View.VISIBLE);
            vi.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            ((ProgressBar) vi.findViewById(R.id.pb)).setProgress(crDown.arg2);
            ((TextView) vi.findViewById(R.id.tv2)).setText(String.valueOf(crDown.arg2) + "%");
            progressMap.put(mData.get(crDown.id).id, crDown.arg2);
        } else {
            if (threadMap.get(crDown.id) != null) {
                threadMap.remove(crDown.id);
            }
            // A negative arg2 ends the download. obj is "-1", "-2" or "-3" for the error or cancel
            // messages; any other string is the saved file path, which marks the item as local.
            if (((String) crDown.obj).equals("-1")) {
                CommonUtil.showToast(mContext, "文件未找到，文件名、目录名或卷标语法不正确");
            } else if (((String) crDown.obj).equals("-2")) {
                CommonUtil.showToast(mContext, "下载失败");
            } else if (((String) crDown.obj).equals("-3")) {
                CommonUtil.showToast(mContext, "下载取消成功");
            } else {
                state.put(crDown.id, true);
                mData.get(crDown.id).url = (String) crDown.obj;
                crUtil.add(mData.get(crDown.id));
            }

            // Every finished outcome hides the progress views and clears the downloading state, so
            // the row can be clicked again.
            visibilityMap.put(mData.get(crDown.id).id, View.GONE);
            vi.findViewById(R.id.pb).setVisibility(View.GONE);
            vi.findViewById(R.id.tv1).setVisibility(View.GONE);
            vi.findViewById(R.id.tv2).setVisibility(View.GONE);
            vi.findViewById(R.id.cancel).setVisibility(View.GONE);
        }
    }
}
