/*
 * Creates editor objects for edit items. It looks up a per-kind builder in a static map, filled
 * once at class load, and calls that builder's build. Subclasses implement build and can use the
 * shared helpers for a fixed-width caption label and a small right-aligned icon. One instance per
 * kind sits in the map, so each is shared by every screen that builds editors, along with any
 * field state such as minHeight.
 */
package com.bradatro.oa.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.oa.R;
import com.bradatro.oa.ui.model.ModelFieldDef;
import com.bradatro.oa.ui.view.impl.builders.DateEditorObjectBuilder;
import com.bradatro.oa.ui.view.impl.builders.EmployeeEditorObjectBuilder;
import com.bradatro.oa.ui.view.impl.builders.EnumEditorObjectBuilder;
import com.bradatro.oa.ui.view.impl.builders.LabelEditorObjectBuilder;
import com.bradatro.oa.ui.view.impl.builders.ListModelEditorObjectBuilder;
import com.bradatro.oa.ui.view.impl.builders.NumberEditorObjectBuilder;
import com.bradatro.oa.ui.view.impl.builders.TextEditorObjectBuilder;
import com.bradatro.oa.util.PxUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class EditorObjectBuilder {
    /**
     * Not read in this class; subclasses decide how it is applied.
     */
    protected int minHeight = 46;
    /**
     * Each of the seven EditItemType values gets an entry below, so a lookup by any non-null type
     * finds a builder.
     */
    private static final Map<EditItemType, EditorObjectBuilder> builders = new HashMap<>();

    static {
        builders.put(EditItemType.Number, new NumberEditorObjectBuilder());
        builders.put(EditItemType.Label, new LabelEditorObjectBuilder());
        builders.put(EditItemType.Text, new TextEditorObjectBuilder());
        builders.put(EditItemType.DropList, new EnumEditorObjectBuilder());
        builders.put(EditItemType.ListModel, new ListModelEditorObjectBuilder());
        builders.put(EditItemType.Date, new DateEditorObjectBuilder());
        builders.put(EditItemType.Employee, new EmployeeEditorObjectBuilder());

    }

    public abstract EditorObject build(Activity context, EditItemDef editItem, ModelFieldDef modelFieldDef);

    public static EditorObject createEditorObject(Activity context, EditItemDef editItem, ModelFieldDef modelFieldDef){
        // The item's type picks the builder. A null type finds no entry, and the build call then
        // throws NullPointerException.
        return builders.get(editItem.getType()).build(context,editItem, modelFieldDef);
    }


    protected TextView labelCreate(Context context){
        TextView lb = new TextView(context);
        // The colour comes from a string resource parsed at run time, so the resource must be in a
        // format Color.parseColor accepts, such as #RRGGBB, or it throws IllegalArgumentException.
        lb.setTextColor(Color.parseColor(context.getResources().getString(R.string.txt_color)));
        // 14 dp top and bottom padding sets the row height; dip2px converts dp to pixels for the
        // screen density.
        lb.setPadding(0,Utils.dip2px(context,14.0F),0,Utils.dip2px(context,14.0F));
        TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams();
        lp1.leftMargin = Utils.dip2px(context,5.0F);
        // A fixed 75 dp width with a 5 dp left margin lines captions up in one column across rows.
        lp1.width = Utils.dip2px(context, 75.0F);
        lp1.height = LayoutParams.WRAP_CONTENT;
        // The integer resource is read as scaled pixels, the unit setTextSize(float) uses.
        lb.setTextSize(context.getResources().getInteger(R.integer.edit_text_size));
        lb.setLayoutParams(lp1);
        return lb;
    }

    /**
     * Builds an icon of width by height dp, pinned right and centred vertically with a 2 dp right
     * margin; the gravity takes effect only inside a FrameLayout.
     */
    protected ImageView imgTagCreate(Context context, int imgId, int width, int height){
        FrameLayout.LayoutParams lpImg1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lpImg1.width = PxUtil.dip2px(context,width);
        lpImg1.height = PxUtil.dip2px(context,height);
        lpImg1.setMargins(0, 0, PxUtil.dip2px(context,2), 0);
        lpImg1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ImageView lb = new ImageView(context);
        // Set as the background, the drawable is stretched to the fixed size instead of being
        // scaled by a scale type.
        lb.setBackgroundResource(imgId);
        lb.setLayoutParams(lpImg1);
        return lb;
    }

    /**
     * Default icon size: 15 by 17 dp.
     */
    protected ImageView imgTagCreate(Context context, int imgId){
       return imgTagCreate(context,imgId,15,17);
    }
}
