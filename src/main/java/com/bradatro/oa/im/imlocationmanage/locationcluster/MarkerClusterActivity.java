/*
 * Fills the cluster map from com.eltetec.services.location with this app's data and screens.
 * requestData fetches GETGEOTRACEITEMS with no arguments and passes the JSON reply to
 * showLocations. traceScreen and showList tell the base class which of this app's screens to open.
 */
package com.bradatro.oa.im.imlocationmanage.locationcluster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradatro.oa.im.imlocationmanage.SingleGeoTraceActivity;
import com.bradatro.oa.im.imlocationmanage.SubCurrentListActivity;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.CurrentLocs;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.SuccessCallback;
import com.eltetec.services.location.LocationPoint;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The old client's 下属位置 map: the new client's screen and clustering, with the team's latest
 * points asked for (getGeoTraceItems) over the old client's own connection, opening the old
 * client's trace map and list.
 */
public class MarkerClusterActivity extends com.eltetec.services.location.locationcluster.MarkerClusterActivity {

	@Override
	protected void requestData() {
		// No failure callback is given, so on an error showLocations is never called and no new
		// locations are shown.
		new ServiceInvokers().invoke(this, IOaInterface.GETGEOTRACEITEMS, null, null, new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject ret) {
				showLocations(ret);
			}
		}, null);
	}

	@Override
	protected Class<? extends Activity> traceScreen() {
		return SingleGeoTraceActivity.class;
	}

	@Override
	protected void showList(ArrayList<LocationPoint> list) {
		// The list is wrapped in a CurrentLocs under the "CurrentLocs" key, the extra this intent
		// carries to SubCurrentListActivity.
		CurrentLocs currentLocs = new CurrentLocs();
		currentLocs.list = list;
		Bundle bundle = new Bundle();
		bundle.putSerializable("CurrentLocs", currentLocs);
		startActivity(new Intent(this, SubCurrentListActivity.class).putExtras(bundle));
	}
}
