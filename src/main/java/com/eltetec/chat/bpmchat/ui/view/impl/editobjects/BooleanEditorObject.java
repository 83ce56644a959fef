/*
 * Binds a CheckBox to one of the EnumDef options whose ids are Boolean values. A click stores the
 * option whose id equals the new checked state, and setValue(null) falls back to the option whose
 * id is false. setEnumDefs must be called before any click or null setValue, because both loop
 * over the options.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.editobjects;

import android.view.View;
import android.widget.CheckBox;

import com.eltetec.chat.bpmchat.ui.model.impl.EnumDef;
import com.eltetec.utils.Logger;

public class BooleanEditorObject extends AbstractEditorObject{
    private EnumDef value;
    private EnumDef[] enumDefs;
    
    public void setEnumDefs(EnumDef[] enumDefs) {
        this.enumDefs = enumDefs;
        initValue();
    }

    public BooleanEditorObject(String bindField, final View view,  View labelView,
            final View editView, Boolean isNullable) {
        super(bindField, view, labelView, editView,  isNullable);
        CheckBox checkBox=(CheckBox) editView;
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox=(CheckBox) getEditView();
                for (EnumDef def : enumDefs) {
                    // The id is compared with a boxed Boolean, so it matches only when the id is
                    // itself a Boolean. If no option matches, the old value stays, but listeners
                    // are still notified.
                    if(def.getId().equals(checkBox.isChecked())){
                        setValue(def);
                        break;
                    }
                }
                // The old value is always reported as null, so listeners cannot see the previous
                // option.
                fireValueChangedListener(null, value);
            }
        });
    }

    @Override
    public void setValue(Object value) {
        CheckBox checkBox=(CheckBox) getEditView();
        try {
            if(value==null){
                // A null value selects the false option, not null, so getValue still returns an
                // option afterwards.
                initValue();
                checkBox.setChecked(false);
            }
            else if(value instanceof EnumDef){
                this.value = (EnumDef)value;
                // If the option's id is not a Boolean, the cast throws, the exception is logged
                // below, and the checkbox keeps its state.
                checkBox.setChecked((Boolean)this.value.getId());
            }
        }
        catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Takes the first option whose id is false. If there is none, the value is left unchanged.
     */
    private void initValue(){
        for (EnumDef item : enumDefs) {
            boolean tag=(Boolean)item.getId();
            if(tag==false){
                value=item;
                break;
            }
        }
    }
    
    @Override
    public Object getValue() {
        return value;
    }
}
