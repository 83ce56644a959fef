/*
 * Maps WebView URLs to URLAction objects that produce the response for each request. handleURL
 * parses the URL with URLUtils and dispatches on scheme, then on host for "local" URLs, so the
 * action classes only ever receive a path. App-scheme URLs are served from files under the root
 * that webAppService returns for instanceId. Paths that resolve outside that root, or that don't
 * exist, get an empty response rather than an exception. getAppURL builds the "app:" URLs that
 * handleURL later receives.
 */
package com.eltetec.services.webapp.url;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.entity.WebAppId;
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

public class ProdAppURLHandler implements URLHandler {

    private WebAppService webAppService;
    /**
     * Chooses which root directory AppURLAction reads from; set once in the constructor and shared
     * by every action this handler creates.
     */
    private String instanceId;

    public ProdAppURLHandler(WebAppService webAppService, String instanceId) {
        this.webAppService = webAppService;
        this.instanceId = instanceId;
    }

    @Override
    public URLAction handleURL(String url) {
        URLUtils u = new URLUtils(url);
        URLAction action;
        if (u.isValid()) {
            if (u.isAppURL()) {
                action = new AppURLAction(u.getPath());
            } else {
                if (u.isHttpURL()) {
                    action = PassThroughURLAction.INSTANCE;
                } else {
                    if (u.isLocalURL()) {
                        if (u.getHost().equals("capture")) {
                            action = new CaptureImageURLAction(u.getPath());
                        } else if (u.getHost().equals("contact-icon")) {
                            String path = u.getPath();
                            if (StringUtils.isEmpty(path)) {
                                action = NotFoundURLAction.INSTANCE;
                            } else {
                                if (path.startsWith("/")) {
                                    path = path.substring(1);
                                }
                                action = new ContactIconImageURLAction(path);
                            }
                        } else if (u.getHost().equals("qr-code")) {
                            // Unlike the other local hosts, capture and qr-code pass the raw path,
                            // leading slash included.
                            action = new QrCodeImageURLAction(u.getPath());
                        } else if (u.getHost().equals("circle-contact-icon")) {
                            String path = u.getPath();
                            if (StringUtils.isEmpty(path)) {
                                action = NotFoundURLAction.INSTANCE;
                            } else {
                                if (path.startsWith("/")) {
                                    path = path.substring(1);
                                }
                                action = new CircleContactIconURLAction(path);
                            }
                        } else if (u.getHost().equals("photo-path")) {
                            String path = u.getPath();
                            if (StringUtils.isEmpty(path)) {
                                action = NotFoundURLAction.INSTANCE;
                            } else {
                                if (path.startsWith("/")) {
                                    path = path.substring(1);
                                }
                                // photo-path and file-path build the same AbsPathAction from the
                                // stripped path and differ only in the boolean flag.
                                action = new AbsPathAction(path, true);
                            }
                        } else if (u.getHost().equals("file-path")) {
                            String path = u.getPath();
                            if (StringUtils.isEmpty(path)) {
                                action = NotFoundURLAction.INSTANCE;
                            } else {
                                if (path.startsWith("/")) {
                                    path = path.substring(1);
                                }
                                action = new AbsPathAction(path, false);
                            }
                        } else {
                            action = NotFoundURLAction.INSTANCE;
                        }
                    } else if (u.isImURL()) {
                        // The im scheme has no host dispatch: the whole path, minus its leading
                        // slash, names the file.
                        String path = u.getPath();
                        if (StringUtils.isEmpty(path)) {
                            action = NotFoundURLAction.INSTANCE;
                        } else {
                            if (path.startsWith("/")) {
                                path = path.substring(1);
                            }
                            action = new ImFileURLAction(path);
                        }
                    } else {
                        action = NotFoundURLAction.INSTANCE;
                    }
                }
            }
        } else {
            action = NotFoundURLAction.INSTANCE;
        }
        return action;
    }

    @Override
    public String getAppURL(Object appId, String url) {
        WebAppId realAppId= (WebAppId) appId;
        if (StringUtils.isEmpty(url)) {
            return "app:///"+realAppId.getAppId()+"/index.html";
        } else {
            if (url.startsWith("/")) {
                return "app://" + url;
            } else {
                return  "app:///"+realAppId.getAppId()+"/"+url;
            }
        }
    }

    private class AppURLAction implements URLAction {

        private String path;

        private AppURLAction(String path) {
            this.path = path;
        }

        @Override
        public WebResourceResponse execute(WebView webView) {
            // String.valueOf turns a null root into the text "null", so the containment check
            // below is still given a path to resolve.
            String rootPath = String.valueOf(webAppService.getProdAppInstanceRoot(instanceId));
            File f = new File(rootPath + "/" + path);
            // The containment check runs before any other file access, so a path such as "../../x"
            // never reaches isDirectory, exists or the stream.
            if (!isWithin(new File(rootPath), f)) {
                return new WebResourceResponse("text/html", "UTF-8", null);
            }
            // A directory request is served as that directory's index.html, the same default that
            // getAppURL uses for an empty url.
            if (f.isDirectory()) {
                f = new File(f.getAbsolutePath() + "/index.html");
            }
            // The type is guessed from the file extension only. Names it can't map are sent as
            // text/html.
            String mimeType = URLConnection.guessContentTypeFromName(f.getName());
            if (mimeType == null) {
                mimeType = "text/html";
            }

            WebResourceResponse response;
            if (!f.exists()) {
                // A missing file gives a response with a null stream, not an error page. The same
                // holds if the file disappears between the exists check and the open.
                response = new WebResourceResponse(mimeType, "UTF-8", null);
            } else {
                InputStream is;
                try {
                    is = new FileInputStream(f);
                } catch (FileNotFoundException e) {
                    return new WebResourceResponse(mimeType, "UTF-8", null);
                }
                response = new WebResourceResponse(mimeType, "UTF-8", new ExceptionIgnoreInputStream(is));
            }
            return response;
        }

        /**
         * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix
         * test. The separator is added so that root "/data/app" does not count "/data/app2/x" as
         * inside. The root itself counts as inside. Any IOException from canonicalisation counts
         * as outside.
         */
        private boolean isWithin(File root, File file) {
            try {
                String rootCanonical = root.getCanonicalPath();
                String fileCanonical = file.getCanonicalPath();
                return fileCanonical.equals(rootCanonical)
                        || fileCanonical.startsWith(rootCanonical.endsWith(File.separator) ? rootCanonical : rootCanonical + File.separator);
            } catch (IOException e) {
                return false;
            }
        }
    }

}
