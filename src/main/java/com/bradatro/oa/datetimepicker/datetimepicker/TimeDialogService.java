/*
 * Lazily creates one shared TimeDialogService that keeps the Context from the first getNewInstance
 * call; later calls return that same object and ignore their context argument.
 */
package com.bradatro.oa.datetimepicker.datetimepicker;

import android.content.Context;
import android.widget.ImageView;

public class TimeDialogService {
    private Context context;
    private static  TimeDialogService TIMEDIALOGSERVICE;

    public TimeDialogService(Context context){
        this.context=context;
    }

    public static TimeDialogService getNewInstance(Context context){
        if(TIMEDIALOGSERVICE==null){
            TIMEDIALOGSERVICE=new TimeDialogService(context);
        }
        return TIMEDIALOGSERVICE;
    }

    public void dateClick(ImageView imageView) {

    }

}
