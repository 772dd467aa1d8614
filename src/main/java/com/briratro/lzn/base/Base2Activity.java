/*
 * Provides a base activity that registers each instance with AppManager on create and removes it
 * on destroy, and builds a LoadingDialog and an input method manager for subclasses. Pause and
 * resume are forwarded to MobclickAgent. On stop it cancels Volley requests tagged with this
 * activity and stores in isForeground whether the app process is still in the foreground. The back
 * key finishes the activity through onKeyDown, while onBackPressed is left empty, and a touch-down
 * reaching the activity hides the soft keyboard.
 */
package com.briratro.lzn.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.briratro.lzn.config.AppManager;
import com.briratro.lzn.core.loading.LoadingDialog;
import com.briratro.lzn.volley.VolleyManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

@Deprecated
public abstract class Base2Activity extends Activity {

    public LoadingDialog loadingDialog;
    protected Activity activity;
    public boolean canTouch = true;
    private InputMethodManager inputMethodManager;
    protected boolean isForeground = true;

    /**
     * Walks the running app processes and returns true at the first one that has this
     * application's process name and importance 100; it logs and returns false if none matches.
     */
    public boolean isAppForeground() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List runningService = manager.getRunningAppProcesses();
        Iterator iterator = runningService.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo serviceInfo = (ActivityManager.RunningAppProcessInfo) iterator.next();
            String entryActivityClass = getApplicationInfo().processName;
            if (serviceInfo.importance == 100 && serviceInfo.processName.equals(entryActivityClass)) {
                Log.d("Base2Activity", "EntryActivity isRunningForeGround");
                return true;
            }
        }
        Log.d("Base2Activity", "EntryActivity isRunningBackGround");
        return false;
    }

    /**
     * Left empty, so a back press ends the activity only through the finish() call in onKeyDown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = this;
        AppManager.getInstance().addActivity(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        VolleyManager.cancelRequests(this);
        // Recomputed on every stop, so it holds the foreground state seen at the most recent
        // onStop.
        isForeground = isAppForeground();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Action code 0 with a focused view that has a window token hides the keyboard; the event
        // still goes to the superclass, so the return value is unchanged.
        if (motionEvent.getAction() == 0 && getCurrentFocus() != null &&
                getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(motionEvent);
    }
}
