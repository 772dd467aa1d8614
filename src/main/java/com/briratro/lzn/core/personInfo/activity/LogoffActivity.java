/*
 * Shows the account-cancellation screen and, when the email text is tapped, opens a mail composer
 * addressed to support. onCreate calls initData before initView, so the title and email views are
 * looked up before initListener sets their text and initState attaches the click handlers. Each
 * override calls its super method first.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.SimpleFragActivity;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.config.LoginState;

/**
 * 注销
 */
public class LogoffActivity extends SimpleFragActivity {
    private TextView titleLeft;
    private TextView titleRight;
    private TextView titleMiddle;

    private TextView emailView;

    @Override
    protected void initData() {
        super.initData();
        // findViewById only finds these views once setContentView has run, which onCreate does
        // before calling this.
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleMiddle = (TextView) findViewById(R.id.title_middle);
        titleRight = (TextView) findViewById(R.id.title_right);

        emailView = (TextView) findViewById(R.id.email_tv);
    }

    @Override
    protected void initListener() {
        super.initListener();
        titleLeft.setText(R.string.back);
        titleMiddle.setText(R.string.login_off);
        titleRight.setVisibility(View.GONE);
    }

    @Override
    protected void initState() {
        super.initState();
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLogoffEmail();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logoff);
        initData();
        initView();
        initListener();
        initState();
    }

    private void sendLogoffEmail() {
        // userName is null when no nickname is recorded; a nickname missing from the userInfo
        // prefs yields the default "".
        final String userName = LoginState.hasNickName(LogoffActivity.this) ? PrefsHelper.getStringIn(this, "nickName", "",
                "userInfo") : null;
        // ACTION_SENDTO with a mailto URI restricts the handlers to email apps.
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "申请账号注销");
        // isEmpty covers both null and "", so the body line is added only for a real nickname.
        if (!TextUtils.isEmpty(userName)) {
            intent.putExtra(Intent.EXTRA_TEXT, "用户名: " + userName);
        }
        // startActivity throws when no app handles mailto; the exception is swallowed, so the tap
        // then does nothing.
        try {
            startActivity(intent);
        } catch (Exception ignored) {
        }

    }
}
