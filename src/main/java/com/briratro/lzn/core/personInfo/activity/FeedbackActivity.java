/*
 * Collects free-text feedback and posts it to the server. onCreate runs initView, initData,
 * initListener and initState in that order. initData injects the annotated views, so the title
 * setup in initListener depends on it running first. While the screen is resumed, a checker thread
 * tracks whether the input is valid. A tap on submit re-checks the length before submitFeedback
 * sends a POST, whose response listener hides the loading dialog and then either finishes or shows
 * the server's message.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.LoginButtonThread;
import com.briratro.lzn.core.login.LoginStatusProvider;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonRequest;

import java.util.Map;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseFragActivity {

    @ViewInject(R.id.title_left)
    private TextView titleLeft;//头部标题
    @ViewInject(R.id.title_right)
    private TextView titleRight;
    @ViewInject(R.id.title_middle)
    private TextView titleMiddle;

    @ViewInject(R.id.feedback_et)
    private EditText feedbackEditText;//编辑框
    @ViewInject(R.id.feedback_submit_tv)
    private TextView submitView;
    private LoginButtonThread inputChecker;

    /**
     * Convenience launcher that adds no extras, since this screen reads nothing from its intent.
     */
    public static void start(Context context) {
        final Intent starter = new Intent(context, FeedbackActivity.class);
        context.startActivity(starter);
    }

    /**
     * 反馈回调
     */
    private Response.Listener<BaseModel> createResponseListener() {
        // Success is ret == 0, which shows the confirmation toast and closes the activity. Any
        // other ret keeps the screen open with the typed text intact and shows the server's
        // message instead.
        return new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                loadingDialog.hideLoading();
                if (response.getRet() == 0) {
                    ToastUtil.showUpdatingToast(FeedbackActivity.this, getResources().getText(R.string.feed_ok));
                    finish();
                } else {
                    ToastUtil.showUpdatingToast(FeedbackActivity.this, response.getMes());
                }
            }
        };
    }

    /**
     * 提交反馈
     */
    protected synchronized void submitFeedback(final String txt) {
        // On success the response listener above hides this dialog, so it stays up at least until
        // a response arrives.
        loadingDialog.showLoading();
        GsonRequest<BaseModel> gsonRequest = new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.FEED_BACK,
                BaseModel.class, createResponseListener(), createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                // The text goes out untrimmed under the form key con; trimming is used only for
                // the length checks.
                final ApiParams params = new ApiParams().with("con", txt);
                return params;
            }
        };
        executeRequest(gsonRequest, false);
    }

    @OnClick(R.id.iv_left_titlebar)
    public void back(View view) {
        finish();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Fills every @ViewInject field and binds the @OnClick methods. Until this runs the view
        // fields are null, which is why initListener must be called after it.
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        titleLeft.setText(R.string.back);
        titleMiddle.setText(getResources().getString(R.string.feedback));
        titleRight.setVisibility(View.GONE);
    }

    @Override
    protected void initState() {

    }

    // Starts a checker that updates the submit view according to the current input
    protected void startInputWatcher() {
        inputChecker = new LoginButtonThread(submitView, new LoginStatusProvider() {
            @Override
            public boolean isLoggedIn() {
                return isInputValid();
            }
        });
        inputChecker.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initData();
        initListener();
        initState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, asking the checker to stop whenever the screen leaves the
        // foreground.
        inputChecker.requestStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh checker is built on every resume rather than restarting the one stopped in
        // onPause.
        inputChecker = null;
        startInputWatcher();
    }

    protected boolean isInputValid() {

        // Requires a trimmed length of at least six, the same bound submit expresses as < 6. For
        // example, "  abcde " trims to 5 and fails, while "abcdef" passes.
        return feedbackEditText.getText().toString().trim().length() > 5;
    }

    @OnClick(R.id.btn_submit)
    public void submit(View view) {
        final String txt = feedbackEditText.getText().toString();
        // Uses the same threshold as isInputValid: "  abcde " trims to length 5, shows the
        // feed_error toast and sends nothing.
        if (txt.trim().length() < 6) {
            ToastUtil.showUpdatingToast(this, getResources().getText(R.string.feed_error));
            return;
        }
        submitFeedback(txt);
    }

}
