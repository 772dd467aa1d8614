package com.briratro.lzn.gdhdown.observer;

import com.briratro.lzn.gdhdown.entity.DownloadEntry;

/**
 * Told on the main thread each time a download's progress or state changes.
 */
public interface DownloadObserver {

	void onDownloadUpdate(DownloadEntry entry);
}
