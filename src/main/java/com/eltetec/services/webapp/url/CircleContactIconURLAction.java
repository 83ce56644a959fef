/*
 * Serves a contact's avatar as a round PNG. The ContactIcon stored under the IM number is used
 * only when its state is SET and its photo path names an existing file. That file is thumbnailed,
 * rounded and re-encoded in memory. Every failure along the way falls back to the bundled default
 * icon, rounded and PNG-encoded the same way, so the caller always receives image data.
 */
package com.eltetec.services.webapp.url;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.db.PersistException;
import com.eltetec.entity.ContactIcon;
import com.eltetec.icon.ContactIconState;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.webapp.URLAction;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class CircleContactIconURLAction implements URLAction {
    private String imNumber;

    public CircleContactIconURLAction(String imNumber) {
        this.imNumber = imNumber;
    }

    @Override
    public WebResourceResponse execute(WebView webView) {
        EltetecApplication application = (EltetecApplication) webView.getContext().getApplicationContext();

        String fileName = null;
        try {
            // A lookup failure returns the default icon at once instead of propagating.
            ContactIcon icon = application.getEntityManager().get(ContactIcon.class, imNumber);

            if (icon != null && icon.getState() == ContactIconState.SET) {
                fileName = icon.getPhotoUrl();
            }
        } catch (PersistException e) {
            return getDefaultIcon(webView.getContext());
        }

        if (StringUtils.isEmpty(fileName)) {
            return getDefaultIcon(webView.getContext());
        } else {
            File path = new File(fileName);

            if (path.isFile() && path.exists()) {
                // A null thumbnail, or a null from toRoundBitmap below, also falls back to the
                // default icon.
                Bitmap temp = BitmapUtil.createImageThumbnail(path.getAbsolutePath(),
                        1024 * 1024, false);
                if (temp == null) {
                    return getDefaultIcon(webView.getContext());
                } else {
                    Bitmap b = BitmapUtil.toRoundBitmap(temp);
                    if (b != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Encodes at quality 100 into a byte array, so the response body is an
                        // in-memory stream with no file left open.
                        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        InputStream is = new ByteArrayInputStream(baos.toByteArray());

                        return new WebResourceResponse("image/png", null, is);
                    } else {
                        return getDefaultIcon(webView.getContext());
                    }
                }
            } else {
                return getDefaultIcon(webView.getContext());
            }
        }
    }

    /**
     * Decodes R.drawable.icon_default on every call; nothing is cached between requests.
     */
    private WebResourceResponse getDefaultIcon(Context context) {
        Bitmap bitmap = BitmapUtil.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return new WebResourceResponse("image/png", null, new ByteArrayInputStream(bos.toByteArray()));
    }
}
