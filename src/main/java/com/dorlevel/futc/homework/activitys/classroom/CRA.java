/*
 * Shows two two-column grids of micro-lesson videos behind a radio group: the user's own list
 * (rb1, type 1, index 0 in pageNo and pageCount) and a community list (rb2, type 2, index 1). Each
 * request goes through NetTaskBase, and its reply reaches handler as what 3 for the own list, 2
 * for the community list, or 1 for the subject list, which is fetched only when Const.listSubject
 * is empty. A search popup lets the user toggle grades and subjects and enter knowledge-point
 * text. Confirming joins the chosen ids into comma-separated cGradeId and subjectId and reloads
 * the current tab from page 1. Scrolling to the end advances that tab's page while pages remain,
 * and a failed page request steps the page back.
 */
package com.dorlevel.futc.homework.activitys.classroom;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.adapter.classroom.CRAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.GradeAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.MyMicroclassAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.SQMicroclassAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.Subjectdapter;
import com.dorlevel.futc.homework.model.GradeInfo;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.classroom.MyClassRoom;
import com.dorlevel.futc.homework.model.classroom.TcilistInfo;
import com.dorlevel.futc.homework.model.selftest.SubjectItem;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CRA extends BaseActivity implements RadioGroup.OnCheckedChangeListener, BaseQuickAdapter.RequestLoadMoreListener {

    private int key = 1;
    private int num = 0;
    private CRAdapter ca1;
    private CRAdapter ca2;
    RecyclerView mymicroclass, sqmicroclass;
    private ImageView iv_Left;
    /**
     * SubjectId filter sent with every list request; it holds a single id or, after a search, a
     * comma-joined list, and each tab switch resets it.
     */
    private String subjectId = "1";//科目Id
    /**
     * GradeId filter: "0" by default, or the comma-joined grade numbers picked in the search
     * popup.
     */
    private String cGradeId = "0";//年级筛选
    private EditText searchEdit;
    /**
     * Subjects shown in the popup. When it is assigned from Const.listSubject it is the same list
     * object, so the isSelect flags set here are also seen by other users of Const.listSubject.
     */
    private List<SubjectItem> stuMap = new ArrayList<>();
    private ProgressBar bar;
    private RadioGroup typeGroup;
    /**
     * Current 1-based page of each list: index 0 is the own list, index 1 the community list.
     */
    private int[] pageNo = {1, 1};
    /**
     * Item count of the last page-1 load of each list; a tab switch uses it to restore the empty
     * image without refetching.
     */
    private int isMyEmpty = 0, isZoneEmpty = 0;
    private TextView foottv;
    private ImageView ivEmpty;
    RecyclerView rev_grade;
    /**
     * Grade entries for the popup, built from the string array for the school type; an entry's
     * position plus one is used as its grade id.
     */
    List<GradeInfo> gInfo = new ArrayList<>();
    private PopupWindow msPopup;
    /**
     * Both popup adapters are created again each time the popup opens, but they are given the same
     * gInfo and stuMap lists.
     */
    GradeAdapter gAdapter;
    Subjectdapter sAdapter;
    EditText knowledgepoints;
    Button rest;
    Button determine;
    //年级Id
    List<String> gradeId = new ArrayList<>();
    RecyclerView rev_subject;
    //科目Id
    List<String> subId = new ArrayList<>();
    //我的微课
    MyMicroclassAdapter mAdapter;
    //社区微课
    SQMicroclassAdapter sqAdapter;

    //我的微课总页数
    private int[] pageCount = {1, 1};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.classroom);
        setCurrentActivity(CRA.this);
        setTitle(R.string.video_classroom);
        Const.keyA = 4;
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BMapApiDemoApp.remove(this);
    }

    /**
     * Created on the main thread, so replies are handled there. It always hides the progress
     * dialog first, then treats the reply as successful only when base.code equals Const.result.
     */
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            ProgressUtil.hide();
            ResponseBody obj = (ResponseBody) msg.obj;
            String code = obj.base.code;
            if (Const.result.equals(code)) {
                switch (msg.what) {
                    // Stores the subject list in Const for later screens and also saves the raw
                    // info under a key made from the school type and school id.
                    case 1:
                        Const.listSubject = obj.baselist;
                        stuMap = Const.listSubject;
                        ShareData.setShareStringData("subject_" + Const.schooltype + "_" + Const.schoolId, obj.base.info.toString());
                        break;
                    // Community list: page 1 replaces the adapter content and updates the empty
                    // image and isZoneEmpty; later pages go through the adapter's setList. Both
                    // paths end the loading state with loadMoreComplete.
                    case 2:
                        MyClassRoom communitylist = (MyClassRoom) obj;
                        pageCount[1] = communitylist.pageCount;
                        if (pageNo[1] == 1) {
                            sqAdapter.setData(communitylist.tcilist);
                            setEmpty(communitylist.tcilist.size());
                            isZoneEmpty = communitylist.tcilist.size();
                            sqAdapter.loadMoreComplete();
                        } else {
                            sqAdapter.setList(communitylist.tcilist);
                            sqAdapter.loadMoreComplete();
                        }

                        break;
                    // Own list: item titles are built by this class's setList before the list
                    // reaches the adapter. Load-more is switched on only when this page has more
                    // than 8 items, so a page of exactly 8 disables it.
                    case 3:
                        MyClassRoom myClassRoom = (MyClassRoom) obj;
                        pageCount[0] = myClassRoom.pageCount;
                        setList(myClassRoom.tcilist);
                        if (myClassRoom.tcilist.size() > 8) {
                            mAdapter.setEnableLoadMore(true);
                        } else {
                            mAdapter.setEnableLoadMore(false);
                        }
                        if (pageNo[0] == 1) {
                            mAdapter.setData(myClassRoom.tcilist);
                            setEmpty(myClassRoom.tcilist.size());
                            isMyEmpty = myClassRoom.tcilist.size();
                            mAdapter.loadMoreComplete();
                        } else {
                            mAdapter.setList(myClassRoom.tcilist);
                            mAdapter.loadMoreComplete();

                        }
                        break;
                }
            } else {
                CommonUtil.showToast(CRA.this, obj.base.message);
                if (msg.what == 2 && pageNo[1] > 1) {
                    pageNo[1]--;
                    sqAdapter.loadMoreFail();
                } else if (msg.what == 3 && pageNo[0] > 1) {
                    pageNo[0]--;
                    mAdapter.loadMoreFail();
                }
            }
        }
    };


    private String[] gradeNames;
    private int type = 1;
    private String knowledgeText = "";//知识点

    /**
     * Checking a radio button fires onCheckedChanged, which loads that tab's first page. The
     * community tab starts checked when Const.subjectId is set, otherwise the own tab does.
     */
    private void initView() {
        serach.setVisibility(View.VISIBLE);
        iv_show.setVisibility(View.GONE);
        ivPc.setVisibility(View.GONE);
        tv_2.setVisibility(View.GONE);
        tv_subjectName.setText("云淘课");
        mymicroclass = (RecyclerView) findViewById(R.id.rev_mymicroclass);
        mymicroclass.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new MyMicroclassAdapter(this, CRA.this, 1, R.layout.cr_item, new ArrayList<>());
        mAdapter.setOnLoadMoreListener(this, mymicroclass);
        mAdapter.disableLoadMoreIfNotFullPage();
        sqmicroclass = (RecyclerView) findViewById(R.id.rev_sqmicroclass);
        sqmicroclass.setLayoutManager(new GridLayoutManager(this, 2));
        sqAdapter = new SQMicroclassAdapter(this, CRA.this, 2, R.layout.cr_item, new ArrayList<>());
        sqAdapter.setOnLoadMoreListener(this, sqmicroclass);
        sqAdapter.disableLoadMoreIfNotFullPage();
        sqmicroclass.setAdapter(sqAdapter);
        iv_Left = (ImageView) findViewById(R.id.ivLeft);
        ivEmpty = (ImageView) findViewById(R.id.ivEmpty);
        iv_Left.setOnClickListener(CRA.this);
        typeGroup = (RadioGroup) findViewById(R.id.rg);
        typeGroup.setOnCheckedChangeListener(this);
        RadioButton rb1 = (RadioButton) findViewById(R.id.rb1);
        if (!CommonUtil.isBlank(Const.subjectId)) {
            subjectId = Const.subjectId;
            type = 2;
            typeGroup.check(R.id.rb2);
        } else {
            rb1.setChecked(true);
        }
        // Only school types 1, 2 and 3 have grade arrays; any other value leaves gInfo empty, so
        // the popup then shows no grades.
        switch (Const.schooltype) {
            // 小学
            case 1:
                gradeNames = getResources().getStringArray(R.array.search_elementary_grade);
                for (int i = 0; i < gradeNames.length; i++) {
                    GradeInfo grade = new GradeInfo();
                    grade.name = gradeNames[i];
                    grade.isSelect = "0";
                    gInfo.add(grade);
                }
                break;
            // 初中
            case 2:
                gradeNames = getResources().getStringArray(R.array.search_junior_hight_grade);
                for (int i = 0; i < gradeNames.length; i++) {
                    GradeInfo grade = new GradeInfo();
                    grade.name = gradeNames[i];
                    grade.isSelect = "0";
                    gInfo.add(grade);
                }
                break;
            // 高中
            case 3:
                gradeNames = getResources().getStringArray(R.array.search_hight_grade);
                for (int i = 0; i < gradeNames.length; i++) {
                    GradeInfo grade = new GradeInfo();
                    grade.name = gradeNames[i];
                    grade.isSelect = "0";
                    gInfo.add(grade);
                }
                break;
            default:
                break;
        }
        // Only warns: the requests below are still sent without a network.
        if (!CommonUtil.isNetworkAvailable(this)) {
            CommonUtil.showToast(CRA.this, R.string.net);
        }
        // The subject list is fetched once; a non-empty Const.listSubject from an earlier load is
        // reused, and otherwise handler case 1 fills both Const.listSubject and stuMap.
        if (Const.listSubject.size() > 0) {
            stuMap = Const.listSubject;
        } else {
            ClientParams params = new ClientParams();
            params.http_grammar = "gb2312";
            params.url = "/home/androidinterface/getPublicSubjectInfoList.action";
            params.params = "SchoolType=" + Const.schooltype + "&schoolId="
                    + Const.schoolId + "&account=" + Const.accounts;
            params.schoolUrl = Const.schoolUrl;
            // The TypeToken subclass keeps the generic List<SubjectItem> type so the reply can be
            // parsed into that list.
            Type t = new TypeToken<List<SubjectItem>>() {
            }.getType();
            NetTaskBase nt = new NetTaskBase(handler.obtainMessage(1), params, t);
            nt.execute();
        }
        serach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button toggles the popup: a tap while it is showing only closes it,
                // and any other tap builds a new one.
                if (msPopup != null && msPopup.isShowing()) {
                    msPopup.dismiss();
                    return;
                } else {
                    showSearchPopup(v);
                }
            }
        });
    }

    /**
     * Advances the current tab's page before checking it against the page count. For example, with
     * pageCount[0] = 3 and pageNo[0] = 3, the page becomes 4, nothing is requested and loadMoreEnd
     * is shown. The page stays at 4 until app or a tab switch resets it.
     */
    private void doUpdate() {
        switch (type) {
            case 1:
                pageNo[0]++;
                if (pageCount[0] >= pageNo[0]) {
                    data_app();
                } else {
                    mAdapter.loadMoreEnd();
                }
                break;
            case 2:
                pageNo[1]++;
                if (pageCount[1] >= pageNo[1]) {
                    data_capp();
                } else {
                    sqAdapter.loadMoreEnd();
                }
                break;
        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.ivLeft:
                break;
        }
    }

    /**
     * Builds new popup views on every call. gInfo, stuMap, gradeId and subId live in fields, so
     * earlier selections show again when the popup reopens.
     */
    private void showSearchPopup(View v) {
        View popView = LayoutInflater.from(CRA.this).inflate(R.layout.cra_search_pop, null);
        rev_grade = (RecyclerView) popView.findViewById(R.id.rev_grade);
        knowledgepoints = (EditText) popView.findViewById(R.id.edt_knowledgepoints);
        rest = (Button) popView.findViewById(R.id.but_rest);
        rest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears every selection flag and both id lists but sends no request; the
                // filters in use stay until confirm is pressed.
                for (int i = 0; i < gInfo.size(); i++) {
                    gInfo.get(i).isSelect = "0";
                }
                gAdapter.replaceData(gInfo);
                for (int i = 0; i < stuMap.size(); i++) {
                    stuMap.get(i).isSelect = "0";
                }
                sAdapter.replaceData(stuMap);
                gradeId.clear();
                subId.clear();
            }
        });

        determine = (Button) popView.findViewById(R.id.but_determine);
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins ids with a trailing comma, so grades "1" and "3" give "1,3,"; data_app and
                // data_capp strip that final comma. With nothing selected both filters become
                // empty strings.
                cGradeId = "";
                subjectId = "";
                for (int i =0;i<gradeId.size();i++){
                  cGradeId +=  gradeId.get(i)+",";
                }
                for (int i =0;i<subId.size();i++){
                    subjectId +=  subId.get(i)+",";
                }
                knowledgeText = knowledgepoints.getText().toString().trim();
                // Confirm reloads only the tab that is showing, from page 1, with the new filters.
                if (type == 1) {
                    app();
                } else {
                    capp();
                }
                msPopup.dismiss();
            }
        });
        rev_grade.setLayoutManager(new GridLayoutManager(this, 5));
        gAdapter = new GradeAdapter(this, R.layout.cra_search_item, gInfo);
        rev_grade.setAdapter(gAdapter);
        gAdapter.bindToRecyclerView(rev_grade);
        gAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Grade ids are position plus one as strings, so tapping the third grade adds "3";
                // a second tap removes that equal string and clears the flag.
                GradeInfo gradeId = (GradeInfo) gAdapter.getData().get(position);
                if ("0".equals(gradeId.isSelect)) {
                    CRA.this.gradeId.add(String.valueOf(position + 1));
                    gradeId.isSelect = "1";
                } else if ("1".equals(gradeId.isSelect)) {
                    CRA.this.gradeId.remove(String.valueOf(position + 1));
                    gradeId.isSelect = "0";
                }
                gAdapter.notifyItemChanged(position);
            }
        });
        rev_subject = (RecyclerView) popView.findViewById(R.id.rev_subject);
        rev_subject.setLayoutManager(new GridLayoutManager(this, 5));
        sAdapter = new Subjectdapter(this, R.layout.cra_search_item, stuMap);
        rev_subject.setAdapter(sAdapter);
        sAdapter.bindToRecyclerView(rev_subject);
        sAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SubjectItem subjectId = (SubjectItem) sAdapter.getData().get(position);
                // commonSubjectId is used unless it is 0, in which case the item's own id is used;
                // for example, commonSubjectId 0 with id 12 gives "12".
                String id = subjectId.commonSubjectId == 0 ? String.valueOf(subjectId.id) : String.valueOf(subjectId.commonSubjectId);
                if ("0".equals(subjectId.isSelect)) {
                    CRA.this.subId.add(id);
                    subjectId.isSelect = "1";
                } else if ("1".equals(subjectId.isSelect)) {
                    CRA.this.subId.remove(id);
                    subjectId.isSelect = "0";
                }
                sAdapter.notifyItemChanged(position);
            }
        });
        // Outside touches can close the popup because a background drawable is set. Focus is set
        // after showing, and update() applies it to the visible window so the knowledge-point
        // field can take typing.
        msPopup = new PopupWindow(popView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        msPopup.setOutsideTouchable(true);
        msPopup.setBackgroundDrawable(new BitmapDrawable());
        msPopup.showAsDropDown(v, 0, 0);
        msPopup.setFocusable(true);
        msPopup.update();
    }

    /**
     * Each tab puts its own default filters back (subject "1" for the own list, Const.subjectId or
     * "0" for the community list, grade "0"); knowledgeText is kept. A first page is requested
     * only when the adapter's getArg() returns 0.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb1:
                mymicroclass.setVisibility(View.VISIBLE);
                sqmicroclass.setVisibility(View.GONE);
                subjectId = "1";
                cGradeId = "0";
                setEmpty(isMyEmpty);
                // The own-list grid gets its adapter here rather than in initView, so it stays
                // empty until this tab is chosen for the first time.
                mymicroclass.setAdapter(mAdapter);
                type = 1;
                if (mAdapter.getArg() == 0) {
                    pageNo[0] = 1;
                    ProgressUtil.show(CRA.this, "");
                    data_app();
                }
                break;

            case R.id.rb2:
                mymicroclass.setVisibility(View.GONE);
                sqmicroclass.setVisibility(View.VISIBLE);
                subjectId = CommonUtil.isBlank(Const.subjectId) ? "0" : Const.subjectId;
                cGradeId = "0";
                // Each tab shows or hides the empty image by the size it last loaded.
                setEmpty(isZoneEmpty);
                type = 2;
                if (sqAdapter.getArg() == 0) {
                    pageNo[1] = 1;
                    ProgressUtil.show(CRA.this, "");
                    data_capp();
                }
                break;
        }
    }

    /**
     * Returns top when id is 0 and id otherwise; for example, gettId(0, 5) is 5 and gettId(7, 5)
     * is 7.
     */
    private int gettId(int id, int top) {
        return id == 0 ? top : id;
    }

    //我的云淘课
    private void app() {
        // Starts the own list again from page 1 and shows progress until the handler hides it.
        pageNo[0] = 1;
        ProgressUtil.show(CRA.this, "");
        data_app();
    }

    /**
     * Strips one trailing comma from each filter when it is longer than one character, writing the
     * result back to the field. For example, "1,3," becomes "1,3", while "0" is left as it is.
     */
    private void data_app() {
        if (cGradeId.length() > 1) {
            if (",".equals(cGradeId.substring(cGradeId.length() - 1))) {
                cGradeId = cGradeId.substring(0, cGradeId.length() - 1);
            }
        }
        if (subjectId.length() > 1){
            if (",".equals(subjectId.substring(subjectId.length()-1))) {

                subjectId = subjectId.substring(0,subjectId.length()-1);
            }
        }
        ClientParams params = new ClientParams();
        params.http_grammar = "gb2312";
        params.url = "/classroom/clientinterface/myClassRoomList.action";
        // Own-list query keyed by Const.classid and sent to Const.schoolUrl; publishing house,
        // unit and lesson are fixed at "0" and volumes at "-1".
        params.params = "classid=" + Const.classid+"&PublishingHouseId="
                + "0"  + "&GradeId=" + cGradeId + "&SubjectId=" + subjectId + "&knowledgePoints=" +knowledgeText+
                "&Volumes="+"-1"+ "&UnitId=" + "0"+"&LessonId=" + "0"
                + "&page=" + pageNo[0];
        params.schoolUrl = Const.schoolUrl;
        // The reply is parsed as MyClassRoom and returns to handler as what 3.
        NetTaskBase nt = new NetTaskBase(handler.obtainMessage(3), params, MyClassRoom.class);
        nt.execute();
    }

    //社区云淘课
    private void capp() {
        // Starts the community list again from page 1 and shows progress until the handler hides
        // it.
        pageNo[1] = 1;
        ProgressUtil.show(CRA.this, "");
        data_capp();
    }

    private void data_capp() {
        // Same trailing-comma stripping as data_app; each method strips for itself because either
        // may be the first to send after a search.
        if (cGradeId.length() > 1) {
            if (",".equals(cGradeId.substring(cGradeId.length() - 1))) {
                cGradeId = cGradeId.substring(0, cGradeId.length() - 1);
            }
        }
        if (subjectId.length() > 1){
            if (",".equals(subjectId.substring(subjectId.length()-1))) {

                subjectId = subjectId.substring(0,subjectId.length()-1);
            }
        }
        ClientParams params = new ClientParams();
        params.http_grammar = "gb2312";
        params.url = "/classroom/clientinterface/classRoomList.action";
        // Community query keyed by school type instead of class id and sent to Const.COMMON_URL;
        // the reply returns to handler as what 2.
        params.params = "SchoolType=" + Const.schooltype+"&PublishingHouseId="
                + "0"  + "&GradeId=" + cGradeId + "&SubjectId=" + subjectId
                + "&Volumes=" + "-1" + "&UnitId=" + "0"+"&LessonId=" + "0" +"&knowledgePoints="+knowledgeText
                + "&page=" + pageNo[1];
        params.schoolUrl = Const.COMMON_URL;
        NetTaskBase nt = new NetTaskBase(handler.obtainMessage(2), params,MyClassRoom.class);
        nt.execute();
    }


    /**
     * 填充标题
     */

    private List<TcilistInfo> setList(List<TcilistInfo> listInfo) {
        // Writes a display title into each item's type field: publishingHouse, then " |
        // subjectName" and " | lesson" when they are not blank. For example, "P" with subject "S"
        // and a blank lesson gives "P | S". Items are changed in place and the same list is
        // returned.
        int num = listInfo.size();
        for (int i = 0; i < num; i++) {
            if (!CommonUtil.isBlank(listInfo.get(i).volumes)) {
                switch (Integer.valueOf(listInfo.get(i).volumes)) {
                    default:
                        break;
                }
            }
            if (!CommonUtil.isBlank(listInfo.get(i).gradeId)) {
                switch (Integer.valueOf(listInfo.get(i).gradeId)) {
                    default:
                        break;
                }
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(listInfo.get(i).publishingHouse);
            if (!CommonUtil.isBlank(listInfo.get(i).subjectName)){
                stringBuffer.append(" | " + listInfo.get(i).subjectName);
            }
            if (!CommonUtil.isBlank(listInfo.get(i).lesson)){
                stringBuffer.append(" | " + listInfo.get(i).lesson);
            }

            listInfo.get(i).type = stringBuffer.toString();
        }
        return listInfo;
    }


    /**
     * Shows the empty image only for a size of 0.
     */
    public void setEmpty(int size) {
        if (size != 0) {
            ivEmpty.setVisibility(View.GONE);
        } else {
            ivEmpty.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Both adapters report to this one method, so the tab is picked by type rather than by which
     * list was scrolled.
     */
    @Override
    public void onLoadMoreRequested() {
        doUpdate();
    }
}
