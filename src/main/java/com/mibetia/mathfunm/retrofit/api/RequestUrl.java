/*
 * Declares the HTTP endpoints for both servers as a Retrofit interface: Retrofit generates its
 * implementation, turning each annotated method into a request and parsing the reply with Gson
 * into the declared type. Every method returns an RxJava2 Observable that sends nothing until it
 * is subscribed. Calls with a JSON body take an already built RequestBody and fix Content-Type and
 * Accept through @Headers; the others pass values through path segments, query parameters or a
 * single form field. The constants supply shared path prefixes, the timeout RetrofitUtils applies,
 * and other path strings.
 */
package com.mibetia.mathfunm.retrofit.api;

import com.mibetia.mathfunm.model.ActivityListResp;
import com.mibetia.mathfunm.model.BaseResp;
import com.mibetia.mathfunm.model.ChapterListResp;
import com.mibetia.mathfunm.model.CheckLoginResp;
import com.mibetia.mathfunm.model.CheckVersionResp;
import com.mibetia.mathfunm.model.FeedBackResp;
import com.mibetia.mathfunm.model.LoginPhoneResp;
import com.mibetia.mathfunm.model.PointListResp;
import com.mibetia.mathfunm.model.RankingThemeResp;
import com.mibetia.mathfunm.model.SignAddResp;
import com.mibetia.mathfunm.model.UserInfoResp;
import com.mibetia.mathfunm.model.ValidAccountAndCodeResp;
import com.mibetia.mathfunm.model.ValidAccountResp;
import com.mibetia.mathfunm.retrofit.BaseResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every endpoint path begins with a slash, which Retrofit resolves against the host of the base
 * URL, dropping any path the base URL carries. The same interface therefore serves both clients
 * built by RetrofitUtils, and which server a call reaches depends on which proxy RequestUtils
 * uses. Most responses are wrapped in BaseResponse with the payload type as its parameter;
 * resetPassword is declared to return BaseResp instead.
 */
public interface RequestUrl {
    String VISITOR_ACC = "visitorStu";
    String VISITOR_PWD = "YOUR_VISITOR_PASSWORD";
    String VISITOR_ID = "6439f29f9c094bf8a884a4dc855df6a4";
    /**
     * Only holds the prefix; the /mid/ endpoints below write it out literally, so editing this
     * constant does not move them.
     */
    String BASE_MID = "/mid/";
    /**
     * Concatenated into annotation values, so it must stay a compile-time constant expression; an
     * API path such as "user/valid/account" becomes "/moocapi/user/valid/account".
     */
    String BASE_API_URL = "/moocapi/";
    String BASE_WEB_URL = "/mooc/";
    /**
     * Seconds, not milliseconds: RetrofitUtils passes it with TimeUnit.SECONDS as the read,
     * connect and write timeouts.
     */
    int DEFAULT_TIME = 10;
    String POINT_LEVEL = "/pointExplain4Android.html";
    String POINT_LEVEL_P="/pointExplain.html";
    String HELP_MATH = "/mooc/helps/funmathMiddle";

    /**
     * 获取版本
     */
    @GET(BASE_API_URL + "version/getLast")
    Observable<BaseResponse<CheckVersionResp.ResultBean>> getLastVersion(@Query("type") int type);

    /**
     * 验证登陆信息
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/user/checkLogin")
    Observable<BaseResponse<CheckLoginResp.ResultBean>> checkLogin(@Body RequestBody body);

    /**
     * 手机号登陆
     */
    @GET(BASE_API_URL + "user/login/phone/{phone}/code/{code}")
    Observable<BaseResponse<LoginPhoneResp.ResultBean>> loginByPhoneCode(
            @Path("phone") String phone, @Path("code") String code);

    /**
     * 获取手机验证码
     */
    @GET(BASE_API_URL + "user/send/phone/{phone}/type/{type}")
    Observable<BaseResponse<Boolean>> sendPhoneVerCode(
            @Path("phone") String phone, @Path("type") int type, @Query("productType") int productType);

    /**
     * 注册
     */
    @GET(BASE_API_URL + "user/register/account/code/{code}/type/{type}")
    Observable<BaseResponse<LoginPhoneResp.ResultBean>> registerUser(@Path("code") String code,
                                                                     @Path("type") int type, @Query("phoneOrEmail") String phoneOrEmail,
                                                                     @Query("password") String pwd, @Query("registerFrom") int registerFrom);


    /**
     * 获取邮箱验证码
     */
    @GET(BASE_API_URL + "user/send/email/type/{type}")
    Observable<BaseResponse<Boolean>> sendEmailVerCode(
            @Path("type") int type, @Query("email") String email, @Query("productType") int productType);

    /**
     * 校验账号(手机或邮箱是否存在)
     */
    @GET(BASE_API_URL + "user/valid/account")
    Observable<BaseResponse<ValidAccountResp.ResultBean>> validAccount(
            @Query("accountPhoneEmail") String account);

    /**
     * 校验账号与验证码
     */
    @GET(BASE_API_URL + "user/valid/code/{code}/ctype/{codeType}/pe/petype/{type}")
    Observable<BaseResponse<ValidAccountAndCodeResp.ResultBean>> validAccountAndCode(
            @Path("code") String code, @Path("codeType") int codeType,
            @Path("type") int type, @Query("phoneOrEmail") String phoneOrEmail);

    /**
     * 重置密码
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(BASE_API_URL + "user/reset/password")
    Observable<BaseResp> resetPassword(@Body RequestBody body);

    /**
     * 修改密码
     */
    @GET(BASE_API_URL + "user/updatePassword")
    Observable<BaseResponse<String>> updatePwd(
            @Query("oldPassword") String oldPassword,
            @Query("newPassword") String newPassword);

    /**
     * 反馈
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(BASE_API_URL + "feedBack/createBody/funmath")
    Observable<BaseResponse<FeedBackResp.ResultBean>> feedBack(@Body RequestBody body);

    /**
     * 获取用户信息
     */
    @GET("/user/{userId}")
    Observable<BaseResponse<UserInfoResp.ResultBean>> getUserInfo(
            @Path("userId") String userId);

    /**
     * 获取签到列表
     */
    @GET("/point/sign/list/appSign")
    Observable<BaseResponse<List<PointListResp.ResultBean>>> getSignList();

    /**
     * 用户签到
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/point/sign/add")
    Observable<BaseResponse<SignAddResp.ResultBean>> signAdd(@Body RequestBody body);

    /**
     * 获取活动信息
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/mid/activity/info")
    Observable<BaseResponse<ActivityListResp.ResultBean>> getActivityInfo(@Body RequestBody body);

    /**
     * 获取活动排行
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/mid/activity/record/rank/num")
    Observable<BaseResponse<RankingThemeResp.ResultBean>> getRankingTheme(@Body RequestBody body);

    /**
     * 获取章节列表
     */
    @GET("/mid/chapter/list")
    Observable<BaseResponse<List<ChapterListResp.ResultBean>>> getChapterList();

    /**
     * 上传头像
     */
    @FormUrlEncoded
    @POST("/mooc/uploadBase64Img")
    Observable<BaseResponse<String>> uploadPhoto(@Field("base") String base);

    /**
     * 保存图片地址
     */
    @GET("/moocapi/user/saveicon")
    Observable<BaseResponse<String>> saveIcon(@Query("headIcon") String headIcon);
}
