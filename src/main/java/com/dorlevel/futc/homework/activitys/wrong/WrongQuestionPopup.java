/*
 * A popup window with two labelled grids of filter choices, whose labels, visibility and contents
 * depend on one of four modes (TYPE_HW to TYPE_UPLOAD). The constructor only stores the mode;
 * setType is what applies it to the labels, the grids and the two adapters. Taps on grid cells
 * record the tapped positions in mClasstype and mDataType. The OK button then passes the mode and
 * both positions to the registered OnWrongClickListener.
 */
package com.dorlevel.futc.homework.activitys.wrong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;

public class WrongQuestionPopup extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private View mConvertView;
    private TextView mTvType;
    private TextView mTvTime;
    private GridView mGvType;
    private GridView mGvTime;
    private WrongPopAdapter mTypeAdapter;
    private WrongPopAdapter mTimeAdatper;
    private int mWidth;
    private int mHeight;

    public static final int TYPE_HW = 1;
    public static final int TYPE_TEST = 2;
    public static final int TYPE_PAPER = 3;
    public static final int TYPE_UPLOAD = 4;
    private Button mBtnOk;

    private int mType;
    /**
     * Positions in the type and time grids. setType reloads them from the cells the grids
     * highlight for that type.
     */
    private int mClasstype = 0;
    private int mDataType = 0;
    private OnWrongClickListener mListener;

    public WrongQuestionPopup(Context context, int type) {
        mContext = context;
        mType = type;
        // Both sizes are WRAP_CONTENT, so mWidth and mHeight let the window size itself to the
        // inflated layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mConvertView = LayoutInflater.from(mContext).inflate(R.layout.wrong_question_popup, null);
        mConvertView.setLayoutParams(layoutParams);
        mWidth = layoutParams.width;
        mHeight = layoutParams.height;
        setContentView(mConvertView);
        setWidth(mWidth);
        setHeight(mHeight);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_wrong_popup_bg));

        // The order matters: initDatas attaches adapters to the grids found by initViews, and
        // initEvents registers on those adapters, so reordering causes null dereferences.
        initViews(mConvertView);
        initDatas();
        initEvents();
    }

    public void setOnWrongClickListener(OnWrongClickListener listener) {
        mListener = listener;
    }

    private void initEvents() {
        mBtnOk.setOnClickListener(this);
        // Each grid's tap only records the position; nothing is reported until the OK button is
        // pressed.
        mTypeAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(String item, int position) {
                mClasstype = position;
            }
        });
        mTimeAdatper.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(String item, int position) {
                mDataType = position;
            }
        });
    }

    private void initViews(View view) {
        mBtnOk = (Button) view.findViewById(R.id.btn_wrong);
        mGvType = (GridView) view.findViewById(R.id.gv_wrong_type);
        mGvTime = (GridView) view.findViewById(R.id.gv_wrong_time);
        mTvType = (TextView) view.findViewById(R.id.tv_wrong_type);
        mTvTime = (TextView) view.findViewById(R.id.tv_wrong_time);
    }

    private void initDatas() {
        mTypeAdapter = new WrongPopAdapter(mContext);
        mTimeAdatper = new WrongPopAdapter(mContext);
        mGvType.setAdapter(mTypeAdapter);
        mGvTime.setAdapter(mTimeAdatper);
    }

    /**
     * Each mode sets label text and visibility and loads the adapters. A value outside the four
     * constants matches no case, so the views stay as they were, but the positions are still
     * reloaded.
     */
    public void setType(int type) {
        mType = type;
        switch (mType) {
            case TYPE_HW:
                mTvType.setVisibility(View.VISIBLE);
                mTvTime.setVisibility(View.VISIBLE);
                mTvType.setText("作业类型：");
                mTvTime.setText("时间：");
                mGvType.setVisibility(View.VISIBLE);
                mGvTime.setVisibility(View.VISIBLE);
                mTypeAdapter.setDatas(TYPE_HW);
                mTimeAdatper.setTimeDatas(TYPE_HW);

                break;
            case TYPE_TEST:
                // For TYPE_TEST the first row carries the time filter and the second row is
                // hidden.
                mTvType.setText("时间：");
                mTvType.setVisibility(View.VISIBLE);
                mTvTime.setVisibility(View.GONE);
                mGvType.setVisibility(View.VISIBLE);
                mGvTime.setVisibility(View.GONE);
                mTypeAdapter.setDatas(TYPE_TEST);
                break;
            // TYPE_PAPER reuses the first row as a "type" filter and hides the second row, like
            // TYPE_TEST.
            case TYPE_PAPER:
                mTvType.setText("类型：");
                mTvType.setVisibility(View.VISIBLE);
                mTvTime.setVisibility(View.GONE);
                mGvType.setVisibility(View.VISIBLE);
                mGvTime.setVisibility(View.GONE);
                mTypeAdapter.setDatas(TYPE_PAPER);
                break;
            // TYPE_UPLOAD shows both rows, one for the error cause and one for the current status.
            case TYPE_UPLOAD:
                mTvType.setText("错因：");
                mTvTime.setText("目前状态：");
                mTvType.setVisibility(View.VISIBLE);
                mTvTime.setVisibility(View.VISIBLE);
                mGvType.setVisibility(View.VISIBLE);
                mGvTime.setVisibility(View.VISIBLE);
                mTypeAdapter.setDatas(TYPE_UPLOAD);
                mTimeAdatper.setTimeDatas(TYPE_UPLOAD);
                break;
        }
        // In TYPE_TEST and TYPE_PAPER the time adapter is not reloaded, so mDataType comes from
        // whatever that hidden grid last held.
        mClasstype = mTypeAdapter.getPosition();
        mDataType = mTimeAdatper.getPosition();
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is handled; the listener gets null-checked so an unregistered popup
        // ignores the tap.
        switch (v.getId()) {
            case R.id.btn_wrong:
                if (mListener != null) {
                    mListener.onClick(mType, mClasstype, mDataType);
                }
                break;
        }
    }

    /**
     * Receives the mode from setType or the constructor, then the first-grid and second-grid
     * positions.
     */
    public interface OnWrongClickListener {
        void onClick(int type, int classType, int dataType);
    }
}
