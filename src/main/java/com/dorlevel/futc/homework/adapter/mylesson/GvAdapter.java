/*
 * Binds LessonInfo items into grid cells showing the title, the category path, the publish date
 * and a new badge. Const.SHOWMENU decides the cover image. When it is set, each lesson's own
 * picture is loaded through PicassoUtils, with relative paths prefixed by a base URL. Otherwise
 * every cell shows one local drawable chosen from the subject at index num in Const.listSubject.
 * setData keeps the caller's list itself, so setData and onDis act on that same list object.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;
import com.dorlevel.futc.homework.model.mylesson.LessonInfo;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.PicassoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取课程
 */
public class GvAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private List<LessonInfo> mDatas;
    /**
     * Index into Const.listSubject, used only when SHOWMENU is false.
     */
    private int num;

    private AsyncImageGetter getter;

    public GvAdapter(Context context) {
        mContext = context;
        mDatas = new ArrayList<>();
        this.inflater = LayoutInflater.from(mContext);
        getter = new AsyncImageGetter(mContext);
    }

    public void setData(List<LessonInfo> datas) {
        // Stores the reference rather than a copy, then redraws.
        mDatas = datas;
        notifyDataSetChanged();
    }

    public List<LessonInfo> getData() {
        return mDatas;
    }

    /**
     * 当前类型
     *
     * @param num
     */
    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LessonInfo lesson = mDatas.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with the parent and attachToRoot false lets the grid's layout params apply
            // without adding the view twice.
            convertView = inflater.inflate(R.layout.gv_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.isnew = (ImageView) convertView.findViewById(R.id.img_isnew);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(lesson.title);
        holder.content.setText("所属类别：" + lesson.publishingHouse + "->" + lesson.subjectName);
        holder.time.setText("发布时间：" + lesson.addDate);
        // Only an xfflag of exactly "1" shows the new badge; any other value hides it, so recycled
        // cells don't keep a stale badge.
        if ("1".equals(lesson.xfflag)) {
            holder.isnew.setVisibility(View.VISIBLE);
        } else {
            holder.isnew.setVisibility(View.GONE);
        }
        if (Const.SHOWMENU) {
            String str = lesson.picture;
            // A picture that doesn't start with "http" is treated as a path on the server. For
            // example "/a.png" becomes schoolUrl + "/a.png", or Const.WEB_URL + "/a.png" when
            // schoolUrl is blank.
            if (!str.startsWith("http")) {
                String url = Const.schoolUrl;
                if (CommonUtil.isBlank(url)) {
                    url = Const.WEB_URL;
                }
                str = url + str;
            }
            PicassoUtils.loadIMG(mContext, holder.iv, str, R.color.time, R.color.time);
        } else {
            // The subject comes from num, not from the lesson, so every cell in the grid gets the
            // same picture, and num must be a valid index.
            String subName = Const.listSubject.get(num).subjectName;
            CommonUtil.log(GvAdapter.class, "学科："+subName);
            // Names are matched exactly, one drawable per subject, and any unmatched name falls
            // through to the fengmian drawable.
            if(subName.equals("语文")){
                holder.iv.setBackgroundResource(R.drawable.yuwen);
            }else if(subName.equals("数学")){
                holder.iv.setBackgroundResource(R.drawable.shuxue);
            }else if(subName.equals("英语")){
                holder.iv.setBackgroundResource(R.drawable.yingyu);
            }else if(subName.equals("地理")){
                holder.iv.setBackgroundResource(R.drawable.dili);
            }else if(subName.equals("国学")){
                holder.iv.setBackgroundResource(R.drawable.guoxue);
            }else if(subName.equals("化学")){
                holder.iv.setBackgroundResource(R.drawable.huaxue);
            }else if(subName.equals("健康教育")){
                holder.iv.setBackgroundResource(R.drawable.jiankangjiaoyu);
            }else if(subName.equals("科学")){
                holder.iv.setBackgroundResource(R.drawable.kexue);
            }else if(subName.equals("劳动与技术")){
                holder.iv.setBackgroundResource(R.drawable.laodongyujishu);
            }else if(subName.equals("历史")){
                holder.iv.setBackgroundResource(R.drawable.lishi);
            }else if(subName.equals("美术")){
                holder.iv.setBackgroundResource(R.drawable.meishu);
            }else if(subName.equals("品德与社会")){
                holder.iv.setBackgroundResource(R.drawable.pindeyushehui);
            }else if(subName.equals("生物")){
                holder.iv.setBackgroundResource(R.drawable.shengwu);
            }else if(subName.equals("书法")){
                holder.iv.setBackgroundResource(R.drawable.shufa);
            }else if(subName.equals("体育")){
                holder.iv.setBackgroundResource(R.drawable.tiyu);
            }else if(subName.equals("通用技术")){
                holder.iv.setBackgroundResource(R.drawable.tongyongjishu);
            }else if(subName.equals("物理")){
                holder.iv.setBackgroundResource(R.drawable.wuli);
            }else if(subName.equals("心理健康教育")){
               holder.iv.setBackgroundResource(R.drawable.xinlijiankangjiaoyu);
            }else if(subName.equals("信息技术")){
                holder.iv.setBackgroundResource(R.drawable.xinxijishu);
            }else if(subName.equals("音乐")){
                holder.iv.setBackgroundResource(R.drawable.yinyue);
            }else if(subName.equals("政治")){
                holder.iv.setBackgroundResource(R.drawable.zhengzhi);
            }else {
                holder.iv.setBackgroundResource(R.drawable.fengmian);
            }
        }
        return convertView;
    }

    /**
     * Clears the stored list in place, which also empties the list the caller passed to setData.
     * It does not notify the view.
     */
    public void onDis() {
        if (mDatas != null) {
            mDatas.clear();
        }
    }

    private class ViewHolder {
        public TextView title, content, time;
        public ImageView iv, isnew;
    }
}
