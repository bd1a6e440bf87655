/*
 * Shows the classes the server returns in a grid, lets the user pick one and hands it back to the
 * calling screen. onCreate binds the views, prepares the adapter, then starts the request, whose
 * reply arrives on the handler as message 1. The handler fills the adapter and, for the account
 * named in Const.accounts, marks the class name saved in ShareData. A grid tap stores the chosen
 * ClassInfo in info, and the confirm button returns it as the "classinfo" extra with RESULT_OK.
 */
package com.dorlevel.futc.homework.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.interclass.InterMainActivity;
import com.dorlevel.futc.homework.adapter.SelcetClassAdapter;
import com.dorlevel.futc.homework.model.ClassInfo;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.Validate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectClassActivity extends Activity implements SelcetClassAdapter.IClassItemClick{

    @BindView(R.id.gv_classlist)
    GridView gvClasslist;
    @BindView(R.id.tev_setclassname)
    TextView tevSetclassname;
    /**
     * Created in init with this activity as its click listener, and attached to the grid only once
     * the class list arrives.
     */
    private SelcetClassAdapter mAdapter;
    List<ClassInfo> classInfoList;
    /**
     * class_name holds the name read from ShareData once the list arrives; getPos compares each
     * item against it.
     */
    String class_name, userName;
    /**
     * Null until the user taps a grid item; the confirm button refuses to finish while it is still
     * null.
     */
    ClassInfo info;

    @BindView(R.id.ture)
    Button ture;
    @BindView(R.id.ivCancel)
    ImageView ivCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_class);
        // Binding must come before init and the request, since the handler and the click callbacks
        // write to the bound views.
        ButterKnife.bind(this);
        init();
        getClassList();
    }


    public void init() {
        userName = getIntent().getStringExtra("username");
        classInfoList = new ArrayList<>();
        mAdapter = new SelcetClassAdapter(this);
        mAdapter.onClassClick(this);
    }


    private void getClassList() {
        // Const.WEB_URL is refreshed from ShareData first because params.schoolUrl below copies
        // it.
        Const.WEB_URL = ShareData.getShareStringData("startUrl");
        progressShow();
        ClientParams params = new ClientParams();
        params.http_grammar = "gb2312";
        params.url = "/home/androidinterface/getClassByZouban.action";
        params.params = "";
        params.schoolUrl = Const.WEB_URL;
        CommonUtil.log(InterMainActivity.class, params.schoolUrl);
        Type type1 = new TypeToken<List<ClassInfo>>() {
        }.getType();
        // The reply is posted as a message whose what is 1, which is the only case the handler
        // acts on.
        NetTaskBase baseTask = new NetTaskBase(handler.obtainMessage(1), params, type1);
        baseTask.execute();
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            ResponseBody response = null;
            response = (ResponseBody) msg.obj;
            // The progress dialog is hidden before the result is checked, so it closes on both
            // success and failure.
            if (msg.what == 1) {
                progressHide();
                // A missing base is reported as a network error and leaves the grid as it was.
                if (response.base == null) {
                    CommonUtil.showToast(SelectClassActivity.this, "网络异常请重试！");
                } else {
                    // Only a code equal to Const.result replaces the list; any other code keeps
                    // the old data.
                    if (Const.result.equals(response.base.code)) {
                        classInfoList = response.baselist;
                        mAdapter.setData(classInfoList);
                        gvClasslist.setAdapter(mAdapter);
                        class_name = ShareData.getShareStringData("class_name");
                        // The saved class is marked only when a name was stored and the logged-in
                        // user equals Const.accounts; getPos may pass -1 if the name is no longer
                        // in the list.
                        if (!Validate.isEmpty(class_name) && Const.accounts.equals(userName)) {
                            mAdapter.setNum(getPos(classInfoList));
                            tevSetclassname.setText(class_name);
                        }
                    }
                    // Runs whenever base is present, whether or not the code matched.
                    mAdapter.notifyDataSetInvalidated();
                }
            }
        }
    };

    @OnClick({R.id.ivCancel, R.id.ture})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCancel:
                finish();
                break;
            // Confirm returns the last tapped class; with nothing tapped it shows the hint and
            // stays open.
            case R.id.ture:
                if (info == null) {
                    CommonUtil.showToast(this, getString(R.string.selectclass_hint));
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("classinfo", info);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClassClick(ClassInfo info, int position) {
        this.info = info;
        tevSetclassname.setText(info.className);
        mAdapter.setNum(position);
        // The tapped item scrolls to the top of the grid, with an offset of -10 pixels.
        gvClasslist.smoothScrollToPositionFromTop(position, -10);
    }

    private void progressShow() {
        ProgressUtil.show(this, "");
    }

    private void progressHide() {
        ProgressUtil.hide();
    }

    // 返回与已保存班级名相同的最后一项位置，没有则返回 -1
    public int getPos(List<ClassInfo> list) {
        int pos = -1;
        // The loop never breaks early, so for the names A, B, A and a saved name A the result is
        // 2, not 0.
        for (int i = 0; i < list.size(); i++) {
            if (class_name.equals(list.get(i).className)) {
                pos = i;
            }
        }
        return pos;
    }
}
