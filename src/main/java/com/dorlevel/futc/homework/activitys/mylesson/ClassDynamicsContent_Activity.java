/*
 * Shows one class dynamics item that arrives through the intent: its title, author and date, an
 * HTML body rendered in a WebView with an image-resizing script appended, and an optional vertical
 * list built from the comma-separated picture value. The sign button sends the item id to
 * "signatureClassNews.action", and serviceOver then updates the button, the top text and the type
 * field. On back, the WebView history is walked back first. Only when no history remains are the
 * web caches deleted and type returned to the caller as the activity result. initView reads the
 * bound views, so it must run after ButterKnife.bind.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.adapter.mylesson.NoticeImgAdapter;
import com.dorlevel.futc.homework.model.mylesson.ClassDynamicsInfo;
import com.dorlevel.futc.homework.net.GetUrlDataBo;
import com.dorlevel.futc.homework.uitl.ActivityUtils;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.MyWebViewClient;
import com.dorlevel.futc.homework.uitl.Validate;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布动态详情界面
 *
 */
public class ClassDynamicsContent_Activity extends BaseActivity implements GetUrlDataBo.CSSGetServiceCenter  {


    @BindView(R.id.imgvi_back)
    ImageView back;

    @BindView(R.id.tvi_top)
    TextView tvi;

    @BindView(R.id.web_noti_content)
    WebView webView;

    @BindView(R.id.but_noti_qs)
    Button but_qs;

    @BindView(R.id.tvi_noticetitle)
    TextView noticetitle;

    @BindView(R.id.tvi_noticedate)
    TextView noticedate;

    @BindView(R.id.rey_noticeimg)
    RecyclerView noticeimgrey;

    /**
     * id is sent as the only parameter of the sign request; the other string fields are copied
     * from the intent's ClassDynamicsInfo in initView.
     */
    String id;

    String content;

    String state;

    /**
     * Comma-separated picture entries; when empty the image list is left without an adapter.
     */
    String picture;

    String sign;

    String totalnum;

    NoticeImgAdapter mAdapter ;

    /**
     * Appended to the app files directory; loadwebview uses it as the WebView database and app
     * cache path, and clearWebViewCache deletes that same directory.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache"; // web页面缓存目录

    /**
     * Result flag handed back on leaving: it starts as "0", becomes "1" only after a successful
     * sign in serviceOver, and is reset to "0" after a failed one.
     */
    String type="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

       // The layout must be set before ButterKnife.bind, because bind looks up the annotated views
       // in it.
       setContentView(R.layout.notification_content);

        ButterKnife.bind(this);

        initView();
    }


    public  void initView(){
        // Expects the "notiInfo" extra that the list screen puts in the bundle before starting
        // this screen.
        ClassDynamicsInfo info = (ClassDynamicsInfo) getIntent()
                .getSerializableExtra("notiInfo");
        id=info.getId();
        content=info.getNewsContent();
        state=info.getState();
        picture=info.getPicture();
        // State "1" hides the button and shows the already-signed text, "0" shows the button, and
        // "3" hides it without changing the text; any other value keeps the layout's own
        // visibility.
        if("1".equals(state)){
            but_qs.setVisibility(View.GONE);
            tvi.setText(ActivityUtils.getString(this, R.string.already_sign));
        }else if("0".equals(state)){
            but_qs.setVisibility(View.VISIBLE);
        }else if("3".equals(state)){
            but_qs.setVisibility(View.GONE);
        }
        noticetitle.setText(info.getTitle());

        // Author name and add date share one line, separated by three spaces.
        noticedate.setText(info.getUserName()+"   "+info.getAddDate());


        loadwebview(content);


        // Example: "a.jpg,b.jpg" splits into a two-element list; Arrays.asList wraps the split
        // array, so the list has a fixed size.
        if (!Validate.isEmpty(picture)) {
            List<String> list = Arrays.asList(picture.split(","));
            noticeimgrey.setLayoutManager(new LinearLayoutManager(this));
            mAdapter = new NoticeImgAdapter(R.layout.noticeimg_item, list);
            noticeimgrey.setAdapter(mAdapter);


        }

    }

    @Override
    public void onBackPressed() {

        // Back first steps through pages opened inside the WebView; the screen closes only from
        // its first page.
        if (webView.canGoBack()) {

            webView.goBack();

        } else {
            // Caches are removed before finishing; type then travels back in the result, where the
            // list screen marks the item signed when it is "1".
            clearWebViewCache();
            Intent intent =new Intent();

            intent.putExtra("type",type);

            setResult(RESULT_OK,intent);

            finish();
        }
    }

    /**
     * 在WebView中显示班级动态内容。
     *
     * @param text
     *            班级动态内容的HTML文本。
     */
    public void loadwebview(String text) {
        // 拼接后的文本
        String newText = text + "" + "<script type=\"text/javascript\">\n"
                + "var img_arr = document.getElementsByTagName(\"img\")\n"
                + "for(i= 0;i<img_arr.length;i++){\n"
                + "var img=img_arr[i];\n" + "imgOffsetWidth = img.offsetWidth;\n"
                + "if(imgOffsetWidth>250){\n" + " img.style.width = '100%';"
                + "\nimg.style.height = 'auto';" + "}" + "}\n"
                + " </script>\n"
                + "<script type=\"text/javascript\"> "
                + "\nfunction nofind(){ \nwindow.imagelistner.imgerror();  } \n"
                + "</script> ";
        // The appended script widens every image whose rendered width exceeds 250 pixels to 100%
        // width with automatic height. It also defines nofind(), which calls
        // window.imagelistner.imgerror(). The full HTML is logged.
        CommonUtil.LogD("tag", "班级动态内容是======" + "" + newText);
        // 获取WebSettings对象
        WebSettings webSettings = webView.getSettings();
        // Overview mode and the single-column layout fit the content to the screen width;
        // JavaScript must be on for the appended scripts to run.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);
        // 设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // 开启database storage API功能
        webView.getSettings().setDatabaseEnabled(true);
        // The same files-dir path that clearWebViewCache later deletes recursively.
        String cacheDirPath = getFilesDir().getAbsolutePath()
                + APP_CACAHE_DIRNAME;
        // 设置数据库缓存路径
        webView.getSettings().setDatabasePath(cacheDirPath);
        // 设置Application caches缓存目录
        webView.getSettings().setAppCachePath(cacheDirPath);
        // 开启Application Cache功能
        webView.getSettings().setAppCacheEnabled(true);
        // Loaded with a null base URL and UTF-8, so the HTML string is the whole page source.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // 加载数据
        webView.loadDataWithBaseURL(null, newText, "text/html", "utf-8", null);
        webView.setWebViewClient(new MyWebViewClient(this));

    }

    /**
     * Deletes the WebView database files by name, then recursively removes two directories:
     * webcache under the files dir and webviewCache under the cache dir. An exception from
     * deleteDatabase is printed and does not stop the directory cleanup.
     */
    public void clearWebViewCache() {
        // 清除缓存
        try {
            // 清除webview数据库缓存
            this.deleteDatabase("webview.db");
            //清除webviewCache
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String cacheDirPath = null;
        File dir = null;
        // 清除webcache目录缓存
        cacheDirPath = this.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        dir = new File(cacheDirPath);
        File dirfet = new File(this.getCacheDir().getAbsolutePath()
                + "/webviewCache");

        // Each directory is removed only if it exists, so calling this with nothing cached does
        // nothing.
        if (dirfet.exists()) {
            deleteFile(dirfet);
        }

        if (dir.exists()) {
            deleteFile(dir);
        }
    }

    /**
     * 递归删除文件或目录
     *
     */
    public void deleteFile(File file) {
        // Depth-first: children are deleted before their directory, because File.delete removes a
        // directory only when it is empty.
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                    this.deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                }
            }
            file.delete(); // 删除文件夹
        }
    }

    @Override
    public void serviceOver(boolean status, String serviceType, Object result) {

        // On success the screen looks the same as state "1", and type becomes "1" so the back
        // press reports it. On failure (result is then null) a fixed message is shown.
        if (status) {
            CommonUtil.showToast(this, "签收成功");
            but_qs.setVisibility(View.GONE);
            tvi.setText(ActivityUtils.getString(this, R.string.already_sign));
            type="1";
        }
        else{
            type="0";
            CommonUtil.showToast(this, "签收失败");

        }

    }


    /**
     * The back icon and the sign button both route here through the view bindings.
     */
    @OnClick({R.id.but_noti_qs,R.id.imgvi_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.imgvi_back:

                onBackPressed();

                break;

            // Passing this activity as the CSSGetServiceCenter listener makes serviceOver handle
            // the reply.
            case R.id.but_noti_qs:
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                getUrlDataBo.getServiceCenter(this,
                        "signatureClassNews.action",
                        map, this);
                break;
        }

    }

}
