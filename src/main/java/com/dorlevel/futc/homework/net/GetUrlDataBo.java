/*
 * Wraps the app's server requests and file downloads, and reports results through two callback
 * interfaces. getServiceCenter posts form fields, and getServiceCenterFile posts fields plus the
 * first file of a list as multipart. Both do their work on an RxJava IO thread, deliver results on
 * the Android main thread, and store the latest Subscription so that cancelRequest can end it.
 * startDownload splits a URL into a base and a path and probes the address, falling back to
 * Keys.port if the probe fails. It then streams the file with Retrofit into FileUtil.CACHE_LESSON
 * and reports through CSSDownLoadCenter.
 */
package com.dorlevel.futc.homework.net;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.model.JsonMsgOut;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.HttpCallBack;
import com.dorlevel.futc.homework.uitl.JsonUtil;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 数据请求封装类
 *
 */
public class GetUrlDataBo {

    /**
     * Only the most recent request's subscription is kept; each new request overwrites it.
     */
    private Subscription subscription;
    /**
     * bo and baseDownUrl belong to the instance. startDownload sets baseDownUrl on the calling
     * thread; its worker thread works on its own copy.
     */
    Boolean bo ;
    String baseDownUrl="";

    /**
     * The Context argument is not stored or used.
     */
    public GetUrlDataBo(Context context) {
    }


    /**
     * Posts map as form fields to the endpoint act. css.serviceOver gets true and user.info only
     * when the reply's code is "200". Any other code, a null reply or an error gives false with
     * null.
     */
    public void getServiceCenter(final Context ctx, final String act, final Map map, final CSSGetServiceCenter css) {
        Log.d("tag", "请求地址是++++++++++" + act);
        Log.d("tag", "请求数据++++++++++++++++++++=" + JsonUtil.createJsonString(map.toString()));
        subscription = RetrofitHelper.getInstance().getJoke(act, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonMsgOut>() {
                    @Override
                    public void onError(Throwable e) {
                        // css may be null here. The error is still logged, and HTTP or connection
                        // failures are also shown as a toast.
                        if (css != null) {
                            css.serviceOver(false, act, null);
                        }
                        if (e instanceof HttpException) {
                            CommonUtil.showToast(ctx, "网络错误");
                        } else if (e instanceof ConnectException) {
                            CommonUtil.showToast(ctx, "连接失败");
                        }
                        Log.d("tag", "错误返回=========" + e.toString());

                    }

                    @Override
                    public void onNext(JsonMsgOut user) {
                        Log.d("tag", "请求返回=========" + JsonUtil.createJsonString(user));
                        if (user == null) {
                            css.serviceOver(false, act, null);
                        } else {
                            // Code "300" and every other non-"200" code lead to the same false
                            // result.
                            if ("200".equals(user.code)) {

                                if (css != null) {
                                    css.serviceOver(true, act, user.info);
                                }
                            } else if ("300".equals(user.code)) {
                                if (css != null) {
                                    css.serviceOver(false, act, null);
                                }
                            } else {
                                if (css != null) {
                                    css.serviceOver(false, act, null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * @param fileList  文件集合
     */

    public void getServiceCenterFile(final Context ctx, final String act, final Map map, List<File> fileList, final CSSGetServiceCenter css) {
        // Each entry of map becomes a text/plain part under the same key.
        Map<String, RequestBody> params = new HashMap<>();
        //添加参数
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            System.out.println("key= " + entry.getKey() + " and value= " + entry.getValue());
            params.put(entry.getKey() + "", convertToRequestBody(entry.getValue()));
        }

        // Only the first file is sent, as part "file" typed image/jpg. An empty list throws
        // IndexOutOfBoundsException before any request starts.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), fileList.get(0));

        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(MultipartBody.Part.createFormData("file", fileList.get(0).getName(), requestBody));

        // Added after the loop, so Const.accounts replaces any "accounts" key that map supplied.
        params.put("accounts", RequestBody.create(null, Const.accounts));

        Log.d("tag", "请求地址是++++++++++" + act);
        Log.d("tag", "请求数据++++++++++++++++++++=" + JsonUtil.createJsonString(params.toString()));
        subscription = RetrofitHelper.getInstance().getJokeFile(act, params, parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonMsgOut>() {
                    @Override
                    public void onError(Throwable e) {
                        if (css != null) {
                            css.serviceOver(false, act, null);
                        }
                        if (e instanceof HttpException) {
                            CommonUtil.showToast(ctx, "网络错误");
                        } else if (e instanceof ConnectException) {
                            CommonUtil.showToast(ctx, "连接失败");
                        }
                        Log.d("tag", "错误返回=========" + e.toString());

                    }

                    @Override
                    public void onNext(JsonMsgOut user) {

                        // A response reports success, with no data, only for code "200".
                        css.serviceOver(user != null && "200".equals(user.code), act, null);

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }


    public void startDownload(final Activity activity, final String downloadUrl, final CSSDownLoadCenter css) {
        CommonUtil.log("tag", "要下载的文件是=====" + downloadUrl);
        baseDownUrl = "";
        final String downUrl;
        if (downloadUrl.contains("http://")) {
            int cut = downloadUrl.indexOf("uploadFile");
            if (cut == -1) { // a path without uploadFile is cut after the host
                cut = downloadUrl.indexOf("/", downloadUrl.indexOf("http://") + "http://".length()) + 1;
            }
            baseDownUrl = downloadUrl.substring(0, cut);
            downUrl = downloadUrl.substring(cut, downloadUrl.length());
        } else {
            baseDownUrl = Const.WEB_URL;
            downUrl = downloadUrl;
        }
        final String startUrl = baseDownUrl;


        // 下载在新开的线程中进行,不在UI线程中执行
        new Thread(new Runnable() {
            @Override
            public void run() {
                String baseDownUrl = startUrl;
                bo = FileUtil.checkUrl(baseDownUrl + downUrl, 1000);
                if (!bo) {
                    baseDownUrl = baseDownUrl.substring(0, baseDownUrl.length() - 1) + Keys.port + "/";
                }
                // If the second probe also fails, a toast is shown on the UI thread and css is
                // never called.
                if (!FileUtil.checkUrl(baseDownUrl + downUrl, 1000)) {
                    //注意：Toast只能在主线程或者是设置了looper的线程中使用
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showLongToast(activity, "文件路径异常，暂时无法下载");
                        }
                    });

                    return;
                }
                CommonUtil.log("tag", "服务器地址是=====" + baseDownUrl);
                // A Retrofit instance is built for this base URL on every download. downloadFile
                // is @Streaming, so the body is read from the network as it is written.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(baseDownUrl)
                        .addConverterFactory(GsonConverterFactory.create(new Gson()))
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
                GitHubService service = retrofit.create(GitHubService.class);
                Call<ResponseBody> call = service.downloadFile(downUrl);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        // The saved name is the last "/" segment of the original downloadUrl; for
                        // example, ".../x.doc" is saved as x.doc in FileUtil.CACHE_LESSON.
                        String[] fileNames = downloadUrl.split("/");
                        final String filiName = fileNames[fileNames.length - 1];
                        final File file = new File("", FileUtil.CACHE_LESSON + "/" + filiName);
                        // The body is written on its own thread, so the disk copy runs apart from
                        // the Retrofit callback.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                boolean written = FileUtil.writeFile2Disk(response, file, new HttpCallBack() {
                                    @Override
                                    public void onLoading(final long current, final long total) {
                                        //注意：Toast只能在主线程或者是设置了looper的线程中使用
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CommonUtil.log("tag", current + " to " + total);
                                                // Success is reported only when a progress step has
                                                // current equal to total. Each step is posted to the
                                                // UI thread.
                                                if (current == total) {
                                                    css.downOver(true, FileUtil.CACHE_LESSON + "/" + filiName);
                                                }
                                            }
                                        });
                                    }
                                });
                                if (!written) {
                                    // A cut download or a failed write leaves no file and reports false.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            css.downOver(false, "");
                                        }
                                    });
                                }
                            }
                        }.start();

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A request failure gives css false with an empty path.
                        t.printStackTrace();
                        css.downOver(false, "");
                        CommonUtil.log("tag", t.getMessage() + "  " + t.toString());
                    }
                });
            }
        }).

                start();
    }


    /**
     * 取消订阅
     */
    public void cancelRequest() {
        // Ends only the last request this object started. subscription is null until a request has
        // been made.
        subscription.unsubscribe();
    }

    /**
     * Builds a new Gson on each call; it pretty-prints and leaves HTML characters unescaped.
     */
    public Gson getGson() {
        Gson gson = new GsonBuilder().
                setPrettyPrinting().
                disableHtmlEscaping().
                create();
        return gson;
    }


    /**
     * Turns a form value into a text/plain body for a multipart field.
     */
    private RequestBody convertToRequestBody(String param) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), param);
        return requestBody;
    }




    /**
     * Makes one image/png part per file, in list order, all under the field name "multipartFiles".
     */
    private List<MultipartBody.Part> filesToMultipartBodyParts(List<File> multipartFile_images) {
        List<MultipartBody.Part> parts = new ArrayList<>(multipartFile_images.size());
        for (File file : multipartFile_images) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("multipartFiles", file.getName(), requestBody);
            parts.add(part);
        }

        return parts;
    }


    /**
     * Result of the two post methods: isSuccess, the act that was called, and the reply's info or
     * null.
     */
    public interface CSSGetServiceCenter {
        void serviceOver(boolean isSuccess, String act, Object object);
    }

    /**
     * Download result: true with the saved path, or false with an empty path.
     */
    public interface CSSDownLoadCenter {
        void downOver(boolean isSuccess, String path);
    }

}
