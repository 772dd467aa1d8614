/*
 * Polls a LoginStatusProvider every 300 ms on a background thread and, only when the state flips,
 * posts 1002 (logged in) or 1001 (logged out) to a static Handler that restyles the button. The
 * button is held in a static field, so the most recently constructed thread owns it; requestStop
 * ends polling and clears that field if this thread still owns it.
 */
package com.briratro.lzn.core.login;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.log.Logger;
import com.briratro.lzn.log.LoggerHolder;

/**
 * @describe 登录状态跟踪线程
 * @类名 LoginButtonThread
 */
public class LoginButtonThread extends Thread {
    private static TextView loginButton;
    private TextView boundButton;
    private LoginStatusProvider status;
    private boolean loggedIn;
    private Logger logger = LoggerHolder.getInstance("ButtonThread");

    public LoginButtonThread(TextView loginButton, LoginStatusProvider status) {
        LoginButtonThread.loginButton = loginButton;
        this.boundButton = loginButton;
        this.status = status;
    }

    private volatile boolean stopped = false;


    public void requestStop() {
        this.stopped = true;
        // This check stops an older thread from detaching a button that a newer thread registered.
        if (LoginButtonThread.loginButton == boundButton) {
            LoginButtonThread.loginButton = null;
        }
    }

    public boolean isLoggedIn() {
        return status.isLoggedIn();
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that first loads
     * this class.
     */
    public static Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // After requestStop, messages still queued find no button and are dropped.
            if (loginButton == null) {
                return;
            }
            switch (msg.what) {

                case 1001:
                    loginButton.setBackgroundResource(R.drawable.bind_phone_btn_disable);
                    loginButton.setTextColor(AppInitializer.application.getResources().getColor(R.color.bind_phone_btn_text_disable));
                    break;
                case 1002:
                    loginButton.setBackgroundResource(R.drawable.bind_phone_btn_enable);
                    loginButton.setTextColor(AppInitializer.application.getResources().getColor(R.color.bind_phone_btn_text_enable));
                    break;
            }
        }
    };

    @Override
    public void run() {
        // Starting at true means a user who is already logged in gets 1002 on the first poll,
        // while a logged-out start sends nothing.
        boolean loggedOut = true;
        while (!stopped) {
            loggedIn = isLoggedIn();
            if (loggedIn) {
                if (loggedOut) {
                    uiHandler.sendEmptyMessage(1002);
                    loggedOut = false;
                }
            } else {
                if (!loggedOut) {
                    uiHandler.sendEmptyMessage(1001);
                    loggedOut = true;
                }
            }
            try {
                sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
