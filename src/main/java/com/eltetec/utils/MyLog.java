/*
 * Appends a timestamped line to a per-day log file named from the date and the user's IM number,
 * as yyyy-MM-dd--imNumber followed by the number.
 */
package com.eltetec.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.eltetec.services.connectservice.EltetecApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class MyLog {
    public static void print(Context context, String s) {
        FileOutputStream fos = null;
        try {
            if (context == null || TextUtils.isEmpty(s)) {
                return;
            }
            EltetecApplication application = (EltetecApplication) context.getApplicationContext();
            File f = FileUtils.creatLogCat(DateUtil.dateToString(new Date(), "yyyy-MM-dd") + "--imNumber" + application.getContactService().getMyImNumber());
            // The file is created even when external storage is not mounted, but text is written
            // only when it is.
            if (!f.exists()) {
                f.createNewFile();
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                fos = new FileOutputStream(f, true);
                StringBuffer sb = new StringBuffer();
                // Each entry starts with CRLF and the HH:mm:ss time, so entries appended across
                // calls land on separate lines.
                sb.append("\r\n").append(DateUtil.dateToString(new Date(), "HH:mm:ss")).append("  " + s);
                fos.write(sb.toString().getBytes());
            }
        } catch (Exception e) {
            // Exceptions are printed and not rethrown; the finally still closes the stream.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
