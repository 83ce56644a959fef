/*
 * Serves a file received over IM, identified by a UUID string. The connection supplies the local
 * File for that id. If Drawable.createFromPath can decode it, it is streamed as "image/jpg";
 * otherwise it is streamed as "*". A malformed id or any failure in lookup or opening yields a
 * response with a null type and body.
 */
package com.eltetec.services.webapp.url;

import android.graphics.drawable.Drawable;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.webapp.URLAction;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

public class ImFileURLAction implements URLAction {
    private String fileId;

    public ImFileURLAction(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public WebResourceResponse execute(WebView webView) {
        EltetecApplication application = (EltetecApplication) webView.getContext().getApplicationContext();
        WebResourceResponse response;
        try{
            // UUID.fromString throws IllegalArgumentException for a malformed id, which the catch
            // below turns into the empty response.
            UUID fid = UUID.fromString(fileId);

            if(fid == null){
                return new WebResourceResponse(null, null, null);
            }else{
                File file = application.getImService().getConnection().createImFileInputStream(fid);
                // Decodes the whole image only to choose the MIME type; the bytes sent are the raw
                // file either way.
                Drawable d = Drawable.createFromPath(file.getAbsolutePath());
                if(d != null){
                    response = new WebResourceResponse("image/jpg", null, new ExceptionIgnoreInputStream(new FileInputStream(file)));
                }else{
                    response = new WebResourceResponse("*", null, new ExceptionIgnoreInputStream(new FileInputStream(file)));
                }

                return response;
            }
        } catch (Exception e) {
            return new WebResourceResponse(null, null, null);
        }
    }
}
