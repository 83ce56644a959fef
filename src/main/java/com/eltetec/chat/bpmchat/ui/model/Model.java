/*
 * Holds the values of one form record keyed by field ID, while a ModelDef supplies the field
 * definitions, calculated fields, validation and description expressions. Writes go through
 * setProperty: it validates the value, skips it if unchanged, stores it and notifies listeners for
 * that field and for every calculated field. getProperty computes calculated fields on each read
 * instead of storing them. toJsonObject and fromJson convert the value map to and from JSON
 * according to each field's DataType, recursing into ModelList rows. The Context and the listener
 * list are transient, so a deserialized instance needs setContext before calculations and starts
 * with no listeners.
 */
package com.eltetec.chat.bpmchat.ui.model;

import android.content.Context;
import android.text.TextUtils;

import com.eltetec.chat.bpmchat.ui.model.impl.EnumDef;
import com.eltetec.chat.bpmchat.ui.model.impl.EnumModelFieldDef;
import com.eltetec.chat.bpmchat.ui.model.impl.ListModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorView;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Model implements Serializable {

    /**
     * Lost on serialization and restored with setContext; calculated values and initial values are
     * computed with it.
     */
    private transient Context context;

    /**
     * Fills values with each non-calculated field's initial value and skips null ones, so their
     * keys stay absent. It writes the map directly, so no validation or listeners run, and
     * existing entries for those fields are overwritten.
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

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The context is stored before the null check. A null definition throws
     * IllegalArgumentException, which lets the rest of the class dereference modelDef without
     * checks.
     */
    public Model(ModelDef modelDef, Context context) {
        this.context = context;
        if (modelDef == null) {
            throw new IllegalArgumentException("model definition is null");
        }

        this.modelDef = modelDef;
    }

    /**
     * Keyed by field ID. Each value's shape follows its field's DataType as handled in
     * toJsonObject and fromJson, e.g. a Date, a ModelList, an EnumDef or a List of EnumDef.
     */
    private Map<String, Object> values = new HashMap<String, Object>();

    private ModelDef modelDef;

    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * Stores the given map reference itself, so later changes made through either reference are
     * shared.
     */
    public void setValues(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * The listener field's initializer does not run when an object is deserialized, so without
     * this line listeners would be null and adding or firing would throw NullPointerException.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        listeners = new ArrayList<>();
    }

    public ModelDef getModelDef() {
        return modelDef;
    }

    /**
     * 获取简要描述
     *
     * @return 简要描述，如果定义中没有简要描述的表达式，则返回null
     */
    public String getSummaryDescription(Context context) {
        // The context argument, not the stored field, is passed to eval. A null evaluation result
        // also yields null.
        String summaryDescription = null;
        if (modelDef.getSummaryDescriptionExpr() != null) {
            Object eval = modelDef.getSummaryDescriptionExpr().eval(context, this);
            if (eval != null) {
                summaryDescription = eval.toString();
            }
        }
        return summaryDescription;
    }

    /**
     * 获取详细描述
     *
     * @return 详细描述，如果定义中没有详细描述的表达式，则返回null
     */
    public String getDetailDescription(Context context) {
        // Same flow as getSummaryDescription, using the detail expression.
        String detailDescription = null;
        if (modelDef.getDetailDescriptionExpr() != null) {
            Object eval = modelDef.getDetailDescriptionExpr().eval(context, this);
            if (eval != null) {
                detailDescription = eval.toString();
            }
        }
        return detailDescription;
    }

    /**
     * Recreated in readObject. Duplicates are allowed, and each registration is called once per
     * event.
     */
    private transient List<ModelPropertyChangedListener> listeners = new ArrayList<>();

    public void addPropertyChangedListener(ModelPropertyChangedListener listener) {
        listeners.add(listener);
    }

    public void removePropertyChangedListener(ModelPropertyChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run synchronously in registration order. A callback must not add or remove
     * listeners, because the ArrayList iterator would then throw ConcurrentModificationException.
     */
    public void firePropertyChange(ModelFieldDef field, Object oldValue, Object newValue) {
        for (ModelPropertyChangedListener listener : listeners) {
            listener.propertyChanged(field, oldValue, newValue);
        }
    }

    /**
     * An unknown field ID throws IllegalArgumentException. A calculated field is evaluated with
     * the stored context on every call; any other field is read from values and returns null when
     * unset.
     */
    public Object getProperty(String property) {
        ModelFieldDef fieldDef = modelDef.findField(property);
        if (fieldDef == null) {
            throw new IllegalArgumentException("field <" + property + "> not found");
        }
        return fieldDef.isCalculate() ? fieldDef.calculateValue(context, this) : values.get(property);
    }

    /**
     * Notifies listeners; see the three-argument form.
     */
    public FieldValidateError setProperty(String property, Object value) {
        return setProperty(property, value, false);
    }

    /**
     * 设置字段的值
     * @param property 字段id
     * @param value 字段值
     * @param silent 是否不通知字段变化
     * @return 验证失败时返回验证结果，否则返回null
     */
    public FieldValidateError setProperty(String property, Object value, boolean silent) {
        ModelFieldDef fieldDef = modelDef.findField(property);
        if (fieldDef == null) {
            throw new IllegalArgumentException("field <" + property + "> not found");
        }
        if (fieldDef.isCalculate()) {
            throw new IllegalArgumentException("field <" + property + "> is calculate field");
        }

        // Validation comes first, so an invalid value leaves values untouched and fires nothing; a
        // null result means the value passed.
        Object oldValue = values.get(property);
        FieldValidateError validateError = fieldDef.validate(value);
        if (validateError == null) {
            // An equal value returns early with no events. ModelList and EnumDef values never
            // compare equal here, so setting them always stores the value and, unless silent,
            // notifies.
            if (isValueEquals(value, oldValue)) {
                return null;
            }
            // Calculated values are captured before the put because calculateValue receives this
            // model and would otherwise already see the new input; they become the old values in
            // the change events. E.g. with total = price * qty, the old total 10 is recorded,
            // price then changes, and total 20 is computed and fired as 10 to 20.
            List<ModelFieldDef> calculateFields = new ArrayList<>();
            List<Object> oldCalculateValues = new ArrayList<>();
            for (ModelFieldDef field : modelDef.getFields()) {
                if (field.isCalculate()) {
                    calculateFields.add(field);
                    oldCalculateValues.add(field.calculateValue(context, this));
                }
            }
            values.put(property, value);
            // silent only suppresses events; the value is still stored, and the old calculated
            // values have already been computed.
            if (!silent){
                firePropertyChange(fieldDef, oldValue, value);
                // Every calculated field fires after the edited field's own event, even when its
                // value did not change.
                for (int i = 0; i < calculateFields.size(); i++) {
                    ModelFieldDef field = calculateFields.get(i);
                    firePropertyChange(field, oldCalculateValues.get(i), field.calculateValue(context, this));
                }
            }
            return null;
        } else {
            return validateError;
        }
    }

    /**
     * Null equals only null. ModelList and EnumDef values return false, so replacing an EnumDef
     * with the same instance still counts as a change. Other types use equals, so a Double 1.0
     * differs from an Integer 1.
     */
    private boolean isValueEquals(Object value, Object oldValue) {
        if (value == null && oldValue == null) return true;
        if (value == null || oldValue == null || value instanceof ModelList || value instanceof EnumDef)
            return false;

        return value.equals(oldValue);
    }

    /**
     * 根据待验证的编辑项对Model进行验证
     */
    public ModelValidateError validate(EditorView editorView) {
        // Checks only the fields bound to the editor's objects, skipping null objects, unbound
        // objects and bindings to unknown fields. If any bound field fails, the errors are
        // returned in a ModelValidateError with a null first argument; only when all bound fields
        // pass does the whole-model ModelDef.validate run.
        List<FieldValidateError> fieldValidateErrors = new ArrayList<>();
        for (EditorObject editorObject : editorView.getEditorObjects()) {
            if (editorObject == null){
                continue;
            }

            String bindField = editorObject.getBindField();
            if (bindField == null){
                continue;
            }

            ModelFieldDef fieldDef = modelDef.findField(bindField);
            if (fieldDef == null){
                continue;
            }

            Object value = values.get(fieldDef.getId());
            FieldValidateError fieldValidateError = fieldDef.validate(value);
            if (fieldValidateError != null) {
                fieldValidateErrors.add(fieldValidateError);
            }
        }

        return fieldValidateErrors.size() > 0 ?
                new ModelValidateError(null, fieldValidateErrors.toArray(new FieldValidateError[fieldValidateErrors.size()])) :
                modelDef.validate(values);
    }

    /**
     * Walks the stored values, skipping null values and IDs that have no field definition, and
     * converts each one by its DataType. Date becomes a DateUtil string, ModelList an array of
     * recursive row objects, Enums and Boolean the EnumDef ID string, MulEnums an array of ID
     * strings, QuerySQL a text/value object and MultiQuerySQL an array of those. SignIn, Image and
     * Voice use their own toJsonObj, and anything else becomes its toString.
     */
    public JSONObject toJsonObject(){
        Iterator<Map.Entry<String, Object>> iterable = values.entrySet().iterator();
        JSONObject jsonObject = new JSONObject();
        while (iterable.hasNext()) {
            Map.Entry entry = iterable.next();
            Object obj = entry.getValue();
            String fieldId = entry.getKey().toString();
            if (obj != null) {
                try {
                    ModelFieldDef fieldDef = modelDef.findField(fieldId);
                    if (fieldDef != null) {
                        // A field without a DataType stores the raw object unchanged.
                        if (fieldDef.getDataType() == null){
                            jsonObject.put(fieldId,obj);
                            continue;
                        }

                        switch (fieldDef.getDataType()) {
                            case Date:
                                // A value of the wrong Java class for its type is skipped
                                // silently, e.g. a String in a Date field produces no key.
                                if (obj instanceof Date)
                                    jsonObject.put(fieldId, DateUtil.dateToString((Date) obj));
                                break;
                            case ModelList:
                                JSONArray itemArr = new JSONArray();
                                for (Model itemModel : ((ModelList) obj).getItems()) {
                                    itemArr.put(itemModel.toJsonObject());
                                }
                                jsonObject.put(fieldId, itemArr);
                                break;
                            // Boolean fields hold an EnumDef like enum fields, so they share the
                            // ID-string encoding that fromJson matches against the field's enums.
                            case Boolean:
                            case Enums:
                                if (obj instanceof EnumDef) {
                                    jsonObject.put(fieldId, ((EnumDef) obj).getId().toString());
                                }
                                break;
                            case MulEnums:
                                if (obj instanceof List){
                                    List<EnumDef> enumDefs = (List<EnumDef>) obj;
                                    JSONArray jsonArray = new JSONArray();
                                    for (EnumDef enumDef: enumDefs){
                                        jsonArray.put(enumDef.getId().toString());
                                    }
                                    jsonObject.put(fieldId,jsonArray);
                                }
                                break;
                            case QuerySQL:
                                if (obj instanceof EnumDef) {
                                    JSONObject jo = new JSONObject();
                                    jo.put("text", ((EnumDef) obj).getName().toString());
                                    jo.put("value", ((EnumDef) obj).getId().toString());
                                    jsonObject.put(fieldId,jo);
                                }
                                break;
                            case MultiQuerySQL:
                                if (obj instanceof List){
                                    List<EnumDef> enumDefs = (List<EnumDef>) obj;
                                    JSONArray jsonArray = new JSONArray();
                                    for (EnumDef enumDef: enumDefs){
                                        JSONObject jo = new JSONObject();
                                        jo.put("text", enumDef.getName());
                                        jo.put("value", enumDef.getId().toString());
                                        jsonArray.put(jo);
                                    }
                                    jsonObject.put(fieldId,jsonArray);
                                }
                                break;
                            case SignIn:
                                if (obj instanceof CtSignIn){
                                    CtSignIn ctSignIn = (CtSignIn) obj;
                                    jsonObject.put(fieldId,ctSignIn.toJsonObj());
                                }
                                break;
                            case Image:
                                if(obj instanceof CtImage){
                                    CtImage ctImage = (CtImage) obj;
                                    jsonObject.put(fieldId,ctImage.toJsonObj());
                                }
                                break;
                            case Voice:
                                if (obj instanceof CtVoice){
                                    CtVoice ctVoice = (CtVoice) obj;
                                    jsonObject.put(fieldId,ctVoice.toJsonObj());
                                }
                                break;
                            default:
                                // Covers String, Number and the remaining types, e.g. a Double 3.5
                                // becomes the string "3.5"; fromJson reads a Number back with
                                // getDouble, which parses such strings.
                                jsonObject.put(fieldId, entry.getValue().toString());
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Logged and swallowed: only the failing field is left out, and conversion
                    // continues with the next entry.
                    Logger.e(e.getMessage(), e);
                }
            }
        }

        return jsonObject;
    }

    /**
     * Reads jsonObject into currModel's values map in place, field by field of currModel's
     * definition. This instance is affected only when currModel is this. Keys that are absent or
     * whose string form is empty are skipped, so existing values for them survive. JSON errors
     * propagate to the caller.
     */
    public void fromJson(Model currModel, JSONObject jsonObject) throws Exception {
        ModelFieldDef[] fieldDefs = currModel.getModelDef().getFields();
        Map<String, Object> vas = currModel.getValues();

        if (currModel == null || vas == null || jsonObject == null || fieldDefs == null){
            return;
        }

        for (ModelFieldDef modelFieldDef:fieldDefs){
            if (modelFieldDef == null){
                continue;
            }

            if (!jsonObject.has(modelFieldDef.getId()) || TextUtils.isEmpty(jsonObject.getString(modelFieldDef.getId()))) {
                continue;
            }

            // Fields without a DataType keep the JSON value's string form.
            if (modelFieldDef.getDataType() == null){
                vas.put(modelFieldDef.getId(),jsonObject.getString(modelFieldDef.getId()));
                continue;
            }

            Object obj = null;
            switch (modelFieldDef.getDataType()){
                case Date:
                    // A date that fails to parse, or that falls at or before the epoch (time <=
                    // 0), is dropped, and the previous value stays.
                    Date date = DateUtil.stringToDate(jsonObject.getString(modelFieldDef.getId()));
                    if (date != null && date.getTime() > 0) {
                        obj = date;
                    }
                    break;
                case ModelList:
                    // Each row becomes a new Model built with this instance's context and filled
                    // by a recursive fromJson. The cast requires ModelList fields to be defined by
                    // a ListModelFieldDef.
                    ListModelFieldDef listModelFieldDef = (ListModelFieldDef) modelFieldDef;
                    ModelList modelList = new ModelList(listModelFieldDef.getItemModelDef(),
                            currModel, listModelFieldDef);
                    JSONArray modelArr = jsonObject.getJSONArray(modelFieldDef.getId());
                    for (int c = 0; c < modelArr.length(); c++) {
                        JSONObject itemModel = modelArr.getJSONObject(c);
                        Model model = new Model(listModelFieldDef.getItemModelDef(),context);
                        fromJson(model, itemModel);
                        modelList.add(model);
                    }
                    obj = modelList;
                    break;
                case Boolean:
                case Enums:
                    // Compares the stored string with each enum's ID string. The loop does not
                    // break, so with duplicate IDs the last match wins; no match leaves obj null
                    // and nothing is stored.
                    EnumModelFieldDef efd = (EnumModelFieldDef) modelFieldDef;
                    for (EnumDef enumDef:efd.getEnums()){
                        if (jsonObject.getString(modelFieldDef.getId()).equals(enumDef.getId().toString())){
                            obj  = enumDef;
                        }
                    }
                    break;
                case MulEnums:
                    EnumModelFieldDef mulEfd = (EnumModelFieldDef) modelFieldDef;
                    List<EnumDef> enumDefs = new ArrayList<>();
                    // Each array element is matched to the first enum with that ID, and unknown
                    // IDs are dropped. E.g. ["1","9"] against enums 1 and 2 yields a one-element
                    // list.
                    JSONArray ar = jsonObject.getJSONArray(modelFieldDef.getId());
                    for (int i=0;i<ar.length();i++){
                        for (EnumDef enumDef:mulEfd.getEnums()){
                            if (ar.get(i).toString().equals(enumDef.getId().toString())){
                                enumDefs.add(enumDef);
                                break;
                            }
                        }
                    }
                    obj = enumDefs;
                    break;
                case QuerySQL:
                    // Rebuilds an EnumDef from value and text without checking it against any
                    // option list. An object missing either key stores nothing.
                    JSONObject jo = jsonObject.getJSONObject(modelFieldDef.getId());
                    if (jo.has("text") && jo.has("value")){
                        EnumDef enumDef = new EnumDef(jo.getString("value"),jo.getString("text"));
                        obj = enumDef;
                    }
                    break;
                case MultiQuerySQL:
                    // Items lacking text or value are skipped, and an array with no valid item
                    // still stores an empty list.
                    JSONArray mulSqlArr = jsonObject.getJSONArray(modelFieldDef.getId());
                    List<EnumDef> mulDefList = new ArrayList<>();
                    for (int e=0;e<mulSqlArr.length();e++){
                        JSONObject item = mulSqlArr.getJSONObject(e);
                        if (item.has("text") && item.has("value")){
                            EnumDef enumDef = new EnumDef(item.getString("value"),item.getString("text"));
                            mulDefList.add(enumDef);
                        }
                    }
                    obj = mulDefList;
                    break;
                case SignIn:
                    CtSignIn ctSignIn = new CtSignIn();
                    // SignIn, Image and Voice delegate to their own classes, which fall back to
                    // defaults for missing keys.
                    ctSignIn.fromJson(jsonObject.getJSONObject(modelFieldDef.getId()));
                    obj = ctSignIn;
                    break;
                case Image:
                    CtImage ctImage = new CtImage();
                    ctImage.fromJson(jsonObject.getJSONObject(modelFieldDef.getId()));
                    obj = ctImage;
                    break;
                case Voice:
                    CtVoice ctVoice = new CtVoice();
                    ctVoice.fromJson(jsonObject.getJSONObject(modelFieldDef.getId()));
                    obj = ctVoice;
                    break;
                case String:
                    obj = jsonObject.getString(modelFieldDef.getId());
                    break;
                case Number:
                    // Number values are stored as Double whatever their JSON form, so an Integer 1
                    // written out and read back becomes 1.0.
                    obj = jsonObject.getDouble(modelFieldDef.getId());
                    break;
                // Other types, such as Any, TimeSpan and Model, are not restored and keep their
                // previous value.
                default:
                    break;
            }

            if (obj != null)
                vas.put(modelFieldDef.getId(),obj);
        }

        // vas is already currModel's own map, so this reassigns the same reference.
        currModel.setValues(vas);
    }

}
