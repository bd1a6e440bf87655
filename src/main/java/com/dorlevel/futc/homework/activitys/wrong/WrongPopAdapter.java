/*
 * Supplies the option cells of the wrong-question filter popup. A type code picks a string-array
 * resource, its entries become the cells, and the adapter remembers one highlighted index for each
 * type. setDatas handles codes 1 to 4, and setTimeDatas maps 1 and 4 onto the extra codes 5 and 6;
 * both swap mDatas and redraw. Tapping a cell stores its index under the current type through
 * setPosition, redraws so that refreshView moves the highlight, and then reports the text and
 * index to the listener. Indexes start at 0, so the first cell of each type stays highlighted
 * until another one is tapped.
 */
package com.dorlevel.futc.homework.activitys.wrong;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WrongPopAdapter extends BaseAdapter{
    
    private static final String TAG = "WrongPopAdapter";
    
    private Context mContext;
    private List<String> mDatas;
    private LayoutInflater mInflater;
    
    /**
     * Per-type option lists read by getData. A non-empty list is used as it is; otherwise the
     * resource array is loaded instead.
     */
    private List<String> mHws;
    private List<String> mTimes;
    private List<String> mPapers;
    private List<String> mUploads;
    private List<String> mUploadsNow;
    
    /**
     * Current type code: 1 to 4 from setDatas, or TYPE_HW_TIME / TYPE_UPLOAD_NOW from
     * setTimeDatas. getPosition, setPosition and refreshView use it to pick the remembered index.
     */
    private int mType;
    private int mPos;
    
    /**
     * Remembered highlighted index for each type code. All of them start at 0, so the first cell
     * is highlighted by default.
     */
    private int mHwTypePos;
    private int mTestPos;
    private int mPaperPos;
    private int mUpPos;
    private int mHwTimePos;
    private int mUpNowPos;
    
    /**
     * Extra type codes used only by setTimeDatas. They are kept apart from 1 to 4 so their
     * highlighted index does not overwrite the indexes of the setDatas types.
     */
    private static final int TYPE_HW_TIME = 5;
    private static final int TYPE_UPLOAD_NOW = 6;
    
    public WrongPopAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }
    
    /**
     * listener
     */
    private OnItemClickListener<String> mListener;
    
    public void setOnItemClickListener(OnItemClickListener<String> listener){
        mListener = listener;
    }
    
    /** The remembered (highlighted) position of the current type. */
    public int getPosition() {
        // An unknown type code returns 0, the same as a fresh type; for example mType 0 before any
        // setDatas call.
        switch (mType) {
            case 1:
                return mHwTypePos;
            case 2:
                return mTestPos;
            case 3:
                return mPaperPos;
            case 4:
                return mUpPos;
            case TYPE_HW_TIME:
                return mHwTimePos;
            case TYPE_UPLOAD_NOW:
                return mUpNowPos;
            default:
                return 0;
        }
    }

    /**
     * Stores the tapped index for the current type and redraws the whole grid so the old highlight
     * is cleared. For an unknown type the index is dropped, but the redraw still happens.
     */
    private void setPosition(int position) {
        switch (mType) {
            case 1:
                mHwTypePos = position;
                break;
            
            case 2:
                mTestPos = position;
                break;
                
            case 3:
                mPaperPos = position;
                break;
                
            case 4:
                mUpPos = position;
                break;
                
            case TYPE_HW_TIME:
                mHwTimePos = position;
                break;
                
            case TYPE_UPLOAD_NOW:
                mUpNowPos = position;
                break;

            default:
                break;
        }
        notifyDataSetChanged();
    }
    
    /**
     * Switches to type 1 to 4 and loads its options; type 2 uses the time array wrong_time. Any
     * other code still sets mType but leaves mDatas as it was.
     */
    public void setDatas(int type) {
        mType = type;
        switch (mType) {
            case 1:
                getData(mHws, R.array.wrong_hw);
                break;
            
            case 2:
                getData(mTimes, R.array.wrong_time);
                break;
                
            case 3:
                getData(mPapers, R.array.wrong_paper);
                break;
                
            case 4:
                getData(mUploads, R.array.wrong_upload);
                break;
    
            default:
                break;
        }
        notifyDataSetChanged();
    }
    
    /**
     * Maps a tab type onto a time-filter list: 1 becomes TYPE_HW_TIME with wrong_time, and 4
     * becomes TYPE_UPLOAD_NOW with wrong_upload_now. Other values change neither mType nor mDatas,
     * but the grid still redraws.
     */
    public void setTimeDatas(int type) {
        switch (type) {
            case 1:
                mType = TYPE_HW_TIME;
                getData(mTimes, R.array.wrong_time);
                break;
                
            case 4:
                mType = TYPE_UPLOAD_NOW;
                getData(mUploadsNow, R.array.wrong_upload_now);
                break;
    
            default:
                break;
        }
        notifyDataSetChanged();
    }
    
    /**
     * Chooses the cell source: the given list when it holds at least one entry, else the resource
     * array. Either way mDatas is not set to null here.
     */
    private void getData(List<String> type, int resId) {
        if (type != null && type.size() > 0) {
            mDatas = type;
        } else {
            Log.d(TAG, "初始化");
            mDatas = getArray(resId);
        }
    }
    
    
    /**
     * 得到本地字符串数组
     * @param id
     * @return
     */
    private List<String> getArray(int id) {
        // Arrays.asList gives a fixed-size list over the resource array, so entries must not be
        // added to or removed from mDatas when it came from here.
        return Arrays.asList(mContext.getResources().getStringArray(id));
    }
    
    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        // Inflated cells keep their TextView in a ViewHolder tag, so a recycled convertview skips
        // findViewById.
        ViewHolder holder;
        if (convertview == null) {
            convertview = mInflater.inflate(R.layout.wrong_popup_gv_item, parent, false);
            holder = new ViewHolder(convertview);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        
        final String item = mDatas.get(position);
        holder.mTv.setText(item);
        // The click listener is replaced on every bind because a recycled cell may now show a
        // different position and item.
        holder.mTv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // setPosition runs before the listener, so the highlight has already moved by the
                // time the caller reacts.
                setPosition(position);
                if (mListener != null) {
                    mListener.onItemClick(item, position);
                }
            }
        });
        // The highlight is set on every bind, since a recycled cell may still carry the selected
        // state of its former position.
        refreshView(holder, position);
        return convertview;
    }
    
    /**
     * 刷新view
     * @param holder
     * @param position
     */
    private void refreshView(ViewHolder holder, int position) {
        switch (mType) {
            case 1:
                refresh(holder, mHwTypePos, position);
                break;
            
            case 2:
                refresh(holder, mTestPos, position);
                break;
                
            case 3:
                refresh(holder, mPaperPos, position);
                break;
                
            case 4:
                refresh(holder, mUpPos, position);
                break;
                
            case TYPE_HW_TIME:
                refresh(holder, mHwTimePos ,position);
                break;
                
            case TYPE_UPLOAD_NOW:
                refresh(holder, mUpNowPos, position);
                break;

            default:
                break;
        }
    }
    
    /**
     * Here type is the remembered index, not a type code. With mType 3 and mPaperPos 2, refresh
     * receives 2, and only the cell at position 2 is drawn selected.
     */
    private void refresh(ViewHolder holder, int type, int position) {
        if (type == position) {
            holder.mTv.setSelected(true);
        } else {
            holder.mTv.setSelected(false);
        }
    }
    
    private class ViewHolder{
        
        TextView mTv;

        public ViewHolder(View convertview) {
            mTv = (TextView) convertview.findViewById(R.id.tv_wrong_item);
        }
    }
}
