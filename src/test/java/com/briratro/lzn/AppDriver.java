package com.briratro.lzn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.server.BackendServer;
import com.briratro.lzn.util.PrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Drives the app as its host does, under Robolectric: the backend stand-in on a free port with
 * UrlConfig pointed at it, the main looper run while the network threads answer, the next
 * activity started from the intent the current one sent, and screens saved as PNG files.
 */
public class AppDriver {
	public final BackendServer server;

	public AppDriver() {
		// a device has its storage mounted, with room on it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		server = BackendServer.start(0);
		System.setProperty(UrlConfig.LOCAL_URL_PROPERTY, server.baseUrl());
		UrlConfig.changeBaseUrl(false, false);
	}

	/** Logs the seed user in, as the login screen leaves it (the user's auth name, the login flag). */
	public static void logIn(String auth) {
		PrefsHelper.putStringIn(AppInitializer.application, "auth", auth, "userInfo");
		PrefsHelper.putBoolean(AppInitializer.application, "is_login", true);
	}

	/** Runs the main looper for ms of app time, letting background answers arrive in between. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Starts the activity that the given one asked for last, or returns null. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of all shown TextViews under view, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	public static File shot(Activity activity, String name) {
		return shot(activity.getWindow().getDecorView(), name);
	}

	public static File shot(Dialog dialog, String name) {
		return shot(dialog.getWindow().getDecorView(), name);
	}

	/** Draws the view into a bitmap and saves it as target/screens/NAME.png. */
	public static File shot(View view, String name) {
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	/** Pages the guide to its end and takes its way into the main screen. */
	public static Activity leaveGuide(Activity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		run(500);
		// the last page's image is the way in
		for (int i = 0; i < pager.getChildCount(); i++) {
			View image = pager.getChildAt(i).findViewById(R.id.image);
			if (image.hasOnClickListeners()) {
				image.performClick();
			}
		}
		run(500);
		return next(guide);
	}
}
