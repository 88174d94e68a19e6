/*
 * Retrofit builds the implementation from these declarations. Each @Part name becomes a form-data
 * part whose content is the RequestBody, and each @Field becomes a URL-encoded pair. Every method
 * returns a Call that sends nothing until it is executed or enqueued. The return type picks the
 * Gson class the answer is parsed into. The server sees the annotation names, so renaming a Java
 * parameter changes nothing on the wire, but renaming an annotation does.
 */
package org.welterex.m.Util;

import org.welterex.m.data.ReceiveChatData;
import org.welterex.m.data.ReceiveData;
import org.welterex.m.data.ReceiveDataMessage;
import org.welterex.m.data.ReceiveNotiTypeData;
import org.welterex.m.data.ReceiveNoticeData;
import org.welterex.m.data.checkAppData;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * The app server's API. Every call is a multipart POST whose parts come in the order the callers
 * pass them; the base URL is the server URL setting (or the receive URL for the receive calls).
 */
public interface ServiceAPI {
    /**
     * Four text parts, answered as the shared ReceiveData, like most calls here.
     */
    @Multipart
    @POST("api/checkVersion")
    Call<ReceiveData> checkVersion(@Part("app_no") RequestBody appNo, @Part("version_name") RequestBody versionName,
                                   @Part("version_code") RequestBody versionCode, @Part("os_type") RequestBody osType);

    /**
     * device_id comes before app_no here, the reverse of most later calls.
     */
    @Multipart
    @POST("api/selectProfileInfo")
    Call<ReceiveData> selectProfileInfo(@Part("device_id") RequestBody deviceId, @Part("app_no") RequestBody appNo);

    /**
     * Six parts, with app_no in third place. A null RequestBody argument leaves its part out
     * entirely, since Retrofit skips null parts.
     */
    @Multipart
    @POST("api/saveId")
    Call<ReceiveData> saveId(@Part("device_id") RequestBody deviceId, @Part("nick_name") RequestBody nickName,
                             @Part("app_no") RequestBody appNo, @Part("token") RequestBody token,
                             @Part("os_type") RequestBody osType, @Part("client_type") RequestBody clientType);

    /**
     * The image travels as one more RequestBody part, with whatever media type the caller gave it.
     * The nickname goes both as nick_name and as nick_name_b64.
     */
    @Multipart
    @POST("api/saveProfileImage")
    Call<ReceiveData> saveProfileImage(@Part("device_id") RequestBody deviceId, @Part("nick_name") RequestBody nickName,
                                       @Part("app_no") RequestBody appNo, @Part("nick_name_b64") RequestBody nickNameBase64,
                                       @Part("image") RequestBody image);

    /**
     * Same two parts as selectProfileInfo, in the same order.
     */
    @Multipart
    @POST("api/selectNotiTypeInfo")
    Call<ReceiveData> selectNotiTypeInfo(@Part("device_id") RequestBody deviceId, @Part("app_no") RequestBody appNo);

    /**
     * The answer is parsed as ReceiveDataMessage, not ReceiveData.
     */
    @Multipart
    @POST("api/saveNotiType")
    Call<ReceiveDataMessage> saveNotiType(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId,
                                          @Part("noti_type") RequestBody notiType);

    /**
     * Paging is sent as two text parts, cnt before page. The answer is parsed as
     * ReceiveNoticeData.
     */
    @Multipart
    @POST("api/getNoticeList")
    Call<ReceiveNoticeData> getNoticeList(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId,
                                          @Part("cnt") RequestBody count, @Part("page") RequestBody page);

    /**
     * The same paging parts as getNoticeList plus noti_type, parsed as ReceiveNotiTypeData.
     */
    @Multipart
    @POST("api/getNotiTypeList")
    Call<ReceiveNotiTypeData> getNotiTypeList(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId,
                                              @Part("cnt") RequestBody count, @Part("page") RequestBody page,
                                              @Part("noti_type") RequestBody notiType);

    /**
     * Identifies the notice by msg_sq for this app and device.
     */
    @Multipart
    @POST("api/deleteNotice")
    Call<ReceiveData> deleteNotice(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId,
                                   @Part("msg_sq") RequestBody msgSq);

    /**
     * Unlike deleteNotice, no device_id is sent: only app_no and msg_sq.
     */
    @Multipart
    @POST("api/deleteNotiTypeList")
    Call<ReceiveData> deleteNotiTypeList(@Part("app_no") RequestBody appNo, @Part("msg_sq") RequestBody msgSq);

    /**
     * Ten parts in one request, answered as ReceiveDataMessage. Any part whose RequestBody is null
     * is left out.
     */
    @Multipart
    @POST("api/sendPush4ClientFromJS")
    Call<ReceiveDataMessage> sendPush4ClientFromJS(@Part("app_no") RequestBody appNo, @Part("idx") RequestBody idx,
                                                   @Part("title") RequestBody title, @Part("subject") RequestBody subject,
                                                   @Part("content_url") RequestBody contentUrl, @Part("link") RequestBody link,
                                                   @Part("type") RequestBody type, @Part("category") RequestBody category,
                                                   @Part("auth") RequestBody auth, @Part("custom_data") RequestBody customData);

    /**
     * Five text parts; the amount goes as text like every other part.
     */
    @Multipart
    @POST("api/sendGoodsInfo")
    Call<ReceiveData> sendGoodsInfo(@Part("app_no") RequestBody appNo, @Part("pay_date") RequestBody payDate,
                                    @Part("goods_name") RequestBody goodsName, @Part("pay_name") RequestBody payName,
                                    @Part("amount") RequestBody amount);

    /**
     * device_id comes first here, as in selectProfileInfo.
     */
    @Multipart
    @POST("api/getMissingPushMessage")
    Call<ReceiveData> getMissingPushMessage(@Part("device_id") RequestBody deviceId, @Part("app_no") RequestBody appNo,
                                            @Part("install_date") RequestBody installDate);

    /**
     * Answered as ReceiveDataMessage.
     */
    @Multipart
    @POST("api/checkAdminDevice")
    Call<ReceiveDataMessage> checkAdminDevice(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId);

    /**
     * Sends only app_no.
     */
    @Multipart
    @POST("api/selectLatestImage")
    Call<ReceiveData> selectLatestImage(@Part("app_no") RequestBody appNo);

    @GET
    Call<ResponseBody> downloadUrl(@Url String fileUrl);

    /**
     * The only form-urlencoded call. It takes plain Strings, sent as one URL-encoded body rather
     * than parts; a null String leaves that field out. The answer is parsed as checkAppData.
     */
    @FormUrlEncoded
    @POST("api/checkApp")
    Call<checkAppData> checkApp(@Field("app_no") String appNo, @Field("device_id") String deviceId,
                                @Field("app_package") String appPackage, @Field("current_package") String currentPackage,
                                @Field("issuer") String issuer, @Field("installer") String installer,
                                @Field("install_date") String installDate, @Field("os_type") String osType,
                                @Field("lang") String lang, @Field("site_url") String siteUrl);

    // Calls of AppUtils: token, push setting, receive and liveness reports, login updates, visits.
    @Multipart
    @POST("api/saveToken")
    Call<ReceiveData> saveToken(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId,
                                @Part("token") RequestBody token, @Part("os_type") RequestBody osType);

    /**
     * token carries the stored my_token, and login_yn passes through as the caller gave it.
     */
    @Multipart
    @POST("api/checkToken")
    Call<ReceiveData> checkToken(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId,
                                 @Part("token") RequestBody token, @Part("login_id") RequestBody loginId,
                                 @Part("login_yn") RequestBody loginYn);

    /**
     * Identifies the device only; no token is sent.
     */
    @Multipart
    @POST("api/removeToken")
    Call<ReceiveData> removeToken(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId);

    /**
     * push_yn carries the "Y" or "N" that AppUtils has just stored.
     */
    @Multipart
    @POST("api/savePush")
    Call<ReceiveData> savePush(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId,
                               @Part("push_yn") RequestBody pushYn);

    /**
     * AppUtils enqueues this on a service whose base is the receive URL, so this path resolves
     * against that server.
     */
    @Multipart
    @POST("api/sendReceiveInfo")
    Call<ReceiveData> sendReceiveInfo(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId,
                                      @Part("seq_no") RequestBody seqNo);

    /**
     * sm_srno and sw_no pass through unchanged from the caller.
     */
    @Multipart
    @POST("api/updateLiveOK")
    Call<ReceiveData> updateLiveOK(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId,
                                   @Part("sm_srno") RequestBody smSrno, @Part("sw_no") RequestBody swNo);

    /**
     * Sends login_id and no device_id, like updateFirstLogin.
     */
    @Multipart
    @POST("api/updateDynamicLink")
    Call<ReceiveData> updateDynamicLink(@Part("app_no") RequestBody appNo, @Part("login_id") RequestBody loginId,
                                        @Part("match_ymd") RequestBody matchYmd, @Part("match_id") RequestBody matchId);

    @Multipart
    @POST("api/updateFirstLogin")
    Call<ReceiveData> updateFirstLogin(@Part("app_no") RequestBody appNo, @Part("login_id") RequestBody loginId,
                                       @Part("growth_occr") RequestBody growthOccr, @Part("first_game") RequestBody firstGame);

    /**
     * Two parts only, app_no then device_id.
     */
    @Multipart
    @POST("api/visitCount")
    Call<ReceiveData> visitCount(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId);

    // 1:1 chat: the admin's list of conversations, a page of one conversation, and sending.
    @Multipart
    @POST("api/getChatList")
    Call<ReceiveChatData> getChatList(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId);

    /**
     * page and cnt come after target_user_id, with page before cnt: the reverse of the paging
     * order in getNoticeList.
     */
    @Multipart
    @POST("api/getChatMessages")
    Call<ReceiveChatData> getChatMessages(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId,
                                          @Part("target_user_id") RequestBody targetUserId, @Part("page") RequestBody page,
                                          @Part("cnt") RequestBody count);

    /**
     * Answered as ReceiveDataMessage rather than ReceiveChatData, unlike the two chat reads above.
     */
    @Multipart
    @POST("api/sendChat")
    Call<ReceiveDataMessage> sendChat(@Part("app_no") RequestBody appNo, @Part("device_id") RequestBody deviceId,
                                      @Part("target_user_id") RequestBody targetUserId, @Part("contents") RequestBody contents);
}
