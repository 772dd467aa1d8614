package com.briratro.lzn.volley;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * 使用Gson的Request，用来请求T类型的数据，T必须是可被Gson解析的POJO类型
 */
public class GsonRequest<T> extends ApiRequest<T> {
	private final Gson gson = new Gson();
	private final Class<T> clazz;

	/**
	 * Make a request and return a parsed object from JSON.
	 * 
	 * @param method
	 *            HTTP method of the request
	 * @param url
	 *            URL of the request to make
	 * @param clazz
	 *            Relevant class object, for Gson's reflection
	 */
	public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.clazz = clazz;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header; Volley falls back to ISO-8859-1 when
			// none is given.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// GsonRequest类专门做了一些正确性检查,对异常的返回数据做处理
			if (!TextUtils.isEmpty(json)) 
			{
				// An empty-string or empty-object data field becomes null, so Gson leaves the
				// field null instead of binding "" or {}. Only the exact unspaced text matches,
				// and replace changes every occurrence, nested ones too. Because of the else, only
				// one form is rewritten.
				if(json.contains("\"data\":\"\""))
					json=json.replace("\"data\":\"\"","\"data\":null");
				else if(json.contains("\"data\":{}"))
					json=json.replace("\"data\":{}","\"data\":null");
				// Only the empty-object form of data2 is rewritten here.
				if(json.contains("\"data2\":{}"))
					json=json.replace("\"data2\":{}","\"data2\":null");							
			}
			return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both decoding and JSON failures become a ParseError for the error listener.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
    

}
