/*
 * Describes one server call and builds its wire form. Parameters are kept sorted by key,
 * getFullUrl URL-encodes them and, for a signed request, appends an HMAC computed over the
 * unencoded string. getZippedPostData compresses the body for RequestTask. The app secret is read
 * from SDKClient when the URL is built, so init must come before any signed send.
 */
package com.eltenix.core.network;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.k.UrlEncoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One call to the server: the base address, query parameters and, for POST, a body sent
 * gzip-compressed. A signed request gets the parameter "sig": the HMAC-SHA256 (hex) with the app
 * secret of the parameters sorted by key and joined as "key=value&key=value".
 */
public class Request {
    private final String url;
    /**
     * Sorted by key, so the signed string is the same whatever order the parameters were added in;
     * adding the same key twice keeps the last value.
     */
    private final TreeMap<String, String> parameters = new TreeMap<>();
    private HttpMethod httpMethod = HttpMethod.GET;
    private String postData;
    private boolean needSigned;

    public Request(String url) {
        this.url = url;
    }

    /**
     * A null value is sent as an empty one.
     */
    public void addParameter(String key, String value) {
        parameters.put(key, value == null ? "" : value);
    }

    public void setNeedSigned(boolean needSigned) {
        this.needSigned = needSigned;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    /**
     * RequestTask calls this only when post data is set; the body is encoded as UTF-8 before
     * compression.
     */
    public byte[] getZippedPostData() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the bytes are taken only after the try
        // block ends.
        try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
            zip.write(postData.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * The base address with the URL-encoded parameters appended. Throws when the request must be
     * signed and there is no app secret.
     */
    public String getFullUrl() throws GeneralSecurityException {
        StringBuilder plain = new StringBuilder();
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            // For parameters f=report and id=K the signed string is "f=report&id=K"; a value "a b"
            // stays "a b" there but becomes "a+b" in the query.
            String separator = plain.length() > 0 ? "&" : "";
            plain.append(separator).append(e.getKey()).append('=').append(e.getValue());
            query.append(separator).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        if (needSigned) {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SDKClient.getInstance().getApplicationSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sig = new StringBuilder();
            for (byte b : mac.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lowercase hex digits, including negative bytes such as -1
                // giving "ff", so the 32-byte HMAC gives 64 characters.
                sig.append(String.format("%02x", b));
            }
            // "sig" goes after the sorted parameters and is not part of the signed string.
            query.append(query.length() > 0 ? "&" : "").append("sig=").append(sig);
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static String encode(String text) {
        return UrlEncoding.encode(text, "UTF-8");
    }
}
