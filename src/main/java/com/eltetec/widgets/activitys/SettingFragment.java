/*
 * Shows the same settings content as SettingActivity, hosted as a LazyFragment. The nested layout
 * is built once and the cached mainView is reused each time the fragment's view is recreated.
 * Setup is handed to SettingActivityService, the avatar is requested again on each onStart, and
 * onDestroyView detaches the cached view so that it can be attached again.
 */
package com.eltetec.widgets.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.LazyFragment;

/**
 * 设置fragment
 */
public class SettingFragment extends LazyFragment {

	private EltetecApplication application;
	private View mainView;
	private View sorrView = null;

	@Override
	protected void initData() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Because mainView is cached, initView and bindData run only on the first call; later
		// calls return the same, already wired view.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.syrenia_sorrview, container, false);
			// The content is inflated with the activity's inflater and no parent, then added into
			// the lin_sorr container.
			sorrView = getActivity().getLayoutInflater().inflate(R.layout.aciticty_sett, null);
			((LinearLayout) mainView.findViewById(R.id.lin_sorr)).addView(sorrView);
			new SettingActivityService(getActivity()).initView(mainView, sorrView);
			super.bindData();
		}
		return mainView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view still has its old container as parent. Removing it lets onCreateView
		// return it again, since Android refuses to add a view that already has a parent.
		if (mainView != null) {
			((ViewGroup)mainView.getParent()).removeView(mainView);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set in onCreate, so it is ready before onStart uses it.
		application = (EltetecApplication)getActivity().getApplication();
	}

	@Override
	public void onStart() {
		super.onStart();
		// sorrView is created in onCreateView, which runs before onStart.
		ImageView imgIcon = (ImageView) sorrView.findViewById(R.id.setting_icon);
		application.getIconService().getIconLoader().requestIcon(application.getContactService().getMyImNumber(), imgIcon);
	}
}
