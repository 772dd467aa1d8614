/*
 * Loads one page, given by the "url" extra, into a WebView set up by WebViewUtils, with headers
 * that WebViewUtils builds for that url. A progress bar follows loading. The title bar shows the
 * "title" extra or, if that is empty, the page's own title. The back key steps through the page
 * history before leaving. onCreate looks up views, reads extras, wires the clients and then loads;
 * the WebView is handed to WebViewUtils.destroy when the screen is destroyed.
 */
package com.briratro.lzn.core.goods;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.support.CustomWebViewClient;
import com.briratro.lzn.util.WebViewUtils;

/**
 * Shows one web page. Extras: "url", the page, and "title", the title bar text; with an empty
 * title the page's own title is shown.
 */
public class SimpleWebViewActivity extends BaseFragActivity {

	private TextView backView;
	private TextView titleView;
	private ProgressBar progressBar;
	private WebView webView;
	private String url;
	private String title;

	@Override
	protected void initView() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
			title = extras.getString("title");
		}
		titleView.setText(title);
	}

	@Override
	protected void initData() {
		backView = (TextView) findViewById(R.id.title_left);
		titleView = (TextView) findViewById(R.id.title_middle);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void initListener() {
		WebViewUtils.setup(webView);
		webView.setWebViewClient(new CustomWebViewClient(this));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Visible while loading: at 40 the bar shows, and at 100 it hides.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// Reads the extra title, so a title given by the caller is never overwritten by
				// the page.
				if (TextUtils.isEmpty(title)) {
					titleView.setText(pageTitle);
				}
			}
		});
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initState() {
		// With no url the view stays blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url, WebViewUtils.buildHeaders(this, url));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is one; only on the first page does it close
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_webview);
		initData();
		initView();
		initListener();
		initState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			WebViewUtils.destroy(webView);
			webView = null;
		}
	}
}
