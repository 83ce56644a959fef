/*
 * Describes a model type: an id, a display name, the array of field definitions and two optional
 * expressions for summary and detail descriptions. findField resolves a field by id with a linear
 * scan, and validate accepts every map by returning null.
 */
package com.bradatro.oa.ui.model.impl;

import com.bradatro.oa.ui.model.ModelDef;
import com.bradatro.oa.ui.model.ModelFieldDef;
import com.bradatro.oa.ui.model.ModelValidateError;
import com.bradatro.oa.ui.model.expr.Expression;

import java.io.Serializable;
import java.util.Map;

public class ModelDefImpl implements ModelDef, Serializable {
    private String id;
    private String name;
    /**
     * Null after the one-argument constructor until setFields is called; findField then throws
     * NullPointerException.
     */
    private ModelFieldDef[] fieldDefs;
    /**
     * Both description expressions stay null unless set.
     */
    private Expression summaryDescriptionExpr;
    private Expression detailDescriptionExpr;


    public ModelDefImpl(String id) {
        this.id = id;
    }

    public ModelDefImpl(String id, String name, ModelFieldDef[] fields){
        this.id = id;
        this.name = name;
        this.fieldDefs = fields;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFields(ModelFieldDef[] fields) {
        fieldDefs = fields;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ModelFieldDef[] getFields() {
        return fieldDefs;
    }

    @Override
    public ModelFieldDef findField(String fieldId) {
        for (int i =0;i<fieldDefs.length;i++) {
            if (fieldDefs[i].getId().equals(fieldId)) {
                return fieldDefs[i];
            }
        }
        return null;
    }

    @Override
    public ModelValidateError validate(Map<String,Object>value) {

        return null;
    }

    @Override
    public Expression getSummaryDescriptionExpr() {
        return summaryDescriptionExpr;
    }

    public void setSummaryDescriptionExpr(Expression summaryDescriptionExpr) {
        this.summaryDescriptionExpr = summaryDescriptionExpr;
    }

    @Override
    public Expression getDetailDescriptionExpr() {
        return detailDescriptionExpr;
    }

    public void setDetailDescriptionExpr(Expression detailDescriptionExpr) {
        this.detailDescriptionExpr = detailDescriptionExpr;
    }
}
