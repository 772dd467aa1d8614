/*
 * Fragment base that shows a loading dialog only while the fragment is visible to the user. A
 * request to show while hidden, or a dialog put away by pausing or by
 * setCanShowLoadingDialog(false), is remembered in dialogPending and shown when the fragment
 * becomes visible or showing is allowed again. The dialog is created in onActivityCreated and
 * released in onDestroy; outside that span, show calls do nothing.
 */
package com.briratro.lzn.base;

import android.os.Bundle;

import com.briratro.lzn.core.loading.LoadingDialog;

/**
 * 用于显示请求数据时的提示对话框
 */
@SuppressWarnings("unused")
public class LoadingDialogFragment extends UmengAnalysisFragment {

    /**
     * 显示等待加载动画的对话框
     */
    private LoadingDialog loadingDialog;

    /**
     * 是否等待
     */
    private boolean dialogPending = false;

    /**
     * 是否允许显示对话框
     */
    private boolean canShowDialog = true;

    /**
     * 消除此对话框
     */
    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissIfShowing();
        }
        // Dismissing also cancels any show that was waiting for the fragment to become visible.
        dialogPending = false;
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();

        if (isDialogShowing()) {
            dismissDialog();
            // Set after dismissDialog, which clears the flag, so the dialog comes back on the next
            // onFragmentResume.
            dialogPending = true;
        }
    }

    /**
     * 是否应当显示加载对话框（fragment不可见时不能显示动画对话框）
     */
    protected boolean shouldShowDialog() {
        // checkCurrentVisible covers resumed state, the user-visible hint, the hidden state and
        // the parent's visibility.
        return canShowDialog && checkCurrentVisible();
    }

    /**
     * 在当前fragment可见时显示加载对话框
     */
    protected void showDialogIfVisible() {
        if (shouldShowDialog()) {
            showLoadingDialog();
        } else {
            dialogPending = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadingDialog != null) {
            loadingDialog.dismissIfShowing();
            loadingDialog = null;
        }
    }

    @Override
    protected void onFragmentResume(boolean firstResume) {
        super.onFragmentResume(firstResume);

        // Shows a dialog that was put off while the fragment was not visible.
        if (dialogPending && shouldShowDialog()) {
            showLoadingDialog();
        }
    }

    /**
     * 对话框是否显示
     */
    protected boolean isDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * 控制当前对话框
     *
     * @param canShowDialog : 是否显示对话框
     */
    public void setCanShowLoadingDialog(boolean canShowDialog) {
        this.canShowDialog = canShowDialog;

        if (canShowDialog) {
            if (dialogPending && shouldShowDialog()) {
                showLoadingDialog();
                dialogPending = false;
            }
        } else {
            // Read before dismissDialog clears dialogPending; only a dialog that was on screen is
            // marked to return, and a show that was only pending is dropped.
            boolean showing = isDialogShowing();
            dismissDialog();
            if (showing) {
                dialogPending = true;
            }
        }
    }

    /**
     * 显示对话框
     */
    protected void showLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.show();
        }
    }
}
