/*
 * Lets the user change their nickname and sends it to the server in a form POST. ViewUtils.inject
 * in initData binds the fields and click handlers from their annotations. If LoginState reports a
 * nickname, the edit field is pre-filled from the "nickName" entry of the "userInfo" preferences.
 * On each resume a LoginButtonThread is started with the submit view and a provider that reports
 * isNicknameValid; on pause it is asked to stop. A submit tap checks the trimmed text, keeps it in
 * nickName and posts it. A zero return code stores the name locally and closes the screen; any
 * other code shows the server message.
 */
package com.briratro.lzn.core.personInfo.activity;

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
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.LoginButtonThread;
import com.briratro.lzn.core.login.LoginStatusProvider;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.util.InputValidator;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonRequest;

import java.util.Map;

public class NicknameActivity extends BaseFragActivity {
    @ViewInject(R.id.title_left)
    private TextView titleLeftView;
    @ViewInject(R.id.title_right)
    private TextView titleRightView;
    @ViewInject(R.id.title_middle)
    private TextView titleMiddleView;
    @ViewInject(R.id.submit_nick_name)
    private TextView submitView;
    @ViewInject(R.id.nick_name_et)
    private EditText nickNameEdit;
    private LoginButtonThread waitThread;
    private String nickName;

    /**
     * The loading dialog is dismissed before either branch, so it does not stay up after a reply.
     * The preference write uses the nickName field set in submit, not anything from the response.
     */
    private Response.Listener<BaseModel> createResponseListener() {
        return new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                loadingDialog.dismiss();
                if (response.getRet() == 0) {
                    PrefsHelper.putStringIn(NicknameActivity.this, "nickName", nickName, "userInfo");
                    NicknameActivity.this.finish();
                } else {
                    ToastUtil.showUpdatingToast(NicknameActivity.this, response.getMes());
                }
            }
        };
    }

    /**
     * Shows the loading dialog, then queues a POST to the name-setting URL with a single name
     * parameter; the dialog is closed by the listener from createResponseListener.
     */
    protected synchronized void updateNickname(final String nickname) {
        loadingDialog.show();
        executeRequest(new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.NAME_SET,
                BaseModel.class, createResponseListener(), createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                ApiParams apiParams = new ApiParams();
                return apiParams.with("name", nickname);
            }

        }, false);
    }

    @OnClick(R.id.title_left)
    public void back(View v) {
        finish();
    }

    @Override
    protected void initView() {
    }

    /**
     * Must run before initListener, which reads the injected views; initView runs first in
     * onCreate but is empty here.
     */
    @Override
    protected void initData() {
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        titleLeftView.setText(getResources().getText(R.string.back));
        titleRightView.setVisibility(View.GONE);
        titleMiddleView.setText(getResources().getString(R.string.nickname_set));
        if (LoginState.hasNickName(this)) {
            nickNameEdit.setText(PrefsHelper.getStringIn(this, "nickName", "", "userInfo"));
            // Moves the cursor to the end of the restored text, so a six-character name leaves it
            // at index 6.
            nickNameEdit.setSelection(nickNameEdit.getText().length());
        }
    }

    @Override
    protected void initState() {
    }

    /**
     * The provider's isLoggedIn answer is the nickname check here, not a login state; the thread
     * is handed the submit view.
     */
    protected void startInputWatcher() {
        waitThread = new LoginButtonThread(submitView, new LoginStatusProvider() {
            @Override
            public boolean isLoggedIn() {
                return isNicknameValid();
            }
        });
        waitThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        initView();
        initData();
        initListener();
        initState();

    }

    @Override
    protected void onPause() {
        super.onPause();
        waitThread.requestStop();
    }

    /**
     * waitThread is only ever assigned here, so onPause relies on a resume having happened first.
     * Each return to the screen drops the reference to the thread stopped in onPause and starts a
     * new one instead of reusing it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        waitThread = null;
        startInputWatcher();
    }

    protected boolean isNicknameValid() {
        String nickname = nickNameEdit.getText().toString().trim();
        return InputValidator.getInstance().isValidNickname(nickname);
    }

    /**
     * Applies the same check as isNicknameValid to the exact trimmed text that will be sent, and
     * keeps that text in nickName for the success handler.
     */
    @OnClick(R.id.submit_nick_name)
    public void submit(View v) {
        String nickname = nickNameEdit.getText().toString().trim();

        if (InputValidator.getInstance().isValidNickname(nickname)) {
            nickName = nickname;
            updateNickname(nickname);
        } else {
            ToastUtil.showUpdatingToast(this, getResources().getString(R.string.nickname_not_pass));
        }
    }
}
