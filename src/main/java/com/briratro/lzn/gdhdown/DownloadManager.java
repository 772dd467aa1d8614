/*
 * Runs each download on a new thread: addDownload claims the url in running, download streams the
 * body to a file while updating the shared entry, and each change is posted to the main looper for
 * the observers. The entry object itself is handed over, so when a posted update runs it may
 * already show later values.
 */
package com.briratro.lzn.gdhdown;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briratro.lzn.gdhdown.entity.DownloadEntry;
import com.briratro.lzn.gdhdown.observer.DownloadObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads each added entry on its own background thread into DownloadConfig.APK_DIR + entry.name
 * and tells the registered observers, on the main thread, whenever the percent or the state
 * changes.
 */
public class DownloadManager {

	/**
	 * One manager per process, keeping the application context so no activity is held.
	 */
	private static DownloadManager instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<DownloadObserver> observers = new ArrayList<DownloadObserver>();
	/** Urls being downloaded now; the same url is not fetched twice at once. **/
	private final Set<String> running = new HashSet<String>();

	private DownloadManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	public void registerObserver(DownloadObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void unregisterObserver(DownloadObserver observer) {
		observers.remove(observer);
	}

	public void addDownload(final DownloadEntry entry) {
		synchronized (running) {
			// A url already in running is ignored; the lock covers only the set, since the
			// download thread removes from it at any time.
			if (!running.add(entry.url)) {
				return;
			}
		}
		new Thread("download") {
			@Override
			public void run() {
				download(entry);
				// The url is freed once download returns, on success or failure, so it can be
				// added again.
				synchronized (running) {
					running.remove(entry.url);
				}
			}
		}.start();
	}

	private void download(DownloadEntry entry) {
		entry.status = DownloadEntry.DownloadStatus.downloading;
		notifyUpdate(entry);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(entry.url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				fail(entry);
				return;
			}
			// getContentLength gives -1 when the size is unknown.
			long total = conn.getContentLength();
			File dir = new File(DownloadConfig.APK_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, entry.name);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long read = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					read += n;
					// Without a content length the percent stays at 0 until the end.
					if (total > 0) {
						int percent = (int) (read * 100 / total);
						// Only rising values below 100 are sent, so 100 is reported once, together
						// with done. Example: 40960 of 100000 bytes gives 40.
						if (percent > entry.percent && percent < 100) {
							entry.percent = percent;
							notifyUpdate(entry);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			entry.percent = 100;
			entry.status = DownloadEntry.DownloadStatus.done;
			notifyUpdate(entry);
		} catch (Exception e) {
			fail(entry);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reached on a non-200 status or any exception.
	 */
	private void fail(DownloadEntry entry) {
		entry.status = DownloadEntry.DownloadStatus.error;
		notifyUpdate(entry);
	}

	private void notifyUpdate(final DownloadEntry entry) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A copy is iterated so an observer may unregister itself during the callback.
				for (DownloadObserver observer : new ArrayList<DownloadObserver>(observers)) {
					observer.onDownloadUpdate(entry);
				}
			}
		});
	}
}
