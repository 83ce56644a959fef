/*
 * Serves a contact's avatar file unchanged as "image/jpg". It uses the same ContactIcon lookup as
 * the circle variant: state SET, a non-empty photo path, and an existing file. When the record
 * points to a file that is missing, it asks IconService to download the icon and answers this
 * request with the default. A later request can then find the file. Unlike the circle variant, the
 * fallback is the plain default icon encoded as JPEG.
 */
package com.eltetec.services.webapp.url;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.db.PersistException;
import com.eltetec.entity.ContactIcon;
import com.eltetec.icon.ContactIconState;
import com.eltetec.icon.IconService;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.webapp.URLAction;
import com.eltetec.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ContactIconImageURLAction implements URLAction {
    private String imNumber;

    public ContactIconImageURLAction(String imNumber) {
        this.imNumber = imNumber;
    }

    @Override
    public WebResourceResponse execute(WebView webView) {
        EltetecApplication application = (EltetecApplication) webView.getContext().getApplicationContext();

        String fileName = null;
        try {
            ContactIcon icon = application.getEntityManager().get(ContactIcon.class, imNumber);

            if (icon != null && icon.getState() == ContactIconState.SET) {
                fileName = icon.getPhotoUrl();
            }
        } catch (PersistException e) {
            return getDefaultIcon(webView.getContext());
        }

        // An icon that is absent or not SET returns the default without starting a download; only
        // a SET icon with a missing file triggers downLoadContactIcon.
        if (StringUtils.isEmpty(fileName)) {
            return getDefaultIcon(webView.getContext());
        } else {
            File path = new File(fileName);

            if (path.isFile() && path.exists()) {
                WebResourceResponse response;
                try {
                    InputStream is = new FileInputStream(path);
                    response = new WebResourceResponse("image/jpg", null, is);
                } catch (FileNotFoundException e) {
                    response = getDefaultIcon(webView.getContext());
                }
                return response;
            } else {
                IconService iconService = application.getIconService();
                if (imNumber != null && !TextUtils.isEmpty(imNumber)) {
                    try {
                        // A download failure is printed and the default icon is still returned.
                        iconService.downLoadContactIcon(imNumber);
                    } catch (PersistException e) {
                        e.printStackTrace();
                    }
                }
                return getDefaultIcon(webView.getContext());
            }
        }
    }

    private WebResourceResponse getDefaultIcon(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG at quality 100, matching the "image/jpg" type declared on the response.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return new WebResourceResponse("image/jpg", null, new ByteArrayInputStream(bos.toByteArray()));
    }
}
