/*
 * An Editable view whose value is a list of beans, drawn one row per bean from a text method found
 * by reflection. Tapping a row, or the create button for a new objName instance, opens
 * DetailsActivity with the bind descriptions, drop map and a BeanBindObject wrapping the bean. A
 * local BEANCALLBACK broadcast then returns the edited bean, which replaces the original in the
 * list or is appended, and the rows are redrawn. objName, bindDescriptions and dropMap must be set
 * before any tap, and setValue must supply the list.
 */
package com.bradatro.andriodddit.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradatro.andriodddit.widget.Editable;
import com.bradatro.oa.R;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ObjectDetailsEdit extends LinearLayout implements Editable {
    private TableLayout tableLayout;
    private ArrayList<Object> objList;
    private String objName;
    /**
     * Used both as the broadcast action and as the extra key that holds the returned BindObject.
     */
    public final static String BEANCALLBACK = "beancallback";
    private List<BindDescription> bindDescriptions;
    private Map<DropKeyDescription, List<DropItem>> dropMap;
    /**
     * Receiver of the latest edit, kept so that starting another edit can unregister it first.
     */
    private BroadcastReceiver pendingReceiver;

    public void setBindDescriptions(List<BindDescription> bindDescriptions) {
        this.bindDescriptions = bindDescriptions;
    }

    public void setDropMap(Map<DropKeyDescription, List<DropItem>> dropMap) {
        this.dropMap = dropMap;
    }

    public void setObjList(ArrayList<?> objList) {
        // Keeps the caller's list itself, so later edits change that list.
        this.objList = (ArrayList<Object>) objList;
    }

    public void setObjName(String objName) {

        this.objName = objName;
    }

    public ObjectDetailsEdit(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.detials, this);
        TextView enabletdmultlineList = (TextView) findViewById(R.id.create);
        enabletdmultlineList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // objName must name a class with an accessible no-argument constructor; any
                    // failure is printed and no edit starts.
                    Class clzz = Class.forName(objName);
                    Object abj = clzz.newInstance();
                    newEdit(abj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tableLayout = (TableLayout) findViewById(R.id.tableLayout);
    }

    private void setTabRow() {
        tableLayout.removeAllViews();
        // objList must be non-null here, since the loop sits outside the try.
        for (final Object obj : objList) {
            try {
                // Row text comes from calling, on each bean, the no-argument method of objName's
                // class whose name matches the first entry that BeanDetail.getDeclaredMethods
                // returns; its result must be a String, and a failure skips only that bean's row.
                final Method[] ms = BeanDetail.class.getDeclaredMethods();
                Class clz = Class.forName(objName);
                Method method = clz.getMethod(ms[0].getName());
                String detials = (String) method.invoke(obj);
                TableRow tableRow = new TableRow(getContext());
                TableRow.LayoutParams lp1 = new TableRow.LayoutParams();
                lp1.width = TableRow.LayoutParams.MATCH_PARENT;
                lp1.height = TableRow.LayoutParams.WRAP_CONTENT;
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(lp1);
                textView.setSingleLine(false);
                textView.setText(detials);
                tableRow.addView(textView);
                tableLayout.addView(tableRow);
                textView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        newEdit(obj);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void newEdit(final Object o) {
        try {
            // The view's context must be an Activity, otherwise the cast fails and the error is
            // printed.
            Intent intent = new Intent((Activity) getContext(),
                    DetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("binddescription", (Serializable) bindDescriptions);
            bundle.putSerializable("dropdown_map", (Serializable) dropMap);
            BeanBindObject beanBindObject = new BeanBindObject(o);
            bundle.putSerializable("binding_object_extra", beanBindObject);
            intent.putExtras(bundle);
            ((Activity) getContext()).startActivity(intent);
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
            // One receiver per edit, replacing any left by an earlier edit; it unregisters itself
            // on the first matching broadcast that carries a bean.
            if (pendingReceiver != null) {
                broadcastManager.unregisterReceiver(pendingReceiver);
                pendingReceiver = null;
            }
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts without a bean extra leave the receiver registered and waiting.
                    if (intent.getAction().equals(BEANCALLBACK)&&intent.getSerializableExtra(BEANCALLBACK)!=null) {
                        broadcastManager.unregisterReceiver(this);
                        if (o != null) {
                            BindObject bindObject = (BindObject) intent.getSerializableExtra(BEANCALLBACK);
                            BeanBindObject beanBindObject = (BeanBindObject) bindObject;
                            Object object = beanBindObject.getBean();
                            // A returned bean equal to one already listed changes nothing.
                            // Otherwise it replaces the original at the original's index; a bean
                            // from create is not in the list, so index is -1 and it is appended.
                            if (!objList.contains(object)) {
                                int index = objList.indexOf(o);
                                if (index >= 0)
                                    objList.set(index, object);
                                else
                                    objList.add(object);
                                setTabRow();
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(BEANCALLBACK);
            broadcastManager.registerReceiver(receiver, filter);
            pendingReceiver = receiver;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object getValue() {
        // Returns the live list, which is null until a list is given.
        return objList;
    }

    @Override
    public void setValue(Object v) {
        // null is ignored, keeping the current list and rows.
        if (v != null) {
            objList = (ArrayList<Object>) v;
            setTabRow();
        }
    }
}
