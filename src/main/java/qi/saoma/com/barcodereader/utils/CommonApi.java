/*
 * Declares the server endpoints as Retrofit methods that return RxJava Observables; nothing is
 * sent until a caller subscribes. Each method passes a version number. getTaskList sends its token
 * as a query parameter, while ShareInfo and Record put the caller's string into the Authorization
 * header unchanged.
 */
package qi.saoma.com.barcodereader.utils;

import qi.saoma.com.barcodereader.bean.AdBean;
import qi.saoma.com.barcodereader.bean.IsPayBean;
import qi.saoma.com.barcodereader.bean.MainShareInfoBean;
import qi.saoma.com.barcodereader.bean.Mainbean;
import qi.saoma.com.barcodereader.bean.RecordBean;
import qi.saoma.com.barcodereader.bean.VipCardBean;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Server calls made through Retrofit (paths relative to MyContants.BASEURL).
 */
public interface CommonApi {

    /**
     * The authorization string is sent as given, so the caller builds the full header value.
     */
    @GET("user/share-info")
    Observable<MainShareInfoBean> ShareInfo(@Header("Authorization") String authorization,
                                            @Query("version") int version);

    /**
     * userId and version go in the query string of this GET.
     */
    @GET("ad")
    Observable<AdBean> getAd(@Query("user_id") String userId, @Query("version") int version);

    /**
     * type: "0" none, "1" 厂号, "2" 客户名称, "3" 商品名称; page 1-based; listType "0" home list,
     * "1" recycle bin; times "yyyy-MM-dd HH:mm:ss" or empty.
     */
    @GET("user/task-list")
    Observable<Mainbean> getTaskList(@Query("token") String token, @Query("search") String search,
                                     @Query("type") String type, @Query("page") String page,
                                     @Query("list_type") String listType, @Query("version") int version,
                                     @Query("begin_time") String beginTime, @Query("end_time") String endTime);

    @FormUrlEncoded
    @POST("user/share-record")
    Observable<RecordBean> Record(@Header("Authorization") String authorization, @Field("user_id") String userId,
                                  @Field("share_id") String shareId, @Field("share_updated") String shareUpdated,
                                  @Field("version") int version);

    /**
     * Takes only the version; no user token or header is sent.
     */
    @GET("is-pay")
    Observable<IsPayBean> isPay(@Query("version") int version);

    /**
     * Like isPay, sends only the version with no user credentials.
     */
    @GET("vip-cards")
    Observable<VipCardBean> getVipCards(@Query("version") int version);
}
