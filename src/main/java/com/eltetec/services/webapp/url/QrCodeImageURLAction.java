/*
 * Serves a QR-code image for the WebView, reading the file that the application's FileService
 * gives for the requested name. The response is always typed image/jpg. When the file is missing
 * or can't be opened, the stream is null instead of an error.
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

public class QrCodeImageURLAction implements URLAction {

    private String fileName;

    public QrCodeImageURLAction(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public WebResourceResponse execute(WebView webView) {
        // The WebView's application context must be the EltetecApplication, or this cast throws
        // ClassCastException.
        EltetecApplication eltetecApplication = (EltetecApplication) webView.getContext().getApplicationContext();
        FileService fileService = eltetecApplication.getFileService();
        File file = fileService.createExtPhotoFile(fileName);
        WebResourceResponse returnResultLocalPath;
        // The double negation reduces to "is a regular file and exists". A directory of that name
        // also falls through to the empty response.
        if (!(!file.isFile() || !file.exists())) {
//        返回本地图片
            InputStream localStream = null;
            try {
                localStream = new FileInputStream(file);
                returnResultLocalPath = new WebResourceResponse("image/jpg", null, new ExceptionIgnoreInputStream(localStream));
            } catch (FileNotFoundException e) {
                // This covers a file removed between the check above and the open.
                returnResultLocalPath = new WebResourceResponse("image/jpg", null, null);
            }
        } else {
            returnResultLocalPath = new WebResourceResponse("image/jpg", null, null);
        }
        return returnResultLocalPath;
    }
}
