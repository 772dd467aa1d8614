/*
 * Shows a full-screen campaign popup with one image and a close button. About 200 ms after
 * creation the container slides down from above while fading in. Tapping the image opens the
 * campaign URL through UrlRouter when one was given, records the click and closes. The close
 * button plays a slide-down, fade-out animation and finishes once it is over.
 */
package com.briratro.lzn.core.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.third.stats.EventClickListener;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.volley.NetworkImageView2;
import com.briratro.lzn.volley.VolleyManager;

/**
 * 活动对话框
 */
public class MyCamPaignActivity extends BaseFragActivity{
	private RelativeLayout container;
	private NetworkImageView2 image;
	private ImageView closeButton;

	private ImageLoader imageLoader;
	private String targetUrl = null;
	private String imageUrl;
	private Handler handler = new Handler();

	private TranslateAnimation slideIn = null;
	private AlphaAnimation fadeIn = null;

	private TranslateAnimation slideOut = null;
	private AlphaAnimation fadeOut = null;

	private AnimationSet showAnim = null;
	private AnimationSet hideAnim = null;

	/**
	 * Length of both animations in milliseconds; the close handler waits the same 500 ms before
	 * finishing so the hide animation can play out.
	 */
	private int duration = 500;

	/**
	 * url is where a tap on the image leads and imgUrl is the image to show; either may be
	 * missing.
	 */
	public static void start(Context context, String url, String imgUrl) {
		Intent intent = new Intent(context, MyCamPaignActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("imgUrl", imgUrl);
		context.startActivity(intent);
	}

	private void initAnimations() {
		// Vertical offsets are fractions of the container's own height: slideIn goes from -1 (one
		// full height above) to 0, slideOut from 0 to 1 (one height below).
		slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
		slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);

		fadeIn = new AlphaAnimation(0F, 1F);
		fadeOut = new AlphaAnimation(1F, 0F);

		// true makes each set's children share the set's interpolator.
		showAnim = new AnimationSet(true);
		hideAnim = new AnimationSet(true);

		showAnim.addAnimation(slideIn);
		showAnim.addAnimation(fadeIn);

		hideAnim.addAnimation(slideOut);
		hideAnim.addAnimation(fadeOut);

		showAnim.setDuration(duration);
		hideAnim.setDuration(duration);
	}




	@Override
	protected void onAnalysisReady() {
		// Gives the image the event key "hdtc", which EventClickListener.trackClick reports when
		// the image is tapped.
		EventClickListener.setEventKey(image, "hdtc");
	}

	@Override
	protected void initData() {
		imageLoader = VolleyManager.getImageLoader();
		targetUrl = getIntent().getStringExtra("url");
		imageUrl = getIntent().getStringExtra("imgUrl");
	}

	@Override
	protected void initView() {
		container = (RelativeLayout) findViewById(R.id.campaign_home);
		image = (NetworkImageView2) findViewById(R.id.campaign_home_img);
		closeButton = (ImageView) findViewById(R.id.campaign_home_close);
	}

	@Override
	protected void initListener() {
		image.setScale(0.8f);
		image.setImageUrl(imageUrl, imageLoader);
        // The posted runnable reads showAnim, so initAnimations has to have run before it fires.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.setAnimation(showAnim);
                container.setVisibility(View.VISIBLE);
            }
        },200);
	}

	@Override
	protected void initState() {
		onAnalysisReady();
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are only routed and tracked when a URL was passed; the popup closes
				// either way.
				if (targetUrl != null && !TextUtils.isEmpty(targetUrl)) {
					UrlRouter.openUrl(MyCamPaignActivity.this, targetUrl);
					EventClickListener.trackClick(v);
				}
				finish();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				container.setAnimation(hideAnim);
				container.setVisibility(View.GONE);
				// Finishes after the same 500 ms as the hide animation.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500L);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.campaign_activity);
		initData();
		initView();
		// Must run before initListener, whose posted runnable applies showAnim.
		initAnimations();
		initListener();
		initState();
	}
}
