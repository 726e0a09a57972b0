/* Stand-in for the old Parse file part (not served): hands on to httpmime's, which refuses a blank
 * MIME type, so a blank one becomes application/octet-stream. */
package com.parse.entity.mime.content;

import java.io.File;

import org.apache.http.entity.ContentType;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

    public FileBody(File file, String mimeType) {
        super(file, mimeType == null || mimeType.trim().isEmpty()
                ? ContentType.APPLICATION_OCTET_STREAM : ContentType.create(mimeType));
    }
}
