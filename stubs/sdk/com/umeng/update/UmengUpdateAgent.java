// Stand-in for the Umeng update SDK UmengUpdateAgent class (the real SDK is not served by any registry).
package com.umeng.update;

import android.content.Context;

/**
 * There is no Umeng update service to download from: the call is taken and nothing is downloaded.
 */
public class UmengUpdateAgent {
    public static void startDownload(Context context, UpdateResponse response) {
    }
}
