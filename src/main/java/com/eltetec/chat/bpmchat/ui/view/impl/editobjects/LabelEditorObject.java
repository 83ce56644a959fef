/*
 * Display-only field: it stores any value as given and writes a text form of it into the edit
 * TextView. A set format comes first. Without one, a value with no data type shows its toString.
 * Otherwise the data type decides: option types show the EnumDef name, multi-option types join
 * names with commas, and the rest use toString.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.editobjects;

import android.view.View;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.impl.EnumDef;
import com.eltetec.utils.Logger;

import java.text.Format;
import java.util.List;

public class LabelEditorObject extends AbstractEditorObject {
    
    private Object value;
    private DataType dataType;
    private Format format;
    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public LabelEditorObject(String bindField, View view, View editView,
            View labelView,  Boolean isNullable) {
        // The view arguments reach the base class in swapped order. The argument called labelView
        // becomes the edit view that setValue writes into.
        super(bindField, view, editView, labelView, isNullable);
    }

    public Format getFormat() {
        return format;
    }
    
    public void setFormat(Format format) {
        this.format = format;
    }

    @Override
    public void setValue(Object value) {
        // The value is stored before it is rendered, so getValue returns it even when rendering
        // throws.
        this.value=value;
        TextView textView = (TextView) getEditView();
        if(this.value==null){
            textView.setText("");
        }
        else
            try {
                if(format!=null){
                    // A Format given a type it cannot handle throws. The exception is logged
                    // below, and the text keeps its earlier content.
                    textView.setText(format.format(value));
                }
                else if(dataType==null){
                    textView.setText(value.toString()); 
                }else
                    switch (dataType) {
                    case Boolean:
                    case Enums:
                    case QuerySQL:
                        // A value that is not an EnumDef leaves the earlier text in place.
                        if(value instanceof EnumDef)
                            textView.setText(((EnumDef)value).getName());
                        break;
                    case MulEnums:
                    case MultiQuerySQL:
                        if(value instanceof List){
                            // Elements are cast one by one as they are read. A non-EnumDef element
                            // throws, the error is logged, and no text is written.
                            List<EnumDef>  defs =(List<EnumDef>)value;
                            StringBuilder text = new StringBuilder();
                            for (int i=0;i< defs.size();i++) {
                                text.append(defs.get(i).getName());
                                // Commas are placed only between names, with no spaces. Example:
                                // names A, B and C give "A,B,C", and one name gives just that
                                // name.
                                if(i<defs.size()-1)
                                    text.append(',');  
                            }
                            textView.setText(text.toString());
                        }
                        break;
                    default:
                        textView.setText(value.toString());
                        break;
                    }
            }
            catch (Exception e) {
                Logger.e(e.getMessage(), e);
            }
    }

    @Override
    public Object getValue() {
        return value;
    }


}
