/*
 * Provides a base activity for fragment screens that ties Volley requests to login handling, an
 * optional no-network overlay and lifecycle flags. executeRequest checks connectivity, toggles the
 * overlay prepared by setReloadCallBack and queues requests tagged with this activity. The error
 * listeners dismiss the loading dialog and, on HTTP 401, clear the login prefs and open
 * LoginActivity. runAfterLogin either runs its callback at once or keeps it until LoginActivity
 * returns request code 123 to onActivityResult. The lifecycle methods keep isResumed, isPaused and
 * isDestroyed current and call AppManager's startExiting and cancelExiting, and onStop sends a
 * backstage report unless AppManager reports exiting.
 */
package com.briratro.lzn.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briratro.lzn.R;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.config.AppManager;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.loading.LoadingDialog;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.support.OnCompleteListener;
import com.briratro.lzn.util.LogUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.VolleyManager;

import java.util.List;
import java.util.Map;

public abstract class BaseFragActivity extends UmengAnalysisActivity {

    public LoadingDialog loadingDialog;
    protected Activity activity;
    public boolean canTouch = true;
    /**
     * Cleared here when executeRequest finds no network; subclasses set it themselves.
     */
    protected boolean isLoading = false;
    /**
     * Set at the end of onDestroy; onRequestError returns early once it is true, so a late error
     * neither touches the dialog nor starts LoginActivity.
     */
    protected boolean isDestroyed = false;
    protected boolean isResumed = false;
    protected boolean isPaused = false;
    private InputMethodManager inputMethodManager;
    private BaseTask reloadCallback;
    private TextView reloadTextView;
    private LinearLayout noNetworkLayout;
    /**
     * Holds the callback from runAfterLogin while LoginActivity is open; it is cleared on any
     * result for request code 123, so it runs at most once.
     */
    private OnCompleteListener pendingLoginCallback;
    /**
     * Copy of isPaused taken in onStart, telling whether onPause ran before this start.
     */
    private boolean wasPaused;
    private boolean hasRetried = false;

    /**
     * Unlike onRequestError, this listener finishes the activity after opening LoginActivity on
     * 401, and on other HTTP errors it shows a retry toast only when showRetry is true; errors
     * with no network response just dismiss the dialog and re-enable touch.
     */
    public Response.ErrorListener createErrorListener(final boolean showRetry) {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoading();
                canTouch = true;
                if (volleyError.networkResponse != null) {
                    // 登陆失效！
                    if (volleyError.networkResponse.statusCode == 401) {
                        PrefsHelper.putBoolean(BaseFragActivity.this, "is_login", false);
                        PrefsHelper.clearPrefs(BaseFragActivity.this, "userInfo");
                        Intent intent = new Intent(
                                BaseFragActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        if (showRetry) {
                            ToastUtil.showUpdatingToast(BaseFragActivity.this, getResources().getText(R.string.error_retry));
                        }
                    }
                }
            }
        };
    }


    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initState();

    @Override
    public void onBackPressed() {
    }

    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.showLoading();
        }
    }

    /**
     * Reached through createDefaultErrorListener; on 401 it starts LoginActivity but keeps this
     * activity open, so the user comes back here after logging in.
     */
    protected void onRequestError(VolleyError error) {
        if (isDestroyed) {
            return;
        }
        dismissLoading();
        canTouch = true;
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            PrefsHelper.putBoolean(this, "is_login", false);
            PrefsHelper.clearPrefs(this, "userInfo");
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code runAfterLogin uses; any result other than RESULT_OK drops the
        // pending callback without running it, and the early return keeps this result away from
        // the fragments.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                if (pendingLoginCallback != null) {
                    pendingLoginCallback.onComplete();
                    pendingLoginCallback = null;
                }
            } else {
                pendingLoginCallback = null;
            }
            return;
        }

        // Other results go only to visible fragments and only when the upper 16 bits are clear,
        // and the fragments receive the lower 16 bits; e.g. 0x00000005 is passed on as 5, while
        // 0x00010005 is not passed on.
        List<Fragment> fmLts = getSupportFragmentManager().getFragments();
        if (fmLts != null && (requestCode & 0xffff0000) == 0) {
            for (Fragment f : fmLts) {
                if (f.isVisible()) {
                    f.onActivityResult(requestCode & 0xffff, resultCode, data);
                }
            }
        }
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
        // Subclasses override shouldCancelRequestsOnDestroy to return false when their requests
        // must outlive the activity; by default everything tagged with this activity is cancelled.
        if (shouldCancelRequestsOnDestroy()) {
            VolleyManager.cancelRequests(this);
        }
        isDestroyed = true;
    }

    protected boolean shouldCancelRequestsOnDestroy() {
        return true;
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
    protected void onNewIntent(Intent intent) {
        LogUtils.info("Base2Activity", "onNewIntent: " + intent.getData());
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        isPaused = true;
        AppManager.getInstance().cancelExiting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.info("Base2Activity", "onStart: " + (getIntent() != null ? getIntent().getData() : "null"));
        // wasPaused keeps the state from before this start, then isPaused is reset for the new
        // visible period.
        wasPaused = isPaused;
        isPaused = false;
        AppManager.getInstance().startExiting();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each stop sends a backstage report unless AppManager reports that the app is exiting.
        reportBackstage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0 && getCurrentFocus() != null &&
                getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Needs the current layout to contain nonetwork_layout and reload_tv, so setReloadCallBack has
     * to be called after setContentView.
     */
    private void initNoNetworkLayout() {

        noNetworkLayout = (LinearLayout) findViewById(R.id.nonetwork_layout);
        reloadTextView = (TextView) findViewById(R.id.reload_tv);
        reloadTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap shows the loading dialog and runs doWork at once, without the delay the
                // fragment version uses.
                if (reloadCallback != null) {
                    showLoading();
                    reloadCallback.doWork();
                }
            }
        });
        // Consumes every touch, so views beneath the overlay cannot be used while it is shown.
        noNetworkLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
    }

    public void setReloadCallBack(BaseTask reloadRun) {
        this.reloadCallback = reloadRun;
        // Passing null skips the setup; any listeners set earlier stay in place but do nothing,
        // because the click handler checks reloadCallback.
        if (this.reloadCallback != null) {
            initNoNetworkLayout();
        }
    }

    protected void runAfterLogin(final OnCompleteListener onCompleteListener) {
        // When logged out, the callback is stored and runs from onActivityResult only if login
        // returns RESULT_OK; when logged in, it runs at once and must not be null.
        if (!LoginState.isLoggedIn(this)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 123);
            pendingLoginCallback = onCompleteListener;
        } else {
            onCompleteListener.onComplete();
        }
    }

    /**
     * With checkNetwork true and no connectivity, it dismisses the dialog, shows the overlay,
     * clears isLoading, calls onNoNetwork and returns false, while connectivity hides the overlay;
     * with checkNetwork false and no connectivity, it returns false with no UI change. Queued
     * requests are tagged with this activity, so onDestroy can cancel them.
     */
    public boolean executeRequest(Request<?> request, boolean checkNetwork) {
        if (checkNetwork) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                dismissLoading();
                if (noNetworkLayout != null) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
                isLoading = false;
                onNoNetwork();
                return false;
            } else if (noNetworkLayout != null) {
                noNetworkLayout.setVisibility(View.GONE);

            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                return false;
            }
        }
        VolleyManager.addRequest(request, this);
        return true;
    }

    protected void onNoNetwork() {
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
    }

    public InputMethodManager getInputMethodManager() {
        return inputMethodManager;
    }

    public Response.ErrorListener createDefaultErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestError(error);
            }
        };
    }

    /**
     * Posts action=backstage to the drop URL with the tag "track" and only logs the response;
     * executeRequest gets false, so offline the report is skipped silently and the no-network
     * overlay never appears.
     */
    protected void reportBackstage() {
        if (AppManager.getInstance().isExiting())
            return;
        LogUtils.info("Base2Activity", "pullDataIfIntoBackground: ");

        Response.Listener<BaseModel> responseListener = new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                LogUtils.info("Base2Activity", "onResponse start: " + (response == null ? "null" : response.getRet()));
            }
        };

        GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(
                Request.Method.POST, UrlConfig.DropUrls.url,
                BaseModel.class, responseListener,
                DefaultListeners.getErrorListener()) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = ApiParams.create("action", "backstage");
                return map;
            }
        };
        request.setTag("track");
        executeRequest(request, false);
    }


}
