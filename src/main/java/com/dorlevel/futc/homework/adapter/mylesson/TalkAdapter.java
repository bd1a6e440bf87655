/*
 * Backs a list of group discussion posts: each row shows the poster's avatar, name, date, an
 * optional note, a nested list of teacher replies and a preview of an attached file. getView binds
 * a recycled ViewHolder and updateView fills it. Tapping the preview either opens the video player
 * (types 2 and 3) or, for type 1, uses an already saved local copy or starts a Download2Task.
 * Download results come back through mHandler on the main thread and are stored in position-keyed
 * maps, which updateView reads on the next bind to show the local file instead of the remote
 * preview.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;
import com.dorlevel.futc.homework.imagecache.LoadImageTask;
import com.dorlevel.futc.homework.model.mylesson.TalkBean;
import com.dorlevel.futc.homework.net.download.Download2Task;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.PicUtil;
import com.dorlevel.futc.homework.uitl.PicassoUtils;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.TextTask;
import com.dorlevel.futc.homework.uitl.Validate;
import com.dorlevel.futc.homework.video.VideoActivity;
import com.dorlevel.futc.homework.view.JellyBeanSpanFixTextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小组讨论列表适配器
 *
 */
public class TalkAdapter extends BaseAdapter {

    private Context mConstext;

    private LayoutInflater mInflater;

    private List<TalkBean> mDatas;

    private AsyncImageGetter mGetter;

    /**
     * Holder of the row being bound right now; getView sets it before calling updateView, which
     * reads it instead of taking a parameter.
     */
    private ViewHolder mHolder;

    /**
     * These maps are keyed by list position, not by item, so setData clears them. key
     * holds "localPath,type" once a file is saved.
     */
    private Map<Integer, String> key = new HashMap<Integer, String>();

    /**
     * File name part of the saved path for each position, the text after the last slash.
     */
    private Map<Integer, String> keyName = new HashMap<Integer, String>();

    /**
     * True while a download for that position is under way; set false once it reports back or a
     * saved copy is found.
     */
    private Map<Integer, Boolean> stateDown = new HashMap<Integer, Boolean>();

    /**
     * Progress text for the position, starting at 0% when a tap begins a download.
     */
    private Map<Integer, String> stateDownValue = new HashMap<Integer, String>();

    /**
     * Running downloads by position, so closeDown can stop them; the handler drops an entry when
     * its task reports back, and setData does not clear it.
     */
    private Map<Integer, Download2Task> threadMap = new HashMap<Integer, Download2Task>();

    public TalkAdapter(Context context) {

        mConstext = context;

        mInflater = LayoutInflater.from(mConstext);

        mDatas = new ArrayList<TalkBean>();

        mGetter = new AsyncImageGetter(mConstext);

        mGetter.setInterrpution(true);

    }

    /**
     * Holds the given list by reference and forgets all saved-file state, since the same positions
     * now refer to other posts.
     */
    public void setData(List<TalkBean> data) {

        mDatas = data;

        key.clear();
        keyName.clear();
        stateDown.clear();
        stateDownValue.clear();

        notifyDataSetChanged();

    }
    public List<TalkBean> getData() {
        return  mDatas;
    }
    @Override
    public int getCount() {

        return mDatas.size();

    }

    @Override
    public Object getItem(int position) {

        return mDatas.get(position);

    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids change whenever the list does.
        return position;

    }
    /**
     * Empties the current list in place without notifying the view, so callers need to call
     * notifyDataSetChanged themselves.
     */
    public void OnClear(){
        mDatas.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row already carries its ViewHolder as tag, so view lookups run only when a
        // new row is inflated.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.talk_list_item, parent, false);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        mHolder = holder;

        updateView(mDatas.get(position), position);

        return convertView;

    }

    private void updateView(final TalkBean bean, final int position) {

        new LoadImageTask(mHolder.mLogo, bean.photo, mGetter, 2).execution();

        mHolder.mName.setText(bean.userName);

        mHolder.mAddDate.setText(bean.addDate);

        if (TextUtils.isEmpty(bean.note)) {

            mHolder.mNote.setVisibility(View.GONE);

        } else {

            mHolder.mNote.setVisibility(View.VISIBLE);
            new TextTask(mHolder.mNote, bean.note, mGetter).start();

        }
        // The reply hint is shown only when the post has at least one teacher reply.
        if (bean.teacherReplys!=null&&bean.teacherReplys.size()!=0){
            mHolder.hint.setVisibility(View.VISIBLE);
        }else {
            mHolder.hint.setVisibility(View.GONE);
        }


        // Clears the bitmap background and icon a previous row may have left on this reused view,
        // before the branches below set this position's preview.
        mHolder.mPreView.setBackgroundDrawable(null);
        mHolder.mPreView.setImageResource(R.drawable.icon);

        mHolder.terreply.setTag(position);
        // A fresh layout manager and TerreplyAdapter are made on every bind, so the nested list
        // always shows this post's replies; mAdapter keeps only the latest one.
        mHolder.terreply.setLayoutManager(new LinearLayoutManager(mConstext));
        mAdapter = new TerreplyAdapter(mConstext,R.layout.card_item,bean.teacherReplys);
        mAdapter.bindToRecyclerView(mHolder.terreply);
        mAdapter.disableLoadMoreIfNotFullPage();
        // No saved local file for this position: show the remote thumbnail if there is one,
        // otherwise choose by fileType, where 0 hides the preview, 1 loads filePath as an image
        // and any other type keeps the default icon.
        if (CommonUtil.isBlank(key.get(position))) {
            if (!CommonUtil.isBlank(bean.fileImage)) {
                mHolder.mPreView.setVisibility(View.VISIBLE);
                PicassoUtils.loadIMG(mConstext, mHolder.mPreView, bean.fileImage, R.drawable.imgloading, R.drawable.imgloading);
            } else {
                if (bean.fileType == 0) {
                    mHolder.mPreView.setVisibility(View.GONE);

                } else if (bean.fileType == 1) {
                    mHolder.mPreView.setVisibility(View.VISIBLE);
                    PicassoUtils.loadIMG(mConstext, mHolder.mPreView, bean.filePath, R.drawable.imgloading, R.drawable.imgloading);
                } else {
                    mHolder.mPreView.setVisibility(View.VISIBLE);
                }
            }
        } else {

            // A saved file exists and key holds "path,type", so cutting the last two characters
            // leaves the path, e.g. "/sdcard/a.jpg,1" gives "/sdcard/a.jpg"; this holds only for a
            // one-digit type.
            mHolder.mPreView.setVisibility(View.VISIBLE);
            String value = key.get(position);
            Log.d("tag", "+++++++++++++++++" + value);
            switch (bean.fileType) {
                case 1:
                    vedio(value.substring(0, value.length() - 2), 1, position, mHolder);
                    break;
                case 2:
                    vedio(value.substring(0, value.length() - 2), 2, position, mHolder);
                    break;
                case 3:
                    vedio(value.substring(0, value.length() - 2), 3, position, mHolder);
                    break;
                default:
                    break;
            }

        }

        // Copied to a final local because mHolder is reassigned on every getView, and the listener
        // has to act on the row it was attached to.
        final ViewHolder holder = mHolder;
        holder.mPreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (bean.fileType) {

                    case 1:
                        onPreViewClick(1, position, holder,bean);
                        break;
                    case 2:
                        onPreViewClick(2, position, holder,bean);
                        break;
                    case 3:
                        onPreViewClick(3, position, holder,bean);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    TerreplyAdapter mAdapter;

    /**
     * Handles a tap on the preview: marks the row as downloading at 0% and resets its saved-file
     * entries, then sends types 2 and 3 to the video player and type 1 to down.
     */
    private void onPreViewClick(int type, int position, ViewHolder mViewHolder, TalkBean bean) {

        mViewHolder.mPreView.setVisibility(View.VISIBLE);

        mViewHolder.mBarText.setVisibility(View.VISIBLE);

        mViewHolder.mBarText.setText("0%");

        stateDownValue.put(position, "0%");

        key.put(position, "");

        keyName.put(position, "");

        stateDown.put(position, true);

        if (type == 2 || type == 3) {

            // The converted file path is played when present; otherwise the original file path is
            // used for both arguments.
            if(!Validate.isEmpty(bean.conFilePath)) {

                toVideo(bean.filePath,bean.conFilePath);

            }else{

                toVideo(bean.filePath, bean.filePath);

            }

        } else {

            down(bean.filePath, type, position, mViewHolder);

        }

    }

    /**
     * From onPreViewClick only type 1 reaches here. A relative path is made absolute with
     * Const.WEB_URL, and its last segment is looked up locally; a non-blank result is taken as the
     * saved file, shown in the row and opened at once, otherwise a download starts.
     */
    private void down(String filePath, int fileType, int position, ViewHolder holder) {

        String strPath = filePath;

        if (!strPath.contains("http:")) {

            strPath = Const.WEB_URL + strPath;

        }

        String savefilename = FileUtil.getFiles1(strPath.substring(strPath.lastIndexOf("/") + 1));

        if (!CommonUtil.isBlank(savefilename)) {

            stateDown.put(position, false);

            stateDownValue.put(position, "");

            switch (fileType) {

                case 1:
                    Log.d("tag","图片地址是============"+savefilename);
                    vedio(savefilename, 1, position, holder);

                    CommonUtil.pic(savefilename, mConstext);

                    break;
                case 2:
                    Log.d("tag","视频地址是============"+savefilename);
                    vedio(savefilename, 2, position, holder);

                    CommonUtil.video(savefilename, mConstext,1);

                    break;
                case 3:
                    vedio(savefilename, 3, position, holder);

                    CommonUtil.audio(mConstext, savefilename);

                    break;
                default:
                    break;
            }

        } else {

            load(strPath, fileType, position, holder);

        }

    }


   /**
    * Builds the play address and opens VideoActivity with the web URL and a video path. When a
    * usable startUrl is stored, flv and mp4 files are played over RTMP from that host; otherwise
    * filePath is passed unchanged.
    */
   public void toVideo(String url, String filePath) {

		 String videoPath = filePath;
        if (!url.contains("http:")) {

            url = Const.WEB_URL + url;

        }
        String startUrl = ShareData.getShareStringData("startUrl");
        startUrl = startUrl != null && startUrl.length() > 7 ? startUrl.substring(7, startUrl.length() - 1) : "";
        String[] strs = startUrl.split(":");
        if (strs.length > 1) {
            startUrl = strs[0];
        }
        // One configured host name is swapped for a fixed streaming host.
        if ("www.school.example".equals(startUrl)) {
            startUrl = "203.0.113.10";
        }

        CommonUtil.log("tag", "小组讨论视频地址是======="+filePath+"--------" + startUrl);

        String filename = filePath.substring(filePath.indexOf("uploadFile")+11, filePath.lastIndexOf("."));
        if (filePath.endsWith("flv") && !TextUtils.isEmpty(startUrl)) {//flv视频先从rtmp播放
            videoPath = "rtmp://"+ startUrl + "/vod/" + filename;
            CommonUtil.log("tag", "rtmp flv："+ videoPath);
        } else if (filePath.endsWith("mp4") && !TextUtils.isEmpty(startUrl)) {
            //mp4视频先从rtmp播放
            videoPath = "rtmp://" + startUrl + "/vod/" + "mp4:" + filename + ".mp4";
            CommonUtil.log("tag", "rtmp mp4："+ videoPath);
        }
		 VideoActivity.intentTo(mConstext, url, videoPath,"");
    }

    /**
     * Starts a Download2Task that drives the row's preview, bar and progress text, and registers
     * it in threadMap under the position that the handler later reads from arg1.
     */
    private void load(String url, int type, int position, ViewHolder holder) {

        switch (type) {
            case 1:
                Download2Task downloadImg = new Download2Task(mHandler, url, position, holder.mPreView, holder.mBar, holder.mBarText, 3, 0);
                downloadImg.execute();
                threadMap.put(position, downloadImg);
                return;

            default:
                break;
        }

        // The task receives type - 1; a picture (type 1) runs with mode 3 above.
        Download2Task down = new Download2Task(mHandler, url, position, holder.mPreView, holder.mBar, holder.mBarText, type - 1, 0);
        down.execute();
        threadMap.put(position, down);

    }

    /**
     * Records a saved file for the position, "path,type" in key and the bare name in keyName, then
     * draws its preview: a compressed bitmap for pictures, a thumbnail cropped to 200 by 200 with
     * a play icon for video, a recording icon for audio. The progress bar and text are hidden at
     * the end.
     */
    private void vedio(String save, int type, int position, ViewHolder holder) {

        key.put(position, save + "," + type);

        keyName.put(position, save.substring(save.lastIndexOf("/") + 1));

        switch (type) {
            case 1:
                holder.mPreView.setImageResource(R.drawable.transparent);
                holder.mPreView.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(save)));
                break;
            case 2:
                SoftReference<Bitmap> bm = new SoftReference<Bitmap>(ThumbnailUtils.createVideoThumbnail(save, 1));

                SoftReference<Bitmap> newbm = new SoftReference<Bitmap>(ThumbnailUtils.extractThumbnail(bm.get(), 200, 200));
                holder.mPreView.setBackgroundDrawable(new BitmapDrawable(newbm.get()));
                holder.mPreView.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                break;
            case 3:
                holder.mPreView.setBackgroundDrawable(null);
                holder.mPreView.setImageResource(R.drawable.luyinunbegin);
                break;
            default:
                break;

        }

        holder.mBar.setVisibility(View.GONE);
        holder.mBarText.setVisibility(View.GONE);

    }

    /**
     * Bound to the main looper so results can update the maps and show toasts. Both message kinds
     * end the download for position arg1; "-1" and "-2" report a missing file or no SD card, and
     * any other string is stored as the saved "path,type".
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 2:
                    stateDown.put(msg.arg1, false);
                    threadMap.remove(msg.arg1);
                    if (((String) msg.obj).equals("-1")) {
                        CommonUtil.showToast(mConstext, "文件未找到，请稍后重试");
                    } else if (((String) msg.obj).equals("-2")) {
                        CommonUtil.showToast(mConstext, "请打开SD卡..");
                    } else if (!((String) msg.obj).equals("-3")) {

                        key.put(msg.arg1, (String) msg.obj);
                        String[] strs = ((String) msg.obj).split(",");
                        if (strs.length > 1) {
                            // For "/sdcard/x.jpg,1" the saved name becomes "x.jpg".
                            keyName.put(msg.arg1, strs[0].substring(strs[0].lastIndexOf("/") + 1));

                        }
                    }
                    break;

                case 4:
                    stateDown.put(msg.arg1, false);
                    threadMap.remove(msg.arg1);
                    if (((String) msg.obj).equals("-1")) {
                        CommonUtil.showToast(mConstext, "文件未找到，请稍后重试");
                    } else if (((String) msg.obj).equals("-2")) {
                        CommonUtil.showToast(mConstext, "请打开SD卡..");
                    } else {
                        key.put(msg.arg1, (String) msg.obj);
                        String[] strs = ((String) msg.obj).split(",");
                        if (strs.length > 1) {
                            keyName.put(msg.arg1, strs[0].substring(strs[0].lastIndexOf("/") + 1));
                        }
                    }
                    break;
                default:
                    break;
            }

        }

        ;

    };

    /**
     * Asks every tracked download to stop; entries stay in threadMap until the handler hears back
     * from each task.
     */
    public void closeDown() {

        if (threadMap != null && threadMap.size() > 0) {
            for (Map.Entry<Integer, Download2Task> entry : threadMap.entrySet()) {
                Download2Task task = entry.getValue();
                task.stopSelf();
            }
        }

    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    private class ViewHolder {

        ImageView mLogo;

        JellyBeanSpanFixTextView mNote;

        TextView mName;

        TextView mAddDate;

        ImageView mPreView;

        RecyclerView terreply;
        TextView mBarText, hint;

        ProgressBar mBar;

        public ViewHolder(View view) {
            mLogo = (ImageView) view.findViewById(R.id.iv_talk_item_logo);
            mName = (TextView) view.findViewById(R.id.tv_talk_item_name);
            mAddDate = (TextView) view.findViewById(R.id.tv_talk_item_time);
            mNote = (JellyBeanSpanFixTextView) view.findViewById(R.id.tv_talk_item_note);
            mPreView = (ImageView) view.findViewById(R.id.iv_talk_item_preview);
            mBarText = (TextView) view.findViewById(R.id.barText_talk_item);
            hint = (TextView) view.findViewById(R.id.tev_hint);
            mBar = (ProgressBar) view.findViewById(R.id.bar_talk_item);
            terreply = (RecyclerView) view.findViewById(R.id.rey_terreply);
        }
    }

}
