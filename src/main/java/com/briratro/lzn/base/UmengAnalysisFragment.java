/*
 * Reports page start and end to Umeng as the fragment becomes visible or hidden, using the
 * visibility events of its base class. It reports only when the host activity uses manual page
 * tracking.
 */
package com.briratro.lzn.base;

import com.umeng.analytics.MobclickAgent;

public class UmengAnalysisFragment extends VisibilityHelpFragment {

    protected void onPageTrackingReady() {
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();

        if (shouldTrackPage()) {
            MobclickAgent.onPageEnd(getPageName());
        }
    }

    @Override
    protected void onFragmentResume(boolean firstResume) {
        super.onFragmentResume(firstResume);

        if (shouldTrackPage()) {
            MobclickAgent.onPageStart(getPageName());
        }
    }

    protected boolean shouldTrackPage() {
        if (getActivity() instanceof UmengAnalysisActivity) {
            return ((UmengAnalysisActivity) getActivity()).isManualPageTracking();
        }
        // With any other activity the activity counts the pages, so the fragment reports nothing.
        return false;
    }

    protected String getPageName() {
        return this.getClass().getName();
    }


}
