/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the APK into the
 * cache and hands it to the system installer. checkUpdate or startUpdate store the version,
 * showUpdateIfNeeded decides whether to offer it, and the dialog is built through the handler. The
 * download button starts a background thread whose progress and completion come back as handler
 * messages, so tryInstall runs on the handler's thread. The listener hears onFinished when the
 * fetch returns no version, when showUpdateIfNeeded or showUpdateDialog declines to offer it, and
 * when the dialog is dismissed. The version, the APK file name and the cancel flag are shared
 * between UI code and the download thread.
 */
package cn.com.obrafen.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.com.obrafen.R;
import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.BaseFragmentActivity;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.Version;
import cn.com.obrafen.request.DataRequester;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdater {
    public static final int MSG_SHOW_DIALOG = 30000;
    private Context context;
    private Version version;
    private Dialog dialog;
    private ListView changelogList;
    private TextView laterButton;
    private TextView downloadButton;
    private TextView cancelButton;
    private ProgressBar progressBar;
    private Window window;
    /**
     * Percent written by the download thread and read when the handler updates the progress bar.
     */
    private int progress;
    /**
     * Set from UI click handlers and read by the download loop on its own thread; volatile makes
     * the write visible there, so the loop stops after its current chunk.
     */
    private volatile boolean cancelled = false;
    /**
     * File name in the cache directory, set by startDownload before the thread starts and read
     * again by openApkInstaller, so both use the same file.
     */
    private String apkPath = "";

    private static final int MSG_UPDATE_PROGRESS = 10000;
    private static final int MSG_DOWNLOAD_FINISHED = 20000;

    private UpdateListener listener;
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs AppUpdater,
     * which must have one; the dialog, progress and install steps all run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    progressBar.setProgress(progress);
                    break;
                case MSG_DOWNLOAD_FINISHED:
                    tryInstall();
                    break;
                case MSG_SHOW_DIALOG:
                    showUpdateDialog();
                    break;
                default:
                    break;
            }
        }
    };

    public interface UpdateListener {
        void onFinished();
    }

    public AppUpdater(Context context, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Sends the installed version name. A Version reply is saved as the latest known version
     * number before deciding; any other reply ends the flow at once.
     */
    public void checkUpdate() {
        DataRequester.getInstance(context).fetchByValue(
                SystemUtils.getVersionName(context), new DataCallback() {
                    @Override
                    public void setData(Entry updateEntry) {
                        if (updateEntry instanceof Version) {
                            version = (Version) updateEntry;
                            AdStat.saveLatestVersion(context, version.getVersion());
                            showUpdateIfNeeded();
                        } else {
                            listener.onFinished();
                        }
                    }
                });
    }

    /**
     * Uses a version already in hand, but returns at once without showing anything when the user
     * has earlier chosen later or cancel.
     */
    public void startUpdate(Version updateVersion) {
        if (AdStat.isUpdateIgnored(context))
            return;
        version = updateVersion;
        showUpdateIfNeeded();
    }

    private void showUpdateIfNeeded() {
        // The version is offered only when its number is greater than the installed version number
        // and a download URL is present; equal numbers count as up to date.
        if (version.getVersion() <= SystemUtils.getVersionNumber(context) || TextUtils.isEmpty(version.getDownload_url())) {
            listener.onFinished();
            return;
        }
        // The dialog is shown through a message, so it is built on the handler's thread whatever
        // thread called this.
        handler.sendEmptyMessage(MSG_SHOW_DIALOG);
    }

    private class ApkDownloadThread extends Thread {
        private String url;

        public ApkDownloadThread(String url) {
            this.url = url;
        }

        public void run() {
            InputStream ins = null;
            FileOutputStream fos = null;
            try {
                URL downloadUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
                Log.e("流量bug查询**", "UpdateManager:DownApkThread-----" + url);
                conn.connect();
                int length = conn.getContentLength();
                ins = conn.getInputStream();

                // The file lives in the cache directory under apkPath; FileOutputStream overwrites
                // any existing file of that name.
                File apkFile = CacheFileUtils.getCacheFile(apkPath);

                fos = new FileOutputStream(apkFile);
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    int numread = ins.read(buf);
                    count += numread;

                    // Progress is the bytes read so far over the reported content length; with a
                    // length of 2048, the first 1024-byte chunk gives 50.
                    progress = (int) (((float) count / length) * 100);
                    handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    // A read of zero or fewer bytes means the stream has ended, and posts the
                    // finish message that starts installation; when cancelled is set, the loop
                    // leaves without posting it.
                    if (numread <= 0) {
                        handler.sendEmptyMessage(MSG_DOWNLOAD_FINISHED);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!cancelled);
            } catch (Exception e) {
                e.printStackTrace();
                showDownloadError();
                dismissDialog();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (ins != null) {
                        ins.close();
                    }

                    dismissDialog();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startDownload() {
        // The name carries the version number, for example update_42.apk for version 42.
        apkPath = new String("update_"
                + version.getVersion() + ".apk");
        new ApkDownloadThread(version.getDownload_url()).start();
    }

    /**
     * Builds a separate progress dialog whose cancel button stops the download loop, marks the
     * update as ignored and ends the flow, then starts the download at once.
     */
    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.update);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.update_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.update_process);
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled = true;
                        AdStat.setUpdateIgnored(context, true);
                        listener.onFinished();
                    }
                });
        try {
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        startDownload();
    }

    public void tryInstall() {
        try {
            // From Android O on, an app that may not request package installs gets a dialog whose
            // confirm button opens the system setting, and the installer is not opened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!context.getPackageManager().canRequestPackageInstalls()) {
                    showUnknownSourcesDialog((dialog, which) -> openUnknownSourceSettings());
                    return;
                }
            }
            openApkInstaller();
        } catch (Exception e) {
            // A failure whose message mentions REQUEST_INSTALL_PACKAGES shows a toast telling the
            // user to update from an app market; other failures are only printed.
            if (e.getMessage().contains("REQUEST_INSTALL_PACKAGES")) {
                Toast.makeText(context, "安装失败，请到应用市场更新APP", Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        }
    }

    private void openApkInstaller() {
        File apkFile = CacheFileUtils.getCacheFile(apkPath);
        // Nothing happens when the downloaded file is missing.
        if (!apkFile.exists()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileProvider",
                    apkFile
            );
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Sizes the changelog list to fit its content, but never taller than five rows.
     */
    private void adjustListViewHeight(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter == null)
            return;

        int totalHeight = 0;
        int itemHeight = 0;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;

        // 计算内容所需的屏幕宽度
        int desiredWidth = screenWidth - dpToPx(context, 130);

        // 遍历所有item，计算总高度和单项高度
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, list);
            // Each row is measured twice: at most the usable width (screen minus 130dp) for the
            // total, and unconstrained for the single-row height, which ends up as the last row's.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.AT_MOST), 0);
            totalHeight += listItem.getMeasuredHeight();
            listItem = adapter.getView(i, null, list);
            listItem.measure(0, 0);
            itemHeight = listItem.getMeasuredHeight();
        }

        // 设置ListView的LayoutParams，高度最多为5项
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // With 7 rows of 40px and 2px dividers: min(280, 200) + 2 * 4 = 208; with 3 rows: min(120,
        // 200) + 2 * 2 = 124.
        params.height = Math.min(totalHeight, itemHeight * 5)
                + (list.getDividerHeight() * (Math.min(adapter.getCount(), 5) - 1));
        list.setLayoutParams(params);
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 to round to the nearest pixel: 130dp at density 2.75 gives 357.5 + 0.5, so 358.
        return (int) (dp * density + 0.5f);
    }

    private void showUnknownSourcesDialog(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage("安装应用需要打开未知来源权限，请去设置中开启权限")
                .setPositiveButton("确认", listener)
                .setNegativeButton("取消", null);
        try {
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUpdateDialog() {
        dialog = new Dialog(context, R.style.CustomDialog);

        // Only a running Activity can show the dialog; any other context, or a finishing Activity,
        // ends the flow without showing it.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                listener.onFinished();
                return;
            }
        } else {
            listener.onFinished();
            return;
        }
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        window = dialog.getWindow();
        window.setContentView(R.layout.dialog_update);
        // -1 is MATCH_PARENT, so the dialog window fills the screen both ways.
        window.setLayout(-1, -1);
        changelogList = (ListView) window.findViewById(R.id.update_log_lv);
        laterButton = (TextView) window.findViewById(R.id.update_zanbu);
        downloadButton = (TextView) window.findViewById(R.id.update_download);
        cancelButton = (TextView) window.findViewById(R.id.update_cancle);
        if (!TextUtils.isEmpty(version.getChangelog())) {
            // The changelog is one string with entries separated by ;, and each entry becomes one
            // list row.
            changelogList.setAdapter(new ArrayAdapter(context,
                    R.layout.simple_list_item, version.getChangelog().split(";")));
            adjustListViewHeight(changelogList);
        }
        progressBar = (ProgressBar) window.findViewById(R.id.update_process);
        progressBar.setVisibility(View.GONE);
        // Every dismissal reports onFinished, whether it comes from a button, the back key, a
        // touch outside or dismissDialog after the download.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onFinished();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting cancelled also stops a running download at its next loop check.
                cancelled = true;
                AdStat.setUpdateIgnored(context, true);
                dialog.dismiss();
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Later only marks the update as ignored; it leaves the cancel flag alone.
                AdStat.setUpdateIgnored(context, true);
                dialog.dismiss();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the choice buttons for the progress bar and the cancel button, which stays
                // visible to stop the download.
                progressBar.setVisibility(View.VISIBLE);
                laterButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                startDownload();
            }
        });
    }

    private void showDownloadError() {
        // The error toast appears only when the context is one of the two base activity types.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showToast(R.string.download_error);
        } else if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).showToast(R.string.download_error);
        }
    }

    private void openUnknownSourceSettings() {
        // Opens this package's install-from-unknown-sources settings screen. The result returns to
        // the Activity with request code 10086, so the context must be an Activity.
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageUri);
        ((Activity) context).startActivityForResult(intent, 10086);
    }

    private void dismissDialog(){
        // Does nothing unless a dialog exists and is showing; the field is then cleared, so a
        // second call does nothing.
        if(dialog!=null){
            if(dialog.isShowing()){
                try {
                    dialog.cancel();
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
