/*
 * Serves a captured photo by name as "image/jpg". FileService.createExtPhotoFile resolves the name
 * to a File, whose contents are streamed when it is an existing regular file. Otherwise, or when
 * opening fails, the response has a null body.
 */
package com.eltetec.services.webapp.url;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.webapp.URLAction;
import com.eltetec.utils.FileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CaptureImageURLAction implements URLAction {
    private String fileName;

    public CaptureImageURLAction(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public WebResourceResponse execute(WebView webView) {
        // The cast assumes the WebView's application context is the EltetecApplication; anything
        // else throws ClassCastException here.
        EltetecApplication application = (EltetecApplication) webView.getContext().getApplicationContext();
        FileService fileService = application.getFileService();
        File path = fileService.createExtPhotoFile(this.fileName);
        if (path.isFile() && path.exists()) {
            WebResourceResponse response;
            try {
                InputStream is = new FileInputStream(path);
                response = new WebResourceResponse("image/jpg", null, new ExceptionIgnoreInputStream(is));
            } catch (FileNotFoundException e) {
                response = new WebResourceResponse("image/jpg", null, null);
            }
            return response;
        } else {
            return new WebResourceResponse("image/jpg", null, null);
        }
    }

}
