/*
 * Activity base that reports page views and sessions to Umeng analytics. Most activities report
 * their own page start and end in onResume and onPause, while the four types named in
 * isManualPageTracking leave page reporting to their fragments. The main activity also signs in
 * the logged-in user's profile once, and that sign-in is ended in onDestroy.
 */
package com.briratro.lzn.base;

import android.support.v4.app.FragmentActivity;

import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.core.goods.SimpleWebViewActivity;
import com.briratro.lzn.core.html.BlankHtmlActivity;
import com.briratro.lzn.core.html.IndirectHtmlActivity;
import com.briratro.lzn.core.html.WebBrowserActivity;
import com.briratro.lzn.core.main.CheapActivity;
import com.briratro.lzn.core.main.activity.MainActivity;
import com.briratro.lzn.core.miaobuy.ui.MiaoBuyActivity;
import com.briratro.lzn.util.PrefsHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Responsible for tracking each activity
 */
public class UmengAnalysisActivity extends FragmentActivity {

    private boolean profileSignedIn = false;

    /**
     * Groups the web page activities under two shared names, so each group counts as one page; any
     * other activity uses its full class name.
     */
    protected String getPageName() {
        if(this instanceof IndirectHtmlActivity) {
            return "H5Activity";
        } else if(this instanceof BlankHtmlActivity) {
            return "H5Activity";
        } else if (this instanceof SimpleWebViewActivity) {
            return "WebBrowserActivity";
        } else if (this instanceof WebBrowserActivity) {
            return "WebBrowserActivity";
        } else return getClass().getName();
    }

    /**
     * UmengAnalysisFragment reads this, so for these activities the fragments report pages as they
     * become visible.
     */
    public boolean isManualPageTracking() {
        if(this instanceof MainActivity) {
            return true;
        } else if (this instanceof SingleFragmentActivity) {
            return true;
        } else if (this instanceof CheapActivity) {
            return true;
        } else if (this instanceof MiaoBuyActivity) {
            return true;
        }
        return false;
    }

    protected void onAnalysisReady() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (profileSignedIn) {
            // Only an instance that signed in during onResume signs out, so each sign-in has one
            // matching sign-off.
            MobclickAgent.onProfileSignOff();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!isManualPageTracking()) {
            // Page end is reported before the session pause, the reverse of the order in onResume.
            MobclickAgent.onPageEnd(getPageName());
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag limits sign-in to once per activity instance, however often it resumes.
        if (!profileSignedIn && (this instanceof MainActivity) && LoginState.isLoggedIn(this)) {
            String userId = PrefsHelper.getStringIn(AppInitializer.application,
                    "auth", "", "userInfo");
            MobclickAgent.onProfileSignIn(userId);
            profileSignedIn = true;
        }

        if (!isManualPageTracking()) {
            MobclickAgent.onPageStart(getPageName());
        }
        MobclickAgent.onResume(this);
    }
}
