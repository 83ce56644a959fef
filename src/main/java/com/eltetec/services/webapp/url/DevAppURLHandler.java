/*
 * Maps WebView URLs to URLActions for the development app host. URLUtils classifies each URL: app
 * URLs go to AppURLAction, which serves files under the dev deploy root. HTTP URLs get the
 * pass-through action, and IM URLs become an ImFileURLAction keyed by file id. Local URLs are
 * dispatched by host: capture, contact-icon, qr-code, circle-contact-icon, photo-path and
 * file-path. Anything unrecognised or invalid gets NotFoundURLAction. getAppURL builds the
 * opposite direction, turning an app id and relative URL into either the configured remote URL or
 * an app URL.
 */
package com.eltetec.services.webapp.url;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.services.webapp.URLAction;
import com.eltetec.services.webapp.URLHandler;
import com.eltetec.services.webapp.WebAppService;
import com.eltetec.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class DevAppURLHandler implements URLHandler {
    private WebAppService webAppService;

    public DevAppURLHandler(WebAppService webAppService) {
        this.webAppService = webAppService;
    }

    @Override
    public URLAction handleURL(String url) {
        // An invalid URL is answered as not found before any scheme check runs.
        URLUtils urlUtils = new URLUtils(url);
        if (!urlUtils.isValid()) {
            return NotFoundURLAction.INSTANCE;
        } else {
            if (urlUtils.isAppURL()) {
                return new AppURLAction(urlUtils.getPath());
            } else if (urlUtils.isHttpURL()) {
                return PassThroughURLAction.INSTANCE;
            } else if (urlUtils.isLocalURL()) {
                // Only these six host names are handled; any other local host falls through to not
                // found.
                if (urlUtils.getHost().equals("capture")) {
                    return new CaptureImageURLAction(urlUtils.getPath());
                } else if (urlUtils.getHost().equals("contact-icon")) {
                    String imNumber = urlUtils.getPath();
                    if (StringUtils.isEmpty(imNumber)) {
                        return NotFoundURLAction.INSTANCE;
                    } else {
                        // One leading slash is removed from the path, so a path of "/12345"
                        // becomes the id "12345". An empty path is answered as not found before
                        // this step.
                        if (imNumber.startsWith("/")) {
                            imNumber = imNumber.substring(1);
                        }
                        return new ContactIconImageURLAction(imNumber);
                    }
                } else if (urlUtils.getHost().equals("qr-code")) {
                    return new QrCodeImageURLAction(urlUtils.getPath());
                } else if (urlUtils.getHost().equals("circle-contact-icon")) {
                    String imNumber = urlUtils.getPath();
                    if (StringUtils.isEmpty(imNumber)) {
                        return NotFoundURLAction.INSTANCE;
                    } else {
                        if (imNumber.startsWith("/")) {
                            imNumber = imNumber.substring(1);
                        }
                        return new CircleContactIconURLAction(imNumber);
                    }
                } else if (urlUtils.getHost().equals("photo-path")) {
                    String fileName = urlUtils.getPath();
                    if (StringUtils.isEmpty(fileName)) {
                        return NotFoundURLAction.INSTANCE;
                    } else {
                        if (fileName.startsWith("/")) {
                            fileName = fileName.substring(1);
                        }
                        return new AbsPathAction(fileName, true);
                    }
                } else if (urlUtils.getHost().equals("file-path")) {
                    String fileName = urlUtils.getPath();
                    if (StringUtils.isEmpty(fileName)) {
                        return NotFoundURLAction.INSTANCE;
                    } else {
                        if (fileName.startsWith("/")) {
                            fileName = fileName.substring(1);
                        }
                        return new AbsPathAction(fileName, false);
                    }
                } else {
                    return NotFoundURLAction.INSTANCE;
                }
            } else if (urlUtils.isImURL()) {
                // An IM URL's path is treated as a file id; ImFileURLAction parses it as a UUID.
                String fileId = urlUtils.getPath();
                if(StringUtils.isEmpty(fileId)){
                    return NotFoundURLAction.INSTANCE;
                }else{
                    if (fileId.startsWith("/")) {
                        fileId = fileId.substring(1);
                    }
                    return new ImFileURLAction(fileId);
                }
            } else {
                return NotFoundURLAction.INSTANCE;
            }
        }
    }

    @Override
    public String getAppURL(Object appId, String appURL) {
        if (!StringUtils.isEmpty(webAppService.getDevAppHost().getRemoteUrl())) {
            if (StringUtils.isEmpty(appURL)) {
                return webAppService.getDevAppHost().getRemoteUrl();
            } else {
                if (appURL.startsWith("/")) {
                    return webAppService.getDevAppHost().getRemoteUrl() + appURL;
                } else {
                    return webAppService.getDevAppHost().getRemoteUrl() + "/" + appURL;
                }
            }
        } else {
            if (StringUtils.isEmpty(appURL)) {
                return "app:///" + appId + "/index.html";
            } else {
                if (appURL.startsWith("/")) {
                    return "app://" + appURL;
                } else {
                    return "app:///" + appId + "/" + appURL;
                }
            }
        }
    }

    /**
     * Serves a file under the dev deploy root, with the MIME type guessed from its name.
     */
    private class AppURLAction implements URLAction {
        private String path;

        private AppURLAction(String path) {
            this.path = path;
        }

        @Override
        public WebResourceResponse execute(WebView webView) {
            File file = new File(webAppService.getDevAppDeployRoot() + "/" + path);

            try {
                // Both paths are made canonical, so ".." segments and links are resolved before
                // the comparison. A target outside the root gets an empty text/html response.
                // Appending File.separator stops a sibling such as root + "-other" from passing
                // the prefix test.
                String root = new File(webAppService.getDevAppDeployRoot() + "/").getCanonicalPath();
                String target = file.getCanonicalPath();
                if (!target.equals(root) && !target.startsWith(root + File.separator)) {
                    return new WebResourceResponse("text/html", "UTF-8", null);
                }
            } catch (IOException e) {
                return new WebResourceResponse("text/html", "UTF-8", null);
            }

            if (file.isDirectory()) {
                file = new File(file.getAbsolutePath() + "/index.html");
            }

            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            // Names with no known extension default to text/html.
            if (mimeType == null) {
                mimeType = "text/html";
            }

            // A missing file still gets its guessed type, but with a null body.
            if (!file.exists()) {
                return new WebResourceResponse(mimeType, "UTF-8", null);
            } else {
                InputStream is;

                try {
                    is = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    return new WebResourceResponse(mimeType, "UTF-8", null);
                }

                return new WebResourceResponse(mimeType, "UTF-8", new ExceptionIgnoreInputStream(is));
            }
        }
    }
}
