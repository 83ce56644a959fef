package com.eltetec.chat.ctchat.ctmodel;

import com.eltetec.chat.ctchat.dofunction.DoFunctionBuilder;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Result of running a workflow function: whether the caller should refresh, typed return data, and
 * optional details of the workflow instance. fromJson fills all three from the server reply.
 */
public class DoFunctionReturn implements Serializable {

	private boolean refresh;
	private DoFunctionReturnData returnData;

	private InstanceDto instanceDto;

	public DoFunctionReturnData getReturnData() {
		return returnData;
	}

	public void setReturnData(DoFunctionReturnData returnData) {
		this.returnData = returnData;
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public InstanceDto getInstanceDto() {
		return instanceDto;
	}

	public void setInstanceDto(InstanceDto instanceDto) {
		this.instanceDto = instanceDto;
	}

	public void fromJson(JSONObject o) throws Exception {
		// refresh defaults to true when the reply omits it.
		this.setRefresh(o.has("refresh") ? o.getBoolean("refresh") : true);
		if (o.has("returnData")) {
			JSONObject json = o.getJSONObject("returnData");
			DoFunctionReturnData d = new DoFunctionReturnData();
			// The type is null when absent. It is set before the data is parsed because it selects
			// the DoFunctionBuilder.
			d.setType(json.has("type") ? DoFunctionReturnDataType.valueOf(json
					.getString("type")) : null);
			this.setReturnData(d);
			if (json.has("data")) {
				// The data array is turned back into a string and handed to the type-specific
				// builder to parse.
				d.setData(DoFunctionBuilder.createBudiler(d.getType())
						.formJson(json.getJSONArray("data").toString()));
			}

			// instanceDto is read only inside the returnData branch, so a reply without returnData
			// never sets it.
			if (o.has("instanceDto")) {
				JSONObject ins = o.getJSONObject("instanceDto");
				InstanceDto instanceDto = new InstanceDto();
				instanceDto.fromJson(ins);
				this.setInstanceDto(instanceDto);
			}
		}
	}

}
