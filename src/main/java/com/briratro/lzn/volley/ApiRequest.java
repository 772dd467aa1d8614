/*
 * Base for the app's Volley requests. getHeaders adds signed identification headers, and a
 * successful response can be held back until a minimum time since construction has passed. A
 * caller sets setDelayDelivery before queueing. deliverResponse then either calls the listener
 * directly or posts a DelayedDeliveryTask to that handler, and cancel removes a task that is still
 * pending.
 */
package com.briratro.lzn.volley;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.base.SignSalt;
import com.briratro.lzn.config.AppManager;
import com.briratro.lzn.config.UpdateConfig;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.crypto.AesHelper;
import com.briratro.lzn.util.Md5Utils;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.PrefsHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class ApiRequest<T> extends Request<T> {
	private static final String CLIENT="0";
	private static final String VERSION="42";
	private static final String SYSTEM=android.os.Build.VERSION.RELEASE;
	private static final String MODEL=android.os.Build.MODEL;
	private String IMEI = AppInitializer.imei;
	private String mUrl = "";
    /**
     * Computed when each request is constructed, so AppManager must already have a top activity.
     * It keys the signature when no token is stored and decrypts the token when one is.
     */
    private String customKey = SignSalt.getSalt(AppManager.getInstance().getTopActivity());  
	private final Response.Listener<T> mListener;
	private Handler handler;
	private Runnable mDeliveryRunnable;
	private int minDeliveryTime = 0;
	private long startTime;

	public ApiRequest(int method, String url,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		mUrl = url;
		// The delivery delay is measured from here, not from when the network call starts.
		startTime = System.currentTimeMillis();
	}

	@Override
	public void cancel() {
		super.cancel();
		// Drops a delayed delivery still waiting on the handler, so a cancelled request does not
		// reach its listener late.
		if (handler != null & mDeliveryRunnable != null) {
			handler.removeCallbacks(mDeliveryRunnable);
		}
	}

	public void setDelayDelivery(Handler handler, int minDeliveryTime) {
		this.handler = handler;
		this.minDeliveryTime = minDeliveryTime;
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		NetworkResponse nr = error.networkResponse;

	}

	@Override
	protected void deliverResponse(T response) {
		// Example: with minDeliveryTime 500 and 200 ms spent, the response is posted 300 ms later;
		// with 600 ms spent it is delivered at once.
		if (handler != null && minDeliveryTime > 0) {
			long spentMillis = System.currentTimeMillis() - startTime;
			if (spentMillis < minDeliveryTime) {
				// Kept in the field so cancel can remove it from the handler.
				mDeliveryRunnable = new DelayedDeliveryTask(response);
				handler.postDelayed(mDeliveryRunnable, minDeliveryTime
						- spentMillis);
				return;
			}
		}
		mListener.onResponse(response);
		
	}

	private class DelayedDeliveryTask implements Runnable {
		private T data;

		private DelayedDeliveryTask(T data) {
			this.data = data;
		}

		@Override
		public void run() {
			mListener.onResponse(data);
		}
	}

	public long getCacheValidTime() {
		return 0l;
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> m = new HashMap<String, String>();
		long timeSeconds = new Date().getTime()/1000;
		String token = PrefsHelper.getStringIn(AppInitializer.application, "token", "","userInfo");
		String auth = PrefsHelper.getStringIn(AppInitializer.application, "auth", "","userInfo");
		int showImg = PrefsHelper.getIntIn(AppInitializer.application, "show_img","userConfig");
		//去掉域名
		String urlPath = mUrl.toLowerCase();
        int aa = urlPath.indexOf("shop.example");
        if(aa > 0)
            urlPath = urlPath.substring(aa + 12);
		String Custom_Auth_Key;
		// The signature is the MD5 of the lower-cased path plus identity plus seconds, then
		// AES-encrypted. Without a token the identity is the IMEI and the key is customKey; with a
		// token the identity is the auth value and the key is the token decrypted with customKey.
		if(TextUtils.isEmpty(token)){
			Custom_Auth_Key = AesHelper.encrypt(Md5Utils.md5((urlPath+IMEI+timeSeconds).toLowerCase()), customKey);
		} else {
			Custom_Auth_Key = AesHelper.encrypt(Md5Utils.md5((urlPath+auth+timeSeconds).toLowerCase()), AesHelper.decrypt(token,customKey));
		}

		m.put("Custom-Auth-Name", auth);
		m.put("Custom-Auth-Key", Custom_Auth_Key);
		m.put("imei",IMEI);
		m.put("client",CLIENT);
		m.put("version", VERSION);
		m.put("timeToken", timeSeconds+"");
		m.put("system", SYSTEM);
		m.put("model", MODEL);
		m.put("channel", UpdateConfig.getUpdateType());
		m.put("nettype", NetworkUtils.getNetworkType(AppInitializer.application));

		// Only the exact USER_SIGN URL gets an explicit zero Content-Length header.
		if (mUrl.equals(UrlConfig.USER_SIGN)) {
            m.put("Content-Length", "0");

		}

		int s = showImg;
        // On WIFI showimg is sent as 0; on other networks the stored show_img preference is sent.
        if(NetworkUtils.getNetworkType(AppInitializer.application).equals("WIFI")) {
            s = 0;
        }
        m.put("showimg", s + "");

		return m;
	}

}
