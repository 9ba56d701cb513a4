package com.taltevel.ads.internal.server;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

/**
 * 广告请求
 */
public final class AdsJsonRequest extends JsonObjectRequest {

	
	public AdsJsonRequest(String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, jsonRequest, listener, errorListener);
	}

	@Override
	public byte[] getBody() {
		byte[] baseResult = new byte[0];
		try {
			baseResult = CommonUtils.gzip(super.getBody());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baseResult;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> parsed;
		try {
		 	byte[] data = CommonUtils.gunzip(response.data);
		    String json = new String(data,HttpHeaderParser.parseCharset(response.headers));
			parsed = Response.success(new JSONObject(json),
			        HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			parsed = Response.error(new ParseError(e));
		} catch (Exception je) {
			parsed = Response.error(new ParseError(je));
		}
		return parsed;
	}

	@Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/octet-stream");
		headers.put("Content-Type", "application/octet-stream");
        return headers;
    }
	
	@Override
	public String getBodyContentType() {
	 	return "application/octet-stream";
	}
	
}
