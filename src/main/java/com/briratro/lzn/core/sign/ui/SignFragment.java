/*
 * Shows the daily sign-in screen. On creation it fetches sign-page data over Volley while a
 * WebView loads a fixed H5 page, and a loading dialog stays up until both finish or a 4-second
 * fallback fires. The data response either fills the native scroll content or, when the server
 * supplies a target URL, lays a swipe-to-refresh WebView over the content layout. The title bar's
 * right button runs a two-step make-up sign: one request returns a message and a date, and
 * confirming posts that date back, after which the stored count and the button label are updated.
 * The sign log dialog is built from the last native data, and its checkbox saves the push
 * preference and posts it to the server.
 */
package com.briratro.lzn.core.sign.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.base.SingleFragmentActivity;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.html.IndirectHtmlActivity;
import com.briratro.lzn.core.html.model.RetroactiveModel;
import com.briratro.lzn.core.main.model.SignPageModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.support.ThrottledClickListener;
import com.briratro.lzn.support.CustomWebViewClient;
import com.briratro.lzn.support.ui.TitleBar;
import com.briratro.lzn.third.stats.EventClickListener;
import com.briratro.lzn.ui.BetterSizeNetworkImageView;
import com.briratro.lzn.ui.SignDialog;
import com.briratro.lzn.ui.SignDialogWithCancel;
import com.briratro.lzn.util.ImageHelper;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.util.WebViewUtils;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Sign Page UI
 */
public class SignFragment extends BaseFragment {

    /**
     * Loaded into webView both at start and from the reload callback, each time with headers built
     * for this same URL.
     */
    private String signPageUrl = UrlConfig.BASE_H5_URL + "zhuanjifen/QianDaoLingyuan";

    private ScrollView scrollView;
    private TextView pointsText;
    private TextView descText;
    private TextView signLogView;
    private ImageView couponIcon;
    private ImageView exchangeIcon;
    private ImageView turntableIcon;
    private BetterSizeNetworkImageView picImage;
    private WebView webView;

    /**
     * Overlay WebView created by showSignWebView; null until the server returns a target URL, and
     * released before any replacement and in onDestroy.
     */
    private WebView refreshWebView;

    /**
     * Root of the overlay, kept so a later showSignWebView can remove it from contentLayout.
     */
    private View refreshRoot;

    private ViewGroup contentLayout;

    private ImageLoader imageLoader;

    private TitleBar titleBar;
    /**
     * Last sign-page data that took the native branch; it stays null otherwise, and while null the
     * sign log click does nothing.
     */
    private SignPageModel signPage;

    /**
     * Holds the delayed dismissals posted by dismissDialogDelayed; onDestroy clears them.
     */
    private Handler uiHandler = new Handler();
    /**
     * dataLoaded and webLoaded are the two halves of the early dismiss: whichever of
     * signPageListener and the WebView's 100% progress arrives second closes the loading dialog.
     */
    private boolean dataLoaded = false;
    private boolean webLoaded = false;

    @Override
    protected void onPageTrackingReady() {
        // Attaches the statistics keys that entranceClickListener reports; initViews calls this
        // after bindViews, so the icons are already bound.
        EventClickListener.setEventKey(couponIcon, "jifen_yhq");
        EventClickListener.setEventKey(exchangeIcon, "jifen_sw");
        EventClickListener.setEventKey(turntableIcon, "jifen_dzp");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.imageLoader = VolleyManager.getImageLoader();
        // The reload callback repeats both loads that onActivityCreated starts below.
        setReloadCallBack(new BaseTask() {
            @Override
            public void doWork() {
                loadSignPage();
                webView.loadUrl(signPageUrl, WebViewUtils.buildHeaders(getActivity(), signPageUrl));
            }
        });
        // Native content stays hidden until signPageListener takes the native branch and shows it.
        scrollView.setVisibility(View.GONE);
        showLoadingDialog();
        // The data request and the page load run at the same time, and either may finish first.
        loadSignPage();
        webView.loadUrl(signPageUrl, WebViewUtils.buildHeaders(getActivity(), signPageUrl));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sign, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        // Drops pending delayed dismissals so none runs after the fragment is gone; both WebViews
        // are released and nulled before super.onDestroy.
        uiHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            WebViewUtils.release(webView);
            webView = null;
        }
        if (refreshWebView != null) {
            WebViewUtils.release(refreshWebView);
            refreshWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Opens this fragment inside a SingleFragmentActivity with no arguments.
     */
    public static void attachToActivity(Context context) {
        context.startActivity(SingleFragmentActivity.createIntent(context, SignFragment.class, null));
    }

    /**
     * With delayMillis at 0 or below the dialog closes at once; otherwise the close is posted on
     * uiHandler, e.g. 4000 closes it four seconds later even if neither load has finished.
     */
    private void dismissDialogDelayed(int delayMillis) {
        if (delayMillis > 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            }, delayMillis);
        } else {
            dismissDialog();
        }
    }

    private void initViews(View root) {
        // bindViews must run first because initWebView and the listeners below use the fields it
        // fills.
        bindViews(root);
        initWebView(root);
        titleBar = new TitleBar(root);
        titleBar.setMiddleText("签到");
        titleBar.setLeftText("返回");
        // Make-up count saved under "retroactive" in "userInfo" by the two make-up listeners; a
        // count above zero is shown in parentheses, e.g. 3 gives the label followed by "(3)".
        int retroactiveSigns = PrefsHelper.getIntIn(getActivity(), "retroactive", "userInfo");
        if (retroactiveSigns > 0) {
            titleBar.setRightText("补签(" + retroactiveSigns + ")");
        } else {
            titleBar.setRightText("补签");
        }
        ImageHelper.display(getActivity(), picImage);

        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        onPageTrackingReady();
        titleBar.setOnClickListener(titleBarClickListener);
        couponIcon.setOnClickListener(entranceClickListener);
        exchangeIcon.setOnClickListener(entranceClickListener);
        turntableIcon.setOnClickListener(entranceClickListener);
        signLogView.setOnClickListener(signLogClickListener);
        root.findViewById(R.id.tv_sign_gift).setOnClickListener(giftClickListener);
    }

    private void bindViews(View root) {
        scrollView = (ScrollView) root.findViewById(R.id.scrollview);
        pointsText = (TextView) root.findViewById(R.id.tv_top_1);
        descText = (TextView) root.findViewById(R.id.tv_top_2);
        signLogView = (TextView) root.findViewById(R.id.tv_sign_log);
        couponIcon = (ImageView) root.findViewById(R.id.iv_coupon);
        exchangeIcon = (ImageView) root.findViewById(R.id.iv_exchange);
        turntableIcon = (ImageView) root.findViewById(R.id.iv_turntable);
        picImage = (BetterSizeNetworkImageView) root.findViewById(R.id.image);
        webView = (WebView) root.findViewById(R.id.webview);
        contentLayout = (ViewGroup) root.findViewById(R.id.layout_content);
    }

    private View.OnClickListener giftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IndirectHtmlActivity.start(getCustomActivity(), "package");
        }
    };

    /**
     * The left button closes the host activity; the right text starts the make-up sign flow.
     */
    private View.OnClickListener titleBarClickListener = new ThrottledClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == titleBar.getLeftId()) {
                getActivity().finish();
            } else if (v.getId() == titleBar.getRightTextId()) {
                // 补签
                retroactiveSign();
            }
        }
    };

    /**
     * 补签
     */
    private synchronized void retroactiveSign() {
        // First step of the make-up sign: posts only the default ApiParams, and
        // retroactiveSignListener decides from the reply whether to offer a confirmation.
        String url = UrlConfig.POST_RETROACTIVE;
        Type type = new TypeToken<BaseModel<RetroactiveModel>>() {
        }.getType();
        GsonTypeRequest<BaseModel<RetroactiveModel>> request = new GsonTypeRequest<BaseModel<RetroactiveModel>>(
                Request.Method.POST, url, type, retroactiveSignListener(), errorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams();
            }
        };
        executeRequest(request, false);
    }

    /**
     * 显示签到记录对话框
     */
    private View.OnClickListener signLogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No dialog opens until a native sign-page response has set signPage; the push
            // listener is attached after the dialog is built.
            if (signPage == null) return;
            SignLogDialog dialog = new SignLogDialog(getActivity(), signPage);
            dialog.setOnPushCheckedListener(pushCheckListener);
            dialog.show();
        }
    };


    /**
     * 补签
     */
    private Response.Listener<BaseModel<RetroactiveModel>> retroactiveSignListener() {
        // On ret 0 a confirm/cancel dialog shows the server message, and confirming sends the date
        // from this same response to retroactiveSignByDate; any other ret shows the message in a
        // single-button dialog.
        return new Response.Listener<BaseModel<RetroactiveModel>>() {
            @Override
            public void onResponse(final BaseModel<RetroactiveModel> response) {
                // The count is stored whatever ret is, when data is present, before the dialog is
                // chosen.
                final RetroactiveModel data = response.getData();
                if (data != null) {
                    PrefsHelper.putIntIn(getActivity(), "retroactive", data.getRetroactive(), "userInfo");
                }
                if (response.getRet() == 0) {
                    final SignDialogWithCancel dialog = new SignDialogWithCancel(getActivity());
                    dialog.setContent(response.getMes());
                    dialog.cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.sureText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retroactiveSignByDate(data.getDate());
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    final SignDialog dialog = new SignDialog(getActivity());
                    dialog.setContent(response.getMes());
                    dialog.sureText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        };
    }

    /**
     * 根据日期补签
     */
    private synchronized void retroactiveSignByDate(final String date) {
        // Second step: posts the date that the server returned in the first step as the "date"
        // parameter.
        String url = UrlConfig.POST_RETROACTIVE_ACTION;
        Type type = new TypeToken<BaseModel<RetroactiveModel>>() {
        }.getType();
        GsonTypeRequest<BaseModel<RetroactiveModel>> request = new GsonTypeRequest<BaseModel<RetroactiveModel>>(
                Request.Method.POST, url, type, retroactiveActionListener(), errorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("date", date);
            }
        };
        executeRequest(request, false);
    }

    private Response.Listener<BaseModel<RetroactiveModel>> retroactiveActionListener() {
        return new Response.Listener<BaseModel<RetroactiveModel>>() {
            @Override
            public void onResponse(final BaseModel<RetroactiveModel> response) {
                // On success the new count is stored and the label is reset to plain, then the
                // count is appended when positive, so a count of 0 shows no "(0)"; the message
                // toast shows whatever ret is.
                if (response.getRet() == 0) {
                    PrefsHelper.putIntIn(getActivity(), "retroactive", response
                            .getData().getRetroactive(), "userInfo");
                    titleBar.setRightText("补签");
                    int i = response.getData().getRetroactive();
                    if (i > 0) {
                        titleBar.setRightText("补签(" + i + ")");
                    }
                }
                Toast.makeText(getActivity(), response.getMes(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    private Response.Listener<BaseModel<SignPageModel>> signPageListener() {
        return new Response.Listener<BaseModel<SignPageModel>>() {
            @Override
            public void onResponse(final BaseModel<SignPageModel> response) {
                // Responses can arrive after the fragment is gone, so a destroyed state or a null
                // response ends here without touching any views.
                if (isDestroyed()) return;
                if (response == null) return;
                String mes = response.getMes();
                // Any non-empty message is toasted before ret is checked.
                if (!TextUtils.isEmpty(mes)) {
                    ToastUtil.showUpdatingToast(getActivity(), mes);
                }
                if (response.getRet() == 0) {
                    // A non-empty target URL switches to the overlay WebView, which closes the
                    // dialog itself at 100% progress; the 4-second delay is a fallback, and
                    // dataLoaded stays false in this branch.
                    if (!TextUtils.isEmpty(response.getData().getTargeturl())) {
                        showSignWebView(response.getData());
                        dismissDialogDelayed(4000);
                    } else {
                        // In the native branch the dialog closes now if the H5 page already
                        // reached 100%; otherwise it closes at the first of that event or 4
                        // seconds.
                        dataLoaded = true;
                        if (webLoaded) {
                            dismissDialog();
                        } else {
                            dismissDialogDelayed(4000);
                        }
                        scrollView.setVisibility(View.VISIBLE);
                        final SignPageModel data = response.getData();
                        // The format string takes the values of getJifen and getJinbi, in that
                        // order.
                        pointsText.setText(String.format(getString(R.string.sign_jifen_jinbi),data.getJifen(),data.getJinbi()));
                        descText.setText(data.getDesc());
                        if (!TextUtils.isEmpty(data.getPic())) {
                            picImage.setVisibility(View.VISIBLE);
                            picImage.loadImage(data.getPic(), imageLoader);
                            // Tapping the banner opens getPicurl through UrlRouter.
                            picImage.setOnClickListener(new UrlClickListener(data.getPicurl()));
                        } else {
                            picImage.setVisibility(View.GONE);
                        }

                        // The success dialog appears only when getSignmess is non-empty; its
                        // second line is built from getSigndays.
                        if (!TextUtils.isEmpty(data.getSignmess())) {
                            CharSequence text2 = "已连续签到" + data.getSigndays() + "天";
                            SignSuccessDialog dialog = new SignSuccessDialog(getActivity(), data.getSignmess(), text2);
                            dialog.show();
                        }
                        // 然后记录当前的日期
                        Date currentDate = new Date();
                        // Today's month and day in local time, e.g. "03-07", stored under "today"
                        // in "userInfo".
                        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                        String currentDateStr = sdf.format(currentDate);
                        PrefsHelper.putStringIn(getCustomActivity(),
                                "today", currentDateStr, "userInfo");

                        // Set last, so the sign log dialog opens only after a native response has
                        // been fully applied.
                        signPage = data;
                    }
                }
            }
        };
    }

    /**
     * Binds one target URL to each listener, so the banner routes to the URL from the response
     * that set it.
     */
    private class UrlClickListener implements View.OnClickListener {

        private String url;

        UrlClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            UrlRouter.open(getActivity(), url);
        }
    }

    /**
     * Posts to the sign-page endpoint with no extra parameters; the reply goes to
     * signPageListener.
     */
    protected void loadSignPage() {
        Type type = new TypeToken<BaseModel<SignPageModel>>() {
        }.getType();
        GsonTypeRequest<BaseModel<SignPageModel>> request =
                new GsonTypeRequest<BaseModel<SignPageModel>>(
                        Request.Method.POST,
                        UrlConfig.USER_SIGN_PAGE, type, signPageListener(), errorListener()
                );
        executeRequest(request, true);
    }

    private void initWebView(View root) {
        WebViewUtils.setup(webView);
        webView.setWebViewClient(new CustomWebViewClient(getActivity()));
        // This chrome client is the web half of the early dismiss described at dataLoaded.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (isDestroyed()) return;
                if (newProgress == 100) {
                    // Setting webLoaded before checking dataLoaded lets signPageListener close the
                    // dialog at once if it arrives later.
                    webLoaded = true;
                    if (dataLoaded) {
                        dismissDialog();
                    }
                }
            }
        });
    }

    /**
     * Each entrance icon maps to one fixed in-app route; an id not listed leaves url null when it
     * reaches UrlRouter.open.
     */
    private View.OnClickListener entranceClickListener = new EventClickListener() {
        @Override
        public void onClickView(View v) {
            String url = null;
            switch (v.getId()) {
                case R.id.iv_coupon:
                    url = "huim://web?target=yaoqing";
                    break;
                case R.id.iv_exchange:
                    url = "huim://web?target=http://h5.shop.example/duihuan/";
                    break;
                case R.id.iv_turntable:
                    url = "huim://web?target=http://h5.shop.example/zhuanjifen/choujiang";
                    break;
            }
            UrlRouter.open(getActivity(), url);
        }
    };

    private void showSignWebView(SignPageModel model) {
        final String targetUrl = model.getTargeturl();
        // Any earlier overlay is torn down first, so repeated responses, e.g. after a reload, do
        // not stack WebViews in contentLayout.
        if (refreshWebView != null) {
            contentLayout.removeView(refreshRoot);
            WebViewUtils.release(refreshWebView);
            refreshWebView = null;
        }

        // Inflated with contentLayout as parent for its layout parameters but not attached, then
        // added explicitly to fill the layout.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.webview_with_swiperefresh,
                contentLayout, false);
        contentLayout.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        refreshRoot = root;
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id
                .swipe_refresh_layout);
        refreshWebView = (WebView) root.findViewById(R.id.webview);
        WebViewUtils.setup(refreshWebView);
        refreshWebView.setWebViewClient(new CustomWebViewClient(getActivity()) {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A load error in the overlay switches to the reload layout, whose callback
                // repeats both initial loads.
                showReloadLayout();
            }
        });
        refreshWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Full progress both closes the loading dialog and stops the pull-to-refresh
                // spinner.
                if (newProgress == 100) {
                    dismissDialog();
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        refreshWebView.loadUrl(targetUrl, WebViewUtils.buildHeaders(getActivity(), targetUrl));
        refreshLayout.setColorSchemeResources(R.color.key, R.color.key, R.color.key);
        // Pulling down reloads the same target URL, captured as a final local, with freshly built
        // headers.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWebView.loadUrl(targetUrl, WebViewUtils.buildHeaders(getActivity(), targetUrl));
            }
        });
    }

    /**
     * 推送开关
     */
    protected synchronized void setPushEnabled(final String status) {
        // Sends the push switch as the "sign" parameter, "1" to enable and "0" to disable; success
        // goes to the shared default listener.
        String url = UrlConfig.PUSH_SET;
        GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(
                Request.Method.POST, url, BaseModel.class,
                DefaultListeners.getSuccessListener(), pushErrorListener) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("sign", status);
            }
        };
        executeRequest(request, false);
    }

    private Response.ErrorListener pushErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The qualified super call reaches the superclass's onErrorResponse from inside the
            // anonymous class.
            SignFragment.super.onErrorResponse(error);
        }
    };

    private CompoundButton.OnCheckedChangeListener pushCheckListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The preference is saved before the request is sent, so the dialog restores
                    // the new state next time even if the request fails; the reminder toast
                    // appears only when switching on.
                    String status = "0";
                    if (isChecked) {
                        status = "1";
                        ToastUtil.showUpdatingToast(getActivity(), "每天10点提醒你来签到领积分哦~");
                    }
                    PrefsHelper.putBooleanIn(getActivity(), "push_sign", isChecked, "userConfig");
                    setPushEnabled(status);
                }
            };
}
