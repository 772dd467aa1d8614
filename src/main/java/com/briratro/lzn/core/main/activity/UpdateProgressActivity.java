/*
 * Downloads an APK from a URL passed in the launching intent, shows its progress, and opens the
 * system package installer when it completes. start builds the intent, and onCreate binds the
 * progress views in initData before initView queues a reset download entry with the shared
 * DownloadManager. The observer is registered in onResume and removed in onPause, so progress
 * reaches the views only while the screen is in front. The finished flag keeps the installer from
 * being opened twice by this instance.
 */
package com.briratro.lzn.core.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.gdhdown.DownloadConfig;
import com.briratro.lzn.gdhdown.DownloadManager;
import com.briratro.lzn.gdhdown.entity.DownloadEntry;
import com.briratro.lzn.gdhdown.observer.DownloadObserver;
import com.briratro.lzn.support.FileUriHelper;
import com.briratro.lzn.util.ToastUtil;

import java.io.File;

public class UpdateProgressActivity extends BaseFragActivity {

    private String url;
    private ProgressBar progressBar;
    private TextView percentText;
    /**
     * Set on the first completed update, so a repeated completion update neither reopens the
     * installer nor calls finish again.
     */
    private boolean finished = false;

    /**
     * Passes the download URL under the "url" extra, which initView reads back.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, UpdateProgressActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        url = getIntent().getStringExtra("url");
        DownloadEntry entry = new DownloadEntry(url);
        entry.name = DownloadConfig.APK_NAME;
        entry.reset();
        DownloadManager.getInstance(activity).addDownload(entry);

    }

    @Override
    protected void initData() {
        progressBar = (ProgressBar) findViewById(R.id.percent_pb);
        percentText = (TextView) findViewById(R.id.percent_tv);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateprogress);
        // Touching outside the window does not close it, so this screen cannot be dismissed that
        // way mid-download.
        setFinishOnTouchOutside(false);
        // Views are looked up before initView queues the download.
        initData();
        initView();
        initListener();
        initState();
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only stops listening; nothing here cancels the download, so progress made meanwhile
        // shows again after onResume.
        DownloadManager.getInstance(activity).unregisterObserver(downloadListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadManager.getInstance(activity).registerObserver(downloadListener);
    }

    private final DownloadObserver downloadListener = new DownloadObserver() {

        @Override
        public void onDownloadUpdate(DownloadEntry entry) {
            percentText.setText(entry.percent + "%");
            progressBar.setProgress(entry.percent);
            // Completion needs both percent 100 and status done; for example, percent 100 with any
            // other status only updates the text and bar.
            if (entry.percent == 100 && entry.status == DownloadEntry.DownloadStatus.done && !finished) {
                finished = true;
                openInstaller();
                finish();
            } else if (entry.status == DownloadEntry.DownloadStatus.error) {
                // An error only shows a toast and leaves the screen open.
                ToastUtil.showUpdatingToast(activity, "下载出错啦...");
            }
        }
    };

    // 打开下载完成的安装包
    private void openInstaller() {
        // The path is a plain concatenation of APK_DIR and APK_NAME, the same name given to the
        // entry in initView, so APK_DIR needs its trailing separator.
        File file = new File(DownloadConfig.APK_DIR + DownloadConfig.APK_NAME);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The installer is started in a new task because this activity finishes right after
        // starting it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the APK MIME type so the view intent resolves to a package installer.
        FileUriHelper.setDataAndType(this, intent, "application/vnd.android.package-archive", file, true);
        startActivity(intent);
    }

}
