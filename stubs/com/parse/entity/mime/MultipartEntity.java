/* Stand-in for the old Parse multipart entity (not served): hands on to httpmime's. */
package com.parse.entity.mime;

@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    public MultipartEntity(HttpMultipartMode mode) {
        super(mode.mMode);
    }
}
