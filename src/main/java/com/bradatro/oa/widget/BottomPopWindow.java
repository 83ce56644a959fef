/*
 * Shows a full-width popup at the bottom of the screen with one button per map in the given list,
 * and reports the tapped map back through a callback. The constructor inflates the layout and sets
 * size, focus and animation. It then adds a touch listener on the whole content view and calls
 * initView to fill the inner LinearLayout with buttons. Each button's click first dismisses the
 * popup and then hands its own map to BottomPopWindowItemClick.getItem, so the caller gets back
 * the same map object it supplied.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bradatro.oa.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BottomPopWindow extends PopupWindow {
    private Activity activity;
    private View view;
    private BottomPopWindowItemClick clickItem;// callback
    private LinearLayout linearLayout;
    private ArrayList<HashMap<String,String>> itemButtonList;

    public BottomPopWindow(final Activity activity,BottomPopWindowItemClick clickItem,
    		 ArrayList<HashMap<String,String>> itemButtonList) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.view = inflater.inflate(R.layout.bottom_popwindow, null);
        setContentView(view);
        linearLayout = (LinearLayout) this.view.findViewById(R.id.bottom_popwindow_lin);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popuStyle);
        this.clickItem = clickItem;
        this.itemButtonList = itemButtonList;
        
        // dismiss when the touch is released above the popup content
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The top of pop_layout and the event Y are both measured inside the content view.
                // For example, with pop_layout starting at 400 px, lifting at y=250 dismisses and
                // lifting at y=600 does not.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the content view itself,
                // including downs and moves that never dismiss.
                return true;
            }
        });
        initView();
    }

    private void initView() {
    	try {
    		// A null list leaves the popup with no buttons. An exception while building stops
    		// further buttons from being added and is dropped without a trace.
    		if(itemButtonList != null) {
        for(final HashMap<String,String> item:itemButtonList) {
        	final Button button = new Button(activity);
            	// Only the "value" key is read for the label. A missing or empty value leaves the
            	// button without text, but it still appears and still reports its map.
            	if(!TextUtils.isEmpty(item.get("value"))) {
            		button.setText(item.get("value"));
            	}
            	button.setBackgroundResource(R.drawable.button);
            	button.setTag(item);
            	button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (BottomPopWindow.this != null) {
                            dismiss();
                        }
                       clickItem.getItem(item); 
                    }
                });
            	linearLayout.addView(button);
        }
        
        }
    	}catch(Exception e) {}
    }

    /**
     * Receives the map of the tapped button, called after the popup has already been dismissed.
     */
    public interface BottomPopWindowItemClick {
    	public void getItem(HashMap<String,String> item);
    }

}
