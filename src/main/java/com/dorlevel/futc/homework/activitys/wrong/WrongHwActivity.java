/*
 * Shows the wrong answers for one homework id as a single list in which a header row comes before
 * each section's questions. At start it reads hid and versionNumber from the intent and compares
 * them with a version saved in ShareData. If that version is current, the saved list is not empty
 * and the autoScore setting is unchanged, it reuses the list stored through UserUtil. Otherwise it
 * fetches from the server, and NetTaskBase posts the reply to the handler. Files picked for a
 * question return through onActivityResult, matched by request code in Const.numMap, and on
 * destroy the adapter's edited questions are saved back locally.
 */
package com.dorlevel.futc.homework.activitys.wrong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.dao.UserUtil;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.model.wrong.hw.WQuestion;
import com.dorlevel.futc.homework.model.wrong.hw.WQuestionInfo;
import com.dorlevel.futc.homework.model.wrong.hw.WQuestionList;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.AbsolutePathUtil;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;

import java.util.ArrayList;
import java.util.List;

public class WrongHwActivity extends BaseActivity {
    private WrongHwAdapter mAdapter;
    private ListView mListView;
    private String hid;
    private int versionNumber;
    private WQuestionList list;
    private int mAutoScore;
    /**
     * Receives the server reply. On the success code it records the version and caches the list,
     * so the next open can skip the fetch. On code "999" it shows the locally stored list instead,
     * and on any other code it only shows the message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ProgressUtil.hide();
            ResponseBody object = (ResponseBody) msg.obj;
            if (Const.result.equals(object.base.code)) {
                // The key has the same shape as the one initView reads, so saving it here marks
                // this homework version as cached for this account and class.
                ShareData.setShareIntData("whwversion_" + Const.accounts + "_" + hid + "_" + Const.classid, versionNumber);
                list = (WQuestionList) object;
                setData();
                UserUtil.addWHwQuestion(WrongHwActivity.this, hid, list, "");
                mListView.setAdapter(mAdapter);
            } else if (object.base.code.equals("999")) {
                list = UserUtil.getWHwQuestion(WrongHwActivity.this, hid + "");
                setData();
                mListView.setAdapter(mAdapter);
                CommonUtil.showToast(WrongHwActivity.this, object.base.message);
            } else {
                CommonUtil.showToast(WrongHwActivity.this, object.base.message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.test_info);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        // Defaults to 1 when the extra is missing. It must be set before initView, because
        // getValue passes it to the adapter and initView compares it with the stored "wautoScore".
        mAutoScore = intent.getIntExtra("autoScore", 1);
        setCurrentActivity(this);
        Const.keyA = 1;
        initView();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.mylist);
        findViewById(R.id.viewLeft).setVisibility(View.GONE);
        findViewById(R.id.ivLeft).setVisibility(View.GONE);
        // Must run before the version key is built, because it fills hid and versionNumber and
        // creates mAdapter.
        getValue();
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll of the list hides the soft keyboard and clears focus from the field
                // being edited.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    getCurrentFocus().clearFocus();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        int version = ShareData.getShareIntData("whwversion_" + Const.accounts + "_" + hid + "_" + Const.classid);
        list = UserUtil.getWHwQuestion(this, hid + "");
        ShareData.getShareIntData("wautoScore");
        // A change in autoScore forces a fetch even when the cache is current. For example, stored
        // 1 and intent 0 saves 0 and sets autoScore to true.
        int score = ShareData.getShareIntData("wautoScore");
        boolean autoScore = false;
        if (score != mAutoScore) {
            ShareData.setShareIntData("wautoScore", mAutoScore);
            autoScore = true;
        }
        // The cache is used only when the requested version is not newer. Intent 3 with stored 3
        // shows the saved list, while intent 4 with stored 3 goes to the server.
        if (versionNumber <= version && list != null && list.relist.size() > 0 && !autoScore) {
            setData();
            mListView.setAdapter(mAdapter);
        } else {
            getHw();
        }

    }

    /**
     * Fetches with the progress dialog shown. Offline, it falls back to whatever list is already
     * loaded.
     */
    public void getHw() {
        if (CommonUtil.isNetworkAvailable(this)) {
            getList(true);
        } else {
            setData();
            mListView.setAdapter(mAdapter);
            CommonUtil.showToast(this, R.string.net);
        }
    }

    /**
     * Same as getHw, but the request runs without showing the progress dialog.
     */
    public void getHwXp() {
        if (CommonUtil.isNetworkAvailable(this)) {
            getList(false);
        } else {
            setData();
            mListView.setAdapter(mAdapter);
            CommonUtil.showToast(this, R.string.net);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            // The adapter is told about the submit before the base class handles the click.
            mAdapter.isSubmit(true);
        }
        super.onClick(v);
    }

    private void getValue() {
        Intent intent = getIntent();
        hid = intent.getStringExtra("id");
        versionNumber = intent.getIntExtra("versionNumber", 0);
        mAdapter = new WrongHwAdapter(this, hid, intent.getStringExtra("title"), mAutoScore);
    }

    /**
     * The query string is joined by plain concatenation. The reply arrives at the handler as
     * message what 1, and the handler hides the progress dialog whether or not it was shown.
     */
    private void getList(boolean isShow) {
        if (isShow) {
            ProgressUtil.show(this, "");
        }
        ClientParams params = new ClientParams();
        params.url = "/course/clientinterface/myWrongwork.action";
        params.params = "hwid=" + hid + "&accounts=" + Const.accounts;
        params.schoolUrl = Const.schoolUrl;
        new NetTaskBase(handler.obtainMessage(1), params, WQuestionList.class).execute();
    }

    /**
     * Flattens relist for the adapter. Each section with questions adds a header WQuestionInfo
     * (questionsType "-1", the section title), then its questions, each tagged with section index
     * i and position j. Empty sections are skipped. With A(2), B(0), C(1) the result is headerA,
     * A0, A1, headerC, C0, where C0 has i=2 and j=0. list.review ends as the submit value of the
     * last non-empty section's first question.
     */
    private void setData() {
        List list1 = new ArrayList<>();
        list1.clear();

        int num = list.relist.size();
        for (int i = 0; i < num; i++) {
            if (list.relist.get(i).questionlist.size() > 0) {
                list.review = list.relist.get(i).questionlist.get(0).submit;
                WQuestionInfo name = new WQuestionInfo();
                name.title = list.relist.get(i).title;
                name.questionsType = "-1";
                list1.add(name);
                int num1 = list.relist.get(i).questionlist.size();
                for (int j = 0; j < num1; j++) {
                    list.relist.get(i).questionlist.get(j).i = i;
                    list.relist.get(i).questionlist.get(j).j = j;
                    list1.add(list.relist.get(i).questionlist.get(j));
                }
            }
        }
        mAdapter.setList(list1, "2", list.relist);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        String imageUrl;
        CommonUtil.log(WrongHwActivity.class, "requestCode:" + requestCode);
        if (requestCode == 0) {
            PictureInfo mPictureInfo = new PictureInfo();
            mPictureInfo.position = data.getIntExtra("position", 0);
            mPictureInfo.key = 2;
            mPictureInfo.url = data.getStringExtra("filename");
            mAdapter.setView(mPictureInfo);
        } else {
            PictureInfo mPictureInfo = Const.numMap.get(requestCode);
            // With no pending entry for this code, nothing reaches the adapter.
            if (mPictureInfo == null) {
                CommonUtil.showToast(this, "没有添加成功");
                return;
            }
            switch (mPictureInfo.key) {
                case 1:
                    mAdapter.setView(mPictureInfo);
                    break;
                case 2:
                    imageUrl = AbsolutePathUtil.getAbsoluteImagePath(this, data.getData(), 1);
                    if (!CommonUtil.isBlank(imageUrl)) {
                        mPictureInfo.url = imageUrl;
                        mAdapter.setView(mPictureInfo);
                    } else {
                        CommonUtil.showToast(this, "该图片不存在");
                        // The entry is removed here because the early return skips the removal at
                        // the end.
                        Const.numMap.remove(requestCode);
                        return;
                    }
                    break;
                case 3:
                    imageUrl = CommonUtil.getAbsoluteVideoPath(this, data.getData());
                    if (!CommonUtil.isBlank(imageUrl)) {
                        mPictureInfo.url = imageUrl;
                        mAdapter.setView(mPictureInfo);
                    }
                    break;
                case 4:
                    imageUrl = AbsolutePathUtil.getAbsoluteImagePath(this, data.getData(), 2);
                    if (!CommonUtil.isBlank(imageUrl)) {
                        mPictureInfo.url = imageUrl;
                        mAdapter.setView(mPictureInfo);
                    } else {
                        CommonUtil.showToast(this, "该视频不存在");
                        Const.numMap.remove(requestCode);
                        return;
                    }
                    break;
                case 5:
                    imageUrl = CacheConstant.CACHE_LESSON + "/luyin_" + mPictureInfo.id + ".mp3";
                    if (!CommonUtil.isBlank(imageUrl)) {
                        mPictureInfo.url = imageUrl;
                        mAdapter.setView(mPictureInfo);
                    }
                    break;
            }
            // Each handled request code is dropped so a later result cannot reuse it.
            Const.numMap.remove(requestCode);
        }
    }

    @Override
    protected void onDestroy() {
        mAdapter.getStr();
        Const.numMap.clear();
        mAdapter.dis();
        mAdapter.destory();
        if (list != null) {
            List<WQuestion> list1 = mAdapter.getList();
            if (list1 != null) {
                list.relist = list1;
            }
            UserUtil.addWHwQuestion(this, hid, list, "");
        }
        super.onDestroy();
        BMapApiDemoApp.remove(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
