/*
 * Backs a profile page: it shows the avatar, nickname, account expiry, points level and a row of
 * daily check-in steps, and turns each settings entry into an activity, a web page, a dialog or a
 * server request. Every resume refreshes server data: the check-in list is fetched at once and the
 * user info half a second later through a main-looper Handler. Changing the avatar runs through a
 * chain of callbacks: a choice dialog asks for permissions through PermissionGen, and
 * LQRPhotoSelectUtils receives the result through onActivityResult. Luban then compresses the
 * image, which is Base64-encoded, uploaded and saved as the profile icon. Photo, nickname, user id
 * and end date are read from and written to the inherited prefs object.
 */
package com.mibetia.mathfunm.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.activity.AboutUsActivity;
import com.mibetia.mathfunm.activity.CallbackActivity;
import com.mibetia.mathfunm.activity.ChangePwdActivity;
import com.mibetia.mathfunm.activity.HomeActivity;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.base.BaseFragment;
import com.mibetia.mathfunm.http.UpdateManager;
import com.mibetia.mathfunm.model.CheckVersionResp;
import com.mibetia.mathfunm.model.PointListResp;
import com.mibetia.mathfunm.model.SignAddResp;
import com.mibetia.mathfunm.model.StepBean;
import com.mibetia.mathfunm.model.UserInfoResp;
import com.mibetia.mathfunm.retrofit.RequestObserver;
import com.mibetia.mathfunm.retrofit.api.RequestUrl;
import com.mibetia.mathfunm.retrofit.api.RequestUtils;
import com.mibetia.mathfunm.util.AppInfoUtils;
import com.mibetia.mathfunm.util.Base64Util;
import com.mibetia.mathfunm.util.DialogUtils;
import com.mibetia.mathfunm.util.ImageUtil;
import com.mibetia.mathfunm.util.LQRPhotoSelectUtils;
import com.mibetia.mathfunm.util.PermissionCheckUtil;
import com.mibetia.mathfunm.util.StringUtils;
import com.mibetia.mathfunm.view.CircleImageView;
import com.mibetia.mathfunm.view.StepsView;
import com.mibetia.mathfunm.web.WebThemeActivity;
import com.mibetia.mathfunm.web.WebViewSetting;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Acts as the single click listener for every tappable view and dispatches on the view id in
 * onClick.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Pattern for the account end date shown by getUserInfo; the literal characters separate year,
     * month and day.
     */
    private static final String FORMAT_YYYYCMMCDD = "yyyy年MM月dd日";
    /**
     * Pattern for check-in dates; it holds month and day only, so getSignList compares today with
     * each entry without the year.
     */
    private static final String FORMAT_MMDD = "MM.dd";
    /**
     * Held weakly to the host; the cast in onCreate requires the host to be HomeActivity and
     * throws ClassCastException otherwise. Only logout uses it.
     */
    private WeakReference<HomeActivity> reference;
    private LinearLayout llPassword, llOrderCenter, llPointLevel, llHelp;
    private LinearLayout llCallback, llAboutUs, llCache, llUpdate;
    private TextView tvCacheSize, tvVersion, tvLoginOut;
    private TextView tvNickName, tvAccTime, tvXuFei, tvBindPhone;
    private CircleImageView cImgPhoto;
    private LQRPhotoSelectUtils photoSelectUtils;
    private LinearLayout llBind;
    private TextView checkStatus, tvLevel, tvPointDetail;
    private StepsView mStepView;
    private ProgressBar pbPoint;
    /**
     * Set by a tap on the update entry and cleared by the next non-null version response; it
     * decides whether an up-to-date result is announced.
     */
    private boolean isUserChecked = false;
    /**
     * Reused across refreshes: getSignList clears it before refilling, so the step view never
     * mixes entries from an earlier response.
     */
    private ArrayList<StepBean> mStepBeans = new ArrayList<>();
    /**
     * Bound to the main looper so that getUserInfo starts on the UI thread, even though onResume
     * sends the message from a worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 12 is the only code handled, and onResume is its sender; any other message is
            // ignored.
            if (msg.what == 12) {
                getUserInfo();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reference = new WeakReference<>((HomeActivity) getActivity());
        // The callback receives the captured or picked image file, compresses it with Luban into
        // getPath(), then decodes, scales, Base64-encodes and uploads it. The filter accepts only
        // non-empty paths that do not end in .gif in any letter case, so photo.GIF is excluded.
        // The trailing false is passed to LQRPhotoSelectUtils as it stands.
        photoSelectUtils = new LQRPhotoSelectUtils(this, (outputFile, outputUri) ->
                Luban.with(getContext())
                        .load(outputFile)
                        .ignoreBy(20)
                        .setTargetDir(getPath())
                        .filter(path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")))
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                // The progress dialog stays up until onSuccess or onError
                                // dismisses it.
                                DialogUtils.showProgressDialog(getContext(), "压缩中…");
                            }

                            @Override
                            public void onSuccess(File file) {
                                // Swaps the message and then closes the dialog right away, before
                                // decoding starts.
                                DialogUtils.showProgressDialog(getContext(), "压缩完成");
                                DialogUtils.dismissProgressDialog();
                                // Decodes the file Luban produced, not the original, then scales
                                // the bitmap with the 300 and 480 arguments before encoding it.
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                                bitmap = ImageUtil.scalingBitmapByMatrix(bitmap, 300, 480);
                                // Size logging only; any failure here is caught, so the upload
                                // below still runs.
                                try {
                                    System.out.print(StringUtils.getPrintSize(bitmap.getByteCount()));
                                    System.out.print(StringUtils.getPrintSize(StringUtils.getFileSize(file)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The Base64 text of the scaled bitmap is what goes to
                                // uploadPhoto; the compressed file itself is not sent.
                                String bitmapStr = Base64Util.bitmapToBase64(bitmap);
                                uploadPhoto(bitmapStr);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On compression failure nothing is uploaded and the current
                                // avatar stays as it is.
                                toast("压缩失败");
                                DialogUtils.dismissProgressDialog();
                            }
                        }).
                        launch(), false);
    }

    /**
     * Target directory for compressed avatars under external storage, with a trailing slash.
     * mkdirs returns false when the directory already exists, so its result does not change the
     * returned path.
     */
    private String getPath() {
        String path = Environment.getExternalStorageDirectory() + "/qds/image/";
        File file = new File(path);
        if (file.mkdirs()) {
        }
        return path;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent; every view field is assigned here, so later lifecycle methods
        // and callbacks rely on the view having been created.
        View v = inflater.inflate(R.layout.fragment_me, null);
        cImgPhoto = v.findViewById(R.id.me_head_photo);
        llPassword = v.findViewById(R.id.me_password);
        llOrderCenter = v.findViewById(R.id.me_order_center);
        llPointLevel = v.findViewById(R.id.me_point_level_description);
        llHelp = v.findViewById(R.id.me_help);
        llCallback = v.findViewById(R.id.me_callback);
        llAboutUs = v.findViewById(R.id.me_aboutus);
        llCache = v.findViewById(R.id.me_cache);
        llUpdate = v.findViewById(R.id.me_update);
        tvCacheSize = v.findViewById(R.id.me_cache_size);
        tvVersion = v.findViewById(R.id.me_version);
        tvLoginOut = v.findViewById(R.id.me_login_out);
        tvNickName = v.findViewById(R.id.me_nick_name);
        tvAccTime = v.findViewById(R.id.me_acc_time);
        tvXuFei = v.findViewById(R.id.me_renewal_immediately);
        tvBindPhone = v.findViewById(R.id.me_bind_phone_number);
        llBind = v.findViewById(R.id.me_bind_phone);
        checkStatus = v.findViewById(R.id.me_check_in);
        mStepView = v.findViewById(R.id.me_step_view);
        tvLevel = v.findViewById(R.id.me_level);
        tvPointDetail = v.findViewById(R.id.me_point_detail);
        pbPoint = v.findViewById(R.id.me_point_pb);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each listener points at this fragment; onClick dispatches on the view id, so a new entry
        // needs both a listener here and a case there.
        cImgPhoto.setOnClickListener(this);
        llPassword.setOnClickListener(this);
        llOrderCenter.setOnClickListener(this);
        llPointLevel.setOnClickListener(this);
        llHelp.setOnClickListener(this);
        llCallback.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        llCache.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        tvLoginOut.setOnClickListener(this);
        llBind.setOnClickListener(this);
        tvXuFei.setOnClickListener(this);
        checkStatus.setOnClickListener(this);
        // Cache size and version are filled once per view; the cache label is refreshed later by
        // onMeFragmentShow and after clearing.
        tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
        tvVersion.setText(AppInfoUtils.getVersionName(getContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Photo and nickname come from prefs, so an avatar saved by saveIcon appears on the next
        // resume without a request; an empty photo value falls back to the bundled default
        // drawable.
        if (!StringUtils.isNullOrEmpty(prefs.getPhoto())) {
            Glide.with(this).load(prefs.getPhoto()).into(cImgPhoto);
        } else {
            Glide.with(this).load(R.drawable.tx).into(cImgPhoto);
        }
        tvNickName.setText(String.format("昵称：%s", prefs.getNickName()));

        // the visitor account gets the account-related entries hidden
        if (RequestUrl.VISITOR_ID.equals(prefs.getUserId())) {
            llCallback.setVisibility(View.GONE);
            llPassword.setVisibility(View.GONE);
            llOrderCenter.setVisibility(View.GONE);
            tvAccTime.setVisibility(View.GONE);
            tvXuFei.setVisibility(View.GONE);
        } else {
            // The else branch restores the views the visitor branch hides. The renew button's
            // visibility is left to getUserInfo.
            llOrderCenter.setVisibility(View.VISIBLE);
            llCallback.setVisibility(View.VISIBLE);
            tvAccTime.setVisibility(View.VISIBLE);
            llPassword.setVisibility(View.VISIBLE);
        }
        // refresh the user info on the main thread after a short delay
        new Thread(() -> {
            try {
                // Waits 500 ms off the main thread; if the thread is interrupted, the message is
                // never sent and this refresh of user info is skipped.
                Thread.sleep(500);
                Message message = new Message();
                message.what = 12;
                mHandler.sendMessage(message);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
        //获取签到列表
        getSignList();
    }


    /**
     * PermissionGen calls this when request code 10001, which covers storage and camera, succeeds;
     * showChooseModelDialog issues that request.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        photoSelectUtils.takePhoto();
    }

    /**
     * Runs when the 10002 storage request from the album option succeeds.
     */
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        photoSelectUtils.selectPhoto();
    }

    /**
     * Both failure handlers only show the same settings hint, so a denied permission ends the
     * avatar flow there.
     */
    @PermissionFail(requestCode = 10001)
    private void showCameraTip() {
        Toast.makeText(App.getCtx(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
    }

    @PermissionFail(requestCode = 10002)
    private void showAlbumTip() {
        Toast.makeText(App.getCtx(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
    }

    /**
     * Forwards results to PermissionGen, which calls the annotated success or failure methods
     * above for codes 10001 and 10002; without this forwarding neither photo path would start.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Public refresh of the cache label for when this page is shown; it returns early until
     * onCreateView has assigned the field.
     */
    public void onMeFragmentShow() {

        if (tvCacheSize == null) {
            return;
        }
        try {
            tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_head_photo:
                showChooseModelDialog(getContext());
                break;
            case R.id.me_password:
                startActivity(new Intent(getActivity(), ChangePwdActivity.class));
                break;
            // Tablets and phones get different level-description pages, appended to the same web
            // server base URL from prefs.
            case R.id.me_point_level_description: {
                String leveDescription;
                if (App.isTabletDevice()) {
                    leveDescription = prefs.getWebServerUrl() + RequestUrl.POINT_LEVEL_P;
                } else {
                    leveDescription = prefs.getWebServerUrl() + RequestUrl.POINT_LEVEL;
                }
                Intent intent = new Intent(getContext(), WebThemeActivity.class);
                intent.putExtra(WebThemeActivity.KEY_URL, leveDescription);
                intent.putExtra(WebThemeActivity.KEY_TOOLBAR, true);
                intent.putExtra(WebThemeActivity.KEY_TITLE, "等级说明");
                startActivity(intent);
                break;
            }
            case R.id.me_help: {
                // Help uses the course server base URL from prefs rather than the web server one.
                String helpCenter = prefs.getMoocServerUrl() + RequestUrl.HELP_MATH;
                Intent intent = new Intent(getContext(), WebThemeActivity.class);
                intent.putExtra(WebThemeActivity.KEY_URL, helpCenter);
                intent.putExtra(WebThemeActivity.KEY_TOOLBAR, true);
                intent.putExtra(WebThemeActivity.KEY_TITLE, "帮助中心");
                startActivity(intent);
                break;
            }
            case R.id.me_callback:
                startActivity(new Intent(getActivity(), CallbackActivity.class));
                break;
            case R.id.me_aboutus:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.me_cache:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("提示");
                builder.setMessage("确定清理软件缓存吗?");
                builder.setNegativeButton(R.string.cancel, null);
                // Only the positive button clears the cache; the label is recomputed right after,
                // so it shows what remains.
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    WebViewSetting.clearCache(getContext());
                    tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
                }).show();
                break;
            case R.id.me_update:
                // Marks the check as user-initiated, so an up-to-date response is announced.
                getLastVersion();
                isUserChecked = true;
                break;
            case R.id.me_login_out:
                // Clears the login state in prefs, then calls setMenuChecked(0) on the host
                // activity.
                prefs.setUserStateLogout();
                toast("退出登录成功！");
                reference.get().setMenuChecked(0);
                break;
            case R.id.me_check_in:
                Map<String, Object> map = new HashMap<>();
                // The point type is the only parameter sent for a check-in.
                map.put("pointType", "appSign");
                RequestUtils.signAdd(this, map, new RequestObserver<SignAddResp.ResultBean>(getContext()) {
                    @Override
                    public void onSuccess(SignAddResp.ResultBean s) {
                        //重新获取签到列表
                        getSignList();
                        //重新获取用户信息
                        getUserInfo();
                    }

                    @Override
                    public void onFailure(Throwable e, String errorMsg) {

                    }
                });
                break;
        }
    }

    /**
     * Asks the server for the latest version and shows an update dialog if its number exceeds the
     * installed version code. For example, installed code 12 against server number 13 opens the
     * dialog, while 13 against 13 only toasts when the user asked.
     */
    private void getLastVersion() {
        RequestUtils.getLastVersion(this,4, new RequestObserver<CheckVersionResp.ResultBean>(getContext()) {
            @Override
            public void onSuccess(CheckVersionResp.ResultBean s) {
                if (s != null) {
                    int versionCode = AppInfoUtils.getVersionCode(getContext());
                    if (versionCode < s.getNumber()) {
                        // The download URL and force flag are stored in PermissionCheckUtil before
                        // the empty-URL check, so they are set even when no dialog follows.
                        PermissionCheckUtil.downloadUrl = s.getUrl();
                        PermissionCheckUtil.isForce = s.isForce();
                        final String url = s.getUrl();
                        final boolean isForce = s.isForce();
                        if (StringUtils.isNullOrEmpty(url)) {
                            return;
                        }
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                        builder.setTitle("版本更新提示");
                        builder.setMessage(s.getContent());
                        // A forced update cannot be dismissed: back is disabled and the only other
                        // button exits the app.
                        if (s.isForce()) {
                            builder.setCancelable(false);
                            builder.setNegativeButton("退出", (dialog, which) -> App.getCtx().exit());
                        } else {
                            builder.setCancelable(true);
                            builder.setNegativeButton(R.string.cancel, null);
                        }
                        builder.setPositiveButton("立刻更新", (dialog, which) -> {
                            // Downloads now when storage needs no asking; otherwise HomeActivity
                            // downloads on the answer to request code 1.
                            if (PermissionCheckUtil.verifyStoragePermissions(getActivity())) {
                                UpdateManager manager = new UpdateManager(getActivity(), url);
                                manager.showDownloadDialog(isForce);
                            }
                        }).show();
                    } else {
                        if (isUserChecked) {
                            toast("当前已是最新版!");
                        }
                    }
                    // Reset after every non-null response, so a later check does not announce an
                    // up-to-date result unless the user asked again.
                    isUserChecked = false;
                } else {
                    // A null result is treated as up to date and is announced whatever
                    // isUserChecked holds.
                    toast("当前已是最新版!");
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // Failures are shown only when the observer supplies a message.
                if (errorMsg != null) {
                    toast(errorMsg);
                }
            }
        });
    }

    /**
     * Builds the check-in step row from the server list and sets the button from today's entry; a
     * null or empty list leaves the previous steps and button unchanged.
     */
    private void getSignList() {
        RequestUtils.getSignList(this, new RequestObserver<List<PointListResp.ResultBean>>(getContext()) {
            @Override
            public void onSuccess(List<PointListResp.ResultBean> s) {
                if (s != null && s.size() > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_MMDD, Locale.getDefault());
                    mStepBeans.clear();
                    boolean checked = false;
                    String currDateStr = sdf.format(new Date());
                    for (PointListResp.ResultBean resultBean : s) {
                        // getCurrDate is used as epoch milliseconds; both it and the current time
                        // are formatted with the month-day pattern.
                        String dateStr = sdf.format(new Date(resultBean.getCurrDate()));
                        if (resultBean.isSign()) {
                            // Signed days become step state 1 and unsigned days -1; the second
                            // argument is always 0 here.
                            mStepBeans.add(new StepBean(1, 0, dateStr));
                        } else {
                            mStepBeans.add(new StepBean(-1, 0, dateStr));
                        }
                        // Only month and day are compared, and if several entries match, the last
                        // one decides the checked state.
                        if (currDateStr.equals(dateStr)) {
                            checked = resultBean.isSign();
                        }
                    }
                    mStepView.setStepNum(mStepBeans);
                    // A checked-in day greys out and disables the button; otherwise it is
                    // re-enabled in orange, so its state always follows the latest list.
                    if (checked) {
                        checkStatus.setText("已签到");
                        checkStatus.setEnabled(false);
                        checkStatus.setClickable(false);
                        checkStatus.setBackgroundResource(R.drawable.bg_gray_radius_30);
                    } else {
                        checkStatus.setText("签到");
                        checkStatus.setEnabled(true);
                        checkStatus.setClickable(true);
                        checkStatus.setBackgroundResource(R.drawable.bg_orange_radius_30);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {

            }
        });
    }

    /**
     * Refreshes the stored end date, the renew button, the expiry label and the points progress,
     * using the user id held in prefs.
     */
    private void getUserInfo() {
        RequestUtils.getUserInfo(this, prefs.getUserId(), new RequestObserver<UserInfoResp.ResultBean>(getContext()) {
            @Override
            public void onSuccess(UserInfoResp.ResultBean s) {
                if (s != null) {
                    // The end date is stored in prefs first and read back from there for the
                    // checks below.
                    prefs.setDate(s.getServiceEndTime());
                    if (s.isShowBuyBtn()) {
                        tvXuFei.setVisibility(View.VISIBLE);
                        tvAccTime.setVisibility(View.VISIBLE);
                        // Zero counts as no end date, and a date earlier than now shows the
                        // expired text; only a future date is formatted with the year-month-day
                        // pattern.
                        if (prefs.getDate() != 0l && prefs.getDate() >= System.currentTimeMillis()) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_YYYYCMMCDD, Locale.getDefault());
                            String endDate = dateFormat.format(new Date(prefs.getDate()));
                            tvAccTime.setText(String.format("账户有效期：%s", endDate));
                        } else {
                            tvAccTime.setText("账号已到期");
                        }
                    } else {
                        tvXuFei.setVisibility(View.GONE);
                        tvAccTime.setVisibility(View.GONE);
                    }
                    UserInfoResp.UserPointResp userPoint = s.getUserPoint();
                    if (userPoint != null) {
                        tvLevel.setText(userPoint.getPointLevel());
                        tvPointDetail.setText(String.format("%s/%s", userPoint.getCurrPointNum(), userPoint.getLevelMaxNum()));
                        double currPoints = userPoint.getCurrPointNum();
                        double maxPoints = userPoint.getLevelMaxNum();
                        // Progress is the share of the level maximum times 100, truncated to int;
                        // for example, 30 of 120 points gives 0.25 × 100 = 25.
                        pbPoint.setProgress((int) ((currPoints / maxPoints) * 100));
                    }
                }
                // Runs after the server values are applied, so the visitor account keeps both
                // views hidden even when the response asks for the buy button.
                if (RequestUrl.VISITOR_ID.equals(prefs.getUserId())) {
                    tvXuFei.setVisibility(View.GONE);
                    tvAccTime.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // On failure only the visitor hiding is applied; other accounts keep the
                // visibility they already had.
                if (RequestUrl.VISITOR_ID.equals(prefs.getUserId())) {
                    tvXuFei.setVisibility(View.GONE);
                    tvAccTime.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Items are matched by their text, not by index, so the labels in sequences and in the
     * comparisons must stay identical.
     */
    private void showChooseModelDialog(Context mContext) {
        final CharSequence[] sequences = {"拍照", "从相册选一张", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(sequences, (dialog, which) -> {
            if (sequences[which].equals("拍照")) {
                // Camera capture requests storage and camera permissions under 10001; the outcome
                // arrives through onRequestPermissionsResult, which leads to takePhoto or
                // showCameraTip.
                PermissionGen.with(this).addRequestCode(10001).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request();
            } else if (sequences[which].equals("从相册选一张")) {
                // The album path needs only storage permissions and uses code 10002.
                PermissionGen.needPermission(this, 10002, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            } else if (sequences[which].equals("取消")) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes camera and gallery results to LQRPhotoSelectUtils, the object created in onCreate
        // with the compression callback.
        photoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }


    /**
     * Uploads the Base64 avatar; a non-empty response string goes to saveIcon as the icon value,
     * while an empty response or a failure resets the avatar view to the default drawable.
     */
    final void uploadPhoto(final String base64Str) {
        RequestUtils.uploadPhoto(this, base64Str, new RequestObserver<String>(getContext()) {
            @Override
            public void onSuccess(String s) {
                if (!StringUtils.isNullOrEmpty(s)) {
                    saveIcon(s);
                } else {
                    toast("保存失败，请重试!");
                    cImgPhoto.setImageResource(R.drawable.tx);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                cImgPhoto.setImageResource(R.drawable.tx);
            }
        });
    }

    /**
     * Second step of the avatar change: it registers the uploaded icon with the account. On
     * success the value sent, not the response, is stored in prefs and loaded into the avatar, so
     * later resumes show it too; a failure restores the default drawable.
     */
    private void saveIcon(final String headIcon) {
        RequestUtils.saveIcon(this, headIcon, new RequestObserver<String>(getContext()) {
            @Override
            public void onSuccess(String s) {
                prefs.setPhoto(headIcon);
                Glide.with(getContext()).load(prefs.getPhoto()).into(cImgPhoto);
                toast("保存成功！");
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                if (errorMsg != null) {
                    toast(errorMsg);
                }
                cImgPhoto.setImageResource(R.drawable.tx);
            }
        });
    }

}
