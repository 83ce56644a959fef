/*
 * Lists the sign-in records of a travel reimbursement instance. onCreateView inflates the list
 * layout and calls invoke only when the host activity's intent has an instanceId. invoke posts
 * that id to getTravReimburseMobiSigns and, on success, parses messages into ImSign objects,
 * stores them in list and binds them through MyAdapter. Tapping a row opens SignLocationActivity
 * with that record, localSign set to false, and the display name of the bpmCreateId contact. The
 * row click listener is attached only after list has been filled.
 */
package com.eltetec.chat.bpmchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.ImSign;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.location.SignLocationActivity;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * 出差报销行程
 */
public class TravReimburseSignFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Set by the network callback and read by onItemClick; the adapter holds this same list, so
	 * row positions are list indexes.
	 */
	private List<ImSign> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_bpm_list, container,
				false);
		// Without an instanceId the fragment shows an empty list and sends no request.
		if (getActivity().getIntent().hasExtra("instanceId")) {
			final ListView listView = (ListView) view
					.findViewById(R.id.listView);

			invoke(listView);
		}

		return view;
	}

	private void invoke(final ListView listView) {
		JSONObject params = new JSONObject();
		JsonUtil.setString(params, "instanceId", getActivity().getIntent()
				.getStringExtra("instanceId"));
		Invoke invoke = new Invoke(getActivity());
		invoke.getEntCommandCall().jsonInvoke(
				CmdUrl.getTravReimburseMobiSigns, params,
				new SuccessCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject ret) {
						try {
							if (ret.getBoolean("success")) {
								list = JsonUtil.getSubSign(ret
										.getJSONArray("messages"));
								// An empty result shows a toast saying there are no trip records
								// and leaves the list without an adapter.
								if (list.size() == 0) {
									ToastUtil.showToast(getActivity(), 0,
											"没有行程记录");
								} else {

									MyAdapter sessionsAdapter = new MyAdapter(
											getActivity(), list);
									listView.setAdapter(sessionsAdapter);
									// The click listener is attached only here, so onItemClick
									// runs only after list holds at least one record.
									listView.setOnItemClickListener(TravReimburseSignFragment.this);
								}
							}
						} catch (Exception e) {
							// Any exception while parsing or binding is only printed, and the list
							// keeps whatever it showed before.
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable e) {
						ToastUtil.showFailToast(getActivity());
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Bundle bundle = new Bundle();
			// The record goes into the bundle as a Serializable under the key ImSign, so ImSign
			// must implement Serializable.
			bundle.putSerializable("ImSign", list.get(position));
			Intent intent = new Intent(getActivity(),
					SignLocationActivity.class);
			intent.putExtra("localSign", false);
			String name = "";
			// The name stays an empty string when the host intent has no bpmCreateId.
			if (getActivity().getIntent().hasExtra("bpmCreateId")) {
				EltetecApplication application = (EltetecApplication) getActivity()
						.getApplication();
				name = application.getContactService().getContactShowName(
						getActivity().getIntent().getStringExtra("bpmCreateId"));
			}
			intent.putExtra("name", name);
			intent.putExtras(bundle);
			// Any exception while building or starting the intent is ignored, so a failed tap
			// opens nothing.
			getActivity().startActivity(intent);
		} catch (Exception e) {

		}
	}

	/**
	 * MyAdapter inflates a new sign_item view for every row instead of reusing convertView, and
	 * uses the position as the item id.
	 */
	class MyAdapter extends BaseAdapter {

		private List<ImSign> mData;

		private LayoutInflater inflater;

		public MyAdapter(Activity context, List<ImSign> mData) {
			this.mData = mData;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public ImSign getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.sign_item, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView remark = (TextView) view.findViewById(R.id.remark);
			try {
				ImSign sign = mData.get(position);
				// Rows whose record or time is null keep the layout's default texts; otherwise the
				// title shows the time as month, day, hour and minute, and the remark shows the
				// record's remark.
				if (sign != null && sign.getTime() != null) {
					title.setText(DateUtil.dateToString(sign.getTime(),
							"M月d日 H点m分"));
					remark.setText(sign.getRemark());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
}
