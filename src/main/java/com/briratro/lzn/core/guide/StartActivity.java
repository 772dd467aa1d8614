/*
 * Runs the launch screen. If a MainActivity already exists it finishes at once. Otherwise it first
 * shows an agreement dialog if needed, then starts the splash flow: on a first run it queues the
 * guide; otherwise it shows a cached start page image, and in both cases it asks the server for
 * the current start page. All navigation goes through handler messages 1012 (guide) and 1009
 * (main), and each one finishes this activity. startTime, shouldWaitMinDuration and
 * pendingRunnable are shared by the display timing, the posted SplashRunnable and the background
 * download. A newly downloaded image replaces the pending one only while the minimum display time
 * has not yet passed.
 */
package com.briratro.lzn.core.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.base.SimpleFragActivity;
import com.briratro.lzn.config.AppManager;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.guide.model.StartPageModel;
import com.briratro.lzn.core.guide.model.TinkerModel;
import com.briratro.lzn.core.main.activity.MainActivity;
import com.briratro.lzn.core.main.ui.AgreementDialog;
import com.briratro.lzn.core.main.utils.StorageUtils;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.model.BaseModelWithData2;
import com.briratro.lzn.util.AgreementState;
import com.briratro.lzn.util.AppSettings;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.util.DeviceUtils;
import com.briratro.lzn.util.FileDownloader;
import com.briratro.lzn.util.LogUtils;
import com.briratro.lzn.cache.CachePaths;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class StartActivity extends SimpleFragActivity {

	private ImageView splashImage;
	private String resPath;
	/**
	 * The start page image is saved under resPath with this name by the download and read from
	 * there by showStartPage.
	 */
	private String imageFileName = "startpage.png";

	/**
	 * Set when the guide message is queued; the download thread checks it so a new image is not
	 * shown on the guide path.
	 */
	private boolean guideScheduled = false;
	private long startTime;
	/**
	 * Example: startTime 0 and the splash flow at 100ms posts the runnable with a 1400ms delay. An
	 * image is shown at 1500ms, and the main screen opens 2500ms later, at about 4000ms.
	 */
	private long minDisplayTime = 1500L;
	private long maxDisplayTime = 2500L;
    /**
     * Stays true until SplashRunnable runs; after that, a later download no longer replaces the
     * image.
     */
    private boolean shouldWaitMinDuration = true;
    /**
     * The runnable now queued on handler, kept so a newer image can cancel it.
     */
    private SplashRunnable pendingRunnable;

	@Override
	protected boolean shouldCancelRequestsOnDestroy() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Nothing else runs in this case, not even the config request.
        if (AppManager.hasMainActivity())  {
            finish();
            return;
        }

		// Sent before anything is shown; its response is only logged.
		fetchStartConfig();

		// Set before the layout is built, so the minimum display time counts from here.
		startTime = System.currentTimeMillis();
		setContentView(R.layout.activity_start);
		// From API 28, the content is laid out under the status bar and into the display cutout,
		// so the splash image fills the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			Window window = getWindow();
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		splashImage = (ImageView) findViewById(R.id.iv);
		loadStartPage();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every queued message and runnable, so no navigation or splash step runs after
		// destroy.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Both handled messages start the next screen and then finish this one; any other message
	 * returns without finishing.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1012:
				Intent intent = new Intent(StartActivity.this,
						GuideActivity.class);
				startActivity(intent);
				break;
			case 1009:
				MainActivity.start(StartActivity.this, 0, 0);
				break;
			default:
				return;
			}
			finish();
		}
	};

	private void startSplashFlow() {

		resPath = CachePaths.getStoragePath() + "/res/startpage/";
		// On a first run the guide is queued and no cached image is shown, but the start page
		// request is sent either way.
		if (scheduleGuideIfFirstRun()) {
            guideScheduled = true;
        } else {
            showStartPage(false);
        }
        requestStartPage();
	}

	private void showStartPage(boolean newStartPage) {
	    // This can be reached from a runnable posted by the download thread, so it checks whether
	    // the activity is already destroyed.
	    if (isDestroyed) {
	        return ;
        }
		Bitmap bitmap = null;
		if (newStartPage) {
			// A new image is dropped and the show count reset to 0 if the runnable already ran or
			// the minimum time is up. Example: a download done at 1800ms returns here, while one
			// done at 900ms cancels the pending runnable and reposts it for the remaining 600ms.
			if (!shouldWaitMinDuration
					|| System.currentTimeMillis() - startTime >= minDisplayTime) {
				AppSettings.setStartPageTimes(this, 0);
				return;
			}
			if (pendingRunnable != null) {
				// cancel covers a runnable already running or dequeued, and removeCallbacks takes
				// it off the queue.
				pendingRunnable.cancel();
				handler.removeCallbacks(pendingRunnable);
			}
			bitmap = StorageUtils.loadBitmap(resPath + imageFileName);
			pendingRunnable = new SplashRunnable(bitmap);
		} else {
			// The cached image is loaded only if the setting allows it and the folder exists. A
			// missing folder resets the stored start page version to 0.
			if (AppSettings.shouldShowStartPage(this)) {
				File file = new File(resPath);
				if (file.exists()) {
					bitmap = StorageUtils.loadBitmap(resPath + imageFileName);
				} else {
					AppSettings.updateStartVersion(this, 0);
				}
			}
			// The bitmap may be null here, and then the runnable goes straight to the main screen.
			pendingRunnable = new SplashRunnable(bitmap);
		}
		// This is zero or negative once the minimum time has passed, so postDelayed then runs the
		// runnable without waiting.
		long minWaitDuration = minDisplayTime - (System.currentTimeMillis() - startTime);
		handler.postDelayed(pendingRunnable, minWaitDuration);
	}

	private class SplashRunnable implements Runnable {

		private Bitmap bitmap;
		private boolean finished = false;

		SplashRunnable(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void cancel() {
			finished = true;
		}

		@Override
		public void run() {
		    // cancel sets finished, so a replaced runnable that still runs does nothing.
		    if (finished || isDestroyed) {
		        return;
            }
			// Without an image the main screen opens at once, and the flag is cleared so a later
			// download cannot show an image.
			if (bitmap == null) {
				handler.sendEmptyMessage(1009);
				shouldWaitMinDuration = false;
				return;
			}
			splashImage.setImageBitmap(bitmap);
			// The alpha is set to 0 at once, then the image fades in over 200ms.
			splashImage.animate().alpha(0).setDuration(0).start();
			splashImage.animate().alpha(1).setDuration(200).start();
			shouldWaitMinDuration = false;
			AppSettings.incrementStartPageTimes(StartActivity.this);
			// The image stays for maxDisplayTime before the main screen opens.
			handler.sendEmptyMessageDelayed(1009, maxDisplayTime);
		}
	}

	private void loadStartPage() {
	    // Until the user agrees, the splash flow, the start page request and the third-party setup
	    // all wait.
	    if (!AgreementState.getInstance().isAgreed()) {
	        showAgreementDialog();
        } else {
	        startSplashFlow();
        }
    }

    private void showAgreementDialog() {
	    AgreementDialog dialog = new AgreementDialog(this);
	    dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining finishes the activity; accepting stores the agreement and continues as
                // for a returning user.
                if (v.getId() == R.id.tv_no) {
                    finish();
                } else if (v.getId() == R.id.tv_yes) {
                    AgreementState.getInstance().setAgreed();
                    onAgreed();
                }
            }
        });
	    dialog.show();
    }

    private void onAgreed() {
        // Third-party setup runs only after agreement and before the splash flow starts.
        AppInitializer.initThirdParty();

        startSplashFlow();
    }

    private boolean scheduleGuideIfFirstRun() {
        if (AppSettings.shouldShowGuide(this)) {
            // The guide opens 2000ms later whatever the start page request returns.
            handler.sendEmptyMessageDelayed(1012, 2000);
            return true;
        }
        return false;
    }

    private void requestStartPage() {
        int width = DensityUtils.getScreenWidthDp(activity);
        String dpi;
        // The screen width in dp picks the image size code sent as "spe": up to 700 gives "s", 701
        // to 800 gives "i", and above 800 gives "l". For example, 360dp sends "s".
        if (width <= 700) {
            dpi = "s";
        } else if (DensityUtils.getScreenWidthDp(activity) > 700 && DensityUtils.getScreenWidthDp(activity) <= 800) {
            dpi = "i";
        } else {
            dpi = "l";
        }

        final String dpi_ = dpi;
        Type returnType = new TypeToken< BaseModelWithData2<StartPageModel,TinkerModel> >() {}.getType();
        GsonTypeRequest<BaseModelWithData2<StartPageModel,TinkerModel>> request = new GsonTypeRequest<BaseModelWithData2<StartPageModel,TinkerModel>>(
                Request.Method.POST, UrlConfig.GET_START_PAGE, returnType,
                createStartPageListener(), createDefaultErrorListener()) {

            @Override
            protected Map<String, String> getParams() {
                String machine = "0";
                // Tablets send machine "1"; all other devices send "0".
                if (DeviceUtils.isTablet()) {
                    machine = "1";
                }
                return new ApiParams().with("spe", dpi_).with("machine", machine);
            }
        };
        executeRequest(request, true);
    }

    private void fetchStartConfig() {
        Response.Listener<BaseModel> listener = new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel baseModel) {
                // The response is only logged and nothing else depends on it.
                LogUtils.info("StartActivity", "onResponse start: " + (baseModel == null ? "null" : baseModel.getRet()));
            }
        };

        GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(
                Request.Method.POST, UrlConfig.DropUrls.ACTION, BaseModel.class, listener,
                DefaultListeners.getErrorListener()) {

            @Override
            protected Map<String, String> getParams() {
                return ApiParams.create("action", "start");
            }

        };
        request.setTag("start");
        executeRequest(request, false);
    }

    private Response.Listener<BaseModelWithData2<StartPageModel,TinkerModel>> createStartPageListener() {
		return new Response.Listener<BaseModelWithData2<StartPageModel,TinkerModel>>() {
			@Override
			public void onResponse(BaseModelWithData2<StartPageModel,TinkerModel> response) {
				// A null response changes nothing; a non-zero ret turns the start page off.
				if(response == null) {
					return ;
				}
				if (response.getRet() == 0) {
					handleStartPage(response.getData());
				} else {
					AppSettings.setShouldShowStartPage(activity, false);
				}
			}
		};
	}

	private void handleStartPage(StartPageModel model) {
		// With no model or no image URL, the start page is turned off and nothing is downloaded.
		if (model == null || TextUtils.isEmpty(model.getImg())) {
			AppSettings.setShouldShowStartPage(activity, false);
			return;
		}

		int version = model.getVersion();
		final String imageUrl = model.getImg();
		// The start page is turned on and the image downloaded only when updateStartVersion
		// returns true; otherwise the stored settings are left as they are.
		if (AppSettings.updateStartVersion(activity, version)) {

			AppSettings.setShouldShowStartPage(activity, true);
			// The download runs off the main thread; a saved image is handed to showStartPage on the
			// main thread through handler. A failed download clears the version, so the next start
			// tries again.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (TextUtils.isEmpty(imageUrl)) {
						return ;
					}
					boolean saved = false;
					try {
						saved = FileDownloader.download(imageUrl, resPath, imageFileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!saved) {
						AppSettings.updateStartVersion(activity, 0);
						AppSettings.setShouldShowStartPage(activity, false);
						return ;
					}
					// The result is posted to handler so showStartPage runs on the main thread,
					// and it is skipped once destroyed or when the guide is queued.
					if (!isDestroyed && !guideScheduled) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showStartPage(true);
							}
						});
					}
				}
			}).start();
		}
	}
}
