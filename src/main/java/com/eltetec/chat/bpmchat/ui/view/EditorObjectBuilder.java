/*
 * Turns an item definition into an editor by looking up its EditItemType in a static table that
 * holds one shared builder per type. It then calls that builder's build with the activity and the
 * model field definition. The table is filled in the static block before any lookup, and all
 * thirteen EditItemType constants have an entry. Subclasses implement build and can reuse the
 * protected helpers for a fixed-width label and a small right-aligned icon.
 */
package com.eltetec.chat.bpmchat.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.impl.builders.AreaTextEditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.builders.BooleanEditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.builders.DateEditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.builders.EmployeeEditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.builders.EnumEditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.builders.ImageEditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.builders.LabelEditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.builders.ListModelEditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.builders.MulEnumEditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.builders.NumberEditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.builders.SignInEditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.builders.TextEditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.builders.VoiceEditorObjectBuilder;
import com.eltetec.res.R;
import com.bradatro.oa.util.PxUtil;
import com.bradatro.andriodddit.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public abstract class EditorObjectBuilder {

	/**
	 * Each value is a single instance reused by every createEditorObject call, so any field a
	 * builder keeps is shared by all the editors it creates.
	 */
	private static final Map<EditItemType, EditorObjectBuilder> builders = new HashMap<EditItemType, EditorObjectBuilder>();
	static{
		builders.put(EditItemType.Number, new NumberEditorObjectBuilder());
		builders.put(EditItemType.Label, new LabelEditorObjectBuilder());
		builders.put(EditItemType.Text, new TextEditorObjectBuilder());
		builders.put(EditItemType.DropList, new EnumEditorObjectBuilder());
		builders.put(EditItemType.ListModel, new ListModelEditorObjectBuilder());
		builders.put(EditItemType.Date, new DateEditorObjectBuilder());
		builders.put(EditItemType.Employee, new EmployeeEditorObjectBuilder());
		builders.put(EditItemType.MultiDropList, new MulEnumEditorObjectBuilder());
		builders.put(EditItemType.Boolean, new BooleanEditorObjectBuilder());
		builders.put(EditItemType.Textarea, new AreaTextEditorObjectBuilder());
		builders.put(EditItemType.SignIn, new SignInEditorObjectBuilder());
		builders.put(EditItemType.Image, new ImageEditorObjectBuilder());
		builders.put(EditItemType.Voice, new VoiceEditorObjectBuilder());
	}
	protected int minHeight = 46;

	public static EditorObject createEditorObject(Activity activity, EditItemDef itemDef, ModelFieldDef fieldDef)
	{
		// Dispatch depends only on itemDef.getType(); fieldDef is passed through as given, and
		// EditViewActivity looks it up with ModelDef.findField using the item's bind field.
		return builders.get(itemDef.getType()).build(activity, itemDef, fieldDef);
	}
	
	public abstract EditorObject build(Activity activity, EditItemDef itemDef, ModelFieldDef fieldDef);

	protected TextView labelCreate(Context context)
	{
		TextView label = new TextView(context);
		// The txt_color string resource must be in a form Color.parseColor accepts, such as
		// #RRGGBB, or this throws IllegalArgumentException.
		label.setTextColor(Color.parseColor(context.getResources().getString(R.string.txt_color)));
		label.setPadding(0, Utils.dip2px(context, 14), 0, Utils.dip2px(context, 14));
		// The label gets a fixed width of 75 and a left margin of 5, both passed through
		// Utils.dip2px, and wraps its height around the text and its padding of 14 above and
		// below.
		TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams();
		lp1.leftMargin = (Utils.dip2px(context, 5));
		lp1.width = (Utils.dip2px(context, 75));
		lp1.height = TableLayout.LayoutParams.WRAP_CONTENT;
		// With a single argument, setTextSize reads the integer resource as scaled pixels.
		label.setTextSize(context.getResources().getInteger(R.integer.edit_text_size));
		label.setLayoutParams(lp1);
		return label;
	}
	
	protected ImageView imgTagCreate(Context context, int resId, int w, int h)
	{  
		//图标画布
		FrameLayout.LayoutParams imgParms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);				
		// The WRAP_CONTENT sizes set above are replaced by w and h converted with PxUtil.dip2px;
		// for example, the short overload asks for 15 by 17.
		imgParms.width = PxUtil.dip2px(context, w);
		imgParms.height = PxUtil.dip2px(context, h);
		imgParms.setMargins(0, 0, PxUtil.dip2px(context, 2), 0);
		// Inside a FrameLayout parent the icon sits at the right edge, centred vertically, and the
		// right margin of 2 keeps it off the edge.
		imgParms.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		ImageView editImage = new ImageView(context);  
		editImage.setBackgroundResource(resId);
		editImage.setLayoutParams(imgParms);
		return editImage;
	}
	
	protected ImageView imgTagCreate(Context context, int resId)
	{  
		return imgTagCreate(context, resId, 15, 17);
	}
}
