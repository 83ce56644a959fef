/*
 * Edits an object whose fields are described entirely by intent extras. A list of BindDescription
 * entries gives each field's name, label and prototype class, and a map supplies the option lists
 * for drop-down fields. Once the editors exist, each drop-down is filled from that map. On save,
 * the bound object is sent back by local broadcast and the activity closes.
 */
package com.bradatro.andriodddit.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.bradatro.andriodddit.widget.DefaultListModel;
import com.bradatro.andriodddit.widget.DropDownList;
import com.bradatro.oa.R;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DetailsActivity extends EditDetailsActivity{
    public static final String BIND_DESCRIPTION="binddescription";
    public static final String DROPDOWN_MAP="dropdown_map";


    @Override
    protected boolean processSave(BindObject bo) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("beancallback");
        // The action and the extra key are both "beancallback", so a receiver must register for
        // that action to get the object. The cast throws ClassCastException if the BindObject is
        // not Serializable.
        intent.putExtra("beancallback",(Serializable)bo);
        broadcastManager.sendBroadcast(intent);
        finish();
        return false;
    }

    @Override
    protected ImBinding[] initialBinding(EditDetailsActivity imEditActivity) {
        List<BindDescription> binds = (List<BindDescription>) imEditActivity.getIntent().getSerializableExtra(BIND_DESCRIPTION);
        ImBinding[] bindings = new ImBinding[binds.size()];
        for(int i=0;i<binds.size();i++){
            BindDescription bind = binds.get(i);
            try {
                // The prototype is created from its class name, so it needs a public no-argument
                // constructor. If loading or creating the class fails, the error is printed and
                // that array slot stays null.
                Class<?> aClass = Class.forName(bind.getPrototypeName());
                Prototype o = (Prototype)aClass.newInstance();
                bindings[i]= new ImBinding(bind.getName(), bind.getDescription(),o.createView(imEditActivity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bindings;
    }

    @Override
    protected void initialEditors() {
        Map<DropKeyDescription,List<DropItem>> dropMap= (Map<DropKeyDescription,List<DropItem>>)getIntent().getSerializableExtra(DROPDOWN_MAP);
        Iterator<Map.Entry<DropKeyDescription,List<DropItem>>> iterator = dropMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry entry = iterator.next();
            // Each key's name must match an editor built from the bindings, and that editor must
            // be a DropDownList. The drop-down is then told to use "id" and "name" as the id and
            // display properties of its items.
            DropDownList downList = (DropDownList)getEditor(((DropKeyDescription) entry.getKey()).getName());
            DefaultListModel listModel = new DefaultListModel((List<DropItem>)entry.getValue());
            downList.setListModel(listModel);
            downList.setIdName("id");
            downList.setDisplayName("name");
            downList.setDialogTitle(((DropKeyDescription) entry.getKey()).getDescription());
        }
    }


    @Override
    protected void initView(EditDetailsActivity editActivity) {
        ((TextView)findViewById(R.id.syrenia_topview_title)).setText("学生");
    }
}
