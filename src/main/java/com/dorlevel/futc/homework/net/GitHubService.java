/*
 * Declares Retrofit endpoints. They are a GET with a path and query map, a streaming GET to a
 * given URL, form posts to /mobile/mobileinterface/{url} and coreapi/ServiceCenter.do, and
 * multipart uploads. Each method returns either a Retrofit Call, which callers enqueue, or an
 * RxJava Observable, which callers subscribe to.
 */
package com.dorlevel.futc.homework.net;

import com.dorlevel.futc.homework.model.JsonMsgOut;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface GitHubService {
    @GET("{url}")
    Observable<ResponseBody> executeGet(@Path("url") String url, @QueryMap Map<String, String> maps);


    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    @Multipart
    @POST("{url}")
    Call<JsonMsgOut> uploadFiles(@Path("url") String url,@Part("filename") String description,@PartMap() Map<String, RequestBody> maps );


    /**
     * The leading "/" makes this path replace any path in the base URL, so only the scheme and
     * host are kept.
     */
    @FormUrlEncoded
    @POST("/mobile/mobileinterface/{url}")
    Observable<JsonMsgOut> getJoke(@Path("url") String url, @FieldMap Map<String, String> maps);

    /**
     * 提交单个文件
     */
    @Multipart
    @POST("/mobile/mobileinterface/{url}")
    Observable<JsonMsgOut> updateOneFile(@Path("url") String url, @PartMap Map<String, RequestBody> maps, @Part List<MultipartBody.Part> file);

    /**
     * This path has no leading "/", so it is appended to the base URL's path.
     */
    @FormUrlEncoded
    @POST("coreapi/ServiceCenter.do")
    Observable<JsonMsgOut> getJokes(@FieldMap Map<String, String> maps);

    /**
     * 提交文件
     */
    @Multipart
    @POST("{url}")
    Observable<JsonMsgOut> upLoadFile(@Path("url") String url, @Part("image\"; filename=\"image.jpg") RequestBody image);

}
