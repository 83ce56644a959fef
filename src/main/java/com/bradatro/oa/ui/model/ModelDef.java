/*
 * Defines a model's fields and lookup, its summary and detail expressions, and the model-wide
 * check Model.validate runs after field checks.
 */
package com.bradatro.oa.ui.model;

import com.bradatro.oa.ui.model.expr.Expression;

import java.util.Map;

public interface ModelDef {
    String getId();

    String getName();

    ModelFieldDef[] getFields();

    ModelValidateError validate(Map<String, Object> values);

    Expression getSummaryDescriptionExpr();

    Expression getDetailDescriptionExpr();

    ModelFieldDef findField(String property);
}
