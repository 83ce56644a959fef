/*
 * Wraps java.net.URI to classify WebView URLs by scheme for ProdAppURLHandler. A parse failure is
 * logged and leaves uri null, which isValid reports.
 */
package com.eltetec.services.webapp.url;

import com.eltetec.utils.Logger;

import java.net.URI;
import java.net.URISyntaxException;

public class URLUtils {

    private URI uri;


    public URLUtils(String url) {
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            Logger.w(e.getMessage(), e);
        }
    }

    /**
     * Must be checked first. Every other method dereferences uri and throws NullPointerException
     * after a parse failure.
     */
    public boolean isValid() {
        return uri != null;
    }

    public boolean isAppURL() {
        // The app and file schemes are matched ignoring case, while http, https, local and im must
        // be lower case.
        return "app".equalsIgnoreCase(uri.getScheme());
    }

    public boolean isFileURL() {
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    public boolean isHttpURL() {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    public boolean isLocalURL() {
        return "local".equals(uri.getScheme());
    }

    public boolean isImURL() {
        return "im".equals(uri.getScheme());
    }

    public String getPath() {
        return uri.getPath();
    }

    public String getHost() {
        return uri.getHost();
    }
}
