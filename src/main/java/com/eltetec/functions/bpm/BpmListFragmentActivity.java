/*
 * Hosts two process tabs, one for processes the user takes part in and one for processes the user
 * started, plus an "apply" button that starts a new process. The list of processes the user may
 * start is fetched once when the screen opens and then cached. Choosing one fetches its model and
 * view definitions and the next approvers. The result is either the editor or, if there are no
 * approvers, the exit screen. When the editor returns OK, every tab that supports FragmentUpdate
 * reloads.
 */
package com.eltetec.functions.bpm;

import com.bradatro.oa.model.AvailableBpm;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eltetec.chat.bpmchat.BpmApproval;
import com.eltetec.chat.bpmchat.BpmService;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.parser.ModelDefParser;
import com.eltetec.chat.bpmchat.ui.view.EditViewType;
import com.eltetec.chat.bpmchat.ui.view.ViewDefSet;
import com.eltetec.chat.bpmchat.ui.view.activity.EditViewActivity;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser.ViewDefParser;
import com.eltetec.functions.FragmentUpdate;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.DialogDropList;
import com.eltetec.widgets.DropItem;
import com.eltetec.widgets.activitys.BaseFragmentActivity;
import com.eltetec.widgets.activitys.TabInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 集成我参加的,我发布的流程列表。 标题右边申请流程
 */
public class BpmListFragmentActivity extends BaseFragmentActivity {

	/**
	 * Request code for the editor launch, checked again in onActivityResult.
	 */
	public static final int CREATE_BPM = 10;
	/**
	 * Stays null until the first successful getAvailableBpm response arrives; after that it is
	 * reused for every click.
	 */
	private AvailableBpm[] mAvailableBpms;
	private DialogDropList dialogDropList;
	private List<TabInfo> tabs;

	@Override
	protected void initTopView(BaseFragmentActivity activity) {
		setContentView(R.layout.activity_default_fragment);

		initTopView(getResources().getString(R.string.bpm),
				getResources().getString(R.string.apply),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// While the list is not loaded, a click sends a new request with a wait
						// message, so the list opens once the data arrives.
						if (mAvailableBpms == null) {
							createNewBpm(getResources()
									.getString(R.string.loading));
						} else {
							showDropList(mAvailableBpms);
						}
					}
				});

		// Prefetch with a null message, so the result is cached without opening the list.
		createNewBpm(null);
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(0, getString(R.string.my_hndle_process_bpm),
				BpmMyHandleProcessFragment.class));
		tabs.add(new TabInfo(1, getString(R.string.my_process_bpm),
				BpmMyProcessFragment.class));
		this.tabs = tabs;
		return 0;
	}

	/**
	 * Only whether waitMsg is null matters here; its text is not shown in this method.
	 */
	private void createNewBpm(final String waitMsg) {

		Invoke invoke = new Invoke(this);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.getAvailableBpm, null,
				new SuccessCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject result) {
						// Only the first response that fills the cache is used. Later responses
						// are ignored, including their request to open the list.
						if (mAvailableBpms == null) {
							mAvailableBpms = BpmService.getInstance(
									BpmListFragmentActivity.this)
									.createAvailableBpm(result);
							// A null result from createAvailableBpm is reported with the same
							// failure toast as a network failure.
							if (mAvailableBpms == null) {
								ToastUtil.showFailToast(BpmListFragmentActivity.this);
							} else {
								if (waitMsg != null) {
									showDropList(mAvailableBpms);
								}
							}
						}
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable e) {
						ToastUtil.showFailToast(BpmListFragmentActivity.this);
					}
				});
	}

	// 显示业务的list
	private void showDropList(final AvailableBpm[] availableBpms) {
		// Each DropItem is keyed by the process definition id, and the click handler looks the
		// definition up by that key.
		ArrayList<DropItem> dropItems = new ArrayList<DropItem>();
		for (int i = 0; i < availableBpms.length; i++) {
			dropItems.add(new DropItem(availableBpms[i].getId(),
					availableBpms[i].getName()));
		}

		DialogDropList.OnClickItem clickItem = new DialogDropList.OnClickItem() {

			@Override
			public void getItem(DropItem dropItem) {
				// The dialog is closed before the definition request starts.
				if (dialogDropList != null && dialogDropList.isShowing()) {
					dialogDropList.dismiss();
				}
				for (AvailableBpm availableBpm : availableBpms) {
					if (availableBpm.getId().equals((String) dropItem.key)) {
						invokeBpmViewDef(availableBpm);
						break;
					}
				}
			}
		};
		dialogDropList = new DialogDropList(this, dropItems, getResources()
				.getString(R.string.apply), clickItem);
		dialogDropList.showD();

	}

	// 获取业务的page
	private void invokeBpmViewDef(final AvailableBpm availableBpm) {
		if (availableBpm != null) {
			JSONObject parms = new JSONObject();
			JsonUtil.setString(parms, "id", availableBpm.getId());
			JsonUtil.setString(parms, "version",
					String.valueOf(availableBpm.getVersion()));
			Invoke invoke = new Invoke(this);
			invoke.getEntCommandCall().jsonInvoke(CmdUrl.getBpmViewDef, parms,
					new SuccessCallback<JSONObject>() {

						@Override
						public void onResult(JSONObject ret) {
							try {
								if (ret.getBoolean("success")) {
									JSONObject jsonObject = ret
											.getJSONObject("messages");
									if (jsonObject.has("viewDef")
											&& jsonObject.has("modelDef")) {

										ModelDefSet modelDefSet = new ModelDefSet();
										ModelDefParser.parse(
												jsonObject.getString("modelDef"),
												modelDefSet);

										ViewDefSet viewDefSet = new ViewDefSet();
										ViewDefParser.parse(
												jsonObject.getString("viewDef"),
												viewDefSet, modelDefSet);
										// getJSONArray throws if "nextCandidateUsers" is missing.
										// The catch below then only logs it, and the user sees no
										// screen or toast.
										List<BpmApproval.CandidateUsers> nextApproval = getUserList(jsonObject
												.getJSONArray("nextCandidateUsers"));
										if (nextApproval!=null) {
											// An empty approver list opens BpmExitActivity named
											// after the main model; a non-empty list opens the
											// editor in create mode.
											if(nextApproval.size()==0){//没有审批人就退出
												showExitActivity(modelDefSet.getMainModelDef().getName());
											}else {
												Intent intent = new Intent(
														BpmListFragmentActivity.this,
														EditViewActivity.class);
												Bundle b = new Bundle();
												b.putSerializable("modelDef",
														(Serializable) modelDefSet
																.getMainModelDef());
												b.putSerializable("viewDef",
														(Serializable) viewDefSet
																.getMainViewDef());
												b.putString("bpmDefId",
														availableBpm.getId());
												b.putString("view_edit_type",
														EditViewType.bmpCreate
																.name());
												b.putSerializable(
														"bpm_next_approval",
														(Serializable) nextApproval);
												intent.putExtras(b);

												// Started for a result so that a successful create
												// can refresh the tabs in onActivityResult.
												BpmListFragmentActivity.this
														.startActivityForResult(
																intent,
																CREATE_BPM);
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}, new FailureCallback() {
						@Override
						public void onFailure(Throwable e) {
							ToastUtil.showFailToast(BpmListFragmentActivity.this);
						}
					});
		}
	}
	
	private void showExitActivity(String name){
		Intent intent=new Intent(this,BpmExitActivity.class);
		intent.putExtra("bpm_name", name);
		startActivity(intent);
	}

	/**
	 * Builds the next-approver list in array order and skips entries the parser returns as null.
	 * An element that is not an object throws, which ends the caller's success handling.
	 */
	private List<BpmApproval.CandidateUsers> getUserList(JSONArray candidateUsersArr)
			throws Exception {
		List<BpmApproval.CandidateUsers> approvalCandidateUsers = new ArrayList<BpmApproval.CandidateUsers>();
		for (int i = 0; i < candidateUsersArr.length(); i++) {
			BpmApproval.CandidateUsers cd = BpmApproval.CandidateUsers
					.getCandidateUsers(candidateUsersArr.getJSONObject(i));
			if (cd != null) {
				approvalCandidateUsers.add(cd);
			}
		}
		return approvalCandidateUsers;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the create editor triggers a refresh. Other results and
		// request codes do nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CREATE_BPM:
				if (tabs != null) {
					// Any exception while refreshing ends the loop without notice, so later tabs
					// are not refreshed.
					try {
						for (TabInfo info : tabs) {
							if (info == null && info.fragment != null) {
								continue;
							}
							if (info.fragment instanceof FragmentUpdate) {
								FragmentUpdate fragmentNotfi = (FragmentUpdate) info.fragment;
								fragmentNotfi.viewUpdate();
							}
						}
					} catch (Exception e) {

					}
				}
				break;
			default:
				break;
			}
		}

	}
}
