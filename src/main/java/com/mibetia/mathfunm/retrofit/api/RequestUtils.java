/*
 * Static entry points that screens call to reach the two servers. Each method takes a lifecycle
 * owner, builds the call on one of the two cached RequestUrl proxies from RetrofitUtils, applies
 * the transformer RxHelper returns for that owner, and subscribes the caller's observer, so
 * results reach the caller only through that observer. Methods that take a Map first turn it into
 * a JSON body with mapToRequestBody. Chapter, activity, login-check, user-info, sign-in and
 * ranking calls go through getRequestUrl; account, password, feedback, photo and version calls go
 * through getMoocRequestUrl.
 */
package com.mibetia.mathfunm.retrofit.api;

import com.mibetia.mathfunm.base.App;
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
import com.mibetia.mathfunm.retrofit.RequestObserver;
import com.mibetia.mathfunm.retrofit.RetrofitUtils;
import com.mibetia.mathfunm.retrofit.RxHelper;
import com.mibetia.mathfunm.util.AppInfoUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observer;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Holds only static methods and no fields; the first call that touches either client also triggers
 * that client's lazy creation in RetrofitUtils.
 */
public class RequestUtils {

    /**
     * 获取章节列表
     */
    public static void getChapterList(RxFragment rxFragment, RequestObserver<List<ChapterListResp.ResultBean>> subscriber) {
        // Nothing is sent until subscribe runs here; the Observable Retrofit returns is cold, so
        // each call of this method issues a fresh request.
        RetrofitUtils.getRequestUrl().getChapterList()
                .compose(RxHelper.observableIO2Main(rxFragment))
                .subscribe(subscriber);
    }

    /**
     * 获取活动信息
     */
    public static void getActivityInfo(RxFragment rxFragment, Map<String, Object> params, RequestObserver<ActivityListResp.ResultBean> subscriber) {
        // Serialization happens on the calling thread, before any request is made.
        RequestBody requestBody = mapToRequestBody(params);
        RetrofitUtils.getRequestUrl().getActivityInfo(requestBody)
                .compose(RxHelper.observableIO2Main(rxFragment))
                .subscribe(subscriber);
    }

    /**
     * 验证登陆账号
     */
    public static void checkLogin(RxAppCompatActivity rxAppCompatActivity, Map<String, Object> params,
                                  RequestObserver<CheckLoginResp.ResultBean> subscriber) {
        // These five puts write into the caller's map, so the caller sees the added keys
        // afterwards, any same-named keys it set are overwritten, and a read-only map would throw
        // UnsupportedOperationException.
        params.put("loginAs", "2");
        // Prefixing with an empty string turns the int version code into text, e.g. version code
        // 23 is sent as the JSON string "23" rather than the number 23.
        params.put("appVersion", "" + AppInfoUtils.getVersionCode(App.getCtx()));
        params.put("appOsvertion", AppInfoUtils.getSystemVersion());
        params.put("appImei", AppInfoUtils.getSystemVersion());
        params.put("appModel", AppInfoUtils.getMobleType());
        RequestBody requestBody = mapToRequestBody(params);
        // Uses the server-URL client, while the phone-code login below uses the Mooc client.
        RetrofitUtils.getRequestUrl().checkLogin(requestBody)
                .compose(RxHelper.observableIO2Main(rxAppCompatActivity))
                .subscribe(subscriber);
    }

    /**
     * 手机验证码登陆
     */
    public static void loginByPhoneCode(RxAppCompatActivity rxAppCompatActivity, String phone, String code, RequestObserver<LoginPhoneResp.ResultBean> subscriber) {
        // Phone and code go into the URL path; Retrofit percent-encodes each value before it
        // replaces its placeholder.
        RetrofitUtils.getMoocRequestUrl().loginByPhoneCode(phone, code)
                .compose(RxHelper.observableIO2Main(rxAppCompatActivity))
                .subscribe(subscriber);
    }

    /**
     * 获取手机验证码
     */
    public static void sendPhoneVerCode(RxAppCompatActivity rxAppCompatActivity, String phone, int type, int productType, RequestObserver<Boolean> subscriber) {
        RetrofitUtils.getMoocRequestUrl().sendPhoneVerCode(phone, type, productType)
                .compose(RxHelper.observableIO2Main(rxAppCompatActivity))
                .subscribe(subscriber);
    }

    /**
     * 获取邮箱验证码
     */
    public static void sendEmailVerCode(RxAppCompatActivity rxAppCompatActivity, String email, int type, int productType, RequestObserver<Boolean> subscriber) {
        // The interface takes type before email, the reverse of this method's own parameter order;
        // because one is an int and the other a String, swapping them would not compile.
        RetrofitUtils.getMoocRequestUrl().sendEmailVerCode(type, email, productType)
                .compose(RxHelper.observableIO2Main(rxAppCompatActivity))
                .subscribe(subscriber);
    }

    /**
     * 注册
     *
     * @param code         验证码
     * @param type         验证码类型
     * @param phoneOrEmail 手机号（或）邮箱
     * @param pwd          密码
     */
    public static void registerUser(RxAppCompatActivity rxAppCompatActivity, String code, int type, String phoneOrEmail, String pwd, int registerFrom, RequestObserver<LoginPhoneResp.ResultBean> subscriber) {
        // Arguments keep the interface order: code and type fill the path, while phoneOrEmail, pwd
        // and registerFrom become query parameters.
        RetrofitUtils.getMoocRequestUrl().registerUser(code, type, phoneOrEmail, pwd, registerFrom)
                .compose(RxHelper.observableIO2Main(rxAppCompatActivity))
                .subscribe(subscriber);
    }

    /**
     * 验证账号
     */
    public static void validAccount(RxAppCompatActivity rxAppCompatActivity, String account, RequestObserver<ValidAccountResp.ResultBean> subscriber) {
        RetrofitUtils.getMoocRequestUrl().validAccount(account)
                .compose(RxHelper.observableIO2Main(rxAppCompatActivity))
                .subscribe(subscriber);
    }

    /**
     * 验证账号与验证码
     */
    public static void validAccountAndCode(RxAppCompatActivity rxAppCompatActivity, String code, int codeType, int type,
                                           String phoneOrEmail, RequestObserver<ValidAccountAndCodeResp.ResultBean> subscriber) {
        // codeType and type fill separate path segments; phoneOrEmail goes in the query string.
        RetrofitUtils.getMoocRequestUrl().validAccountAndCode(code, codeType, type, phoneOrEmail)
                .compose(RxHelper.observableIO2Main(rxAppCompatActivity))
                .subscribe(subscriber);
    }


    /**
     * 重置密码
     */
    public static void resetPassword(RxAppCompatActivity rxAppCompatActivity, Map<String, Object> params, Observer<BaseResp> subscriber) {
        // Takes a plain Observer of BaseResp, matching the interface's return type, which unlike
        // the other calls is not wrapped in BaseResponse.
        RequestBody requestBody = mapToRequestBody(params);
        RetrofitUtils.getMoocRequestUrl().resetPassword(requestBody)
                .compose(RxHelper.observableIO2Main(rxAppCompatActivity))
                .subscribe(subscriber);
    }

    /**
     * 反馈
     */
    public static void feedBack(RxAppCompatActivity rxAppCompatActivity, Map<String, Object> params, RequestObserver<FeedBackResp.ResultBean> subscriber) {
        RequestBody requestBody = mapToRequestBody(params);
        RetrofitUtils.getMoocRequestUrl().feedBack(requestBody)
                .compose(RxHelper.observableIO2Main(rxAppCompatActivity))
                .subscribe(subscriber);
    }

    /**
     * 修改密码
     */
    public static void updatePwd(RxAppCompatActivity rxAppCompatActivity, String oldPassword, String newPassword, RequestObserver<String> subscriber) {
        RetrofitUtils.getMoocRequestUrl().updatePwd(oldPassword, newPassword)
                .compose(RxHelper.observableIO2Main(rxAppCompatActivity))
                .subscribe(subscriber);
    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo(RxFragment rxFragment, String userId, RequestObserver<UserInfoResp.ResultBean> subscriber) {
        // userId fills the {userId} segment of an absolute path, so the result does not depend on
        // the path part of the server URL.
        RetrofitUtils.getRequestUrl().getUserInfo(userId)
                .compose(RxHelper.observableIO2Main(rxFragment))
                .subscribe(subscriber);
    }

    /**
     * 获取签到列表
     */
    public static void getSignList(RxFragment rxFragment, RequestObserver<List<PointListResp.ResultBean>> subscriber) {
        // Takes no parameters; the Authorization header that LogInterceptor adds when a token is
        // stored is the only per-user input sent.
        RetrofitUtils.getRequestUrl().getSignList()
                .compose(RxHelper.observableIO2Main(rxFragment))
                .subscribe(subscriber);
    }

    /**
     * 签到
     */
    public static void signAdd(RxFragment rxFragment, Map<String, Object> params, RequestObserver<SignAddResp.ResultBean> subscriber) {
        RequestBody requestBody = mapToRequestBody(params);
        RetrofitUtils.getRequestUrl().signAdd(requestBody)
                .compose(RxHelper.observableIO2Main(rxFragment))
                .subscribe(subscriber);
    }

    /**
     * 获取排行
     */
    public static void getRankingTheme(RxFragment rxFragment, Map<String, Object> params, RequestObserver<RankingThemeResp.ResultBean> subscriber) {
        RequestBody requestBody = mapToRequestBody(params);
        RetrofitUtils.getRequestUrl().getRankingTheme(requestBody)
                .compose(RxHelper.observableIO2Main(rxFragment))
                .subscribe(subscriber);
    }


    /**
     * 上传头像
     */
    public static void uploadPhoto(RxFragment rxFragment, String base, RequestObserver<String> subscriber) {
        // Sent as a form-encoded field named base, unlike the JSON bodies used by the other POST
        // calls.
        RetrofitUtils.getMoocRequestUrl().uploadPhoto(base)
                .compose(RxHelper.observableIO2Main(rxFragment))
                .subscribe(subscriber);
    }

    /**
     * 保存图片地址
     */
    public static void saveIcon(RxFragment rxFragment, String headIcon, RequestObserver<String> subscriber) {
        // headIcon goes in the query string of a GET to an absolute /moocapi path.
        RetrofitUtils.getMoocRequestUrl().saveIcon(headIcon)
                .compose(RxHelper.observableIO2Main(rxFragment))
                .subscribe(subscriber);
    }


    /**
     * 获取版本
     */
    public static void getLastVersion(RxFragment rxFragment, int type, RequestObserver<CheckVersionResp.ResultBean> subscriber) {
        // This overload and the next send the same request and differ only in the lifecycle owner
        // passed to RxHelper, a fragment here and an activity below.
        RetrofitUtils.getMoocRequestUrl().getLastVersion(type)
                .compose(RxHelper.observableIO2Main(rxFragment))
                .subscribe(subscriber);
    }

    /**
     * 获取版本
     */
    public static void getLastVersion(RxAppCompatActivity rxAppCompatActivity, int type,
                                      RequestObserver<CheckVersionResp.ResultBean> subscriber) {
        RetrofitUtils.getMoocRequestUrl().getLastVersion(type)
                .compose(RxHelper.observableIO2Main(rxAppCompatActivity))
                .subscribe(subscriber);
    }

    /**
     * Example: a map holding id=5 and name="a" becomes the text {"id":5,"name":"a"}, with key
     * order following the map's own iteration; the interface methods' own Content-Type header also
     * declares JSON.
     */
    private static RequestBody mapToRequestBody(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject(params);
        // With no charset in the media type, OkHttp encodes the string as UTF-8.
        return RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
    }
}
