/*
 * Sends a profile request through VolleyManager to the server that AppDriver runs and records
 * whichever listener fires. The auth stored in userInfo decides whose profile comes back, and
 * without it the server answers 401.
 */
package com.briratro.lzn.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briratro.lzn.AppDriver;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.main.model.ProfileModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.util.PrefsHelper;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own request code against the backend stand-in, as the screens use it. */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestTest {
	private final AppDriver driver = new AppDriver();
	/**
	 * These are filled by the success or the error listener, and each test expects exactly one of
	 * them to be set.
	 */
	private BaseModel<ProfileModel> answer;
	private VolleyError error;

	@After
	public void stop() {
		driver.server.stop();
	}

	private void requestProfile() {
		VolleyManager.addRequest(new GsonTypeRequest<BaseModel<ProfileModel>>(Request.Method.GET, UrlConfig.GET_PROFILE,
				new TypeToken<BaseModel<ProfileModel>>() {
				}.getType(), new Response.Listener<BaseModel<ProfileModel>>() {
					@Override
					public void onResponse(BaseModel<ProfileModel> response) {
						answer = response;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						error = e;
					}
				}), this);
		// The request is only queued here; the run call lets it complete before the fields are
		// read.
		AppDriver.run(1500);
	}

	@Test
	public void profileIsTheOneOfTheUserNamedInTheHeaders() {
		PrefsHelper.putStringIn(AppInitializer.application, "auth", "auth-1001", "userInfo");
		requestProfile();
		assertNull(error);
		assertEquals(0, answer.getRet());
		assertEquals("喵小白", answer.getData().getName());
		// These are the same 120 points that the sign page starts from for auth-1001.
		assertEquals(120, answer.getData().getJifen());
	}

	@Test
	public void profileWithoutLoginIsRefused() {
		requestProfile();
		assertNull(answer);
		assertEquals(401, error.networkResponse.statusCode);
	}
}
