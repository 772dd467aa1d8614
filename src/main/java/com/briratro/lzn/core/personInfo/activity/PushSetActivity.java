/*
 * Shows two switches for push notifications, one for recommended pushes and one for a quiet
 * period, loaded from the userConfig preferences with true as the default. Each toggle acts on the
 * push SDK's PushManager at once and stores its new state locally. When the screen pauses, a
 * background thread reads both stored flags and, for a logged-in user, posts them with the push
 * client id to the server.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonRequest;

import java.util.Map;

public class PushSetActivity extends BaseFragActivity {
    /**
     * These fields and the back handler are bound by ViewUtils.inject in initData and stay null
     * until it runs.
     */
    @ViewInject(R.id.title_left)
    private TextView titleLeft;

    @ViewInject(R.id.title_right)
    private TextView titleRight;

    @ViewInject(R.id.title_middle)
    private TextView titleMiddle;

    @ViewInject(R.id.tese_sc)
    private SwitchCompat teseSwitch;

    @ViewInject(R.id.silience_sc)
    private SwitchCompat silenceSwitch;

    @OnClick(R.id.title_left)
    public void back(View v) {
        finish();
    }

    public static void startPushSet(Context context) {
        context.startActivity(new Intent(context, PushSetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushset);

        initView();
        initData();
        initListener();
        initState();

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Must run before initListener, which sets text and checked state on the injected views.
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        titleLeft.setText(R.string.back);
        titleMiddle.setText(getResources().getString(R.string.push_set));
        titleRight.setVisibility(View.GONE);
        // Checked state is set before initState attaches listeners, so loading saved values does
        // not call PushManager or rewrite preferences.
        teseSwitch.setChecked(PrefsHelper.getBooleanIn(this, "push_recom", "userConfig", true));
        silenceSwitch.setChecked(PrefsHelper.getBooleanIn(this, "push_quiet", "userConfig", true));

    }

    @Override
    protected void initState() {
        teseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                boolean isTurnedOn = PushManager.getInstance().isPushTurnedOn(PushSetActivity
                        .this);

                // Push is started only when it is off and stopped only when it is on, so the SDK
                // is called only when its state has to change.
                if (isChecked) {
                    if (!isTurnedOn) {
                        PushManager.getInstance().turnOnPush(PushSetActivity.this);
                    }
                } else {
                    if (isTurnedOn) {
                        PushManager.getInstance().turnOffPush(PushSetActivity.this);
                    }
                }

                PrefsHelper.putBoolean(PushSetActivity.this, "push_recom", isChecked);

            }
        });

        silenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean isTurnedOn = PushManager.getInstance().isPushTurnedOn(PushSetActivity
                        .this);

                // Turning quiet mode on also turns push on, then re-reads the push state and sets
                // the quiet window only if push actually came on.
                if (isChecked) {
                    if (!isTurnedOn) {
                        PushManager.getInstance().turnOnPush(PushSetActivity.this);
                    }

                    isTurnedOn = PushManager.getInstance().isPushTurnedOn(PushSetActivity.this);
                    if (isTurnedOn) {
                        // Passes 22 and 9 to setSilentTime; the unchecked branch passes 22 and 0,
                        // and only while push is on.
                        PushManager.getInstance().setSilentTime(PushSetActivity.this, 22, 9);
                    }
                } else {
                    if (isTurnedOn) {
                        PushManager.getInstance().setSilentTime(PushSetActivity.this, 22, 0);
                    }
                }

                PrefsHelper.putBoolean(PushSetActivity.this, "push_quiet", isChecked);

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The worker thread reads the stored flags and calls updatePushSettings itself, off the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean is_set = PrefsHelper.getBoolean(PushSetActivity.this, "push_set");

                boolean is_lowNotify = PrefsHelper.getBoolean(PushSetActivity.this,
                        "push_low_notify");

                // A stored true maps to "0" and false to "1", so a switched-on option is sent as
                // "0".
                String tese = PrefsHelper.getBooleanOr(PushSetActivity.this, "push_recom", true) ? "0" : "1";

                String silience = PrefsHelper.getBooleanOr(PushSetActivity.this, "push_quiet", true) ? "0" : "1";
                // Logged-out users keep only the local settings; nothing is sent.
                if (LoginState.isLoggedIn(PushSetActivity.this)) {
                    updatePushSettings(tese, silience);// 线上
                }
            }
        }).start();

    }

    private Response.Listener<BaseModel> createPushListener() {
        return new Response.Listener<BaseModel>() {
            public void handleResult(BaseModel model) {
                model.getRet();
            }
            @Override
            public void onResponse(BaseModel baseModel) {
                handleResult(baseModel);
            }

        };
    }

    /**
     * synchronized on the activity, so worker threads from repeated pauses enqueue their requests
     * one at a time.
     */
    protected synchronized void updatePushSettings(final String recomValue, final String quietValue) {
        executeRequest(new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.PUT_PUSH, BaseModel.class, createPushListener(), createErrorListener(false)) {

            @Override
            protected Map<String, String> getParams() {
                // pricegod carries the recommendation flag and quiet carries the quiet-mode flag;
                // clientid falls back to an empty string when none is stored.
                return new ApiParams().with("pricegod", recomValue).with("quiet", quietValue)
                        .with("clientid", PrefsHelper.getStringIn(PushSetActivity.this
                                .activity, "clientId", "", "userConfig"));

            }
        }, false);
    }
}
