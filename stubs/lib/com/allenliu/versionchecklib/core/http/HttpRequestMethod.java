// Stand-in for versionchecklib's HttpRequestMethod (not served here): how the version request is sent.
package com.allenliu.versionchecklib.core.http;

/**
 * Only POSTJSON here; the library's enum also has GET and POST.
 */
public enum HttpRequestMethod {
    /** POST with the params as one JSON object in the body. */
    POSTJSON
}
