/*
 * Lets the user change their bound phone number in two phases that share one screen. In the first
 * phase, the user confirms ownership of the current number with a code sent to it. In the second,
 * the user binds a new number with another code. newPhaseActive chooses which send and check
 * endpoints run. A successful old-number check returns a "codes" value, stored in verifyCodes,
 * which both new-number requests send along with the number. Edits to either input refresh
 * canCommit through the shared text watcher. Each send starts a countdown on the send button, and
 * any send failure or request error ends it early.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.util.InputValidator;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.regist.model.CodeModel;
import com.briratro.lzn.ui.MTextView;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户修改绑定手机号
 */
public class ModifyTelActivity extends BaseFragActivity {

    /**
     * Seconds shown by the resend countdown. With 89 the button reads 89, 88 … 1, one step per
     * second, and it becomes clickable again when the value reaches 0.
     */
    private final int countdownStart = 89;
    private Handler handler = new Handler();
    private TextView titleLeft;
    private TextView titleRight;
    private TextView titleMiddle;
    private TextView tipTop;
    private TextView sendButton;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView commitButton;
    private MTextView bottomTip;
    /**
     * Token returned by a successful old-number check; sent as "codes" with every new-number
     * request.
     */
    private String verifyCodes;
    /**
     * The stored bound number, read in initView only to show it in the top tip.
     */
    private String oldTel;
    /**
     * Last number a code was requested for, in either phase; commitChange accepts only this exact
     * number.
     */
    private String newTel;
    /**
     * Mirrors isInputValid as of the last input change, and is recomputed on every edit of either
     * field.
     */
    private boolean canCommit;
    /**
     * False for the old-number phase, and true once showNewTelStage runs; nothing sets it back to
     * false.
     */
    private boolean newPhaseActive;
    int countdownRemaining;
    /**
     * Attached to both the phone and code inputs, so any edit re-evaluates whether commit is
     * allowed.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateCommitButton();
        }
    };

    /**
     * Each run either shows the current count and schedules itself one second later, or at 0
     * restores the send button's text, color and clickability.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownRemaining == 0) {
                sendButton.setClickable(true);
                sendButton.setText(getResources().getString(R.string.send_again));
                sendButton.setTextColor(getResources().getColor(R.color.bind_phone_send_code));
                handler.removeCallbacks(this);
            } else {
                sendButton.setText(countdownRemaining + getResources().getString(R.string.count));
                sendButton.setTextColor(getResources().getColor(R.color.bind_phone_count_down));
                countdownRemaining--;
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * One listener is shared by the back title, the send button and the commit button, and the
     * switch is on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    confirmExit();
                    break;
                case R.id.bind_tel_send_again:
                    // Sends a verification code for the current phase.
                    sendCode();
                    break;
                case R.id.bind_tel_commit:
                    commitChange();
                    break;
            }
        }
    };

    /**
     * The typed number is posted as "phone". Only a failure reply is handled, by the shared send
     * listener.
     */
    private void sendOldTelCode(final String tel) {
        final GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.SEND_OLDTEL_CODE, BaseModel.class, createSendListener(),
                createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("phone", tel);
            }
        };
        executeRequest(request, false);
    }

    private void checkOldTelCode(final String tel, final String code) {
        Type type = new TypeToken<BaseModel<CodeModel>>() {
        }.getType();
        final GsonTypeRequest request = new GsonTypeRequest<BaseModel<CodeModel>>(Request.Method.POST, UrlConfig.CHECK_OLDTEL_CODE,
                type, createCheckOldListener(), createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("phone", tel).with("code", code);
            }

            // When ret is non-zero, builds a BaseModel with just ret and mes and null data. This
            // lets the listener show mes without parsing a data body. When ret is 0, or when
            // reading the JSON throws, the normal Gson parse runs.
            @Override
            protected Response<BaseModel<CodeModel>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString =
                            new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers));
                    JSONObject result = new JSONObject(jsonString);
                    int ret = result.optInt("ret");
                    if (0 != ret) {
                        String mes = result.optString("mes");
                        BaseModel model = new BaseModel<CodeModel>(ret, mes, null);
                        return Response.success(model, HttpHeaderParser.parseCacheHeaders(response));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return super.parseNetworkResponse(response);
            }
        };
        executeRequest(request, false);
    }

    private void sendNewTelCode(final String tel) {
        final GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.SEND_NEW_TEL_CODE, BaseModel.class, createSendListener(),
                createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                // Sends the token from the old-number check so the new-number code is tied to the
                // verified old number.
                return new ApiParams().with("phone", tel).with("codes", verifyCodes);
            }
        };
        executeRequest(request, false);
    }

    private void checkNewTelCode(final String tel, final String code) {
        final GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.CHECK_NEW_TEL_CODE, BaseModel.class, createCheckNewListener(),
                createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("phone", tel).with("code", code).with("codes", verifyCodes);
            }
        };
        executeRequest(request, false);
    }

    /**
     * Success replies are ignored. A non-zero ret shows the server message and ends the countdown
     * at once so the user can retry.
     */
    private Response.Listener<BaseModel> createSendListener() {
        return new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response.getRet() != 0) {
                    ToastUtil.showUpdatingToast(ModifyTelActivity.this, response.getMes());
                    stopCountdown();
                }
            }
        };
    }

    private Response.Listener<BaseModel<CodeModel>> createCheckOldListener() {
        return new Response.Listener<BaseModel<CodeModel>>() {
            @Override
            public void onResponse(BaseModel<CodeModel> response) {
                loadingDialog.dismissLoading();
                if (response.getRet() == 0) {
                    // Needs the data body, which the custom parse leaves null only when ret is
                    // non-zero, so this branch gets parsed data.
                    verifyCodes = response.getData().getCodes();
                    showNewTelStage();
                } else {
                    ToastUtil.showUpdatingToast(ModifyTelActivity.this, response.getMes());
                }
            }
        };
    }

    private Response.Listener<BaseModel> createCheckNewListener() {
        return new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                loadingDialog.dismissLoading();
                if (response.getRet() == 0) {
                    // Saves the new number under "tel" in "userInfo", which initView reads as the
                    // current number next time, and then closes the screen.
                    PrefsHelper.putStringIn(ModifyTelActivity.this, "tel", newTel, "userInfo");
                    finish();
                } else {
                    ToastUtil.showUpdatingToast(ModifyTelActivity.this, response.getMes());
                }

            }
        };
    }

    private void startCountdown() {
        sendButton.setClickable(false);
        countdownRemaining = countdownStart;
        // Removing any pending tick first keeps one chain of runs; otherwise a second send would
        // make the count fall two steps per second.
        handler.removeCallbacks(countdownTask);
        handler.post(countdownTask);
    }

    private void stopCountdown() {
        // Setting the count to 0 and posting a run right away restores the send button immediately
        // instead of after the next tick.
        countdownRemaining = 0;
        handler.removeCallbacks(countdownTask);
        handler.post(countdownTask);
    }

    /**
     * Switches the commit button's look and canCommit together, so what the button shows matches
     * what commitChange will accept.
     */
    private void updateCommitButton() {
        boolean valid = isInputValid();
        if (valid) {
            commitButton.setBackgroundResource(R.drawable.bind_phone_btn_enable);
            commitButton.setTextColor(getResources().getColor(R.color.bind_phone_btn_text_enable));
            canCommit = true;
        } else {
            commitButton.setBackgroundResource(R.drawable.bind_phone_btn_disable);
            commitButton.setTextColor(getResources().getColor(R.color.bind_phone_btn_text_disable));
            canCommit = false;
        }
    }

    @Override
    protected void onRequestError(VolleyError error) {
        Log.e("ModifyTelActivity", "onErrorResponse:" + error);
        super.onRequestError(error);
        // Only when a countdown is still running is it stopped, so the send button is usable again
        // after a failed request.
        if (countdownRemaining != 0) {
            stopCountdown();
        }
    }

    @Override
    protected void initView() {
        // An empty stored value leaves the top tip at its layout text.
        oldTel = PrefsHelper.getStringIn(this, "tel", "", "userInfo");
        if (!TextUtils.isEmpty(oldTel)) {
            tipTop.setText("原手机号为:" + oldTel);
        }
    }

    @Override
    protected void initData() {
        // Must run before initView, which writes into tipTop; onCreate calls it first for that
        // reason.
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleRight = (TextView) findViewById(R.id.title_right);
        titleMiddle = (TextView) findViewById(R.id.title_middle);
        tipTop = (TextView) findViewById(R.id.tv_top_tip);
        sendButton = (TextView) findViewById(R.id.bind_tel_send_again);
        phoneInput = (EditText) findViewById(R.id.bind_tel_et);
        codeInput = (EditText) findViewById(R.id.bind_tel_code_et);
        commitButton = (TextView) findViewById(R.id.bind_tel_commit);
        bottomTip = (MTextView) findViewById(R.id.tv_bottom_tip);
    }

    @Override
    protected void initListener() {
        titleLeft.setText(R.string.back);
        titleMiddle.setText(getResources().getString(R.string.modify_tel_no));
        titleRight.setVisibility(View.GONE);
        bottomTip.setMText(getString(R.string.cannot_receive_code));
    }

    @Override
    protected void initState() {
        findViewById(R.id.title_left).setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);
        phoneInput.addTextChangedListener(phoneWatcher);
        codeInput.addTextChangedListener(phoneWatcher);
    }

    /**
     * 发送验证码到手机上
     */
    void sendCode() {
        // The number is trimmed and normalized before the format check. The result is kept in
        // newTel even when it is the old number, because commitChange compares against it.
        newTel = InputValidator.normalizePhone(phoneInput.getText().toString().trim());
        if (!TextUtils.isEmpty(newTel) && InputValidator.isPhone(newTel)) {
            if (newPhaseActive) {
                sendNewTelCode(newTel);
            } else {
                sendOldTelCode(newTel);
            }
            // The countdown starts as soon as the request is queued; the send listener or
            // onRequestError stops it if sending fails.
            startCountdown();
        } else {
            ToastUtil.showUpdatingToast(this, getResources().getString(R.string.tel_error));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_tel);
        initData();
        initView();
        initListener();
        initState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks and any delayed finish so none of them run against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through confirmExit so the new-number phase asks before leaving.
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 提交修改结果
     */
    void commitChange() {
        String tel = InputValidator.normalizePhone(phoneInput.getText().toString().trim());
        String code = codeInput.getText().toString().trim();
        // Besides valid input, the typed number must equal the one a code was last sent to. For
        // example, if a code was sent to one number and the field was then edited to another, the
        // commit is refused with tel_code_error.
        if (canCommit && !TextUtils.isEmpty(tel) && tel.equals(newTel)) {
            if (newPhaseActive) {
                checkNewTelCode(tel, code);
            } else {
                checkOldTelCode(tel, code);
            }
        } else {
            ToastUtil.showUpdatingToast(this, getResources().getString(R.string.tel_code_error));
        }
    }

    /**
     * 显示新手机界面
     */
    void showNewTelStage() {
        newPhaseActive = true;
        // Cancels the old-phase countdown so the send button can request a code for the new number
        // right away.
        handler.removeCallbacks(countdownTask);
        tipTop.setText("验证成功，请绑定新手机号");
        bottomTip.setText("完成修改后，后续登录使用新手机号才能登录");
        // Clearing the inputs fires the shared text watcher, which turns canCommit back to false
        // for the new phase.
        phoneInput.setText("");
        phoneInput.setHint("请输入新手机号");
        phoneInput.requestFocus();
        codeInput.setText("");
        commitButton.setText("完成修改");
        commitButton.setBackgroundResource(R.drawable.bind_phone_btn_disable);
        commitButton.setTextColor(getResources().getColor(R.color.bind_phone_btn_text_disable));
        sendButton.setText(getString(R.string.send_code_bind));
        sendButton.setTextColor(getResources().getColor(R.color.bind_phone_send_code));
        sendButton.setClickable(true);
    }

    protected boolean isInputValid() {
        String tel = InputValidator.normalizePhone(phoneInput.getText().toString().trim());
        String code = codeInput.getText().toString().trim();
        // Both fields are checked after the same trim and normalization used when sending and
        // committing.
        return InputValidator.isPhone(tel) && InputValidator.isVerifyCode(code);
    }

    public void confirmExit() {
        // Only the new-number phase asks for confirmation, because leaving there gives up the
        // completed old-number check and identity must be verified again.
        if (newPhaseActive) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确认返回，修改手机号需重新验证身份信息");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确认返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On confirmation the finish is posted 100 ms later instead of being called
                    // inside the dialog callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                }
            });
            AlertDialog alertDialog = builder.show();
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources()
                    .getColor(R.color.dialog_negative));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(
                    R.color.dialog_positive));
        } else {
            finish();
        }

    }
}
