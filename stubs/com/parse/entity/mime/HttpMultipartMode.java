/* Stand-in for the old Parse multipart classes (not served): hands on to httpmime's modes. */
package com.parse.entity.mime;

public enum HttpMultipartMode {
    STRICT(org.apache.http.entity.mime.HttpMultipartMode.STRICT),
    BROWSER_COMPATIBLE(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

    final org.apache.http.entity.mime.HttpMultipartMode mMode;

    HttpMultipartMode(org.apache.http.entity.mime.HttpMultipartMode mode) {
        mMode = mode;
    }
}
