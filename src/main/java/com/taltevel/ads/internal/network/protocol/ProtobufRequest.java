package com.taltevel.ads.internal.network.protocol;

import android.text.TextUtils;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.taltevel.ads.internal.utils.AesCipher;
import com.taltevel.ads.internal.utils.PayloadCodec;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

public abstract class ProtobufRequest<R extends MessageNano, T extends MessageNano> extends Request<T> {
	
	private static final String protobufContentType =
            String.format("application/protobuf; charset=%s", "utf-8");

    private Listener<T> listener;
    
    /**
     * send content type param
     */
    private String contentType = "application/octet-stream";
    
    /**
     * accept content type param
     */
    private String acceptType = "application/octet-stream";

    @Override
	protected void deliverResponse(T response) {
    	if (listener != null) {
            listener.onResponse(response);
        }
	}

    /**
     * Creates a new POST request.
     * @param url URL of the request to make
     * @param listener Listener to receive the parsed response
     * @param errorListener Error listener
     */
	public ProtobufRequest(String url, Listener<T> listener, ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
        this.listener = listener;
	}
	
	@Override
    public void cancel() {
        super.cancel();
        listener = null;
    }
    

	@Override
	public String getBodyContentType() {
		if (!TextUtils.isEmpty(contentType)) {
			return contentType;
		}
		return protobufContentType;
	}

	@Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	Map<String, String> headers = null;
    	if (!TextUtils.isEmpty(acceptType) && !TextUtils.isEmpty(contentType)) {
    		headers = new HashMap<String, String>();
    		headers.put("Accept", acceptType);
    		headers.put("Content-Type", contentType);
		}else {
			headers = super.getHeaders();
		}
        return headers;
    }

	protected abstract R createMessage();
	
	protected abstract T parseMessage(byte[] bytes)throws InvalidProtocolBufferNanoException;
    
    @Override
	public byte[] getBody() {
		byte[] baseresult = null;
		try {
			R message = createMessage();
			byte[] body = new byte[message.getSerializedSize()];
			try {
	            CodedOutputByteBufferNano output = CodedOutputByteBufferNano.newInstance(body, 0, body.length);
	            message.writeTo(output);
	            output.checkNoSpaceLeft();
	        } catch (IOException e) {
	            throw new RuntimeException(
	                    "Serializing to a byte array threw an IOException (" +
	                    "should never happen).");
	        }
			AesCipher aes = new AesCipher();
			aes.setKey(AesCipher.createKey("REPLACE_WITH_KEY"));
			baseresult = CommonUtils.gzip(body);
			baseresult = PayloadCodec.encode(baseresult);
			baseresult = aes.encrypt(baseresult);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baseresult;
	}
    /**
     * Decrypts the response body block by block, decodes and decompresses it
     * and parses the resulting message.
     * @param response Response from the network
     * @return The parsed response, or an error response if parsing failed
     */
	@SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> parsed;
		try {
			
			byte[] data = response.data;
			
			AesCipher aes = new AesCipher();
			aes.setKey(AesCipher.createKey("REPLACE_WITH_KEY"));
			int unit = 16;
			int units = data.length / unit;
			byte[] clear = new byte[data.length];
			
			byte[] encrypted = new byte[unit];
			for (int i = 0; i < units; i++) {
				System.arraycopy(data, i << 4, encrypted, 0, unit);
				encrypted = aes.decrypt(encrypted);
				for (int j = 0; j < unit; j++) {
					clear[(i << 4) + j] = encrypted[j];
				}
			}
			data = clear;
			
			byte[] decompressResult = PayloadCodec.decode(AesCipher.bytesToString(data).trim());
			
			T result = parseMessage(CommonUtils.gunzip(decompressResult));
			 
			parsed = (Response<T>) Response.success((MessageNano) result,
	                HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			parsed = Response.error(new ParseError(e));
		}
		return parsed; 
    } 

	
}
