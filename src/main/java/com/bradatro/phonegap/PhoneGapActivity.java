/*
 * Cordova screen that opens the page named in its intent extras. It puts "title" in the top bar,
 * hides the OK button and makes the back image finish the activity. It then builds a call command
 * asking for a view token and hands it to NavigateToUrlTask, which loads the resulting URL into
 * the embedded CordovaWebView once the reply arrives.
 */
package com.bradatro.phonegap;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.PeerId;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class PhoneGapActivity extends CordovaActivity {
	CordovaWebView cwv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonegap);
		// The extras must exist and carry "title" and "href"; a missing extras bundle makes this
		// throw.
		Bundle bundle = getIntent().getExtras();
		initView(bundle.getString("title"));

		// cwv has to be assigned before navigateToUrl, because the task keeps this reference and
		// loads into it later.
		cwv = (CordovaWebView) findViewById(R.id.cordovaWebView);
		Config.init(this);
		navigateToUrl(bundle.getString("href"));
	}

	private void navigateToUrl(String url) {
		OaApplication app = (OaApplication) getApplication();
		Command cmd = new Command();
		cmd.setCommandType(Command.TYPE_CALL);
		// The command goes from the user's own IM number to the peer with an empty name at the
		// account domain.
		cmd.setFrom(new PeerId(RosterService.newInstance(this).getMyImNumber()));
		cmd.setTo(new PeerId("", app.getCompanyAccountMgr().getCompanyAccountDomain()));
		// command 152: request a view token
		cmd.setCommandId(152);
		NavigateToUrlTask task = new NavigateToUrlTask(this, cwv, cmd, url);
		// The task runs asynchronously, so onCreate returns before the page loads.
		task.execute();
	}

	private void initView(String title) {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				});

		((TextView) findViewById(R.id.syrenia_topview_title)).setText(title);
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);
	}

}
