/*
 * Volley request that decodes the response body with Gson into a Type, which unlike a Class can
 * describe generic results such as lists. The body is decoded with the charset from the headers
 * and placeholder values for data and data2 are rewritten to null. A charset or JSON syntax error
 * becomes a ParseError instead of a success.
 */
package com.briratro.lzn.volley;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * 能处理复杂数据类型的Gson Request
 */
public class GsonTypeRequest<T> extends ApiRequest<T> {
	private final Gson mGson = new Gson();
	private final Type mType;

	public GsonTypeRequest(int method, String url, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url,listener,errorListener);
		this.mType = type;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// GsonTypeRequest类专门做了一些正确性检查,对异常的返回数据做处理
			if (!TextUtils.isEmpty(json)) 
			{
				// Plain text replace of every match, so only the compact form without spaces is
				// caught, and nested keys with these names are caught too. For each key an empty
				// string is checked first, and an empty object only if none was found; e.g.
				// {"data":""} becomes {"data":null}.
				if(json.contains("\"data\":\"\""))
					json=json.replace("\"data\":\"\"", "\"data\":null");				
				else if(json.contains("\"data\":{}"))
					json=json.replace("\"data\":{}", "\"data\":null");
				if(json.contains("\"data2\":\"\""))
					json=json.replace("\"data2\":\"\"", "\"data2\":null");					
				else if(json.contains("\"data2\":{}"))
					json=json.replace("\"data2\":{}", "\"data2\":null");
							
			}
			return Response.success(mGson.fromJson(json, mType),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
}
