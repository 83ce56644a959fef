/*
 * Reuses the add-contact layout: it hides one view, turns the search box into a group number field
 * and shows the result in a text view. Tapping the search icon checks the trimmed input, and
 * search then sends the group info command with that number. The reply sets the result text and,
 * when a group is found, a click listener that asks the group service to join it.
 */
package com.eltetec.functions.newfriend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds a group by its number; tapping the group found sends a request to join it.
 */
public class SearchGroupActivity extends BaseActivity {
	private TextView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		initTopView("搜索群");
		findViewById(R.id.im_cus_sorr_lin_1).setVisibility(View.GONE);
		final EditText input = (EditText) findViewById(R.id.syrenia_search_box_input);
		input.setHint("请输入群号");
		resultView = (TextView) findViewById(R.id.not_msg_tv);
		findViewById(R.id.syrenia_search_box_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String number = input.getText().toString().trim();
				// Blank or space-only input is refused with a toast before any request is sent,
				// because trim turns "   " into an empty string.
				if (TextUtils.isEmpty(number)) {
					ToastUtil.showToast(SearchGroupActivity.this, 0, "请输入群号");
				} else {
					search(number);
				}
			}
		});
	}

	private void search(String number) {
		// The request body is a JSON object with the single key groupId, holding the typed number
		// as a string.
		new Invoke(this, getResources().getString(R.string.loading)).getPersonalCommandCall().jsonInvoke(
				CmdUrl.searchGroupInfo, JsonUtil.toJsonObject("groupId", number), new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						try {
							// The result view is shown for every parsed reply, so a miss still
							// displays its text.
							resultView.setVisibility(View.VISIBLE);
							// A hit needs success to be true and a messages object to be present;
							// otherwise the code takes the not-found branch.
							if (ret.getBoolean("success") && ret.has("messages")) {
								JSONObject group = ret.getJSONObject("messages");
								final String id = group.getString("id");
								final String name = group.getString("name");
								resultView.setText(name + "（" + id + "）  申请加入");
								// id and name are final locals captured by this listener, so a tap
								// joins the group shown in the text.
								resultView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										application.getGroupService().joinGroup(name, id);
									}
								});
							} else {
								resultView.setText("没有找到该群");
								// Clearing the listener stops a tap on the not-found text from
								// joining a group found by an earlier search.
								resultView.setOnClickListener(null);
							}
						} catch (JSONException e) {
							// Missing or wrongly typed keys such as success, id or name end up
							// here; the view is already visible but keeps its old text and
							// listener.
							ToastUtil.showFailToast(SearchGroupActivity.this);
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						// A failed request shows the same toast and leaves the result view
						// unchanged.
						ToastUtil.showFailToast(SearchGroupActivity.this);
					}
				});
	}
}
