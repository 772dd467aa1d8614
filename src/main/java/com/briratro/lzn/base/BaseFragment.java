/*
 * Provides a base fragment that mirrors the activity base: it queues Volley requests after a
 * connectivity check, shows an optional no-network overlay with a delayed reload, and routes HTTP
 * 401 errors to LoginActivity. runAfterLogin either runs a callback at once or keeps it until
 * onActivityResult gets request code 123 with RESULT_OK. The fragment registers itself with
 * AppManager in onCreate. In onDestroy it unregisters, cancels requests tagged with itself and
 * removes any pending reload post. The host activity is cached in onAttach or lazily by
 * getCustomActivity.
 */
package com.briratro.lzn.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briratro.lzn.R;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.config.AppManager;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.support.OnCompleteListener;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.VolleyManager;

import java.util.List;

public abstract class BaseFragment extends LoadingDialogFragment {

    protected Activity activity;
    protected boolean isLoading = false;
    public boolean canTouch = true;
    private BaseTask reloadCallback;
    private TextView reloadTextView;
    private LinearLayout noNetworkLayout;
    private OnCompleteListener pendingLoginCallback;

    /**
     * Hook called for request code 123 before the login callback runs, whatever the result code.
     */
    protected void onFragmentResult(int requsetCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            onFragmentResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK with no stored callback the method returns here; otherwise the
                // callback is cleared after it runs or on any other result, so it runs at most
                // once.
                if (pendingLoginCallback == null) return;
                pendingLoginCallback.onComplete();
            }
            pendingLoginCallback = null;
        }
    }

    protected void runAfterLogin(final OnCompleteListener onCompleteListener) {
        if (!LoginState.isLoggedIn(getActivity())) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 123);
            pendingLoginCallback = onCompleteListener;
        } else {
            onCompleteListener.onComplete();
        }
    }

    /**
     * Needs getView() to be non-null, so setReloadCallBack has to be called after the fragment's
     * view exists.
     */
    private void initNoNetworkLayout() {

        noNetworkLayout = (LinearLayout) getView().findViewById(R.id.nonetwork_layout);
        reloadTextView = (TextView) getView().findViewById(R.id.reload_tv);
        reloadTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (reloadCallback != null) {
                    showLoadingDialog();
                    // The reload runs 200 ms after the tap, posted on the reload view; onDestroy
                    // removes that post, so it cannot fire after the fragment is destroyed.
                    reloadTextView.postDelayed(reloadCallback, 200);
                }
            }
        });
        noNetworkLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
    }

    /**
     * 检查网络后加入请求队列
     *
     * @param showReloadLayout 无网络时是否显示重新加载布局
     */
    public boolean executeRequest(Request<?> request, boolean showReloadLayout) {
        // Requests keep a tag that is already set; untagged ones are tagged with this fragment so
        // that onDestroy's cancelRequests(this) reaches them, while custom-tagged ones are not
        // cancelled there.
        Object tag = request.getTag();
        if (tag == null) {
            tag = BaseFragment.this;
        }

        if (showReloadLayout) {
            // Unlike the activity version, no onNoNetwork hook is called when the network is
            // missing.
            if (!NetworkUtils.isNetworkAvailable(getCustomActivity())) {
                dismissDialog();
                if (noNetworkLayout != null) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
                isLoading = false;
                return false;
            } else if (noNetworkLayout != null) {
                noNetworkLayout.setVisibility(View.GONE);

            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(getCustomActivity())) {
                return false;
            }
        }
        VolleyManager.addRequest(request, tag);
        return true;
    }


    /**
     * Returns the cached activity, filling it from getActivity only while the fragment is added,
     * so it can return null before attach.
     */
    public Activity getCustomActivity() {
        if (activity == null && isAdded()) {
            activity = super.getActivity();
        }
        return activity;
    }

    public void hideReloadLayout() {
        if (noNetworkLayout != null && noNetworkLayout.isShown()) {
            noNetworkLayout.setVisibility(View.GONE);
        }
    }

    @Deprecated
    public boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.importance == 100 && p.processName.equals(activity.getApplicationInfo().processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addFragment(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeFragment(this);
        VolleyManager.cancelRequests(this);
        if(reloadTextView != null && reloadCallback != null) {
            reloadTextView.removeCallbacks(reloadCallback);
        }
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setReloadCallBack(BaseTask reloadRun) {
        this.reloadCallback = reloadRun;
        if (this.reloadCallback != null) {
            initNoNetworkLayout();
        }
    }

    /**
     * Shows the overlay only if it was set up, but always dismisses the dialog.
     */
    public void showReloadLayout() {
        if (noNetworkLayout != null) {
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
        dismissDialog();
    }

    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                BaseFragment.this.onErrorResponse(volleyError);
            }
        };
    }

    /**
     * Like onErrorResponse, but on 401 it also finishes the host activity, and on other HTTP
     * errors it shows a retry toast when showRetry is true.
     */
    protected Response.ErrorListener createErrorListener(final boolean showRetry) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialog();
                canTouch = true;
                isLoading = false;
                if (volleyError.networkResponse != null) {
                    // 登陆失效！
                    if (volleyError.networkResponse.statusCode == 401) {
                        PrefsHelper.putBoolean(activity, "is_login", false);
                        PrefsHelper.clearPrefs(activity, "userInfo");
                        Intent intent = new Intent(activity,
                                LoginActivity.class);
                        startActivity(intent);
                        activity.finish();
                    } else {
                        if (showRetry) {
                            ToastUtil.showUpdatingToast(activity, getResources().getText(R.string.error_retry));
                        }
                    }
                }
            }
        };
    }

    /**
     * Default handler reached through errorListener, which subclasses can override; errors with no
     * network response only reset the dialog, touch and loading state.
     */
    protected void onErrorResponse(VolleyError volleyError) {
        dismissDialog();
        canTouch = true;
        isLoading = false;
        if (volleyError.networkResponse != null) {
            // 登陆失效！
            if (volleyError.networkResponse.statusCode == 401) {
                PrefsHelper.putBoolean(activity, "is_login", false);
                PrefsHelper.clearPrefs(activity, "userInfo");
                Intent intent = new Intent(activity,
                        LoginActivity.class);
                startActivity(intent);
            }
        }
    }
}
