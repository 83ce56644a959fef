/*
 * Serializable model of one labelled detail row, with a type, label and display value. It has a
 * static parser that turns a JSON array of objects into a list of rows. Each object's "type" is
 * mapped with BpmDetialsType.valueOf, and "label" defaults to an empty string. For type L the
 * "value" array is flattened into numbered lines, and any other type uses "value" as a string. For
 * example, type L with value ["a","b"] becomes "1: a\n2: b".
 */
package com.eltetec.chat.bpmchat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * bpm 流程中详细中显示的数据模型
 */
public class BpmDetial implements Serializable {
	/** 类型 */
	private BpmDetialsType type;
	/**标签*/
	private String label;
	/**内容*/
	private String value;

	public BpmDetial(BpmDetialsType type, String label, String value) {
		this.type = type;
		this.label = label;
		this.value = value;
	}

	public BpmDetial() {
	}

	public BpmDetialsType getType() {
		return type;
	}

	public void setType(BpmDetialsType type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 将json转成bpm详细数据模型
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<BpmDetial> getBpmDetials(JSONArray jsonArray) throws JSONException {
		// Items without a "value" key keep a null value rather than an empty string.
		List<BpmDetial> list = new ArrayList<BpmDetial>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			BpmDetial bpmDetial = new BpmDetial();
			// valueOf throws IllegalArgumentException for a type name that is not a constant,
			// which stops the whole parse.
			bpmDetial.setType(item.has("type") ? BpmDetialsType.valueOf(item.getString("type")) : null);
			bpmDetial.setLabel(item.has("label") ? item.getString("label") : "");
			if (item.has("value")) {
				if (bpmDetial.getType() != null && bpmDetial.getType() == BpmDetialsType.L) {
					JSONArray detialArr = item.getJSONArray("value");
					StringBuffer value = new StringBuffer();
					for (int j = 0; j < detialArr.length(); j++) {
						value.append(j + 1).append(": ").append(detialArr.getString(j).toString());
						// The newline is skipped after the last entry, so there is no trailing
						// blank line.
						if (j != (detialArr.length() - 1))
							value.append("\n");
					}
					bpmDetial.setValue(value.toString());
				} else {
					bpmDetial.setValue(item.getString("value"));
				}
			}
			list.add(bpmDetial);
		}
		return list;
	}
}
