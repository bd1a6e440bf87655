/*
 * Lists class notices in a two-column grid, fetched page by page from
 * "getParentClassNewsLists.action" for the current account. page starts at 1 and advances after
 * each successful reply, so the first reply replaces the list and later ones append. The adapter's
 * load-more callback requests the next page. Tapping an item opens the detail screen for a result
 * and records the position; when that screen reports a sign, the stored item's state is set to "1"
 * in place.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.adapter.mylesson.ClassNoticeAdapter;
import com.dorlevel.futc.homework.model.mylesson.ClassDynamicsInfo;
import com.dorlevel.futc.homework.net.GetUrlDataBo;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ProgressUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级通知界面
 *
 */
public class ClassNoticeActivity extends BaseActivity implements GetUrlDataBo.CSSGetServiceCenter,
        BaseQuickAdapter.RequestLoadMoreListener  {

    @BindView(R.id.rey_notice)
    RecyclerView reyNotice;

    /**
     * Next page to request; it is incremented only on a successful reply, so after a failure the
     * same page number is requested again.
     */
    int page=1;
    ClassNoticeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         baseSetContentView(R.layout.activity_classnotice);

        ButterKnife.bind(this);

        setCurrentActivity(this);

        setTitle(R.string.classnoti);

        init();

        getData();

    }


    public  void init(){


        reyNotice.setLayoutManager(new GridLayoutManager(this, 2));

        // Starts empty; the first reply fills it through replaceData.
        mAdapter = new ClassNoticeAdapter(R.layout.classnotice_item,  new ArrayList<ClassDynamicsInfo>());

        reyNotice.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Remembered for onActivityResult, which updates the item at this index when the
                // detail screen returns.
                pos=position;

                ClassDynamicsInfo info = mAdapter.getData().get(position);

                Bundle bun = new Bundle();
                bun.putSerializable("notiInfo", info);

                Intent intent =new Intent(ClassNoticeActivity.this,ClassDynamicsContent_Activity.class);

                intent.putExtras(bun);

                // Request code 130 is the only code onActivityResult acts on.
                startActivityForResult(intent,130);

            }
        });

        // The adapter calls onLoadMoreRequested when the grid is scrolled to its end.
        mAdapter.setOnLoadMoreListener(this, reyNotice);




    }

    int pos;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // After RESULT_OK from the detail screen with type "1" (signed there), the remembered
        // item's state is set to "1" and the list redrawn.
        if(resultCode==RESULT_OK  && requestCode==130){
            String str =data.getStringExtra("type");
            if (!"1".equals(str)) {
                return;
            }

            // The adapter's item object is changed directly, then the whole grid is redrawn.
            ClassDynamicsInfo info =mAdapter.getData().get(pos);

            info.setState("1");

            mAdapter.notifyDataSetChanged();

        }


    }

    public  void getData(){

        ProgressUtil.show(this,"");

        Map<String, String> mapUser = new HashMap<String, String>();

        String accounts;
        // The account sent always contains "j": for example, "1001" is sent as "1001j", while
        // "j1001" is sent unchanged because contains checks the whole string.
        if (Const.accounts.contains("j")) {
            accounts = Const.accounts;
        } else {
            accounts = Const.accounts + "j";
        }

        mapUser.put("accounts", accounts);

        mapUser.put("page", String.valueOf(page));

        getUrlDataBo.getServiceCenter(this,
              "getParentClassNewsLists.action",
                mapUser, this);

    }


    @Override
    public void serviceOver(boolean status, String serviceType, Object result) {
        if(status) {

            ProgressUtil.hide();

            // The reply object is serialized back to JSON and parsed twice: first into a map to
            // take its "list" entry, then that entry into ClassDynamicsInfo objects.
            Gson gson = getUrlDataBo.getGson();

            Type mapType = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> mapCICConfig = gson.fromJson(gson.toJson(result), mapType);

            Type listType = new TypeToken<List<ClassDynamicsInfo>>() {
            }.getType();
            List<ClassDynamicsInfo> mlist = gson.fromJson(gson.toJson(mapCICConfig.get("list")), listType);

            // A missing or empty list ends paging; on page 1 it also clears the items shown.
            if (null == mlist || mlist.size() == 0) {
                if (page == 1) {
                    mAdapter.replaceData(new ArrayList<ClassDynamicsInfo>());
                }
                mAdapter.loadMoreEnd();
            } else {
                if (page == 1) {
                    mAdapter.replaceData(mlist);
                    mAdapter.loadMoreComplete();
                } else {
                    mAdapter.addData(mlist);
                    mAdapter.loadMoreComplete();
                }
            }

            // Advances even after an empty list, once paging has been marked ended.
            page++;

        } else {
            ProgressUtil.hide();
            // A failed first page just hides the progress; a failed later page marks the load-more
            // footer as failed.
            if (page > 1) {
                mAdapter.loadMoreFail();
            }
        }



    }

    @Override
    public void onLoadMoreRequested() {

        // Requests the current page value, which already points past the last loaded page.
        getData();

    }
}
