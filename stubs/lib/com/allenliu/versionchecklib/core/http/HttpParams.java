// Stand-in for versionchecklib's HttpParams (not served here): the fields sent in the version request.
package com.allenliu.versionchecklib.core.http;

import java.util.LinkedHashMap;

public class HttpParams extends LinkedHashMap<String, Object> {
}
