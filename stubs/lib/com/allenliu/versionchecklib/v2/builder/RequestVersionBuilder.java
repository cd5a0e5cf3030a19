// Stand-in for versionchecklib's v2 RequestVersionBuilder (not served here): describes the version request.
package com.allenliu.versionchecklib.v2.builder;

import com.allenliu.versionchecklib.core.http.HttpHeaders;
import com.allenliu.versionchecklib.core.http.HttpParams;
import com.allenliu.versionchecklib.core.http.HttpRequestMethod;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

public class RequestVersionBuilder {
    HttpHeaders headers = new HttpHeaders();
    HttpParams params = new HttpParams();
    String requestUrl;
    HttpRequestMethod method = HttpRequestMethod.POSTJSON;

    public RequestVersionBuilder setHttpHeaders(HttpHeaders headers) {
        this.headers = headers;
        return this;
    }

    public RequestVersionBuilder setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public RequestVersionBuilder setRequestParams(HttpParams params) {
        this.params = params;
        return this;
    }

    /**
     * The method is stored but never read: DownloadBuilder always posts JSON, while the library
     * also sends GET and form POST requests.
     */
    public RequestVersionBuilder setRequestMethod(HttpRequestMethod method) {
        this.method = method;
        return this;
    }

    /** The request is sent by {@link DownloadBuilder#executeMission}. */
    public DownloadBuilder request(RequestVersionListener listener) {
        return new DownloadBuilder(this, listener);
    }
}
