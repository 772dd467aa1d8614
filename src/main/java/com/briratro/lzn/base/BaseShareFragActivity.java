/*
 * Activity base that fetches share content from the server and, when share is called, opens a
 * share dialog with it. requestShareInfo or requestShareData posts the request, shareListener
 * keeps the returned data, and share does nothing until that data has arrived. After a share
 * completes, the share is reported to the server when the user is logged in.
 */
package com.briratro.lzn.base;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.personInfo.model.ShareModel;
import com.briratro.lzn.core.share.ShareHelper;
import com.briratro.lzn.core.share.Shareable;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.util.Map;

public class BaseShareFragActivity extends SimpleFragActivity implements Shareable {

    private ShareModel shareData;

    /**
     * Stores the data only when the response's ret is 0; any other result leaves earlier data in
     * place.
     */
    Response.Listener<BaseModel<ShareModel>> shareListener = new Response.Listener<BaseModel<ShareModel>>() {

        @Override
        public void onResponse(BaseModel<ShareModel> response) {
            if (response != null) {
                if (response.getRet() == 0) {
                    shareData = response.getData();
                }
            }
        }
    };

    private void showSharePanel() {
        if (shareData != null) {
            String title = shareData.getTitle();
            String content = shareData.getContent();
            String targetUrl = shareData.getLink();
            String imageUrl = shareData.getImg_link();
            ShareHelper.showShareDialog(this, title, content, imageUrl, targetUrl, shareCallback);
        }
    }

    /**
     * Only completion has an effect; cancel and error are ignored.
     */
    private ShareHelper.ShareResultCallback shareCallback = new ShareHelper.ShareResultCallback() {
        @Override
        public void onCancel(String platform) {
        }

        @Override
        public void onComplete(String platform) {
            // Guests get no report; the request is sent only for logged-in users.
            if (LoginState.isLoggedIn(BaseShareFragActivity.this)) {
                reportShare();
            }
        }

        @Override
        public void onError(String platform) {
        }
    };

    private void reportShare() {

        // The report's success and error go to shared default listeners, so nothing in this
        // activity changes on either.
        executeRequest(new GsonRequest<BaseModel>(
                Request.Method.POST, UrlConfig.SUCCESS_SHARE, BaseModel.class,
                DefaultListeners.getSuccessListener(),
                createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("type", "other")
                        .with("data", "");
            }
        }, false);
    }

    /**
     * Short form that sends only the platform, under the "pf" key.
     */
    protected void requestShareInfo(final String mPlatform) {
        requestShareData(new ApiParams().with("pf", mPlatform));
    }

    protected void requestShareData(final Map<String, String> params) {
        GsonTypeRequest<BaseModel<ShareModel>> getShareData = new GsonTypeRequest<BaseModel<ShareModel>>(
                Request.Method.POST, UrlConfig.POST_SHARE,
                new TypeToken<BaseModel<ShareModel>>() {
                }.getType(), shareListener,
                createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is sent as it is, as the POST form fields.
                return params;
            }
        };
        executeRequest(getShareData, false);
    }

    @Override
    public void share() {
        if (shareData != null) {
            showSharePanel();
        }
    }
}
