package com.briratro.lzn.gdhdown.entity;

/**
 * One download: the url it reads, the file name it writes under DownloadConfig.APK_DIR, and its
 * progress in percent (0 to 100) and state.
 */
public class DownloadEntry {

	public enum DownloadStatus {
		waiting, downloading, done, error
	}

	public String url;
	public String name;
	public int percent;
	public DownloadStatus status;

	public DownloadEntry(String url) {
		this.url = url;
		this.status = DownloadStatus.waiting;
	}

	/**
	 * Back to the state of a download that has not started: no progress, waiting.
	 */
	public void reset() {
		percent = 0;
		status = DownloadStatus.waiting;
	}
}
