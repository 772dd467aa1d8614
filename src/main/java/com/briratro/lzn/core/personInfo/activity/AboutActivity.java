/*
 * Shows the about screen: a title bar with a back action, the app version name, two rows that open
 * fixed help pages in BlankHtmlActivity, and a row that asks the server whether a newer version
 * exists. onCreate sets the layout, then binds views, fills texts and wires clicks, in that order.
 * The update row posts a request. Its listener either opens a CampaignDialog with the download
 * details or shows a toast.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.SimpleFragActivity;
import com.briratro.lzn.util.AppUtil;
import com.briratro.lzn.util.LogUtils;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.html.BlankHtmlActivity;
import com.briratro.lzn.core.main.model.HomeCampaingModel;
import com.briratro.lzn.core.main.model.UpdateModel;
import com.briratro.lzn.core.main.ui.CampaignDialog;
import com.briratro.lzn.core.model.BaseModel2;
import com.briratro.lzn.core.personInfo.ui.MeView;
import com.briratro.lzn.support.ThrottledClickListener;
import com.briratro.lzn.volley.GsonTypeRequest;

public class AboutActivity extends SimpleFragActivity {

    private TextView titleLeft, titleMiddle, titleRight, versionText;
    private MeView agreementView, privacyView;
    private MeView checkUpdateView;
    private final Handler handler = new Handler();

    /**
     * Builds an explicit intent with no extras, so the screen needs no input to open.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AboutActivity.class);
        context.startActivity(starter);
    }

    /**
     * Sends the version check as a POST to UrlConfig.GET_DETECTION_VERSION. The reply is handled
     * by the listener from createUpdateListener, and failures are handled by the inline error
     * listener.
     */
    private void requestVersion() {
        Response.Listener<BaseModel2<HomeCampaingModel, UpdateModel>> listener = this.createUpdateListener();
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson can
        // fill the nested HomeCampaingModel and UpdateModel. A plain class literal would lose the
        // type arguments.
        GsonTypeRequest<BaseModel2<HomeCampaingModel, UpdateModel>> request = new GsonTypeRequest<BaseModel2<HomeCampaingModel, UpdateModel>>(Request.Method.POST, UrlConfig.GET_DETECTION_VERSION, new TypeToken<BaseModel2<HomeCampaingModel, UpdateModel>>() {
        }.getType(), listener, new Response.ErrorListener() {

            // Any network or parse failure is only logged and reported with a toast. No retry is
            // made.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("版本更新", "onErrorResponse: " + error);
                ToastUtil.showUpdatingToast(AboutActivity.this, "检测更新失败");
            }
        }) {
        };
        // The trailing empty body overrides nothing, so the POST is sent without form parameters.
        this.executeRequest(request, false);
    }

    /**
     * Turns a parsed reply into UI: an update dialog when a download URL is present, otherwise a
     * toast.
     */
    private Response.Listener<BaseModel2<HomeCampaingModel, UpdateModel>> createUpdateListener() {
        return new Response.Listener<BaseModel2<HomeCampaingModel, UpdateModel>>() {
            @Override
            public void onResponse(BaseModel2<HomeCampaingModel, UpdateModel> response) {

                // Only ret 0 is read as a valid answer. Any other code gets the same toast as when
                // no update exists.
                if (response.getRet() == 0) {
                    // The reply can arrive after the screen is closed. Returning here keeps a
                    // dialog from being shown on a destroyed activity.
                    if (isDestroyed)
                        return;
                    UpdateModel updateModel = response.getDataver();
                    // TextUtils.isEmpty treats null and "" alike, so a missing URL falls through
                    // to the up-to-date toast.
                    if (!TextUtils.isEmpty(updateModel.getUrl())) {
                        CampaignDialog dialog = new CampaignDialog(activity);
                        dialog.setDownloadUrl(updateModel.getUrl());
                        dialog.setUpdateTitle(updateModel.getTitle());
                        dialog.setUpdateContent(updateModel.getCon());
                        dialog.show();
                    } else {
                        ToastUtil.showUpdatingToast(activity, "当前已经是最新版");

                    }
                } else {
                    ToastUtil.showUpdatingToast(activity, "当前已经是最新版");
                }

            }
        };
    }


    /**
     * Binds the view fields. It must run before initListener and initState, which dereference
     * every one of them.
     */
    @Override
    protected void initData() {
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleMiddle = (TextView) findViewById(R.id.title_middle);
        titleRight = (TextView) findViewById(R.id.title_right);
        versionText = (TextView) findViewById(R.id.version_tv);
        checkUpdateView = (MeView) findViewById(R.id.checkupdate_mv);
        agreementView = (MeView) findViewById(R.id.agreement_mv);
        privacyView = (MeView) findViewById(R.id.privacy_mv);
    }

    /**
     * Only sets texts and visibility on the title bar and version line. The version label comes
     * from AppUtil.getVersionName after a fixed prefix.
     */
    @Override
    protected void initListener() {
        titleLeft.setText(R.string.back);
        titleMiddle.setText(R.string.about_huim);
        titleRight.setVisibility(View.GONE);
        versionText.setText("好购 " + AppUtil.getVersionName(activity));
    }

    /**
     * Back finishes the activity, the two rows open fixed help pages, and the update row triggers
     * requestVersion.
     */
    @Override
    protected void initState() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        agreementView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BlankHtmlActivity.launch(activity, "http://h5.shop.example/help/xieyi");
            }
        });
        privacyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BlankHtmlActivity.launch(activity, "http://h5.shop.example/help/xieyi2");
            }
        });
        // Only onSingleClick calls requestVersion, and the listener is built with a window of
        // 2000, so taps filtered by ThrottledClickListener do not each send a check.
        checkUpdateView.setOnClickListener(new ThrottledClickListener(2000) {
            @Override
            public void onSingleClick(View v) {
                requestVersion();
            }
        });
    }

    /**
     * The layout must be set before initData looks views up. initView is inherited and not
     * overridden here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.info("AboutActivity", "current version: 4.2, tinkerPatch: 1");
        setContentView(R.layout.about);
        initData();
        initView();
        initListener();
        initState();
    }

}
