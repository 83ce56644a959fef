/*
 * Holds one record's values against a ModelDef: plain fields live in a map keyed by field id,
 * while calculated fields are recomputed from the definition on every read. Writes go through
 * setProperty, which validates, stores, and notifies listeners of both the edited field and every
 * calculated field. validate runs per-field checks before the definition's model-wide check, and
 * toJsonObject writes out the map, recursing into nested ModelLists. Listeners and context are
 * transient, so a deserialized model starts with no listeners and a null context until setContext.
 */
package com.bradatro.oa.ui.model;

import android.content.Context;

import com.eltetec.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Model implements Serializable {
    /**
     * setProperty and initialValue never store calculated fields here; a missing key reads as
     * null.
     */
    private Map<String, Object> values = new HashMap<>();
    private transient List<ModelPropertyChangedListener> listeners = new ArrayList<>();
    private ModelDef modelDef;
    private transient Context context;

    /**
     * A null definition is rejected because every other method reads modelDef unchecked; context
     * may be null.
     */
    public Model(ModelDef modelDef, Context context) {
        this.context = context;
        if (modelDef == null) {
            throw new IllegalArgumentException("model definition is null");
        }
        this.modelDef = modelDef;
    }

    /**
     * Walks fields in definition order, skipping calculated ones, and passes the partially filled
     * model in; a null initial value leaves that key absent.
     */
    public void initialValue() {
        for (ModelFieldDef fieldDef : modelDef.getFields()) {
            if (!fieldDef.isCalculate()) {
                Object initialValue = fieldDef.getInitialValue(context, this);
                if (initialValue != null) {
                  values.put(fieldDef.getId(), initialValue);
                }
            }
        }
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * Swaps the map reference with no validation or change notification.
     */
    public void setValues(Map<String, Object> values) {
        this.values = values;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Recreates the transient listener list, otherwise addPropertyChangedListener would throw
     * NullPointerException on a deserialized model.
     */
    private void readObject(java.io.ObjectInputStream s)
            throws java.io.IOException, ClassNotFoundException {
        s.defaultReadObject();
        listeners = new ArrayList<>();
    }

    public ModelDef getModelDef() {
        return modelDef;
    }

    /**
     * Returns null when the definition has no summary expression or it evaluates to null.
     */
    public String getSummaryDescription(Context context){
        String desc = null;
        if (modelDef.getSummaryDescriptionExpr() != null) {
            Object o = modelDef.getSummaryDescriptionExpr().eval(context, this);
            if (o != null) {
                desc = o.toString();
            }
        }
        return desc;
    }

    public String getDetailDescription(Context context) {
        String desc = null;
        if (modelDef.getDetailDescriptionExpr() != null) {
            Object o = modelDef.getDetailDescriptionExpr().eval(context, this);
            if (o != null) {
                desc = o.toString();
            }
        }
        return desc;
    }

    public void addPropertyChangedListener(ModelPropertyChangedListener listener) {
        listeners.add(listener);
    }

    public void removePropertyChangedListener(ModelPropertyChangedListener listener){
        listeners.remove(listener);
    }

    /**
     * Calls listeners in registration order; adding or removing a listener from inside a callback
     * makes the ArrayList iterator throw ConcurrentModificationException.
     */
    public void firePropertyChange(ModelFieldDef fieldDef, Object oldValue, Object newValue) {
        for (ModelPropertyChangedListener listener : listeners) {
            listener.propertyChanged(fieldDef, oldValue, newValue);
        }
    }

    /**
     * Unknown names throw; calculated fields are computed fresh on each call instead of read from
     * the map.
     */
    public Object getProperty(String property){
        ModelFieldDef fieldDef = modelDef.findField(property);
        if (fieldDef == null) {
            throw new IllegalArgumentException("field <" + property + "> not found");
        }
        if (fieldDef.isCalculate()) {
            return fieldDef.calculateValue(context, this);
        }
        return values.get(property);
    }

    public FieldValidateError setProperty(String property, Object value) {
        return setProperty(property, value, false);
    }

    /**
     * A failed check returns the error and stores nothing; an equal value stores and fires
     * nothing; with silent set the value is stored but no listener is told.
     */
    public FieldValidateError setProperty(String property, Object value, boolean silent) {
        ModelFieldDef fieldDef = modelDef.findField(property);
        if (fieldDef == null) {
            throw new IllegalArgumentException("field <" + property + "> not found");
        }
        if (fieldDef.isCalculate()) {
            throw new IllegalArgumentException("field <" + property + "> is calculate field");
        }
        Object oldValue = values.get(property);
        FieldValidateError validateError = fieldDef.validate(value);
        if (validateError == null) {
            // Example: changing a field from 10 to 12 where a calculated total doubles it fires
            // (field, 10, 12) and then (total, 20, 24).
            if (!isValueEquals(value, oldValue)) {
                // Calculated values must be captured before values.put, since afterwards they
                // would already reflect the new value and the old ones could not be reported.
                List<ModelFieldDef> calculateFields = new ArrayList<>();
                List<Object> calculateValues = new ArrayList<>();
                for (ModelFieldDef fd : modelDef.getFields()) {
                    if (fd.isCalculate()) {
                        calculateFields.add(fd);
                        calculateValues.add(fd.calculateValue(context, this));
                    }
                }
                values.put(property, value);
                if (!silent) {
                    firePropertyChange(fieldDef, oldValue, value);
                    // Every calculated field is reported after the edited one, in definition
                    // order, even if its value did not change.
                    for (int i = 0; i < calculateFields.size(); i++) {
                        ModelFieldDef fd = calculateFields.get(i);
                        firePropertyChange(fd, calculateValues.get(i), fd.calculateValue(context, this));
                    }
                }
            }
            validateError = null;
        }
        return validateError;
    }

    /**
     * A ModelList is never treated as equal, so setting a list always stores it and notifies.
     */
    private boolean isValueEquals(Object v1, Object v2) {
        boolean eq = false;
        if (v1 == null && v2 == null) {
            eq = true;
        } else if (v1 == null || v2 == null) {
            eq = false;
        } else if (v1 instanceof  ModelList){
            eq = false;
        }
        else {
            eq = v1.equals(v2);
        }
        return eq;
    }

    /**
     * The definition's model-wide check runs only when every field passed; otherwise field errors
     * come back with a null message.
     */
    public ModelValidateError validate() {
        List<FieldValidateError> fieldValidateErrors = new ArrayList<>();
        for (ModelFieldDef fieldDef : modelDef.getFields()) {
            Object value = values.get(fieldDef.getId());
            FieldValidateError error = fieldDef.validate(value);
            if (error != null) {
                fieldValidateErrors.add(error);
            }
        }
        return fieldValidateErrors.size() > 0
                ? new ModelValidateError(null, fieldValidateErrors.toArray(new FieldValidateError[fieldValidateErrors.size()]))
                : modelDef.validate(this.values);
    }


    /**
     * Dates become DateUtil strings, ModelLists become arrays of their items' objects, everything
     * else goes through toString; each entry has its own try, so a failing entry is printed and
     * skipped while the rest are kept.
     */
    public JSONObject toJsonObject(){
        Set<Map.Entry<String, Object>> set = this.values.entrySet();
        Iterator<Map.Entry<String, Object>> iterable = set.iterator();
        JSONObject jsonObject = new JSONObject();
        while (iterable.hasNext()){
            Map.Entry entry=iterable.next();
            try {
                Object value = entry.getValue();
                if (value instanceof Date) {
                    Date date = (Date)value;
                    jsonObject.put(entry.getKey().toString(), DateUtil.dateToString(date));
                } else if (value instanceof ModelList) {
                    JSONArray itemArr = new JSONArray();
                    for (Model itemModel : ((ModelList)value).getItems()) {
                        itemArr.put(itemModel.toJsonObject());
                    }
                    jsonObject.put(entry.getKey().toString(), itemArr);
                } else {
                    jsonObject.put(entry.getKey().toString(), entry.getValue().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
