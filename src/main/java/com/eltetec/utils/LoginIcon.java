/*
 * Shows a user's icon in an ImageView by resolving an identifier through the local contact tables.
 * setIcon routes the id either straight to an IM-number lookup in CONTACT_ICON, or first through
 * CONTACT, matched on mobile or email, to find the IM number. A found photo path becomes a
 * thumbnail; otherwise the default drawable is shown.
 */
package com.eltetec.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginIcon {
    private Context context;
    private EltetecApplication application;

    public LoginIcon(Context context) {
        super();
        this.context = context;
        this.application = (EltetecApplication) context.getApplicationContext();
    }

    /**
     * Null ids and ids under five characters leave the view unchanged. An 11-digit id such as
     * 13800138000 is treated as a mobile number, another all-digit id such as 12345 as an IM
     * number, and anything else, such as an email, goes through the mobile-or-email lookup.
     */
    public void setIcon(String id, ImageView userIcon) {
        if (id != null && id.length() >= 5) {
            if (isNumer(id)) {
                if (id.length() == 11) {
                    getIconFromMobile(id, userIcon);
                } else {
                    getIconFromImnumber(id, userIcon);
                }
            } else {
                getIconFromMobile(id, userIcon);
            }
        }
    }

    private void getIconFromImnumber(String id, ImageView userIcon) {
        if (!TextUtils.isEmpty(id)) {
            SQLiteDatabase db = application.getEntityManager().getDb().getReadableDatabase();
            String[] columns = new String[] {"PHOTO_URL"};
            Cursor c = db.query("CONTACT_ICON", columns, "IM_NUMBER=?", new String[] {id}, null, null, null, null);
            if (c != null && c.moveToNext()) {
                String iconPath = c.getString(c.getColumnIndex("PHOTO_URL"));
                if (iconPath != null) {
                    try {
                        Bitmap b = BitmapUtil.createImageThumbnail(iconPath, 1024 * 1024, true);
                        if (b != null) {
                            userIcon.setImageBitmap(b);
                            // Closes the cursor before the early return, since the shared close
                            // below is skipped on this path; only the first matching row is ever
                            // used.
                            if (!c.isClosed()) {
                                c.close();
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (c != null) {
                if (!c.isClosed()) {
                    c.close();
                }
            }
        }
        // Reached when no row, no path or no thumbnail was found, or when thumbnail creation
        // threw.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default);
        userIcon.setImageBitmap(bm);
    }

    private void getIconFromMobile(String id, ImageView userIcon) {
        if (!TextUtils.isEmpty(id)) {
            SQLiteDatabase db = application.getEntityManager().getDb().getReadableDatabase();
            String[] columns = new String[] {"IM_NUMBER"};
            // Orders by _ID descending so the newest matching contact wins when several share the
            // number or email.
            Cursor c = db.query("CONTACT", columns, "MOBILE=?" + " OR " + "EMAIL=?", new String[] {id, id}, null, null, " _ID " + " DESC ");
            if (c != null && c.moveToNext()) {
                String imNumber = c.getString(c.getColumnIndex("IM_NUMBER"));
                // When no contact or IM number is found, nothing is set and the view keeps its
                // current image.
                if (!TextUtils.isEmpty(imNumber)) {
                    getIconFromImnumber(imNumber, userIcon);
                }
            }
            if (c != null) {
                if (!c.isClosed()) {
                    c.close();
                }
            }
        }
    }

    public boolean isNumer(String paramString) {
        // The * quantifier also accepts the empty string, so an empty id counts as numeric;
        // setIcon's length check keeps that case out.
        Pattern localPattern = Pattern.compile("[0-9]*");
        Matcher localMatcher = localPattern.matcher(paramString);
        if (localMatcher.matches()) {
            return true;
        }
        return false;
    }
}
