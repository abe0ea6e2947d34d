/*
 * Declares the app's HTTP endpoints as a Retrofit interface; ApiClient turns it into a proxy whose
 * relative paths resolve against the base URL of RetrofitManager's Retrofit. Every method returns
 * an RxJava Observable of HttpResponse, and the request is sent only when the Observable is
 * subscribed. The type argument of HttpResponse, such as List<Trend> or UserInfo, tells the
 * converter how to parse the payload, and a bare HttpResponse leaves it untyped. Parameters take
 * three forms: @Field/@FieldMap for form-encoded POST bodies, @Query/@QueryMap for GET query
 * strings, and @Body for a prebuilt RequestBody sent unchanged.
 */
package com.brarolia.sbpf.api;

import com.brarolia.sbpf.bean.AuthDetailBean;
import com.brarolia.sbpf.bean.FenLei;
import com.brarolia.sbpf.bean.FenLeiAddSucBean;
import com.brarolia.sbpf.bean.HeadBean;
import com.brarolia.sbpf.bean.HttpResponse;
import com.brarolia.sbpf.bean.IndexImg;
import com.brarolia.sbpf.bean.MarketBean;
import com.brarolia.sbpf.bean.MessageBean;
import com.brarolia.sbpf.bean.MoveSucBean;
import com.brarolia.sbpf.bean.PayInfo;
import com.brarolia.sbpf.bean.PublishAndRefreshBean;
import com.brarolia.sbpf.bean.SellServiceBean;
import com.brarolia.sbpf.bean.ShopManagerBean;
import com.brarolia.sbpf.bean.ShopSettingBean;
import com.brarolia.sbpf.bean.SupportBean;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.bean.VersionInfo;
import com.brarolia.sbpf.bean.VipQuanYi;
import com.brarolia.sbpf.bean.WsUrlSearchBean2;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    @POST("addLoginAccount")
    @FormUrlEncoded
    Observable<HttpResponse> addAccount(@FieldMap Map<String, String> map);


    @POST("addMerchantLoginAccount")
    @FormUrlEncoded
    Observable<HttpResponse> addShopAccount(@FieldMap Map<String, String> map);

    /**
     * Sends two named form fields, the owning account's id and the sub-account to remove, under
     * the exact keys shown.
     */
    @POST("delMerchantLoginAccount")
    @FormUrlEncoded
    Observable<HttpResponse> delShopAccount(@Field("main_user_id") String main_user_id,@Field("user_id") String user_id);

    /**
     * dynamic_id_str is sent as one form value exactly as the caller builds it, so any joining of
     * several ids happens before this call.
     */
    @POST("addDynamicClass")
    @FormUrlEncoded
    Observable<HttpResponse> addDynamicClass(@Field("dynamic_id_str") String dynamic_id_str, @Field("dynamic_class_label_id") String dynamic_class_label_id);


    /**
     * Each map entry becomes a URL query parameter, for example {"phone": "x"} yields
     * getCode?phone=x.
     */
    @GET("getCode")
    Observable<HttpResponse> getCode(@QueryMap Map<String, String> map);


    @GET("getDynamicClassLabelList")
    Observable<HttpResponse<List<FenLei>>> getDynamicClassLabelList(@QueryMap Map<String, String> map);


    @GET("getDynamicClassList")
    Observable<HttpResponse<List<Trend>>> getDynamicClassList(@QueryMap Map<String, String> map);

    /**
     * The RequestBody is written as-is with its own media type, so the caller decides whether it
     * is multipart, JSON or otherwise.
     */
    @POST("releaseDynamic")
    Observable<HttpResponse> release(@Body RequestBody body);

    /**
     * Same raw-body form as release, but the reply is parsed into FenLeiAddSucBean rather than
     * left untyped.
     */
    @POST("setingDynamicClassLabel")
    Observable<HttpResponse<FenLeiAddSucBean>> setingDynamicClassLabel(@Body RequestBody body);


    @FormUrlEncoded
    @POST("copyContact")
    Observable<HttpResponse> copyContact(@Field("type") String type,@Field("user_id_to") String user_id_to);


    @FormUrlEncoded
    @POST("delDynamicClass")
    Observable<HttpResponse> delDynamicClass(@Field("dynamic_id_str") String dynamic_id_str, @Field("dynamic_class_label_id") String dynamic_class_label_id);


    @FormUrlEncoded
    @POST("delDynamicClassLabel")
    Observable<HttpResponse> delDynamicClassLabel(@Field("dynamic_class_label_id") String dynamic_class_label_id);

    @FormUrlEncoded
    @POST("delMoveLink")
    Observable<HttpResponse> delLink(@Field("id") String id);

    @FormUrlEncoded
    @POST("operateMoveLink")
    Observable<HttpResponse> addLink(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("deleteDynamic")
    Observable<HttpResponse> deleteDynamic(@Field("dynamic_id") String dynamic_id);

    @FormUrlEncoded
    @POST("dynamicBatchDel")
    Observable<HttpResponse> dynamicBatchDel(@Field("dynamic_id_str") String dynamic_id_str);

    @GET("getDynamicUpperDownList")
    Observable<HttpResponse<List<Trend>>> getDynamicUpperDownList(@QueryMap Map<String, String> map);

    @FormUrlEncoded
    @POST("dynamicBatchUpperDown")
    Observable<HttpResponse> dynamicBatchUpperDown(@Field("dynamic_id_str") String dynamic_id_str);

    /**
     * Raw body, like setingDynamicClassLabel, but the reply carries no typed payload.
     */
    @POST("editDynamicClassLabel")
    Observable<HttpResponse> editDynamicClassLabel(@Body RequestBody body);

    /**
     * Form fields update the merchant record, and the response returns the resulting UserInfo.
     */
    @FormUrlEncoded
    @POST("editMerchantData")
    Observable<HttpResponse<UserInfo>> editMerchantData(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("changePassword")
    Observable<HttpResponse> modifPassword(@FieldMap Map<String, String> map);

    /**
     * This and the two following uploads share one shape: a caller-built body in, a HeadBean out,
     * each going to a different path.
     */
    @POST("uploadHeadImg")
    Observable<HttpResponse<HeadBean>> modifUserHeadImg(@Body RequestBody file);

    @POST("uploadMerchantHeadImg")
    Observable<HttpResponse<HeadBean>> modifShopHeadImg(@Body RequestBody file);

    @POST("uploadCoverHeadImg")
    Observable<HttpResponse<HeadBean>> modifShopCoverImg(@Body RequestBody file);

    /**
     * The reply to a move is parsed as MoveSucBean, so callers can read the result of the move
     * from the payload.
     */
    @FormUrlEncoded
    @POST("dynamicMove")
    Observable<HttpResponse<MoveSucBean>> move(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("replacePhone")
    Observable<HttpResponse> replacePhone(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("shopSeting")
    Observable<HttpResponse> shopSeting(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("dynamicDown")
    Observable<HttpResponse> dynamicDown(@Field("dynamic_id") String dynamic_id);


    @FormUrlEncoded
    @POST("dynamicRefresh")
    Observable<HttpResponse> dynamicRefresh(@Field("dynamic_id") String dynamic_id);

    @GET("dynamicDetails")
    Observable<HttpResponse<Trend>> dynamicDetails(@Query("dynamic_id") String dynamic_id);

    @POST("dynamicForward")
    Observable<HttpResponse> dynamicForward(@Body RequestBody body);

    @FormUrlEncoded
    @POST("dynamicTop")
    Observable<HttpResponse> dynamicTop(@Field("dynamic_id") String dynamic_id);


    @POST("sendSubjectAuthBody")
    Observable<HttpResponse> personalAuth(@Body RequestBody body);


    /**
     * The field is sent as plain text, so the caller must pass an already-serialized JSON string
     * for the new order.
     */
    @FormUrlEncoded
    @POST("dynamicClassLabelSort")
    Observable<HttpResponse> dynamicClassLabelSort(@Field("dynamic_class_label_id_json") String dynamic_class_label_id_json);

    /**
     * Takes no parameters, so the request is just the relative path.
     */
    @GET("shopManagementShow")
    Observable<HttpResponse<ShopManagerBean>> shopManagementShow();

    @GET("sendCollectionUrl")
    Observable<HttpResponse> supplyLink(@Query("url") String url);


    /**
     * Paging or filter keys, if any, travel in the query map; the reply is a list of UserInfo
     * entries.
     */
    @GET("getMerchantLoginAccountList")
    Observable<HttpResponse<List<UserInfo>>> getShopAccountList(@QueryMap Map<String, String> map);

    @GET("shopSetingShow")
    Observable<HttpResponse<ShopSettingBean>> shopSetingShow();

    @GET("getMarketList")
    Observable<HttpResponse<List<MarketBean>>> getMarketList(@QueryMap Map<String, String> map);

    @GET("getServiceList")
    Observable<HttpResponse<List<SupportBean>>> getGuaranteeServiceList();


    @FormUrlEncoded
    @POST("editUserData")
    Observable<HttpResponse<UserInfo>> perfectUserInfo(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("bindPhone")
    Observable<HttpResponse<UserInfo>> wxBindPhone(@FieldMap Map<String, String> map);

    @GET("showSubjectAuthDetails")
    Observable<HttpResponse<AuthDetailBean>> authDetails();

    @GET("userDetails")
    Observable<HttpResponse<UserInfo>> getUserDetail(@QueryMap Map<String, String> map);

    /**
     * Unlike the other list calls, which use GET with a query map, this one POSTs its parameters
     * as form fields.
     */
    @FormUrlEncoded
    @POST("getUserDynamicList")
    Observable<HttpResponse<List<Trend>>> getUserTrendList(@FieldMap Map<String, String> map);


    /**
     * Both values go out as query parameters, cur_version and platform, and the VersionInfo reply
     * describes any available update.
     */
    @GET("versionUpdate")
    Observable<HttpResponse<VersionInfo>> versionUpdate(@Query("cur_version") String curVersion, @Query("platform") String platform);


    @GET("getMessageList")
    Observable<HttpResponse<MessageBean>> getMessageList();

    @GET("getGuaranteeAuthorityList")
    Observable<HttpResponse<List<VipQuanYi>>> getDanBaoAuthorityList();

    /**
     * The reply is parsed into PayInfo for the chosen pay_type.
     */
    @POST("payGuaranteeOrder")
    @FormUrlEncoded
    Observable<HttpResponse<PayInfo>> payGuaranteeOrder(@Field("pay_type") String pay_type);

    @GET("getMerchantReleaseOrRefreshNumber")
    Observable<HttpResponse<PublishAndRefreshBean>> getMerchantReleaseOrRefreshNumber();

    /**
     * Returns the link records as WsUrlSearchBean2 items, filtered by whatever keys the map holds.
     */
    @GET("getMoveLinkRecord")
    Observable<HttpResponse<List<WsUrlSearchBean2>>>  getLinkList(@QueryMap Map<String, String> map);

    @GET("getSystemConfig")
    Observable<HttpResponse<IndexImg>> getIndexImg(@QueryMap Map<String, String> map);

    @GET("getSellServiceList")
    Observable<HttpResponse<List<SellServiceBean>>>  getSellServiceList(@QueryMap Map<String, String> map);


    /**
     * Same GET-with-query-map pattern as the other dynamic list calls, parsed into a list of
     * Trend.
     */
    @GET("getMydynamicList")
    Observable<HttpResponse<List<Trend>>>  getMydynamicList(@QueryMap Map<String, String> map);
}
