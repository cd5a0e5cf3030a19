// Stand-in for versionchecklib's v2 UIData (not served here): what the update dialog offers.
package com.allenliu.versionchecklib.v2.builder;

/**
 * There is no title here; the library's UIData also has setTitle.
 */
public class UIData {
    private String downloadUrl;
    private String content;

    public static UIData create() {
        return new UIData();
    }

    public UIData setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public UIData setContent(String content) {
        this.content = content;
        return this;
    }

    public String getContent() {
        return content;
    }
}
