/*
 * Builds an OkHttpClient with 30-second timeouts and a Retrofit service bound to Const.schoolUrl,
 * with Gson conversion and RxJava call adapters, and keeps both in static fields. getInstance
 * lazily creates one shared instance under a class lock. The request methods rebuild the service
 * if the static field is null, log the target address and delegate to GitHubService. The base URL
 * is read when the service is built, so later changes to Const.schoolUrl do not affect an existing
 * service.
 */
package com.dorlevel.futc.homework.net;

import android.util.Log;

import com.google.gson.Gson;
import com.dorlevel.futc.homework.model.JsonMsgOut;
import com.dorlevel.futc.homework.uitl.Const;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

/**
 * <h1>基于OkHttp的Retrofit网络请求封装</h1>
 */
public class RetrofitHelper {
    private static RetrofitHelper mRetrofitHelper;
    /**
     * Overwritten by every constructor call, so creating another instance replaces the service for
     * all callers.
     */
    public static GitHubService gitHubAPI;
    private static OkHttpClient okHttpClient;
    public RetrofitHelper() {
        //初始化okHttp
        okHttpClient = new OkHttpClient.Builder().
                connectTimeout(30, TimeUnit.SECONDS).
                readTimeout(30, TimeUnit.SECONDS).
                writeTimeout(30, TimeUnit.SECONDS).
                build();//设置网络超时

        gitHubAPI = new Retrofit.Builder().
                baseUrl(Const.schoolUrl).
                client(okHttpClient).
                addConverterFactory(GsonConverterFactory.create(new Gson())).
                addCallAdapterFactory(RxJavaCallAdapterFactory.create()).
                build().
                create(GitHubService.class);

    }

    public static RetrofitHelper getInstance() {
        if (mRetrofitHelper == null) {
            synchronized (RetrofitHelper.class) {
                if (mRetrofitHelper == null) {
                    mRetrofitHelper = new RetrofitHelper();
                }
            }
        }
        return mRetrofitHelper;
    }

    public Observable<JsonMsgOut> getJoke(String index, Map<String, String> map) {
        if (gitHubAPI == null) {
             // The new object itself is discarded; only the constructor's assignment of the static
             // fields matters.
             new RetrofitHelper();
        }
        // The logged address is assembled here as text and is not read back from the request
        // itself.
        Log.d("tag","RetrofitHelper请求地址是========="+Const.schoolUrl+"/mobile/mobileinterface/"+index);
        return gitHubAPI.getJoke(index, map);
    }
    public Observable<JsonMsgOut> getJokeFile(String index, Map<String, RequestBody> map, List<MultipartBody.Part> file_bodies) {
        if (gitHubAPI == null) {
            new RetrofitHelper();
        }
        Log.d("tag","RetrofitHelper请求地址是========="+Const.schoolUrl+"/mobile/mobileinterface/"+index);
        return gitHubAPI.updateOneFile(index, map, file_bodies);
    }

    /**
     * Returns an unstarted Call rather than an Observable, so the caller must execute or enqueue
     * it to download anything.
     */
    public Call<ResponseBody> downloadFile(String url) {
        if (gitHubAPI == null) {
            new RetrofitHelper();
        }
        Log.d("tag","RetrofitHelper文件下载地址是========="+Const.schoolUrl+url);
        return gitHubAPI.downloadFile(url);
    }
}
