/*
 * Streams a file at a given path straight to the WebView. Photos are labelled "image/jpg" and
 * everything else "*". When the path is not an existing regular file, or opening it fails, the
 * response has the same type but a null body.
 */
package com.eltetec.services.webapp.url;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.services.webapp.URLAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class AbsPathAction implements URLAction {

    private String filePath;
    /**
     * Chooses only the MIME type; the file's bytes are sent unchanged either way.
     */
    private boolean isPhoto;

    public AbsPathAction(String fileName, boolean isPhoto) {
        this.filePath = fileName;
        this.isPhoto = isPhoto;
    }

    @Override
    public WebResourceResponse execute(WebView webView) {
        File file = new File(filePath);
        // isFile() is already false for a missing path, so a directory or missing file both take
        // the empty-body branch.
        if (file.isFile() && file.exists()) {
            WebResourceResponse response;
            try {
                InputStream is = new FileInputStream(file);
                if (isPhoto) {
                    response = new WebResourceResponse("image/jpg", null, new ExceptionIgnoreInputStream(is));
                } else {
                    response = new WebResourceResponse("*", null, new ExceptionIgnoreInputStream(is));
                }
            } catch (FileNotFoundException e) {
                if (isPhoto) {
                    response = new WebResourceResponse("image/jpg", null, null);
                } else {
                    response = new WebResourceResponse("*", null, null);
                }
            }
            return response;
        } else {
            WebResourceResponse response;
            if (isPhoto) {
                response = new WebResourceResponse("image/jpg", null, null);
            } else {
                response = new WebResourceResponse("*", null, null);
            }
            return response;
        }
    }
}
