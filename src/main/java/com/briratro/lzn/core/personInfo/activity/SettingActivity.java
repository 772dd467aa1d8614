/*
 * Runs the settings screen: rows for profile details, push settings, two shop-account
 * authorizations, cache size and clearing, version info, sign-out and account removal, plus an
 * image switch and a reminder switch. onCreate calls initData (finds views), initView (fills row
 * states, starts a cache-size thread and a version request), initListener and initState (wires
 * clicks) in that order, so every view field is set before it is read. The shared handler brings
 * background cache work and SDK login callbacks back to the main thread and also drives the
 * title's debounced click listener. Sign-out goes from showLogoutDialog to requestLogout to
 * logoutLocally, which notifies registered fragments, clears stored login data and finishes.
 * onResume re-reads login state to show or hide the sign-out rows and reloads the reminder switch.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.kepler.jd.Listener.LoginListener;
import com.kepler.jd.login.KeplerApiManager;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.config.AppManager;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.login.LoginCallback;
import com.briratro.lzn.core.login.LoginChecker;
import com.briratro.lzn.core.main.model.HomeCampaingModel;
import com.briratro.lzn.core.main.model.UpdateModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.model.BaseModel2;
import com.briratro.lzn.core.personInfo.callback.SignOutCallback;
import com.briratro.lzn.core.personInfo.ui.LogoutDialog;
import com.briratro.lzn.core.personInfo.ui.MeView;
import com.briratro.lzn.test.ChangeBaseUrlFragment;
import com.briratro.lzn.ui.PromptDialog;
import com.briratro.lzn.ui.gesture.DebouncedClickListener;
import com.briratro.lzn.util.AppUtil;
import com.briratro.lzn.util.LogUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.WebViewUtils;
import com.briratro.lzn.cache.CachePaths;
import com.briratro.lzn.cache.CacheSize;
import com.briratro.lzn.cache.FileDeleter;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.io.File;
import java.util.Map;

/**
 * Uses the inherited activity reference as its Context and the inherited executeRequest to send
 * every network call. Other screens open it through start(Context).
 */
public class SettingActivity extends BaseFragActivity {

    private TextView titleLeft, titleMiddle, titleRight;
    /**
     * Each MeView is one settings row. signOutView and logoffView are visible only while logged
     * in, as decided in onResume.
     */
    private MeView infoView, pushView, taobaoView, jdView, clearView, aboutView, signOutView, logoffView;
    /**
     * wifiSwitch is stored as the int 1 or 0 under "show_img", and remindSwitch as the boolean
     * "push_sign". Both live in the "userConfig" prefs.
     */
    private SwitchCompat wifiSwitch, remindSwitch;
    private RelativeLayout remindLayout;
    /**
     * Divider shown and hidden together with the sign-out and log-off rows.
     */
    private View divider;
    /**
     * Kept in a field rather than inline so onResume can detach it and attach the same instance
     * again around its programmatic setChecked.
     */
    private CompoundButton.OnCheckedChangeListener remindListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // When logged out this returns after the toast: no preference is written and no
            // request is sent, but the switch keeps its new position.
            if (!LoginState.isLoggedIn(activity)) {
                ToastUtil.showUpdatingToast(activity, "请先登录~");
                return;
            }
            // The server flag is "1" when the switch is on and "0" when it is off. The default "0"
            // is overwritten in the checked branch.
            String pushSign = "0";
            if (!isChecked) {
                pushSign = "0";

            } else {
                pushSign = "1";
                ToastUtil.showUpdatingToast(activity, "每天10点提醒你来签到领积分哦~");
            }
            // The local preference is saved before the request and does not depend on its outcome,
            // so a failed request still leaves the new value stored.
            PrefsHelper.putBooleanIn(activity, "push_sign", isChecked, "userConfig");
            setPushSign(pushSign);
        }
    };

    /**
     * Created when the activity is constructed, so it runs on the main thread. Within this class
     * only the initView thread calls sendMessage, always with a String; the other callers use
     * post(Runnable), which runs the Runnable and bypasses handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast assumes msg.obj is a String; any other sendMessage caller must follow that
            // rule.
            clearView.setRightTv((String) msg.obj);
        }
    };

    /**
     * Tapping the title once opens AboutActivity. onMultiClick returns true and attaches
     * ChangeBaseUrlFragment once count is 5 or more; for example count 3 returns false and count 5
     * attaches it.
     */
    private DebouncedClickListener titleClickListener = new DebouncedClickListener(handler) {
        @Override
        public void onSingleClick() {
            AboutActivity.start(SettingActivity.this);
        }

        @Override
        public boolean onMultiClick(int count) {
            if (count >= 5) {
                ChangeBaseUrlFragment.attach(SettingActivity.this);
                return true;
            }
            return false;
        }
    };

    /**
     * Walks the fragment list kept by AppManager and calls signOut on every fragment that
     * implements SignOutCallback. A null list is skipped. Each element is cast to Fragment, so a
     * non-Fragment entry would throw ClassCastException.
     */
    private void signOutFragments() {
        if (AppManager.getInstance().getFragments() != null) {
            for (int i = 0; i < AppManager.getInstance().getFragments().size(); i++) {
                Fragment f = (Fragment) AppManager.getInstance().getFragments().get(i);
                if (f instanceof SignOutCallback) {
                    SignOutCallback callback = (SignOutCallback) f;
                    callback.signOut();
                }
            }
        }
    }

    /**
     * Fills the rows with current values and depends on initData having run first. The cache size
     * starts without a value and is set later from the background thread through the handler.
     */
    @Override
    protected void initView() {
        refreshTaobaoState();
        refreshJdState();
        aboutView.setRightTv(AppUtil.getVersionName(activity));
        aboutView.setRightTvVisible(true);
        refreshVersion();
        // The directory is resolved on the main thread; measuring it happens on the worker thread
        // because walking the files can be slow.
        final File cacheDir = CachePaths.getVolleyCacheDir();
        new Thread() {
            @Override
            public void run() {
                // The computed size gets an "M" suffix and becomes the row's right-hand text.
                String size = CacheSize.getSizeInUnit(cacheDir, 3) + "M";
                Message message = Message.obtain();
                message.obj = size;
                handler.sendMessage(message);
            }
        }.start();
        clearView.setRightTvVisible(true);
    }

    @Override
    protected void initData() {
        // Only finds views; every later init step and listener depends on these fields being set.
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleMiddle = (TextView) findViewById(R.id.title_middle);
        titleRight = (TextView) findViewById(R.id.title_right);
        infoView = (MeView) findViewById(R.id.info_mv);
        pushView = (MeView) findViewById(R.id.push_mv);
        taobaoView = (MeView) findViewById(R.id.taobao_mv);
        jdView = (MeView) findViewById(R.id.jd_mv);
        clearView = (MeView) findViewById(R.id.clear_mv);
        aboutView = (MeView) findViewById(R.id.about_mv);
        signOutView = (MeView) findViewById(R.id.signout_mv);
        logoffView = (MeView) findViewById(R.id.logoff_me);
        wifiSwitch = (SwitchCompat) findViewById(R.id.wifi_sc);
        remindSwitch = (SwitchCompat) findViewById(R.id.remind_sc);
        remindLayout = (RelativeLayout) findViewById(R.id.remind_rl);
        divider = (View) findViewById(R.id.divider_logoff);
    }

    @Override
    protected void initListener() {
        // This runs before initState attaches the wifi listener, so the setChecked below does not
        // write the value back to prefs.
        titleRight.setVisibility(View.GONE);
        titleLeft.setText(R.string.back);
        titleMiddle.setText(R.string.setting);
        // Any stored non-zero int means checked; the listener below writes only 1 or 0.
        wifiSwitch.setChecked(PrefsHelper.getIntIn(activity, "show_img", "userConfig") != 0);
    }

    @Override
    protected void initState() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleMiddle.setOnClickListener(titleClickListener);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen opens only from the onLoggedIn callback of
                // LoginChecker.requireLogin.
                new LoginChecker(activity, new LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        DetailInfoActivity.start(activity);
                    }
                }).requireLogin();
            }
        });
        pushView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushSetActivity.startPushSet(activity);
            }
        });
        taobaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row acts as a toggle. When authorized, it asks for confirmation before
                // taobaoLogout; otherwise it starts taobaoLogin at once.
                if (isTaobaoLogin()) {
                    final PromptDialog promptDialog = new PromptDialog(activity);
                    promptDialog.setContentText(R.string.login_out_taobao);
                    promptDialog.setCancelText(R.string.cancel_dialog);
                    promptDialog.setSureText(R.string.submit_dialog);
                    promptDialog.sureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            taobaoLogout();
                            promptDialog.dismiss();
                        }
                    });
                    promptDialog.cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            promptDialog.dismiss();
                        }
                    });
                    promptDialog.show();
                } else {
                    taobaoLogin();
                }
            }
        });
        jdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern for the Kepler SDK, with the logged-in state read from its
                // web view service.
                if (KeplerApiManager.getWebViewService().isKeplerLogined()) {
                    final PromptDialog promptDialog = new PromptDialog(activity);
                    promptDialog.setContentText(R.string.login_out_jd);
                    promptDialog.setCancelText(R.string.cancel_dialog);
                    promptDialog.setSureText(R.string.submit_dialog);
                    promptDialog.sureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After cancelAuth the row is redrawn from the SDK's state, and the
                            // toast appears only if the SDK now reports logged out.
                            KeplerApiManager.getWebViewService().cancelAuth(activity);
                            promptDialog.dismiss();
                            refreshJdState();
                            if (!KeplerApiManager.getWebViewService().isKeplerLogined()) {
                                ToastUtil.showUpdatingToast(activity, "已取消授权");
                            }
                        }
                    });
                    promptDialog.cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            promptDialog.dismiss();
                        }
                    });
                    promptDialog.show();
                } else {
                    jdLogin();
                }
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAboutClick(view);
            }
        });
        signOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });
        logoffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, LogoffActivity.class);
                startActivity(intent);
            }
        });

        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as 1 or 0, matching the non-zero check in initListener.
                PrefsHelper.putIntIn(activity, "show_img", isChecked ? 1 : 0, "userConfig");
            }
        });
        remindSwitch.setOnCheckedChangeListener(remindListener);
        remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is empty, so a tap only runs the login check and does nothing after
                // login succeeds.
                new LoginChecker(activity, new LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                    }
                }).requireLogin();
            }
        });
    }

    /**
     * Sends the logout request. Both success and error go to logoutLocally, so local sign-out
     * happens even when the server call fails.
     */
    protected void requestLogout() {

        Response.Listener<BaseModel> listener = new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel model) {
                logoutLocally();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                logoutLocally();
            }
        };
        GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.LOGOUT, BaseModel.class,
                listener, errorListener);
        executeRequest(request, false);
    }

    /**
     * Passes every activity result on to the auth SDK's CallbackContext so login flows it started
     * from this screen, such as showLogin, can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CallbackContext.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initData, because findViewById needs it.
        setContentView(R.layout.activity_setting);
        // clean windowBackground
        getWindow().setBackgroundDrawable(null);
        initData();
        initView();
        initListener();
        initState();
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages and posted runnables so cache-size and login callbacks do not
        // touch views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Delegates to requestVersion; the result only toggles the tip on the about row.
     */
    private void refreshVersion() {
        requestVersion();
    }

    /**
     * The left and right texts of the row follow the AlibcLogin state, and the right text is
     * always made visible. Called at start-up and after every login or logout callback.
     */
    private void refreshTaobaoState() {
        if (isTaobaoLogin()) {
            taobaoView.setmLeftTv(activity.getString(R.string.taobao_authority_yes));
            taobaoView.setRightTv(activity.getString(R.string.authority_out));
        } else {
            taobaoView.setmLeftTv(activity.getString(R.string.taobao_authority_no));
            taobaoView.setRightTv(activity.getString(R.string.authority_go));
        }
        taobaoView.setRightTvVisible(true);
    }

    private boolean isTaobaoLogin() {
        return AlibcLogin.getInstance().isLogin();
    }

    /**
     * Same as refreshTaobaoState, but reads the Kepler login state and updates jdView.
     */
    private void refreshJdState() {
        if (KeplerApiManager.getWebViewService().isKeplerLogined()) {
            jdView.setmLeftTv(activity.getString(R.string.jd_authority_yes));
            jdView.setRightTv(activity.getString(R.string.authority_out));
        } else {
            jdView.setmLeftTv(activity.getString(R.string.jd_authority_no));
            jdView.setRightTv(activity.getString(R.string.authority_go));
        }
        jdView.setRightTvVisible(true);
    }

    /**
     * Both SDK callbacks are posted through the handler so their UI updates run on the main
     * thread, whatever thread the SDK calls from.
     */
    private void jdLogin() {
        LoginListener loginListener = new LoginListener() {
            @Override
            public void authFailed(final int paramInt) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onJdLoginError(paramInt);
                    }
                });
            }

            @Override
            public void authSuccess(final Object paramObject) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onJdAuthSuccess(paramObject);
                    }
                });
            }
        };
        KeplerApiManager.getWebViewService().login(activity, loginListener);
    }

    private void onJdAuthSuccess(Object paramObject) {
        ToastUtil.showUpdatingToast(activity, "授权成功");
        refreshJdState();
    }

    /**
     * Error code 2 is only logged and toasted. Any other code is reported through postRecording;
     * for example code 5 sends con "5" with con2 "jdsq".
     */
    private void onJdLoginError(int paramInt) {
        Log.e("Base2Activity", "onLoginJdError: " + paramInt);
        ToastUtil.showUpdatingToast(activity, "授权失败");
        refreshJdState();
        if (paramInt != 2) {
            postRecording(ApiParams.create("con", "" + paramInt).with("con2", "jdsq"));
        }
    }

    /**
     * On failure the row is refreshed, a toast is shown and the error goes to onTaobaoLoginError.
     * On success only the row and a toast are updated.
     */
    private void taobaoLogin() {
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onFailure(int i, String msg) {
                refreshTaobaoState();
                Log.e("Base2Activity", "淘宝登录失败: " + msg);
                ToastUtil.showUpdatingToast(activity, "授权失败");
                onTaobaoLoginError(i, msg);
            }

            @Override
            public void onSuccess(int i, String msg, String userId) {
                refreshTaobaoState();
                LogUtils.d("Base2Activity", "淘宝登录成功: " + userId);
                ToastUtil.showUpdatingToast(activity, "授权成功");
            }
        });
    }

    /**
     * The row is refreshed on both outcomes, but the toast is shown only on success.
     */
    private void taobaoLogout() {
        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
            @Override
            public void onFailure(int i, String msg) {
                refreshTaobaoState();
            }

            @Override
            public void onSuccess(int i, String msg, String userId) {
                ToastUtil.showUpdatingToast(activity, "已取消授权");
                refreshTaobaoState();
            }
        });
    }

    private void onTaobaoLoginError(int i, String msg) {
        Log.e("Base2Activity", "onLoginTaobaoError: " + i + "," + msg);

        // 10004 is not reported
        if (i == 10004) {
            return;
        }

        // The code and message are joined with "|", and a null message becomes empty; for example
        // i=3 with msg null sends con "3|" with con2 "tbsq".
        postRecording(ApiParams.create("con", i + "|" + (msg == null ? "" : msg)).with("con2", "tbsq"));
    }

    /**
     * Sends the given map as the POST form through the getParams override. A response is only
     * logged, and errors go to the shared default listener.
     */
    private void postRecording(final Map<String, String> params) {
        Response.Listener<BaseModel> listener = new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response != null) {
                    LogUtils.i("Base2Activity", "onResponse: " + response.getRet() + ", " + response.getMes());
                }
            }
        };

        // The TypeToken passes the full BaseModel type to the Gson-based request for parsing.
        GsonTypeRequest request = new GsonTypeRequest<BaseModel>(Request.Method.POST, UrlConfig.POST_RECORDING,
                new TypeToken<BaseModel>() {
                }.getType(), listener, DefaultListeners.getErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        executeRequest(request, false);
    }

    /**
     * Posts through the handler so the toast shows on the main thread; clearCache calls this from
     * its worker thread.
     */
    private void showToast(final String s) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showUpdatingToast(activity, s);
            }
        });
    }

    /**
     * Runs on a worker thread. A missing cache directory is created first, and a failure there is
     * ignored. Files are deleted only when the measured size is above 0, otherwise a no-data toast
     * is shown.
     */
    private void clearCache() {
        new Thread() {
            @Override
            public void run() {
                final File cacheDir = CachePaths.getVolleyCacheDir();
                if (!cacheDir.exists()) {
                    try {
                        cacheDir.mkdirs();
                    } catch (Exception e) {

                    }
                }
                if (CacheSize.getSizeInUnit(cacheDir, 3) > 0) {
                    FileDeleter.clearDir(cacheDir);
                    showToast("缓存已清空");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The size is measured again after deletion so the row shows what
                            // actually remains; this measurement runs on the main thread inside
                            // the posted Runnable.
                            clearView.setRightTv(CacheSize.getSizeInUnit(cacheDir, 3) + "M");
                        }
                    });

                } else {
                    showToast("没有缓存数据");
                }
            }
        }.start();
    }

    /**
     * Only the confirm button starts requestLogout; cancel just closes the dialog.
     */
    private void showLogoutDialog() {
        final LogoutDialog logoutDialog = new LogoutDialog(activity);
        logoutDialog.sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogout();
                logoutDialog.dismiss();
            }
        });
        logoutDialog.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }

    /**
     * Notifies fragments first, through signOut and then onLoginOut, while they can still act. It
     * then clears the login flag, the "userInfo" prefs and the web session, and closes the screen
     * last. Both outcomes of requestLogout end here.
     */
    private void logoutLocally() {

        signOutFragments();
        notifyLoginOut();
        PrefsHelper.putBoolean(activity, "is_login", false);
        PrefsHelper.clearPrefs(activity, "userInfo");
        WebViewUtils.clearSession(this);

        finish();
    }

    /**
     * Same walk as signOutFragments, but for LoginActivity.OnLoginOutListener; a fragment that
     * implements both interfaces gets signOut first and onLoginOut second.
     */
    private void notifyLoginOut() {
        if (AppManager.getInstance().getFragments() != null) {
            for (int i = 0; i < AppManager.getInstance().getFragments().size(); i++) {
                Fragment f = (Fragment) AppManager.getInstance().getFragments().get(i);
                if (f instanceof LoginActivity.OnLoginOutListener) {
                    LoginActivity.OnLoginOutListener callback = (LoginActivity.OnLoginOutListener) f;
                    callback.onLoginOut();
                }
            }
        }
    }


    /**
     * Sends pushSign as the "sign" form field. Errors go to createErrorListener(false), and the
     * response is handled by pushResponseListener.
     */
    protected synchronized void setPushSign(final String pushSign) {
        Response.Listener<BaseModel> listener = pushResponseListener();
        executeRequest(new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.PUSH_SET, BaseModel.class, listener,
                createErrorListener(false)) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("sign", pushSign);
            }
        }, false);
    }

    private Response.Listener<BaseModel> pushResponseListener() {
        Response.Listener<BaseModel> listener = new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                response.getRet();
            }
        };
        return listener;
    }

    /**
     * The TypeToken keeps both generic arguments of BaseModel2 so Gson can parse the nested
     * models.
     */
    private void requestVersion() {
        GsonTypeRequest<BaseModel2<HomeCampaingModel, UpdateModel>> request = new GsonTypeRequest<BaseModel2<HomeCampaingModel,
                UpdateModel>>(Request.Method.POST,
                UrlConfig.GET_DETECTION_VERSION,
                new TypeToken<BaseModel2<HomeCampaingModel, UpdateModel>>() {
                }.getType(),
                versionResponseListener(),
                createDefaultErrorListener()) {
        };
        executeRequest(request, false);
    }

    private Response.Listener<BaseModel2<HomeCampaingModel, UpdateModel>> versionResponseListener() {
        return new Response.Listener<BaseModel2<HomeCampaingModel, UpdateModel>>() {
            @Override
            public void onResponse(BaseModel2<HomeCampaingModel, UpdateModel> response) {
                // Only a ret of 0 changes the tip: a non-empty url from getDataver shows it and an
                // empty one hides it. Any other ret leaves the tip as it was.
                if (response.getRet() == 0) {
                    if (!TextUtils.isEmpty(response.getDataver().getUrl())) {
                        aboutView.setTipVisible(true);
                    } else {
                        aboutView.setTipVisible(false);
                    }
                }
            }
        };
    }

    /**
     * Re-runs each time the screen is shown, so logging in or out on another screen is picked up
     * on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Detached so that setChecked from prefs does not fire remindListener, which would send a
        // push request and show a toast. It is reattached below.
        remindSwitch.setOnCheckedChangeListener(null);
        if (LoginState.isLoggedIn(activity)) {
            signOutView.setVisibility(View.VISIBLE);
            logoffView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            boolean pushSign = PrefsHelper.getBooleanIn(activity, "push_sign", "userConfig", false);
            // The switch is reloaded only when logged in; when logged out it keeps its current
            // position.
            remindSwitch.setChecked(pushSign);
        } else {
            signOutView.setVisibility(View.GONE);
            logoffView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        remindSwitch.setOnCheckedChangeListener(remindListener);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * The clicked view is ignored; both this row and a single title tap open AboutActivity.
     */
    private void onAboutClick(View view) {
        AboutActivity.start(activity);
    }

}
