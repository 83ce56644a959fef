/*
 * Shows the settings screen as a standalone activity. onCreate inflates an outer frame, nests the
 * settings content inside its lin_sorr container and hands both views to SettingActivityService,
 * which fills in the texts and wires the clicks. onStart then asks the icon loader to put the
 * current user's avatar into setting_icon. onDestroy detaches the outer view from its parent.
 */
package com.eltetec.widgets.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {
    private EltetecApplication application;
    private View mainView;
    private View sorrView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because onStart needs the icon and contact services on every start, not
        // only once.
        application = (EltetecApplication) getApplication();

        mainView = getLayoutInflater().inflate(R.layout.syrenia_sorrview, null);
        setContentView(mainView);
        // sorrView must be set here because onStart reads it, and onStart always runs after
        // onCreate.
        sorrView = getLayoutInflater().inflate(R.layout.aciticty_sett, null);
        ((LinearLayout) mainView.findViewById(R.id.lin_sorr)).addView(sorrView);

        // The service needs both views: the top bar ids are looked up in mainView and every
        // settings row id is looked up in sorrView.
        new SettingActivityService(this).initView(mainView, sorrView);
    }

    @Override
    public void onStart() {
        super.onStart();
        ImageView imgIcon = (ImageView) sorrView.findViewById(R.id.setting_icon);
        // The avatar request is repeated on each onStart, not made once in onCreate.
        application.getIconService().getIconLoader().requestIcon(application.getContactService().getMyImNumber(), imgIcon);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainView != null) {
            ((ViewGroup)mainView.getParent()).removeView(mainView);
        }
    }
}
