/*
 * Replaces the locally stored permission list with the functions received for the user, then
 * announces the change with a broadcast on BROADCAST_FUNCTION.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.Context;
import android.content.Intent;

import com.bradatro.oa.provider.UsePremission;
import com.syrenia.im.extension.packet.UserFunction;

public class FunctionService {
    private Context context;

    private FunctionService(Context context) {
        this.context = context;
    }

    public static FunctionService newFunction(Context context) {
        return new FunctionService(context);
    }

    public static final String BROADCAST_FUNCTION = "broadcast_function";

    /**
     * A null array changes nothing and sends no broadcast; an empty array deletes all stored rows
     * and still broadcasts.
     */
    public void updateUserFunctions(UserFunction[] functions) {
        if (functions != null) {
            // Clearing the table first leaves it holding exactly the latest list rather than a
            // merge with earlier lists.
            context.getContentResolver().delete(UsePremission.CONTENT_URI, null, null);
            for (UserFunction item : functions) {
                UsePremission usePremission = new UsePremission();
                usePremission.setOaPremission(item.getId());
                usePremission.setOaPremissionName(item.getName());
                usePremission.save(context);
            }
            Intent intent = new Intent(BROADCAST_FUNCTION);
            context.sendBroadcast(intent);
        }
    }
}
