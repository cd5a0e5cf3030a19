/*
 * Performs blocking HTTP GET and POST calls with the Android port of Apache HttpClient and returns
 * the response body as a String or byte array. Each call builds a fresh client with fixed timeouts
 * and a gzip-decompressing interceptor, runs one request, and then closes the response and the
 * client in finally blocks. The runtime type of the defaultValue argument picks how the body is
 * read: byte[] gives raw bytes, String gives UTF-8 text, and any other type fails. A status
 * outside 2xx becomes an Exception carrying the status line and the body text.
 */
package com.garrario.usercenter.http;

import android.util.Log;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HeaderElement;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpResponseInterceptor;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.entity.GzipDecompressingEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;

public class RequestUtils {
    /**
     * Content-Type values for string bodies sent through postAsString; value() supplies the MIME
     * string written into the entity's header.
     */
    public enum ContentType {
        FORM_URLENCODED("application/x-www-form-urlencoded"),
        JSON("application/json"),
        OCTET_STREAM("application/octet-stream");

        private String value;

        ContentType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /**
     * Shared by every client built in createHttpClient, with values in milliseconds: 30 s waiting
     * for socket data, 10 s to connect, and 10 s to obtain a connection from the manager.
     */
    private static final RequestConfig REQUEST_CONFIG = RequestConfig.custom()
            .setSocketTimeout(30 * 1000)
            .setConnectTimeout(10 * 1000)
            .setConnectionRequestTimeout(10 * 1000)
            .build();

    /**
     * Wraps params as a UTF-8 StringEntity tagged with the chosen type, so JSON sends the text
     * with Content-Type application/json; type must be non-null because value() is called on it.
     */
    public static String postAsString(String url, Header[] headers, String params, ContentType type) throws Exception {
        StringEntity entity = new StringEntity(params, "UTF-8");
        entity.setContentEncoding("UTF-8");
        entity.setContentType(type.value());
        return postAsString(url, headers, entity);
    }

    /**
     * The empty-string default makes fromEntity decode the body as UTF-8 text.
     */
    public static String postAsString(String url, Header[] headers, HttpEntity entity) throws Exception {
        return post(url, headers, entity, "");
    }

    /**
     * The empty byte array default makes fromEntity return the raw body bytes.
     */
    public static byte[] postAsBytes(String url, Header[] headers, HttpEntity entity) throws Exception {
        return post(url, headers, entity, new byte[0]);
    }

    /**
     * defaultValue acts only as the selector for the body type, because getResponseBody rejects a
     * missing entity before fromEntity could return it. Null headers or a null entity are skipped,
     * so a POST with no body is allowed. The client is closed in finally whether the call returns
     * or throws.
     */
    public static <T> T post(String url, Header[] headers, HttpEntity entity, T defaultValue) throws Exception {
        Log.i("RequestUtils", url + "=" + headers);
        CloseableHttpClient httpClient = null;
        try {
            httpClient = createHttpClient();
            HttpPost request = new HttpPost(url);
            if (headers != null) {
                request.setHeaders(headers);
            }
            if (entity != null) {
                request.setEntity(entity);
            }
            return request(httpClient, request, defaultValue);
        } finally {
            close(httpClient);
        }
    }

    public static String getAsString(String url, Header[] headers) throws Exception {
        return get(url, headers, "");
    }

    public static byte[] getAsBytes(String url, Header[] headers) throws Exception {
        return get(url, headers, new byte[0]);
    }

    /**
     * Same flow as post but with no body; null headers are skipped.
     */
    public static <T> T get(String url, Header[] headers, T defaultValue) throws Exception {
        CloseableHttpClient httpClient = null;
        try {
            httpClient = createHttpClient();
            HttpGet request = new HttpGet(url);
            if (headers != null) {
                request.setHeaders(headers);
            }
            return request(httpClient, request, defaultValue);
        } finally {
            close(httpClient);
        }
    }

    /**
     * The body is read completely inside getResponseBody before the finally block closes the
     * response, so the returned value does not depend on the closed stream.
     */
    private static <T> T request(CloseableHttpClient httpClient, HttpUriRequest httpUriRequest, T defaultValue) throws Exception {
        CloseableHttpResponse httpRes = null;

        try {
            httpRes = httpClient.execute(httpUriRequest);
            return getResponseBody(httpRes, defaultValue);
        } finally {
            close(httpRes);
        }
    }

    /**
     * The status is checked before the entity. For a non-2xx code the body is read as text, or as
     * the text of the read error, and appended to the exception message after the status line, for
     * example for a 404. A 2xx response without an entity is also treated as an error.
     */
    private static <T> T getResponseBody(CloseableHttpResponse httpRes, T defaultValue) throws Exception {
        StatusLine statusLine = httpRes.getStatusLine();
        HttpEntity entity = httpRes.getEntity();

        if (!isRequestOK(statusLine.getStatusCode())) {
            String msg = stringFromEntity(entity);
            throw new Exception("remote server error(" + statusLine + ")\n" + msg);
        }

        if (entity == null) {
            throw new Exception("no response from server");
        }

        return fromEntity(entity, defaultValue);
    }

    /**
     * Writes each response header to standard output, one per line.
     */
    private static void printResponseHeaders(CloseableHttpResponse httpRes) {
        Header[] headers = httpRes.getAllHeaders();
        for (Header header : headers) {
            System.out.println(header.toString());
        }
    }

    /**
     * Never throws: any failure while reading becomes the exception's string, so building the
     * error message in getResponseBody cannot itself fail.
     */
    private static String stringFromEntity(HttpEntity entity) {
        try {
            return fromEntity(entity, "");
        } catch (Throwable e) {
            return e + "";
        }
    }

    /**
     * Dispatches on the runtime type of defaultValue, checking byte[] first and then String; any
     * other type throws IllegalArgumentException. If reading fails, the entity is drained before
     * the exception is rethrown. A null entity returns defaultValue unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T> T fromEntity(HttpEntity entity, final T defaultValue) throws Exception {
        if (entity != null) {
            try {
                if (defaultValue instanceof byte[]) {
                    return (T) EntityUtils.toByteArray(entity);
                } else if (defaultValue instanceof String) {
                    return (T) EntityUtils.toString(entity, StandardCharsets.UTF_8);
                } else {
                    throw new IllegalArgumentException("data type unsupported");
                }
            } catch (Exception e) {
                consumeEntity(entity);
                throw e;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Null-tolerant drain of the entity's remaining content; every error, including unchecked
     * ones, is swallowed so the exception from fromEntity is the one that propagates.
     */
    private static void consumeEntity(HttpEntity entity) {
        if (entity != null) {
            try {
                EntityUtils.consumeQuietly(entity);
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * Closes each non-null argument and ignores failures, so finally blocks can pass values that
     * are still null because creation or execute threw.
     */
    private static void close(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    /**
     * A new client is built per call, so requests share no connections or state. The gzip
     * interceptor is placed at the head of the response interceptor chain.
     */
    private static CloseableHttpClient createHttpClient() {
        HttpClientBuilder httpClientBuilder = HttpClients.custom();
        httpClientBuilder.setDefaultRequestConfig(REQUEST_CONFIG);
        httpClientBuilder.addInterceptorFirst(new GzipHttpResponseInterceptor());
        return httpClientBuilder.build();
    }

    /**
     * Only 2xx counts as success: 200 through 299 pass, so 204 passes while 301 or 404 fail.
     */
    private static boolean isRequestOK(int code) {
        return 200 <= code && code < 300;
    }


    /**
     * Replaces a gzip-encoded response entity with one that decompresses the content as it is
     * read.
     */
    private static class GzipHttpResponseInterceptor implements HttpResponseInterceptor {
        @Override
        public void process(HttpResponse response, HttpContext context) {
            HttpEntity entity = response.getEntity();
            if (entity != null && isContentEncodingGzip(entity)) {
                response.setEntity(new GzipDecompressingEntity(entity));
            }
        }

        /**
         * Checks each comma-separated element of Content-Encoding case-insensitively, so "GZIP" or
         * "deflate, gzip" both match; a missing header or no elements gives false.
         */
        private boolean isContentEncodingGzip(HttpEntity entity) {
            Header contentEncoding = entity.getContentEncoding();
            if (contentEncoding != null) {
                HeaderElement[] headerElements = contentEncoding.getElements();
                if (headerElements != null) {
                    for (int i = 0; i < headerElements.length; i++) {
                        if (headerElements[i].getName().equalsIgnoreCase("gzip")) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }
}
