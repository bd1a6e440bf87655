/*
 * Lists subjects in a grid. On a tap it sets Const.subjectId and Const.SUBJECTNAME, opens
 * InterMainActivity with the grid position, and finishes itself. The list comes from
 * Const.listSubject when that is already filled. Otherwise a network request runs, and its reply
 * reaches the main-thread handler, which stores the list in Const.listSubject and ShareData before
 * filling the adapter. A receiver registered in onCreate and removed in onDestroy writes parsed
 * teacher messages into Const.mapMutual, Const.mapE and Const.info.
 */
package com.dorlevel.futc.homework.activitys.interclass;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.adapter.interclass.ISubjectItemClick;
import com.dorlevel.futc.homework.adapter.interclass.InterAdapter;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.mylesson.MutualInfo;
import com.dorlevel.futc.homework.model.mylesson.PicInfo;
import com.dorlevel.futc.homework.model.selftest.SubjectItem;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ShareData;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 课上模式首页：学科网格，点学科进入该学科的课上课程列表（InterMainActivity，其关闭时再回到本页）。
 * 本页开着时记下教师下发的互评任务（014）、新探究（022）和推送的图片探究（024），
 * 供之后打开的探究界面使用。
 */
public class InterActivty extends BaseActivity {
    private InterAdapter mAdapter;
    private MesssageReceiver msgReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.wrong_menu_activity);
        setCurrentActivity(this);
        setTitle(R.string.interclass);
        GridView gridView = (GridView) findViewById(R.id.gv_subjectlist);
        mAdapter = new InterAdapter(this);
        gridView.setAdapter(mAdapter);
        mAdapter.setOnSubjectClick(new ISubjectItemClick() {
            @Override
            public void onSubjectClick(SubjectItem item, int position) {
                mAdapter.setNum(position);
                // A non-zero commonSubjectId wins over id, the same rule SubjectAdapter uses for
                // its highlight, e.g. commonSubjectId 0 with id 12 gives "12".
                int id = item.commonSubjectId != 0 ? item.commonSubjectId : item.id;
                Const.subjectId = id + "";
                Const.SUBJECTNAME = item.subjectName;
                startActivity(new Intent(InterActivty.this, InterMainActivity.class).putExtra("position", position));
                // finish() takes this page off the back stack, so it appears again only if
                // something starts it anew.
                finish();
            }
        });
        // A cached non-empty list skips the network; a null or empty one triggers getSubject.
        if (Const.listSubject != null && Const.listSubject.size() > 0) {
            mAdapter.setData(Const.listSubject);
        } else {
            getSubject();
        }

        msgReceiver = new MesssageReceiver();
        IntentFilter filter = new IntentFilter("action_activity_receive_message");
        // The flag overload exists only from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out, while older versions register without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(msgReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the unconditional registration in onCreate; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ResponseBody object = (ResponseBody) msg.obj;
            if (msg.what == 1 && object != null) {
                // Only a success code replaces Const.listSubject and caches base.info under a key
                // made from school type and id, e.g. "subject_1_5" for type 1 and school 5. Any
                // other code toasts the server message.
                if (Const.result.equals(object.base.code)) {
                    Const.listSubject = (List<SubjectItem>) object.baselist;
                    ShareData.setShareStringData("subject_" + Const.schooltype + "_" + Const.schoolId,
                            object.base.info.toString());
                } else {
                    CommonUtil.showToast(InterActivty.this, object.base.message);
                }
                // Runs after both branches, so after a failed reply a list loaded earlier is still
                // shown.
                if (Const.listSubject != null && Const.listSubject.size() > 0) {
                    mAdapter.setData(Const.listSubject);
                }
            }
        }
    };

    private void getSubject() {
        ClientParams params = new ClientParams();
        // The request goes out as gb2312 with school type, school id and account as form
        // parameters, and the TypeToken makes the reply parse as a List of SubjectItem.
        params.http_grammar = "gb2312";
        params.url = "/home/androidinterface/getPublicSubjectInfoList.action";
        params.params = "SchoolType=" + Const.schooltype + "&schoolId=" + Const.schoolId + "&account=" + Const.accounts;
        params.schoolUrl = Const.schoolUrl;
        Type type = new TypeToken<List<SubjectItem>>() {
        }.getType();
        new NetTaskBase(handler.obtainMessage(1), params, type).execute();
    }

    /** 记下 014/022/024，供探究界面打开时使用 */
    private class MesssageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts missing either extra are ignored, and codes other than the three below
            // are dropped.
            String code = intent.getStringExtra("intent_name_receive_code");
            String json = intent.getStringExtra("intent_name_receive_json");
            if (code == null || json == null) {
                return;
            }
            // 014 messages pile up keyed by issueid, so a repeat of one issue replaces its earlier
            // entry; 022 and 024 keep only the latest message.
            if (code.equals("014")) {
                MutualInfo info = CommonUtil.gson.fromJson(json, MutualInfo.class);
                Const.mapMutual.put(info.issueid, info);
            } else if (code.equals("022")) {
                Const.mapE = CommonUtil.gson.fromJson(json, MutualInfo.class);
            } else if (code.equals("024")) {
                Const.info = CommonUtil.gson.fromJson(json, PicInfo.class);
            }
        }
    }
}
