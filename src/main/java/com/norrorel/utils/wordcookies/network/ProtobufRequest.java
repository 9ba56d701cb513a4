/*
 * Base Volley POST request that sends a protobuf nano message as its body and delivers a parsed
 * protobuf reply. Subclasses supply parse and may override encode. The body is produced from the
 * stored request each time Volley asks for it, and the parsed result is cached according to the
 * server's cache headers unless a subclass overrides parseNetworkResponse.
 */
package com.norrorel.utils.wordcookies.network;


import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

public abstract class ProtobufRequest<REQ extends MessageNano, RSP extends MessageNano> extends Request<RSP> {
    private static final String contentType = String.format("application/protobuf; charset=%s", "utf-8");
    private Response.Listener<RSP> listener;
    private REQ request;

    /**
     * The default is plain protobuf serialization; ApiClient's request overrides it to transform
     * the bytes.
     */
    public byte[] encode(REQ req) {
        return MessageNano.toByteArray(req);
    }

    public abstract RSP parse(byte[] bytes) throws InvalidProtocolBufferNanoException;

    @Override
    protected final void deliverResponse(RSP response) {
        // The listener is null once cancel() has run, and then the response is dropped.
        if (this.listener != null) {
            this.listener.onResponse(response);
        }
    }

    public ProtobufRequest(String url, REQ request, Response.Listener<RSP> listener, Response.ErrorListener errorListener) {
        // Always POST; the error listener is held by the Volley base class.
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.request = request;
    }

    @Override
    public final void cancel() {
        super.cancel();
        this.listener = null;
    }

    @Override
    public final String getBodyContentType() {
        return contentType;
    }

    @Override
    protected Response<RSP> parseNetworkResponse(NetworkResponse response) {
        try {
            // A parse failure becomes a ParseError response, so Volley calls the error listener
            // instead of the success listener.
            return Response.success(parse(response.data), CommonUtils.parseCacheHeaders(response));
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public final byte[] getBody() throws AuthFailureError {
        // The body is encoded again on each call, so a retried request sends freshly encoded
        // bytes.
        return encode(this.request);
    }
}
