/*
 * Only the connectivity test runs on the calling thread. Both HTTP calls are enqueued on one
 * OkHttpClient, and their callbacks run on background threads, so every toast, the dialog and the
 * installer intent are posted through runOnUiThread. Control runs from check to the version
 * comparison, then an optional dialog, then download into the cache directory, then install or a
 * toast. The activity is held for the helper's whole life and used for strings, package info,
 * files and the UI thread.
 */
package org.lorvorio.srms.netcabinet.utils.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.utils.update.utils.NetWorkUtils;

/**
 * 检查更新: reads the update description at checkUrl ({"versionCode", "versionName", "url",
 * "description"}), says so when it is not newer than the installed version, and otherwise
 * downloads the package at url (after asking, with isHintNewVersion) and hands it to the installer
 * (with isAutoInstall).
 */
public class UpdateHelper {
    private static final String TAG = "UpdateHelper";

    private final Activity activity;
    private final String checkUrl;
    private final boolean autoInstall;
    private final boolean hintNewVersion;
    /**
     * One client serves both the check and the download requests.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    private UpdateHelper(Builder builder) {
        activity = builder.activity;
        checkUrl = builder.checkUrl;
        autoInstall = builder.autoInstall;
        hintNewVersion = builder.hintNewVersion;
    }

    public void check() {
        // When offline, only a toast is shown and no request is made.
        if (!new NetWorkUtils(activity).isConnected()) {
            toast(activity.getString(R.string.network_unavailable));
            return;
        }
        // enqueue returns at once; onFailure and onResponse run later, off the UI thread.
        httpClient.newCall(new Request.Builder().url(checkUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "检查更新失败: " + e.getMessage());
                toast(activity.getString(R.string.update_check_failed));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the status. A non-2xx status and an unparseable
                // description both end in the same check-failed toast.
                String body = response.body().string();
                JSONObject info = response.isSuccessful() ? parse(body) : null;
                if (info == null) {
                    toast(activity.getString(R.string.update_check_failed));
                    return;
                }
                // fastjson's getIntValue gives 0 for a missing versionCode, so such a description
                // never counts as newer. Remote 12 against installed 12 reports the latest
                // version; 13 proceeds.
                if (info.getIntValue("versionCode") <= installedVersion()) {
                    toast(activity.getString(R.string.update_latest));
                    return;
                }
                HttpUrl packageUrl = response.request().url().resolve(info.getString("url"));
                if (hintNewVersion) {
                    // The dialog is built on the UI thread. Download starts only from the confirm
                    // button; cancel just dismisses.
                    activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.update_new_version, info.getString("versionName")))
                            .setMessage(info.getString("description"))
                            .setPositiveButton(R.string.confirm, (dialog, which) -> download(packageUrl))
                            .setNegativeButton(R.string.cancel, null)
                            .show());
                } else {
                    download(packageUrl);
                }
            }
        });
    }

    /**
     * Returns null on a parse exception, which check treats like a failed request.
     */
    private static JSONObject parse(String body) {
        try {
            return JSON.parseObject(body);
        } catch (RuntimeException e) {
            Log.w(TAG, "无法解析更新描述: " + body, e);
            return null;
        }
    }

    private int installedVersion() {
        try {
            // Looks up this app's own package; the checked exception is rethrown unchecked.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void download(HttpUrl packageUrl) {
        httpClient.newCall(new Request.Builder().url(packageUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toast(activity.getString(R.string.update_download_failed));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    toast(activity.getString(R.string.update_download_failed));
                    return;
                }
                // A fixed name in the cache directory, so each download overwrites the previous
                // package.
                File file = new File(activity.getCacheDir(), "update.apk");
                // try-with-resources closes both streams even when copying throws.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read reports end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                if (autoInstall) {
                    install(file);
                } else {
                    toast(activity.getString(R.string.update_downloaded));
                }
            }
        });
    }

    private void install(File file) {
        // Content URI from the FileProvider whose authority is the package name plus
        // ".fileprovider"; the read-permission flag lets the installer open the cache file.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.runOnUiThread(() -> activity.startActivity(intent));
    }

    /**
     * Toasts are posted to the UI thread because callers include the OkHttp callbacks.
     */
    private void toast(String message) {
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }

    /**
     * checkUrl has no default. autoInstall and hintNewVersion default to false, so an update then
     * downloads without asking and only a toast reports it.
     */
    public static final class Builder {
        private final Activity activity;
        private String checkUrl;
        private boolean autoInstall;
        private boolean hintNewVersion;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder checkUrl(String checkUrl) {
            this.checkUrl = checkUrl;
            return this;
        }

        public Builder isAutoInstall(boolean autoInstall) {
            this.autoInstall = autoInstall;
            return this;
        }

        public Builder isHintNewVersion(boolean hintNewVersion) {
            this.hintNewVersion = hintNewVersion;
            return this;
        }

        public UpdateHelper build() {
            return new UpdateHelper(this);
        }
    }
}
