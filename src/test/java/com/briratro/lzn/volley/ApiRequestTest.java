/*
 * Checks GsonRequest and GsonTypeRequest without sending anything. The header tests read
 * getHeaders of a built request, and the parse tests hand parseNetworkResponse a response built
 * from a JSON string. The auth key header is an MD5 over the lowercased path, the user part and
 * timeToken. It is AES-encrypted with the salt when logged out, and with the user's decrypted
 * token when logged in.
 */
package com.briratro.lzn.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.base.SignSalt;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.crypto.AesHelper;
import com.briratro.lzn.util.Md5Utils;
import com.briratro.lzn.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

	private static NetworkResponse json(String body) {
		return new NetworkResponse(body.getBytes(StandardCharsets.UTF_8));
	}

	private static GsonRequest<BaseModel> request(String url) {
		// The listeners are null because these requests are never queued; only headers and parsing
		// are exercised.
		return new GsonRequest<BaseModel>(Request.Method.POST, url, BaseModel.class, null, null);
	}

	@Test
	public void headersAreSignedWithTheSaltWithoutToken() {
		String salt = SignSalt.getSalt(null);
		// on the local backend the whole URL is signed
		UrlConfig.changeBaseUrl(false, false);
		Map<String, String> h = request(UrlConfig.GET_PROFILE).getHeaders();
		String path = UrlConfig.GET_PROFILE.toLowerCase();
		// With nobody logged in, the imei takes the place of the user name in the signed string,
		// and the name header is empty.
		String expected = Md5Utils.md5((path + AppInitializer.imei + h.get("timeToken")).toLowerCase());
		assertEquals(expected, AesHelper.decrypt(h.get("Custom-Auth-Key"), salt));
		assertEquals("", h.get("Custom-Auth-Name"));
		assertEquals(AppInitializer.imei, h.get("imei"));
	}

	@Test
	public void headersAreSignedWithTheDecryptedTokenWhenLoggedIn() {
		String salt = SignSalt.getSalt(null);
		// The token is stored in the userInfo preferences encrypted with the salt; the key header
		// is then encrypted with its plain value, userKey.
		PrefsHelper.putStringIn(AppInitializer.application, "token", AesHelper.encrypt("userKey", salt), "userInfo");
		PrefsHelper.putStringIn(AppInitializer.application, "auth", "u1", "userInfo");
		// online, the host is cut off the signed path
		UrlConfig.changeBaseUrl(true, false);
		Map<String, String> h = request(UrlConfig.GET_PROFILE).getHeaders();
		String expected = Md5Utils.md5(("/api/get_profile" + "u1" + h.get("timeToken")).toLowerCase());
		assertEquals(expected, AesHelper.decrypt(h.get("Custom-Auth-Key"), "userKey"));
		assertEquals("u1", h.get("Custom-Auth-Name"));
	}

	@Test
	public void gsonRequestTurnsEmptyDataIntoNull() {
		// An empty string for data becomes null instead of failing the parse; an empty object
		// under ret 2 also gives null data while keeping ret; JSON cut off mid-array leaves the
		// result null.
		Response<BaseModel> r = request("x").parseNetworkResponse(json("{\"ret\":0,\"mes\":\"ok\",\"data\":\"\"}"));
		assertNull(r.result.getData());
		r = request("x").parseNetworkResponse(json("{\"ret\":2,\"data\":{}}"));
		assertEquals(2, r.result.getRet());
		assertNull(r.result.getData());
		r = request("x").parseNetworkResponse(json("{\"ret\":0,\"data\":[1"));
		assertNull(r.result);
	}

	/**
	 * Gson fills these package-private fields by reflection; data2 is a list, so an empty string
	 * there has to be turned into null.
	 */
	static class Start {
		String data;
		List<String> data2;
	}

	@Test
	public void gsonTypeRequestAlsoTurnsEmptyData2IntoNull() {
		GsonTypeRequest<Start> request = new GsonTypeRequest<Start>(Request.Method.GET, "x", Start.class, null, null);
		Response<Start> r = request.parseNetworkResponse(json("{\"ret\":0,\"data\":\"start\",\"data2\":\"\"}"));
		assertEquals("start", r.result.data);
		assertNull(r.result.data2);
	}
}
