/*
 * Shows subjects in a grid and opens the wrong-question screen for the one tapped. It uses the
 * subject list held in Const.listSubject when that list has entries, and otherwise requests it
 * from the server, which replies through the main-looper handler. A successful reply fills
 * Const.listSubject for later screens and saves the raw info under a school-specific ShareData
 * key.
 */
package com.dorlevel.futc.homework.activitys.wrong;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.activitys.interclass.InterMainActivity;
import com.dorlevel.futc.homework.adapter.interclass.ISubjectItemClick;
import com.dorlevel.futc.homework.adapter.interclass.InterAdapter;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.selftest.SubjectItem;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ShareData;

import java.lang.reflect.Type;
import java.util.List;

public class WrongMenuActivity extends BaseActivity {
    private GridView mGvSubjectlist;
    private InterAdapter mAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.wrong_menu_activity);
        // initDatas creates mAdapter, and initEvents then registers on it, so these calls must
        // stay in this order.
        mGvSubjectlist = (GridView) findViewById(R.id.gv_subjectlist);
        initDatas();
        initEvents();
    }


    private void initEvents() {
        mAdapter.setOnSubjectClick(new ISubjectItemClick() {
            @Override
            public void onSubjectClick(SubjectItem item, int position) {
                // The adapter is given the tapped position before the next screen opens.
                mAdapter.setNum(position);
                // Uses the common subject id when there is one, otherwise the subject's own id.
                int id = getId(item.commonSubjectId, item.id);
                WrongQuestionActivity.newIntent(WrongMenuActivity.this, id, item.subjectName);
            }
        });
    }

    private void initDatas() {
        setTitle(R.string.wrong_question);
        mAdapter = new InterAdapter(this);
        mGvSubjectlist.setAdapter(mAdapter);
        if (Const.listSubject != null && Const.listSubject.size() > 0) {
            mAdapter.setData(Const.listSubject);
        } else {
            getSubject();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            ResponseBody object = (ResponseBody) msg.obj;
            if (msg.what == 1) {
                if (Const.result.equals(object.base.code)) {
                    // Stored globally, so other screens that read Const.listSubject see this list
                    // without fetching again.
                    Const.listSubject = (List<SubjectItem>) object.baselist;

                    // The key combines school type and school id, so each school's subject data is
                    // saved separately.
                    ShareData.setShareStringData("subject_" + Const.schooltype + "_" + Const.schoolId, object.base.info.toString());
                    if (Const.listSubject != null && Const.listSubject.size() > 0) {
                        mAdapter.setData(Const.listSubject);
                    }
                } else {
                    // On failure, any list already held is still shown before the error message.
                    CommonUtil.getDis();
                    if (Const.listSubject != null && Const.listSubject.size() > 0) {
                        mAdapter.setData(Const.listSubject);
                    }
                    CommonUtil.showToast(WrongMenuActivity.this, object.base.message);
                }

                // Runs on both the success and failure paths, and only when there is data to
                // redraw.
                if (Const.listSubject != null && Const.listSubject.size() > 0) {
                    mAdapter.notifyDataSetInvalidated();
                }
            }
        }
    };


    private void getSubject() {
        ClientParams params = new ClientParams();
        // The request uses gb2312 encoding. The TypeToken captures the generic List<SubjectItem>
        // type, which a plain Class object cannot express, so the reply can be parsed into that
        // list.
        params.http_grammar = "gb2312";
        params.url = "/home/androidinterface/getPublicSubjectInfoList.action";
        params.params = "SchoolType=" + Const.schooltype + "&schoolId=" + Const.schoolId + "&account=" + Const.accounts;
        params.schoolUrl = Const.schoolUrl;
        CommonUtil.log(InterMainActivity.class, params.schoolUrl);
        Type type = new TypeToken<List<SubjectItem>>() {
        }.getType();
        new NetTaskBase(handler.obtainMessage(1), params, type).execute();
    }

    /**
     * Zero means there is no common subject: (0, 7) returns 7 and (3, 7) returns 3.
     */
    private int getId(int commonSubjectId, int id) {
        if (commonSubjectId == 0) {
            return id;
        }
        return commonSubjectId;
    }

}
