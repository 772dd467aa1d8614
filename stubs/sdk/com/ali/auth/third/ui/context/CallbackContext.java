// Stand-in for the Alibaba auth SDK CallbackContext class (the real SDK is not served by any registry).
package com.ali.auth.third.ui.context;

import android.content.Intent;

/**
 * The real SDK receives the results of the login activities it starts here. This stand-in starts
 * none, so there is nothing to receive.
 */
public class CallbackContext {
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
