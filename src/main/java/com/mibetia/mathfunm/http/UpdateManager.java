/*
 * Downloads an update APK to apk/update.apk under the app's files directory on a background
 * thread, with percent progress shown in a dialog. Back on the UI thread, it asks for install
 * permission on Android 8 and later when the app can't yet request installs. Otherwise it starts
 * the installer, or toasts a failure unless the user cancelled. The volatile cancelled flag is
 * shared between the dialog's cancel button and the download loop. installApk stays public so it
 * can be called once permission arrives.
 */
package com.mibetia.mathfunm.http;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version's APK with a progress dialog, then asks the system to install it.
 * Where installing needs the user's leave first, that is asked with request code 2.
 */
public class UpdateManager {
    private Activity activity;
    private String url;
    private File apkFile;
    /**
     * Set on the UI thread by the cancel button and read by the download thread, hence volatile.
     */
    private volatile boolean cancelled;

    public UpdateManager(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
        File dir = new File(activity.getFilesDir(), "apk");
        dir.mkdirs();
        this.apkFile = new File(dir, "update.apk");
    }

    /**
     * A forced update's dialog can't be dismissed.
     */
    public void showDownloadDialog(boolean force) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle("正在下载新版本");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        // The back key never closes the dialog; only the cancel button can stop the download, and
        // a forced update has none.
        dialog.setCancelable(false);
        if (!force) {
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", (d, which) -> cancelled = true);
        }
        dialog.show();
        new Thread(() -> {
            boolean done = download(dialog);
            activity.runOnUiThread(() -> {
                dialog.dismiss();
                if (done && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && !activity.getPackageManager().canRequestPackageInstalls()) {
                    // HomeActivity installs on the answer to request code 2.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 2);
                } else if (done) {
                    installApk();
                } else if (!cancelled) {
                    Toast.makeText(activity, "下载失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    private boolean download(ProgressDialog dialog) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The length is -1 when the server sends none; progress is then never updated, but the
            // download still completes.
            int length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
                byte[] buffer = new byte[8192];
                long count = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Checked after each read, so a cancel ends the loop within one buffer, and
                    // both streams are closed by the try block.
                    if (cancelled) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    count += n;
                    if (length > 0) {
                        // The long count keeps count * 100 from overflowing on large files; for
                        // example, 5,000,000 of 20,000,000 bytes gives 25.
                        int progress = (int) (count * 100 / length);
                        activity.runOnUiThread(() -> dialog.setProgress(progress));
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK starts the
        // installer in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
