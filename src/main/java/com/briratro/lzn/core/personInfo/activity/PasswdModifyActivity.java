/*
 * Changes the account password. The user types the old and new passwords, each checked for 6 to 12
 * characters after trimming; both are passed through CryptoUtil.encrypt and sent as oldpwd and
 * newpwd in a POST. ViewUtils.inject in initData binds the views and the back and submit handlers.
 * On each resume a LoginButtonThread is started with the submit view and a provider that reports
 * isInputValid; on pause it is asked to stop. The server's message is shown as a toast in both
 * outcomes, and a zero return code also closes the screen.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.briratro.lzn.R;
import com.briratro.lzn.crypto.CryptoUtil;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.LoginButtonThread;
import com.briratro.lzn.core.login.LoginStatusProvider;
import com.briratro.lzn.core.login.ui.DoubleRightView;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.log.Logger;
import com.briratro.lzn.log.LoggerHolder;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.util.Map;

public class PasswdModifyActivity extends BaseFragActivity {
    @ViewInject(R.id.title_left)
    private TextView titleLeftView;
    @ViewInject(R.id.title_right)
    private TextView titleRightView;
    @ViewInject(R.id.title_middle)
    private TextView titleMiddleView;
    @ViewInject(R.id.passwd_old_et)
    private DoubleRightView oldPwdView;
    @ViewInject(R.id.passwd_summit_tv)
    private TextView submitView;
    @ViewInject(R.id.passwd_new_et)
    private DoubleRightView newPwdView;
    private LoginButtonThread waitThread;
    private Logger logger = LoggerHolder.getInstance("PasswdModifyActivity");
    
    /**
     * Starts this screen from any Context without extras.
     */
    public static void launch(Context from){
        Intent intent = new Intent(from, PasswdModifyActivity.class);
        from.startActivity(intent);
    }
    
	/**
	 * Dismisses the dialog first. Return code 0 shows the server message and finishes; any other
	 * code shows the message and leaves the form open for another try.
	 */
	private Response.Listener<BaseModel> createResponseListener() {
		return new Response.Listener<BaseModel>() {
		@Override
		public void onResponse(BaseModel response) {
			loadingDialog.dismiss();
			if(response.getRet() == 0){
				ToastUtil.showUpdatingToast(PasswdModifyActivity.this, response.getMes());
				PasswdModifyActivity.this.finish();
			}else{
				ToastUtil.showUpdatingToast(PasswdModifyActivity.this, response.getMes());
			}
		   }
		};
	}

	/**
	 * The TypeToken gives GsonTypeRequest the full BaseModel type to parse into. getParams builds
	 * the form body from the final arguments, which by this point already hold the encrypted
	 * values from submit.
	 */
	protected synchronized void submitPassword(final String oldPassword,final String newPassword) {
		loadingDialog.show();
		executeRequest(new GsonTypeRequest<BaseModel>(Request.Method.POST,
				UrlConfig.POST_MODIFY_PWD, new TypeToken<BaseModel>() {
				}.getType(), createResponseListener(),
				createDefaultErrorListener()) {

			@Override
			protected Map<String, String> getParams() {
				ApiParams apiParams = new ApiParams();
				return apiParams.with("oldpwd", oldPassword)
						.with("newpwd", newPassword);
			}
		}, false);
	}
    
    @OnClick(R.id.title_left)
    public void back(View v){
        finish();
    }
    
    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        titleLeftView.setText(getResources().getText(R.string.back));
        titleRightView.setVisibility(View.GONE);
        titleMiddleView.setText(getResources().getText(R.string.passwd_modify));
    }

    @Override
    protected void initState() {
    }

	/**
	 * The length rule used by the watcher: both trimmed passwords must be 6 to 12 characters
	 * inclusive, so lengths 5 or 13 fail while 6 and 12 pass. Unlike submit, this does not reject
	 * equal old and new passwords.
	 */
	protected boolean isInputValid() {
		String oldPwd = oldPwdView.getText().toString().trim();
		String newPwd = newPwdView.getText().toString().trim();
		if (newPwd.length() < 6 || newPwd.length() > 12 || oldPwd.length() < 6
				|| oldPwd.length() > 12) {
			return false;
		} else {
			return true;
		}

	}
    /**
     * initView runs before initData here, but since initView is empty, the injection still happens
     * before initListener touches the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwd_modify);
        initView();
        initData();
        initListener();
        initState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.infoIfDebug("ondestroy-----" + waitThread.hashCode() + "====" + waitThread.getId() + "---------" + waitThread.getName() + "-----" + waitThread.isAlive() + "-----" + waitThread.isInterrupted());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key event as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        // Back closes the screen; other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        waitThread.requestStop();
        logger.infoIfDebug(waitThread.getId() + "---------" + waitThread.getName() + "-----" + waitThread.isAlive());
        logger.infoIfDebug("onpause" + waitThread.hashCode() + "====" + waitThread.getId() + "---------" + waitThread.getName() + "-----" + waitThread.isAlive() + "-----" + waitThread.isInterrupted());
    }

    @Override
    protected void onResume() {
        // The old reference is cleared and a new watcher started before the log line below reads
        // waitThread, so that line depends on this order.
        super.onResume();
        waitThread = null;
        startValidationWatcher();
        logger.infoIfDebug("onResume" + waitThread.hashCode() + "====" + waitThread.getId() + "---------" + waitThread.getName() + "-----" + waitThread.isAlive() + "-----" + waitThread.isInterrupted());
    }
    
    protected void startValidationWatcher() {
        waitThread = new LoginButtonThread(submitView, new LoginStatusProvider() {
            @Override
            public boolean isLoggedIn() {
                return isInputValid();
            }
        });
        waitThread.start();
    }

    /**
     * Checks run in order: identical passwords are rejected first, then any length outside 6 to
     * 12. For example, old "abcdef" and new "abcdef" give the conflict toast even though both
     * lengths pass.
     */
    @OnClick(R.id.passwd_summit_tv)
    public void submit(View v){
        String oldPwd = oldPwdView.getText().toString().trim();
        String newPwd = newPwdView.getText().toString().trim();
        if(oldPwd.equals(newPwd)){
            ToastUtil.showUpdatingToast(PasswdModifyActivity.this, getResources().getText(R.string.passwd_conflict));
            return;
        }else if(oldPwd.length() < 6 || oldPwd.length() > 12 || newPwd.length() < 6 || newPwd.length() > 12){
            ToastUtil.showUpdatingToast(PasswdModifyActivity.this, getResources().getText(R.string.passwd_error));
        }else{
            String old = "";
            String neu = "";
            try {
                old = CryptoUtil.encrypt(oldPwd);
                neu = CryptoUtil.encrypt(newPwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            submitPassword(old, neu);
        }
    }
}
