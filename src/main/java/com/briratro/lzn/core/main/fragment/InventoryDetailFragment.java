/*
 * Shows the detail of one inventory item: a title, a top image, an HTML body in a WebView, a grid
 * of shaidan entries and QQ/WeChat share buttons. The model comes from the fragment arguments in
 * onCreate. onCreateView inflates and wires the views, and onActivityCreated builds the grid
 * adapter and renders the stored model through setData. setData fills every view, copies the share
 * fields and sets dataLoaded, which the two share methods check before doing anything. Because
 * setData uses the views from onCreateView and the adapter from onActivityCreated, outside callers
 * must wait until both have run.
 */
package com.briratro.lzn.core.main.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.util.WebViewUtils;
import com.briratro.lzn.core.share.ShareHelper;
import com.briratro.lzn.core.share.ShareManager;
import com.briratro.lzn.core.main.adapter.ShaidanGridAdapter;
import com.briratro.lzn.core.main.model.InventoryNewModel;
import com.briratro.lzn.core.main.model.ShaidanBean;
import com.briratro.lzn.support.CustomWebViewClient;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.volley.VolleyManager;

public class InventoryDetailFragment extends BaseQingdanFragment {

    // 清单内容缓存
    private InventoryNewModel model;
    /**
     * Read from the "id" argument that createArguments fills with the model's id.
     */
    private String productId;
    private WebView webView;
    private TextView titleView;

    private ImageLoader imageLoader;
    private NetworkImageView topImage;
    private TextView contentView;
    private GridView gridView;
    private ShaidanGridAdapter adapter;

    private LinearLayout shareQqLayout;
    private LinearLayout shareWxLayout;
    private LinearLayout shareFriendsLayout;

    private String shareDesc;
    private String shareImage;
    private String shareLink;
    private String shareTitle;

    private View rootLayout;

    private ImageView tipImage;
    /**
     * Hash of the HTML last loaded into the current WebView. It is zero when nothing has been
     * loaded, so the first non-empty content is normally loaded.
     */
    private int lastContentHash;


    /**
     * Stays false until setData has run once. Until then shareByPlatForm and showShareDialog
     * return without sharing or logging.
     */
    private boolean dataLoaded = false;

    /**
     * LOAD_CACHE_ELSE_NETWORK makes the WebView use cached resources whenever they exist, even
     * stale ones, and go to the network only when nothing is cached.
     */
    private void setupWebView() {
        WebViewUtils.initWebView(webView);
        webView.setWebViewClient(new CustomWebViewClient(getActivity()));
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

        });

    }

    private void initViews(View view) {

        rootLayout = view.findViewById(R.id.layout_root);

        titleView = (TextView) view.findViewById(R.id.tv_title);

        topImage = (NetworkImageView) view.findViewById(R.id.iv_top_img);
        contentView = (TextView) view.findViewById(R.id.tv_content);

        gridView = (GridView) view.findViewById(R.id.grid_view);

        shareQqLayout = (LinearLayout) view.findViewById(R.id.layout_share_qq);
        shareWxLayout = (LinearLayout) view.findViewById(R.id.layout_share_wx);
        shareFriendsLayout = (LinearLayout) view.findViewById(R.id.layout_share_friends);

        tipImage = (ImageView) view.findViewById(R.id.tip_iv);
        // When the view hierarchy is rebuilt, the WebView from the old one is destroyed and
        // detached from its parent before the field is pointed at the new one.
        if (webView != null) {
            WebViewUtils.destroyWebView(webView, (ViewGroup) webView.getParent());
        }
        webView = (WebView) view.findViewById(R.id.webview);
        // Cleared so the new WebView loads the model's HTML even if it matches what the old
        // WebView showed.
        lastContentHash = 0;
    }

    /**
     * Null or empty HTML is ignored and leaves whatever the WebView already shows. Content is
     * compared by its String hash so that repeated setData calls with the same body skip the
     * reload.
     */
    private void loadContent(String contentHtml) {
        if (TextUtils.isEmpty(contentHtml)) {
            return;
        }
        int hash = contentHtml.hashCode();

        // skip reloading the web view when the content has not changed
        if (hash == lastContentHash) {
            return;
        }

        // The HTML is loaded with a null base URL and a null history URL, declared as UTF-8
        // text/html.
        webView.loadDataWithBaseURL(null, contentHtml, "text/html", "UTF-8", null);
        lastContentHash = hash;
    }

    /**
     * Maps the clicked share layout's id to a ShareSDK platform name: QQ, WeChat chat or WeChat
     * Moments. Any other id returns without sharing.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String platform;
            switch (v.getId()) {
                case R.id.layout_share_qq:
                    platform = QQ.NAME;
                    break;
                case R.id.layout_share_wx:
                    platform = Wechat.NAME;
                    break;
                case R.id.layout_share_friends:
                    platform = WechatMoments.NAME;
                    break;
                default:
                    return;
            }
            shareByPlatForm(platform);
        }
    };

    private void bindListeners() {
        shareQqLayout.setOnClickListener(shareClickListener);
        shareWxLayout.setOnClickListener(shareClickListener);
        shareFriendsLayout.setOnClickListener(shareClickListener);


        gridView.setOnItemClickListener(itemClickListener);

    }


    private void setupViews(View view) {

        // The "show_img" int is read from the "userConfig" preferences, and only the value 1
        // counts as enabled.
        boolean showImage = PrefsHelper.getIntIn(getActivity(), "show_img", "userConfig") == 1;
        if (NetworkUtils.getNetworkType(getActivity()).equals("WIFI") && showImage) {

        }
        // The image shows the background colour while loading and the error drawable if the URL
        // fails.
        topImage.setDefaultImageResId(R.color.inventory_item_bg_color);
        topImage.setErrorImageResId(R.drawable.img_error_rectangle);
        // A non-focusable grid cannot take focus, which the top image requests in setData.
        gridView.setFocusable(false);
        setupWebView();

    }



    /**
     * The model must be non-null because its id is read. The whole model is stored as a
     * Parcelable, and its id is stored separately under "id".
     */
    public static Bundle createArguments(InventoryNewModel model) {
        Bundle args = new Bundle();
        args.putParcelable("key_inventory_model", model);
        args.putString("id", model.getId());
        return args;
    }

    public static InventoryDetailFragment newInstance(InventoryNewModel model) {
        InventoryDetailFragment f = new InventoryDetailFragment();
        f.setArguments(createArguments(model));
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no items and is filled later by setData. It shares the Volley
        // image loader obtained in onCreate.
        adapter = new ShaidanGridAdapter(getActivity(), null, imageLoader);
        gridView.setAdapter(adapter);


        // The model from the arguments is rendered right away with refresh set to false.
        if (model != null) {
            setData(model, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productId = getArguments().getString("id");
        model = getArguments().getParcelable("key_inventory_model");
        imageLoader = VolleyManager.getImageLoader();
    }

    /**
     * Only the first setData call hides the root layout and reveals it after a delay.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inventorydetail_fragment, container, false);
        initViews(view);
        setupViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            WebViewUtils.destroyWebView(webView, (ViewGroup) webView.getParent());
            webView = null;
        }
    }

    public void setData(InventoryNewModel model, boolean refresh) {
        if (firstLoad) {
            // on first load the content is hidden briefly, with a delay depending on the SDK level
            int delayTime;
            if (Build.VERSION.SDK_INT >= 23) {
                delayTime = 120;
            } else if (Build.VERSION.SDK_INT >= 20) {
                delayTime = 150;
            } else {
                delayTime = 300;
            }


            rootLayout.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The delayed task may run after the fragment is destroyed, and in that case
                    // it leaves the views alone.
                    if (isDestroyed()) {
                        return;
                    }
                    rootLayout.setVisibility(View.VISIBLE);
                    topImage.requestFocus();
                }
            }, delayTime);
            firstLoad = false;
        }

        titleView.setText(model.getTitle());
        topImage.setImageUrl(model.getImg(), imageLoader);
        loadContent(model.getContenthtml());

        // A positive width selects the setItems overload that takes image dimensions, passing the
        // height as is. Zero or a negative width uses the plain overload.
        int w = model.getShaidanImageWidth();
        int h = model.getShaidanImageHeight();

        if (w > 0) {
            adapter.setItems(model.getShaidan(), w, h);
        } else {
            adapter.setItems(model.getShaidan());
        }

        // From here on the share methods use the model's share title, description, image and link
        // copied below.
        dataLoaded = true;
        shareLink = model.getSharelink();
        shareImage = model.getShareimg();
        shareDesc = model.getSharedesc();
        shareTitle = model.getSharetitle();

        // Posted to run after the current message, once the new content has been handed to the
        // views, so that focus ends on the top image.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                topImage.setFocusable(true);
                topImage.setFocusableInTouchMode(true);
                topImage.requestFocus();
            }
        });


    }

    /**
     * Opens the URL of the tapped shaidan entry through UrlRouter and logs the "qingdan_tz" event.
     * The position indexes the adapter filled by setData.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {

            final ShaidanBean bean = (ShaidanBean) adapter.getItem(position);
            UrlRouter.open(getActivity(), bean.getUrl());
            AnalyticsHelper.onEvent(getActivity(), "qingdan_tz");

        }
    };

    /**
     * Shares the stored fields to one ShareSDK platform name and logs a "qingdan" share event. It
     * does nothing before setData has run.
     */
    public void shareByPlatForm(String platform)
    {
        if (!dataLoaded) {
            return;
        }
        ShareManager.share(getActivity() , shareTitle, shareDesc, shareImage, shareLink, platform, null);
        AnalyticsHelper.onShare(getActivity(), "qingdan");
    }

    /**
     * Opens the multi-platform share dialog with the same stored fields. It is gated by dataLoaded
     * like shareByPlatForm.
     */
    public void showShareDialog() {
        if (!dataLoaded) {
            return;
        }

        ShareHelper.showShareDialog(getActivity(), shareTitle, shareDesc, shareImage,
                shareLink, null);
        AnalyticsHelper.onShare(getActivity(), "qingdan");
    }
}
