/*
 * Hosts the main screen: a bottom bar whose two tabs swap a home fragment and a "me" fragment
 * inside one content container, plus a startup help prompt and an update check. onCreate recovers
 * any tagged fragments, builds the views, may show the help dialog on phones, then asks the server
 * for the latest version. Tab state lives in the shared App.checkedPosition (0 for home, 4 for
 * me), which onResume replays through setMenuChecked so the bar, toolbar, orientation and visible
 * fragment agree. Update download and install continue in onRequestPermissionsResult, using the
 * URL and force flag stored on PermissionCheckUtil.
 */
package com.mibetia.mathfunm.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.base.BaseActivity;
import com.mibetia.mathfunm.fragment.HomeFragment;
import com.mibetia.mathfunm.fragment.MeFragment;
import com.mibetia.mathfunm.http.UpdateManager;
import com.mibetia.mathfunm.model.CheckVersionResp;
import com.mibetia.mathfunm.retrofit.RequestObserver;
import com.mibetia.mathfunm.retrofit.api.RequestUrl;
import com.mibetia.mathfunm.retrofit.api.RequestUtils;
import com.mibetia.mathfunm.util.AppInfoUtils;
import com.mibetia.mathfunm.util.DensityUtil;
import com.mibetia.mathfunm.util.DialogUtils;
import com.mibetia.mathfunm.util.PermissionCheckUtil;
import com.mibetia.mathfunm.util.StringUtils;
import com.mibetia.mathfunm.view.CustomToolbar;
import com.mibetia.mathfunm.web.WebThemeActivity;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout homell;
    private LinearLayout mell;
    private ImageView homeimg, meimg;
    private TextView hometv, metv;

    /**
     * The tags let findFragmentByTag in onCreate find fragments that setMenuChecked added before a
     * recreation, so they are reused instead of being added a second time.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_ME = "me";

    /**
     * Null until a tab is first shown or a tagged instance is recovered; setMenuChecked creates
     * and adds each one lazily.
     */
    private MeFragment meFragment;
    private HomeFragment homeFragment;
    private FragmentManager fragmentManager;
    private CustomToolbar toolbar;

    /**
     * Kept so request code 2 can install through the manager made after a storage grant; it stays
     * null when the download started straight from the dialog button.
     */
    private UpdateManager updateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        // A recreated activity takes back the fragments it had, by their tags.
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(TAG_HOME);
        meFragment = (MeFragment) fragmentManager.findFragmentByTag(TAG_ME);

        setContentView(R.layout.activity_main);
        initView();

        // The help prompt appears only on phones and only while the stored show-help flag is on;
        // 不再提示 clears the flag, while 取消 just closes the dialog, so it returns on the next launch.
        if (!App.isTabletDevice()) {
            if (prefs.isShowHelp()) {
                //展示对话框提示用户查看帮助中心
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle("提示");
                Spanned msg;
                // FROM_HTML_MODE_COMPACT exists from API 24 (N); older versions use the
                // one-argument fromHtml with the same markup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    msg = Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用趣味·数学探究馆，如果您有疑问，可以点击下方<span style=\"color:#FF8C00;\">‘确定’</span>按钮进入帮助中心，您也在‘我的’页面中查看帮助中心",
                            Html.FROM_HTML_MODE_COMPACT);
                } else {
                    msg = Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用趣味·数学探究馆，如果您有疑问，可以点击下方<span style=\"color:#FF8C00;\">‘确定’</span>按钮进入帮助中心，您也在‘我的’页面中查看帮助中心");
                }
                // The spanned message goes into a TextView set as the dialog's view, so the
                // coloured span is kept and the text gets 10dp padding on every side.
                TextView textView = new TextView(this);
                textView.setPadding(DensityUtil.dip2px(10), DensityUtil.dip2px(10),
                        DensityUtil.dip2px(10), DensityUtil.dip2px(10));
                textView.setText(msg);
                dialog.setView(textView);
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "取消", (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "不再提示", (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    //记录不再提示该弹框
                    prefs.setShowHelp(false);
                });
                Spanned positiveText;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    positiveText = Html.fromHtml("<span style=\"color:#FF8C00;\">确定</span>", Html.FROM_HTML_MODE_COMPACT);
                } else {
                    positiveText = Html.fromHtml("<span style=\"color:#FF8C00;\">确定</span>");
                }
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveText, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    //打开帮助中心
                    String helpUrl = prefs.getMoocServerUrl() + RequestUrl.HELP_MATH;
                    Intent intent = new Intent(HomeActivity.this, WebThemeActivity.class);
                    intent.putExtra(WebThemeActivity.KEY_URL, helpUrl);
                    intent.putExtra(WebThemeActivity.KEY_TOOLBAR, true);
                    intent.putExtra(WebThemeActivity.KEY_TITLE, "帮助中心");
                    startActivity(intent);
                });
                dialog.show();
            }
        }
        // Runs on every onCreate, so a recreated activity checks the version again.
        checkLastVersion();
    }

    /**
     * 请求当前版本信息
     */
    private void checkLastVersion() {
        RequestUtils.getLastVersion(this, 4, new RequestObserver<CheckVersionResp.ResultBean>(this) {
            @Override
            public void onSuccess(CheckVersionResp.ResultBean resultBean) {
                if (resultBean != null) {
                    // An update is offered only when the installed version code is below the
                    // server's number, e.g. installed 12 and server 13 offers it, while 13 and 13
                    // does not.
                    if (AppInfoUtils.getVersionCode(HomeActivity.this) < resultBean.getNumber()) {
                        // Saved on PermissionCheckUtil so onRequestPermissionsResult can resume
                        // the download once a storage grant arrives.
                        PermissionCheckUtil.downloadUrl = resultBean.getUrl();
                        PermissionCheckUtil.isForce = resultBean.isForce();
                        final String url = resultBean.getUrl();
                        final boolean isForce = resultBean.isForce();
                        // With no download URL no dialog is shown, though the static fields above
                        // are already overwritten.
                        if (!StringUtils.isNullOrEmpty(url)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                            builder.setTitle("版本更新提示");
                            builder.setMessage(resultBean.getContent());
                            // A forced update makes the dialog non-cancelable and turns the
                            // negative button into an exit of the whole app, leaving only update
                            // or quit.
                            if (resultBean.isForce()) {
                                builder.setCancelable(false);
                                builder.setNegativeButton("退出", (dialog, which) -> App.getCtx().exit());
                            } else {
                                builder.setCancelable(true);
                                builder.setNegativeButton(R.string.cancel, null);
                            }

                            builder.setPositiveButton("立刻更新", (dialog, which) -> {
                                // Downloads now when storage needs no asking; otherwise request
                                // code 1 below downloads once it is granted.
                                if (PermissionCheckUtil.verifyStoragePermissions(HomeActivity.this)) {
                                    new UpdateManager(HomeActivity.this, url).showDownloadDialog(isForce);
                                }
                            }).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // Failures with a null message are dropped without a toast.
                if (errorMsg != null) {
                    HomeActivity.this.toast(errorMsg);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // The download resumes only when a result came back for each storage permission,
                // the first one is granted, and checkLastVersion saved a URL.
                if (grantResults.length == PermissionCheckUtil.PERMISSIONS_STORAGE.length) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (!StringUtils.isNullOrEmpty(PermissionCheckUtil.downloadUrl)) {
                            updateManager = new UpdateManager(HomeActivity.this, PermissionCheckUtil.downloadUrl);
                            updateManager.showDownloadDialog(PermissionCheckUtil.isForce);
                        }
                    }
                }
                break;
            // Request code 2 installs the update that UpdateManager downloaded, also when the
            // download ran in a manager made by a 立刻更新 handler.
            case 2:
                // When the download began from the dialog button no manager was kept, so one is
                // built from the saved URL before installing.
                if (updateManager == null) {
                    updateManager = new UpdateManager(HomeActivity.this, PermissionCheckUtil.downloadUrl);
                }
                updateManager.installApk();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving this screen ends the whole app through App's exit, not just this activity.
        super.onBackPressed();
        App.getCtx().exit();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the saved tab, so coming back from another screen restores the bar, toolbar
        // and shown fragment.
        setMenuChecked(App.checkedPosition);
    }

    /**
     * Position 4 hides the toolbar; any other position shows it and fixes orientation to sensor
     * landscape on tablets or portrait on phones, calling setRequestedOrientation only when the
     * current value differs.
     */
    private void checkAndSetToolbarVisible() {
        // Starts visible so each branch begins from the same state; only the position 4 branch
        // ends with it hidden.
        toolbar.setVisibility(View.VISIBLE);
        if (App.checkedPosition == 4) {
            toolbar.setVisibility(View.GONE);
        } else {
            if (App.isTabletDevice()) {
                if (!(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                toolbar.setVisibility(View.VISIBLE);
            } else {
                if (!(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; setMenuChecked
     * relies on these views being set.
     */
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setOnToolbarClickListener(() -> {
            String helpUrl = prefs.getMoocServerUrl() + RequestUrl.HELP_MATH;
            Intent intent = new Intent(HomeActivity.this, WebThemeActivity.class);
            intent.putExtra(WebThemeActivity.KEY_URL, helpUrl);
            intent.putExtra(WebThemeActivity.KEY_TOOLBAR, true);
            intent.putExtra(WebThemeActivity.KEY_TITLE, "帮助中心");
            startActivity(intent);
        });
        homell = findViewById(R.id.main_home_ll);
        mell = findViewById(R.id.main_me_ll);

        homeimg = findViewById(R.id.main_home_img);
        meimg = findViewById(R.id.main_me_img);

        hometv = findViewById(R.id.main_home_tv);
        metv = findViewById(R.id.main_me_tv);

        homell.setOnClickListener(this);
        mell.setOnClickListener(this);
    }

    /**
     * Resets both tabs to normal, queues hides for every existing fragment, records the position,
     * then shows or adds the chosen fragment and highlights its tab, all in one transaction.
     * Positions other than 0 and 4 leave both fragments hidden. Exceptions, such as committing
     * after state was saved, are printed and swallowed.
     */
    public void setMenuChecked(int checkedPosition) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            //隐藏所有的fragment。
            setAllMenuNormal();
            setAllFragmentHide(transaction);

            // Written before checkAndSetToolbarVisible because that method reads the shared
            // position.
            App.checkedPosition = checkedPosition;

            //设置Toolbar显示或隐藏
            checkAndSetToolbarVisible();

            switch (checkedPosition) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                        transaction.add(R.id.content, homeFragment, TAG_HOME);
                    } else {
                        transaction.show(homeFragment);
                    }
                    homeimg.setImageResource(R.drawable.ic_home_2);
                    hometv.setTextColor(ContextCompat.getColor(this, R.color.c_1bb2fb));
                    break;
                case 4:
                    if (meFragment == null) {
                        meFragment = new MeFragment();
                        transaction.add(R.id.content, meFragment, TAG_ME);
                    } else {
                        transaction.show(meFragment);
                    }
                    // Called on every selection, including the first, before the transaction that
                    // adds the fragment is committed.
                    meFragment.onMeFragmentShow();
                    meimg.setImageResource(R.drawable.ic_me_2);
                    metv.setTextColor(ContextCompat.getColor(this, R.color.c_1bb2fb));
                    break;
            }

            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏所有的fragment
     *
     * @param transaction 事务
     */
    private void setAllFragmentHide(FragmentTransaction transaction) {
        // Fragments never created stay null and are skipped.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
    }

    /**
     * 设置底部所有菜单为正常状态
     */
    private void setAllMenuNormal() {
        hometv.setTextColor(ContextCompat.getColor(this, R.color.tv_85));
        metv.setTextColor(ContextCompat.getColor(this, R.color.tv_85));

        homeimg.setImageResource(R.drawable.ic_home_1);
        meimg.setImageResource(R.drawable.ic_me_1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_home_ll:
                setMenuChecked(0);
                break;
            case R.id.main_me_ll:
                // The me tab needs both stored user info and an access token; missing either shows
                // a non-cancelable dialog that opens login or falls back to the home tab.
                if (StringUtils.isNullOrEmpty(prefs.getUserInfo())
                        || StringUtils.isNullOrEmpty(prefs.getAccessToken())) {
                    androidx.appcompat.app.AlertDialog dialog = DialogUtils.createAlertDialog(HomeActivity.this, "提示", "对不起，您需要登录账号后才能使用该页面功能！", 0);
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                        setMenuChecked(0);
                    });

                    // The position is left unchanged here; onResume on return reapplies
                    // App.checkedPosition.
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "去登录", (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                        startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    setMenuChecked(4);
                }
                break;
        }
    }
}
