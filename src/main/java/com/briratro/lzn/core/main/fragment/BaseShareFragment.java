/*
 * Adds sharing to a fragment: shareToPlatform or postShare posts to the share endpoint, and a
 * reply with ret 0 stores the returned ShareModel. share then opens the share dialog with that
 * model's title, content, link and image; until such a reply has arrived, share does nothing. When
 * a share completes and the user is logged in, a second POST reports the success. Errors from both
 * requests go to the base fragment's error listener.
 */
package com.briratro.lzn.core.main.fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.base.BaseFragment;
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

/**
 * 描述：封装分享相关功能
 */

public class BaseShareFragment extends BaseFragment implements Shareable {

    private ShareModel shareModel;
    /**
     * A null reply or non-zero ret leaves the previous model in place, so a failed reload keeps
     * the old share data.
     */
    Response.Listener<BaseModel<ShareModel>> shareListener = new Response.Listener<BaseModel<ShareModel>>() {
        @Override
        public void onResponse(BaseModel<ShareModel> response) {
            if (response != null && response.getRet() == 0) {
                shareModel = response.getData();
            }
        }
    };

    private ShareHelper.ShareResultCallback shareCallback = new ShareHelper.ShareResultCallback() {
        @Override
        public void onCancel(String result) {
        }

        @Override
        public void onComplete(String result) {
            // Success is reported only for logged-in users; cancel and error results are ignored.
            if (LoginState.isLoggedIn(getActivity())) {
                requestShareSuccess();
            }
        }

        @Override
        public void onError(String result) {
        }
    };

    private void openShare() {
        if (shareModel != null) {
            String title = shareModel.getTitle();
            String desc = shareModel.getContent();
            String url = shareModel.getLink();
            String imgUrl = shareModel.getImg_link();

            ShareHelper.showShareDialog(getActivity(), title, desc, imgUrl, url, shareCallback);
        }
    }

    private void requestShareSuccess() {
        // The reply goes to the default success listener, and the type and data fields are always
        // the same fixed values.
        GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(Request.Method.POST,
                UrlConfig.SUCCESS_SHARE, BaseModel.class, DefaultListeners.getSuccessListener(),
                this.errorListener()) {

            protected Map<String, String> getParams() {
                return new ApiParams()
                        .with("type", "other")
                        .with("data", "");
            }
        };

        this.executeRequest(request, false);
    }

    protected void shareToPlatform(String platform) {
        ApiParams params = new ApiParams()
                .with("pf", platform);
        postShare(params);
    }

    protected void postShare(final Map<String, String> params) {
        GsonTypeRequest<BaseModel<ShareModel>> request = new GsonTypeRequest<BaseModel<ShareModel>>(Request.Method.POST,
                UrlConfig.POST_SHARE, new TypeToken<BaseModel<ShareModel>>() {
        }.getType(),
                shareListener, errorListener()) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is captured and read when the request body is built, so changes
                // made before the request is sent are included.
                return params;
            }
        };

        executeRequest(request, false);
    }

    @Override
    public void share() {
        if (shareModel != null) {
            openShare();
        }
    }
}
