package com.jalvilio.net.upload;

import org.apache.commons.httpclient.methods.multipart.Part;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * URL Request that will send a Multipart POST to the service.
 */
public class MultipartRequest extends StringRequest {


    private Part[] parts;
    private Map<String, String> headers;


    public MultipartRequest(String url, Part[] parts, Map<String, String> headers, final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.parts = parts;
        this.headers = headers;
    }


    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }


    @Override
    public String getBodyContentType() {
        // This boundary must match the one Part.sendParts writes between the parts in getBody(), or the
        // server cannot split the body.
        return "multipart/form-data; boundary=" + Part.getBoundary();
    }


    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // If writing fails, the error is logged and the body is whatever was written before
            // the failure, possibly empty.
            Part.sendParts(bos, parts);
        } catch (IOException e) {
            VolleyLog.e(e, "error when sending parts to output!");
        }
        return bos.toByteArray();
    }


}
