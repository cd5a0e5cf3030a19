// Stand-in for versionchecklib's HttpHeaders (not served here): headers added to the version request.
package com.allenliu.versionchecklib.core.http;

import java.util.LinkedHashMap;

public class HttpHeaders extends LinkedHashMap<String, String> {
}
