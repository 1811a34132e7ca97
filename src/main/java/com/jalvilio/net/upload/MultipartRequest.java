package com.jalvilio.net.upload;

import com.android.internal.http.multipart.Part;
import com.android.volley.p;
import com.android.volley.toolbox.k;
import com.android.volley.v;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * URL Request that will send a Multipart POST to the service.
 */
public class MultipartRequest extends k {


    private Part[] parts;
    private Map<String, String> headers;


    public MultipartRequest(String url, Part[] parts, Map<String, String> headers, final p.b_2<String> listener, p.a_2 errorListener) {
        // 1 = POST
        super(1, url, listener, errorListener);
        this.parts = parts;
        this.headers = headers;
    }


    @Override
    public Map<String, String> i() {
        return headers;
    }


    @Override
    public String p() {
        // This boundary must match the one Part.sendParts writes between the parts in q(), or the
        // server cannot split the body.
        return "multipart/form-data; boundary=" + Part.getBoundary();
    }


    @Override
    public byte[] q() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // If writing fails, the error is logged and the body is whatever was written before
            // the failure, possibly empty.
            Part.sendParts(bos, parts);
        } catch (IOException e) {
            v.a(e, "error when sending parts to output!");
        }
        return bos.toByteArray();
    }


}
