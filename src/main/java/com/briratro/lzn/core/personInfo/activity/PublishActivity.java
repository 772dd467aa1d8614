/*
 * Lets the user submit a product link. The link is typed or pasted from the clipboard, everything
 * from its first "http" onward is posted to the product-data URL, and the reply decides what
 * happens next. Return code 0 opens PublishInfoActivity with the link and the product's fields.
 * Code 100 keeps the product and shows a PublishedDialog filled from it, whose confirm button
 * repeats the request with ischeaper true. Code 300 shows the server message. A WebView under the
 * form loads a help page. On each resume a LoginButtonThread is started with the next view and a
 * provider that reports isLinkValid; on pause it is asked to stop.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.LoginButtonThread;
import com.briratro.lzn.core.login.LoginStatusProvider;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.personInfo.model.ProductModel;
import com.briratro.lzn.core.personInfo.ui.PublishedDialog;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;

import java.util.Map;

public class PublishActivity extends BaseFragActivity {
	private TextView titleLeftView;
	private TextView titleRightView;
	private TextView titleMiddleView;
	private EditText linkEdit;
	private TextView pasteView;
	private TextView nextView;
	private WebView webView;
	private LoginButtonThread waitThread;
	private ClipboardManager clipboardManager;
	private ProductModel product;
	private ImageLoader imageLoader;

	public static void launch(Context from) {
		Intent intent = new Intent(from, PublishActivity.class);
		from.startActivity(intent);
	}

	/**
	 * Dismisses the loading dialog before checking the code; any code other than 0, 100 and 300
	 * gets no further reaction. The product is kept in a field because showRewardDialog reads it
	 * after this callback returns.
	 */
	private Response.Listener<BaseModel<ProductModel>> createResponseListener() {
		return new Response.Listener<BaseModel<ProductModel>>() {
			@Override
			public void onResponse(BaseModel<ProductModel> response) {
				dismissLoading();
				if (response.getRet() == 0) {
					product = response.getData();
					String href = linkEdit.getText().toString().trim();
					String cpsurl = product.getCpsurl();
					String title = product.getTitle();
					String price = product.getPrice();
					String img = product.getImg();
					boolean showtrial = product.isShowtrial();
					PublishInfoActivity.startPublishInfo(PublishActivity.this,
							href, cpsurl, title, price, img, showtrial);
				} else if (response.getRet() == 100) {
					product = response.getData();
					showRewardDialog();
				} else if (response.getRet() == 300) {
					ToastUtil.showUpdatingToast(PublishActivity.this,
							response.getMes());
				}

			}
		};
	}

	/**
	 * Drops any text before the first "http": text with "http" at index 5 keeps the substring from
	 * index 5. If "http" never occurs, the index becomes 0, the whole text is kept and fails the
	 * startsWith check, so the toast asks the user to check the link. Empty text fails the same
	 * way.
	 */
	private void submitLink() {
		String temp = linkEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(temp)) {
			int httpIndex = temp.indexOf("http");
			if (httpIndex == -1) {
				httpIndex = 0;
			}
			temp = temp.substring(httpIndex, temp.length());
		}
		if (temp.startsWith("http")) {
			// The dialog shown here is dismissed by the response listener once a reply arrives.
			loadingDialog.setMessage("获取中...");
			showLoading();
			requestProduct(temp, false);
		} else {
			ToastUtil.showUpdatingToast(PublishActivity.this,
					"没有获取相关信息，请检查链接~");
		}
	}

	/**
	 * Joins the text of every clip item, each coerced to text, into one string and puts the cursor
	 * at its end. Because initState clears the field before calling this, having no clip leaves
	 * the field empty and shows a toast.
	 */
	private void pasteFromClipboard() {
		if (!clipboardManager.hasPrimaryClip()) {
			ToastUtil.showUpdatingToast(PublishActivity.this, "你还没有复制链接哦~");
		} else {
			ClipData cd = clipboardManager.getPrimaryClip();
			int count = cd.getItemCount();
			String result = "";
			for (int i = 0; i < count; i++) {
				ClipData.Item item = cd.getItemAt(i);
				result += item.coerceToText(PublishActivity.this);
			}
			linkEdit.setText(result);
			linkEdit.setSelection(result.length());
		}
	}

	/**
	 * Fills the dialog from the product stored by the code-100 reply. Confirm re-reads the trimmed
	 * field and sends it as is, without the http stripping that submitLink applies, with ischeaper
	 * true; cancel clears the field.
	 */
	private void showRewardDialog() {
		final PublishedDialog dialog = new PublishedDialog(this);
		dialog.setTitle(product.getRetitle());
		dialog.setPrice(product.getRetitles());
		dialog.timeNickTv.setText(product.getRetime() + " | "
				+ product.getRenick());
		dialog.imgIv.setImageUrl(product.getReimg(), imageLoader);
		dialog.sureTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String temp = linkEdit.getText().toString().trim();
				requestProduct(temp, true);
				dialog.dismiss();
			}
		});

		dialog.cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linkEdit.setText("");
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Both parameters are sent as strings, with ischeaper as "true" or "false". Every reply goes
	 * to createResponseListener, so a repeated request can again reach any of its branches.
	 */
	protected void requestProduct(final String copyLink, final boolean ischeaper) {
		executeRequest(new GsonTypeRequest<BaseModel<ProductModel>>(
				Request.Method.POST, UrlConfig.POST_PRODUCT_DATA,
				new TypeToken<BaseModel<ProductModel>>() {
				}.getType(), createResponseListener(),
				createDefaultErrorListener()) {

			@Override
			protected Map<String, String> getParams() {
				ApiParams apiParams = new ApiParams();
				return apiParams.with("url", copyLink + "").with("ischeaper",
						ischeaper + "");
			}

		}, false);
	}

	/**
	 * Runs after initData here; it only fetches the clipboard service and the shared image loader
	 * that pasteFromClipboard and showRewardDialog use.
	 */
	@Override
	protected void initView() {
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		imageLoader = VolleyManager.getImageLoader();
	}

	@Override
	protected void initData() {
		titleLeftView = (TextView) findViewById(R.id.title_left);
		titleRightView = (TextView) findViewById(R.id.title_right);
		titleMiddleView = (TextView) findViewById(R.id.title_middle);
		linkEdit = (EditText) findViewById(R.id.link_et);
		pasteView = (TextView) findViewById(R.id.paste_tv);
		nextView = (TextView) findViewById(R.id.next_tv);
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void initListener() {
		titleLeftView.setText(getString(R.string.back));
		titleRightView.setVisibility(View.GONE);
		titleMiddleView.setText(getString(R.string.publish_prize));
		// Turns on JavaScript and zoom support without the built-in controls, and sets the default
		// cache mode and UTF-8 text encoding, all before the page loads. A background colour of 0
		// is fully transparent.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptEnabled(true); // 支持js
		webSettings.setDefaultTextEncodingName("utf-8"); // 设置字符集
		webView.setBackgroundColor(0);
		webView.loadUrl("http://h5.deals.example/help/baoliao");
		webView.setVerticalScrollBarEnabled(false);

	}

	@Override
	protected void initState() {
		titleLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublishActivity.this.finish();
			}
		});
		pasteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linkEdit.setText("");
				pasteFromClipboard();
			}
		});
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitLink();
			}
		});
		// The keyboard's Done action submits just like the next button; returning true for every
		// action marks it handled.
		linkEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submitLink();
				}
				return true;
			}
		});
	}

	/**
	 * The thread gets the next view and a provider whose isLoggedIn answer is the link check here,
	 * not a login state.
	 */
	protected void startInputWatcher() {
		waitThread = new LoginButtonThread(nextView, new LoginStatusProvider() {

			@Override
			public boolean isLoggedIn() {
				return isLinkValid();
			}
		});
		waitThread.start();
	}

	/**
	 * Runs for any request code. RESULT_OK clears the field for a new link, RESULT_CANCELED closes
	 * this screen as well, and any other result leaves it unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			linkEdit.setText("");
		} else if (RESULT_CANCELED == resultCode) {
			PublishActivity.this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		initData();
		initView();
		initListener();
		initState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		waitThread.requestStop();
	}

	@Override
	protected void onResume() {
		// Each resume drops the previous reference and starts a new watcher, and onPause stops
		// whichever one is current.
		super.onResume();
		waitThread = null;
		startInputWatcher();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Applies the same trimming and prefix rule as submitLink but with no side effects, so the
	 * watcher and the submit path agree: "x http" becomes "http" and is valid, while text without
	 * "http" stays whole and is not.
	 */
	protected boolean isLinkValid() {
		String temp = linkEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(temp)) {
			int httpIndex = temp.indexOf("http");
			if (httpIndex == -1) {
				httpIndex = 0;
			}
			temp = temp.substring(httpIndex, temp.length());
		}
		return temp.startsWith("http");
	}
}
