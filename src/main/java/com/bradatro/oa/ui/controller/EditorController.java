/*
 * Keeps a Model and the editors of an EditorView in step both ways. The constructor fills each
 * editor from the model and subscribes to both sides: model changes are pushed to the editor bound
 * to that field id, and editor changes are written back through setProperty, whose non-null
 * validation error goes to the optional OnFieldValidateError. refreshAllEditorView is a separate
 * bulk pass that copies editor values in and recomputes calculated fields.
 */
package com.bradatro.oa.ui.controller;

import com.bradatro.oa.ui.model.FieldValidateError;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.ModelFieldDef;
import com.bradatro.oa.ui.model.ModelPropertyChangedListener;
import com.bradatro.oa.ui.view.EditorObject;
import com.bradatro.oa.ui.view.EditorView;
import com.bradatro.oa.ui.view.ValueChangedListener;

/**
 * 编辑控制者
 */
public class EditorController {
    private Model model;
    private EditorView view;
    private OnFieldValidateError onFieldValidateError;

    public EditorController(final Model model, final EditorView view) {
        if(model==null){
            throw new IllegalArgumentException("model is null");
        }
        if(view==null){
            throw new IllegalArgumentException("view is null");
        }

        this.model=model;
        this.view = view;

        // Registered first, so model changes are forwarded to the view whichever editor or code
        // caused them.
        this.model.addPropertyChangedListener(new ModelPropertyChangedListener() {
            @Override
            public void propertyChanged(ModelFieldDef fieldDef, Object oldValue, Object newValue) {
                EditorController.this.view.bindValueToEditor(fieldDef.getId(),newValue);
            }
        });

        for(final EditorObject editorObject:view.getEditorObjects()){
            // Filled before the value listener is attached, so this initial fill cannot trigger a
            // model write through that listener.
            editorObject.setValue(model.getProperty(editorObject.getBindField()));
            editorObject.addValueChangedListener(new ValueChangedListener() {
                @Override
                public void valueChanged(EditorObject source, Object oldValue, Object newValue) {
                    FieldValidateError error=EditorController.this.model.setProperty(source.getBindField(),newValue);
                    if(error!=null){
                        // Errors are dropped when no handler is set; the field is read at event
                        // time, so a handler set after construction still receives them.
                        if(onFieldValidateError!=null){
                            onFieldValidateError.onError(EditorController.this,error);
                        }
                    }
                }
            });
        }
    }

    /**
     * 将所有编辑视图的值同步到模型，并重新计算计算型字段
     */
    public void refreshAllEditorView(){
        //先将编辑控件修改的值放入模型内
        for(EditorObject editorObject:view.getEditorObjects()){
            // The lookup result is used without a null check, so each editor's bound field must be
            // defined in the model.
            ModelFieldDef modelFieldDef=model.getModelDef().findField(editorObject.getBindField());
            if(!modelFieldDef.isCalculate()){
                // Writes into the values map directly rather than through setProperty, so no
                // validation error is reported from this pass.
                model.getValues().put(editorObject.getBindField(),editorObject.getValue());
            }
        }
        //然后对计算型字段进行重新计算和赋值
        for(ModelFieldDef fieldDef:model.getModelDef().getFields()){
            if(fieldDef.isCalculate()){
                model.getValues().put(fieldDef.getId(),fieldDef.calculateValue(view.getContext(),model));
            }
        }
    }

    public Model getModel() {
        return model;
    }

    public EditorView getView() {
        return view;
    }

    public void setOnFieldValidateError(OnFieldValidateError onFieldValidateError) {
        this.onFieldValidateError = onFieldValidateError;
    }


}
