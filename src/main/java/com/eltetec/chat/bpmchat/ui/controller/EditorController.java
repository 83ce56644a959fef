/*
 * Binds a Model to an EditorView in both directions and checks the model before it is used. The
 * constructor requires both, loads each editor from the model, then registers listeners so model
 * property changes are pushed to editors by field id and editor edits are written back through
 * setProperty. A field error returned by setProperty goes to the optional OnFieldValidateError
 * handler. refreshAllEditorView copies editor values into the model and recomputes calculated
 * fields; nullableCheck and vaild report the first problem as a toast and return false.
 */
package com.eltetec.chat.bpmchat.ui.controller;

import android.content.Context;
import android.text.TextUtils;

import com.eltetec.chat.bpmchat.ui.model.FieldValidateError;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.model.ModelList;
import com.eltetec.chat.bpmchat.ui.model.ModelPropertyChangedListener;
import com.eltetec.chat.bpmchat.ui.model.ModelValidateError;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorView;
import com.eltetec.chat.bpmchat.ui.view.ValueChangedListener;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;

/**
 * 编辑控制器
 * 
 */
public class EditorController {

	private Model model;
	private EditorView view;
	/**
	 * Read when each edit happens, so it may be set after construction; when null, field errors
	 * from edits are dropped.
	 */
	private OnFieldValidateError onFieldValidateError;

	/**
	 * 构造编辑控制器
	 * 
	 * @param model
	 *            数据模型
	 * @param view
	 *            编辑视图
	 */
	public EditorController(Model model, EditorView view) {

		if (model == null) {
			throw new IllegalArgumentException("model is null");
		}

		if (view == null) {
			throw new IllegalArgumentException("view is null");
		}

		this.model = model;
		this.view = view;

		this.model.addPropertyChangedListener(new ModelPropertyChangedListener() {

			@Override
			public void propertyChanged(ModelFieldDef fieldDef, Object oldValue, Object newValue) {
				EditorController.this.view.bindValueToEditor(fieldDef.getId(), newValue);
			}
		});

		for (EditorObject editorObject : view.getEditorObjects()) {
			// Each editor gets its value before its listener is attached, so this initial load
			// reaches no value-changed listener.
			editorObject.setValue(model.getProperty(editorObject.getBindField()));

			editorObject.addValueChangedListener(new ValueChangedListener() {

				@Override
				public void valueChanged(EditorObject sender, Object oldValue, Object newValue) {

					// 字段检验
					FieldValidateError fieldValidateError = EditorController.this.model.setProperty(
							sender.getBindField(), newValue);

					if (fieldValidateError != null && EditorController.this.onFieldValidateError != null) {
						EditorController.this.onFieldValidateError.onError(EditorController.this, fieldValidateError);
					}
				}
			});
		}
	}

	/**
	 * 刷新所有视图
	 */
	public void refreshAllEditorView() {
		for (EditorObject editorView : view.getEditorObjects()) {

			ModelFieldDef modelFieldDef = this.model.getModelDef().findField(editorView.getBindField());

			if (!modelFieldDef.isCalculate()) {
				// Writes straight into the values map rather than through setProperty, so no field
				// validation runs on this path.
				this.model.getValues().put(editorView.getBindField(), editorView.getValue());
			}
		}

		// 自动计算
		ModelFieldDef[] fields = this.model.getModelDef().getFields();
		// Runs after all plain values are stored, so each calculation sees the current editor
		// values; calculated fields are evaluated in getFields order.
		for (ModelFieldDef fd : fields) {
			if (fd.isCalculate()) {
				Object value = fd.calculateValue(this.view.getContext(), model);
				this.model.getValues().put(fd.getId(), value);
			}
		}
	}

	/**
	 * 空值检查
	 * 
	 * @return 检查结果
	 */
	public boolean nullableCheck(Context context) {
		// A missing definition or view fails without any toast.
		if (getModel().getModelDef() == null) {
			return false;
		}

		EditorView detailView = getView();
		if (detailView == null) {
			return false;
		}

		for (EditorObject item : detailView.getEditorObjects()) {
			if (item == null || item.getBindField() == null) {
				continue;
			}
			// An editor-level flag of true skips the item entirely, including the field-definition
			// check below; false checks the value; null defers to the definition.
			if (item.isNullable() != null) {
				if (item.isNullable()) {
					continue;
				}

				if (!validValue(context, item.getBindField(), getName(item.getBindField()))) {
					return false;
				}
			}

			// An editor flagged non-nullable that passed above is checked again here when its
			// definition is also non-nullable.
			ModelFieldDef fd = getModel().getModelDef().findField(item.getBindField());
			if (fd != null && !fd.isNullable()) {
				if (!validValue(context, fd.getId(), fd.getName())) {
					return false;
				}
			}
		}

		return true;
	}

	private String getName(String id) {
		ModelFieldDef fd = getModel().getModelDef().findField(id);
		// Falls back to an empty string so the toast text never contains "null".
		return fd != null && fd.getName() != null ? fd.getName() : "";
	}

	private boolean validValue(Context context, String id, String name) {
		if (id != null) {
			Object value = getModel().getProperty(id);
			// A value counts as empty when it is null or its text is empty; the toast is the
			// R.string.init text followed by the field name.
			if (value == null || TextUtils.isEmpty(value.toString())) {
				ToastUtil.showToast(context, 0, context.getResources().getString(R.string.init) + name);
				return false;
			}
			// An empty ModelList also fails, since its text form is not relied on.
			if (value instanceof ModelList) {
				ModelList modelList = (ModelList) value;
				if (modelList.size() == 0) {
					ToastUtil.showToast(context, 0, context.getResources().getString(R.string.init) + name);
					return false;
				}
			}
			return true;
		}

		// A null id fails without showing a toast.
		return false;
	}

	public boolean vaild(Context context) {
		ModelValidateError error = getModel().validate(this.view);
		if (error != null) {
			// A model-level message takes precedence over field errors.
			if (!TextUtils.isEmpty(error.getErrorMsg())) {
				ToastUtil.showToast(context, error.getErrorMsg());
				return false;
			}
			if (error.getFieldValidateErrors() != null && error.getFieldValidateErrors().length > 0) {
				StringBuilder sb = new StringBuilder();
				// Only the first field error with both name and message is shown, as name followed
				// by message; incomplete entries are skipped.
				for (FieldValidateError fieldError : error.getFieldValidateErrors()) {
					if (fieldError != null && fieldError.getFieldName() != null && fieldError.getErrorMsg() != null) {
						sb.append(fieldError.getFieldName()).append(fieldError.getErrorMsg());
						ToastUtil.showToast(context, sb.toString());
						return false;
					}
				}
				// Reached when no field error had both parts, so the check passes.
				return true;
			}
		}
		return true;
	}

	public Model getModel() {
		return model;
	}

	public EditorView getView() {
		return view;
	}

	/**
	 * 设置字段校验错误出来事件
	 * 
	 * @param onFieldValidateError
	 */
	public void setOnFieldValidateError(OnFieldValidateError onFieldValidateError) {
		this.onFieldValidateError = onFieldValidateError;
	}
}
