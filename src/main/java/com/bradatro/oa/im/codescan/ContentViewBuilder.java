/*
 * Maps scanned text to one of three content views. The first createContentView classifies the
 * text. The second looks up the builder registered for that type, and that builder's subclass
 * constructs the view.
 */
package com.bradatro.oa.im.codescan;

import android.app.Activity;
import android.text.TextUtils;

import com.bradatro.oa.im.codescan.builders.ImNumberContentViewBuilder;
import com.bradatro.oa.im.codescan.builders.TxtContentViewBuilder;
import com.bradatro.oa.im.codescan.builders.UrlContentViewBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ContentViewBuilder {
    /**
     * Holds one builder per ContentViewType, filled in by the static block. Every enum constant is
     * registered, so the lookup in the second createContentView never returns null.
     */
    private static final Map<ContentViewType,ContentViewBuilder> builders =
            new HashMap<ContentViewType, ContentViewBuilder>();

    static {
        builders.put(ContentViewType.ImNumber,new ImNumberContentViewBuilder());//扫描大管信号
        builders.put(ContentViewType.Url,new UrlContentViewBuilder());
        builders.put(ContentViewType.Txt,new TxtContentViewBuilder());//正常的文本
    }

    public static ContentView createContentView(Activity activity,String result){
        if(TextUtils.isEmpty(result)){
            return null;
        }else if(result.startsWith(activity.getPackageName())){
            return createContentView(ContentViewType.ImNumber,activity,result.substring(result.indexOf("_")+1));
        }else{
            Pattern p = Pattern.compile("[^.]+[.][^.]+[.][^.]+");
            Matcher m = p.matcher(result);
            if(m.find()){
                return createContentView(ContentViewType.Url,activity,result);
            }else{
                return  createContentView(ContentViewType.Txt,activity,result);
            }
        }


    }

    public static ContentView createContentView(ContentViewType contentViewType, Activity activity, String result){
        return builders.get(contentViewType).builder(activity,result);
    }

    protected abstract ContentView builder(Activity activity,String result);
}
