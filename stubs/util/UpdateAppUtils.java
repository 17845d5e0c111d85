// Stand-in for UpdateAppUtils (util.UpdateAppUtils): compares the server's version code with the installed one and,
// when the server's is newer, asks with a ConfirmDialog and downloads the apk with Android's DownloadManager.
package util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import customview.ConfirmDialog;
import feature.Callback;

public class UpdateAppUtils {

    private final Activity activity;
    private int checkBy;
    private int serverVersionCode;
    private String serverVersionName = "";
    private String serverVersionContent = "";
    private boolean showDialog;
    private String apkPath;
    private boolean showNotification = true;
    private int downloadBy;
    private boolean force;

    private UpdateAppUtils(Activity activity) {
        this.activity = activity;
    }

    public static UpdateAppUtils from(Activity activity) {
        return new UpdateAppUtils(activity);
    }

    /** Kept for the caller; the check is always by version code here. */
    public UpdateAppUtils checkBy(int checkBy) {
        this.checkBy = checkBy;
        return this;
    }

    public UpdateAppUtils serverVersionCode(int code) {
        this.serverVersionCode = code;
        return this;
    }

    public UpdateAppUtils serverVersionName(String name) {
        this.serverVersionName = name;
        return this;
    }

    public UpdateAppUtils serverVersionContent(String content) {
        this.serverVersionContent = content;
        return this;
    }

    /** true: also tell the user when the installed version is already the newest. */
    public UpdateAppUtils isShowDialog(boolean show) {
        this.showDialog = show;
        return this;
    }

    public UpdateAppUtils apkPath(String path) {
        this.apkPath = path;
        return this;
    }

    public UpdateAppUtils showNotification(boolean show) {
        this.showNotification = show;
        return this;
    }

    /** 1003: download in the app with DownloadManager; any other value opens the apk URL in a browser. */
    public UpdateAppUtils downloadBy(int by) {
        this.downloadBy = by;
        return this;
    }

    /** true: the dialog has no cancel button and cannot be dismissed. */
    public UpdateAppUtils isForce(boolean force) {
        this.force = force;
        return this;
    }

    public void update() {
        int localCode;
        try {
            localCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            localCode = 0;
        }
        if (serverVersionCode > localCode) {
            ConfirmDialog dialog = new ConfirmDialog(activity, new Callback() {
                @Override
                public void callback(int position) {
                    if (position == 1) {
                        download();
                    }
                }
            });
            String content = "发现新版本:" + (serverVersionName == null ? "" : serverVersionName);
            if (serverVersionContent != null && serverVersionContent.length() > 0) {
                content += "\n" + serverVersionContent;
            }
            dialog.setContent(content);
            dialog.setBtnText("立即更新", force ? null : "暂不更新");
            dialog.setCancelable(!force);
            dialog.show();
        } else if (showDialog) {
            Toast.makeText(activity, "已经是最新版本", Toast.LENGTH_SHORT).show();
        }
    }

    private void download() {
        Uri uri = apkPath == null ? null : Uri.parse(apkPath);
        if (uri == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            Toast.makeText(activity, "下载地址无效", Toast.LENGTH_SHORT).show();
            return;
        }
        if (downloadBy != 1003) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return;
        }
        String fileName = activity.getPackageName() + "_" + serverVersionCode + ".apk";
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(fileName);
        request.setDescription(serverVersionName);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(showNotification
                ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        Toast.makeText(activity, "正在下载新版本", Toast.LENGTH_SHORT).show();
    }
}
