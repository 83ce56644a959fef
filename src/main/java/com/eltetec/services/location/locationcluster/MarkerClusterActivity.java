/*
 * Fetches the team's recent locations, turns each into a map marker and pins them on a Baidu map,
 * grouping them through Cluster below zoom 14 and showing each one alone at or above it. The reply
 * flows from requestData to showLocations, which builds mFirstMarkers, centres the map, hooks
 * map-status changes and two seconds later asks the handler for the first layout. setPoint
 * computes the layout off the UI thread and hands it to pinMarkers, which redraws the map and
 * stores the list in mShowMarkers. Taps use a marker's zIndex to find its entry in that list, then
 * open a trace screen or a picker for grouped people.
 */
package com.eltetec.services.location.locationcluster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.eltetec.res.R;
import com.eltetec.services.location.CurrentLocs;
import com.eltetec.services.location.LocationPoint;
import com.eltetec.services.location.RecentLocation;
import com.eltetec.services.location.SingleGeoTraceActivity;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.SubLocationDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.activitys.SubCurrentListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 在地图上显示位置Marker，并在地图状态改变时按缩放级别重新进行点聚合
 */
public class MarkerClusterActivity extends BaseActivity {

	// 地图相关
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LatLng mCenter;
	private Cluster mCluster;
	private Boolean isAverageCenter = false;
	/**
	 * Zoom level from which setPoint stops grouping and pins every location on its own.
	 */
	private Integer mMaxZoom = 14;
	private Integer mGridSize = 60;
	private double mDistance = 600000;
	/**
	 * Filled by addFakeDate before setPoint can first run, then read from setPoint's worker
	 * thread.
	 */
	private ArrayList<RecentLocation> mFirstMarkers;// 初始化所有的marker
	/**
	 * Picker for a grouped marker, kept so that choosing an entry can dismiss it.
	 */
	private SubLocationDialog dialog = null;

	/**
	 * Layout currently on the map; each entry's position equals the zIndex of its overlay, which
	 * the marker click listener relies on.
	 */
	private ArrayList<ClusterMarker> mShowMarkers = new ArrayList<ClusterMarker>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_overlay_location);

		init();

		requestData();
	}

	// The map view follows the screen's life, as the map SDK asks.
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	protected void requestData() {
		Invoke invoke = new Invoke(MarkerClusterActivity.this);
		// Failures are ignored, so after a failed call the map stays empty and the count text is
		// never set.
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.getGeoTraceItems, null,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject data) {
						showLocations(data);
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable ex) {
					}
				});
	}

	/** Shows the team's latest points of a getGeoTraceItems reply. */
	protected void showLocations(JSONObject data) {
		try {
			List<RecentLocation> locList = JsonUtil.getRecentLocationList(
					MarkerClusterActivity.this, data);
			// If setCount throws, for example on a null list, the catch below skips every later
			// step.
			setCount(locList);
			addFakeDate(locList);
			isAverageCenter = false;
			setListener();
			setCenterPoint(locList);

			// The first layout is computed two seconds after centring; later ones come from
			// onMapStatusChangeFinish. The handler does not check the message code 11.
			Message msg = handler.obtainMessage(11);
			handler.sendMessageDelayed(msg, 2000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对Marker等覆盖物进行初始化
	 */
	private void init() {

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 创建点聚合Cluster
		mCluster = new Cluster(MarkerClusterActivity.this, mMapView, mGridSize, isAverageCenter,
				mGridSize, mDistance);

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				try {
					if (marker != null) {
						// pinMarkers gives each overlay its index in mShowMarkers as zIndex, so
						// this maps the tapped pin back to its ClusterMarker. Any exception in
						// this block is swallowed, and the tap still counts as handled.
						int index = marker.getZIndex();

						if (mShowMarkers.size() >= index) {
							if (mShowMarkers.get(index) != null) {
								final ClusterMarker item = mShowMarkers.get(index);
								// A group of more than one person opens a picker; a single person
								// goes straight to the trace screen.
								if (item.getmMarkers().size() > 1) {

									AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
											}
											// position indexes the same list that was given to the
											// dialog's adapter, and addFakeDate made every entry
											// as an ImMarker.
											ImMarker m = (ImMarker) item.getmMarkers().get(position);
											try {
												Intent intent = new Intent(
														MarkerClusterActivity.this,
														traceScreen());
												// addFakeDate stores the session id in the
												// description and the name plus an HH:mm time in the
												// title, so name here carries the time too.
												intent.putExtra("SessionId", m.getDescription());
												intent.putExtra("name", m.getTitle());
												startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									};

									dialog = new SubLocationDialog(MarkerClusterActivity.this,
											R.style.Transparent, itemClickListener);
									dialog.setAdapter(item.getmMarkers());
									dialog.showD();

								} else {
									Intent intent = new Intent(MarkerClusterActivity.this,
											traceScreen());
									intent.putExtra("SessionId", item.getSessionId());
									intent.putExtra("name", item.getImName());
									// Only this single-person path passes imNumber.
									intent.putExtra("imNumber", item.getImNumber());
									startActivity(intent);
								}

							}
						}

					}
				} catch (Exception e) {

				}

				return true;
			}
		});

		// 地图点击隐藏infoWindow
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				mBaiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
	}

	/**
	 * 将按照聚合规则计算之后的可显示的marker添加到地图
	 * 
	 * @param markers
	 *            可显示的marker集合
	 */
	private void pinMarkers(ArrayList<ClusterMarker> markers) {
		try {
			// All old overlays are removed and redrawn from the new list, so the map and
			// mShowMarkers describe the same layout.
			mShowMarkers.clear();
			mShowMarkers = markers;
			mBaiduMap.clear();

			for (int i = 0; i < markers.size(); i++) {

				// An entry with no members gets no overlay but still uses up index i, so zIndex
				// values keep matching positions in mShowMarkers.
				if (markers.get(i).getmMarkers().size() > 0) {
					// The first member supplies the pin's position and icon.
					ImMarker item = (ImMarker) markers.get(i).getmMarkers().get(0);
					OverlayOptions ooA = new MarkerOptions().position(item.getLatLng()).zIndex(i)
							.icon(BitmapDescriptorFactory.fromBitmap(item.getIconBitmap()));
					mBaiduMap.addOverlay(ooA);
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Created without a looper argument, so it runs on the thread that constructs the activity,
	 * the UI thread; every message just triggers a fresh layout.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			setPoint();
		}
	};


	/**
	 * Each call starts a new daemon thread, so several may run at once when the map moves quickly;
	 * the layout posted last is the one left on screen.
	 */
	private void setPoint() {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<ClusterMarker> markers = null;
					// 达到最大缩放级别时逐个显示，不进行聚合
					if (mBaiduMap.getMapStatus().zoom >= mMaxZoom) {
						// For example, after setCenterPoint's zoom of 13 the else branch groups
						// the points; zooming to 14 or more makes one ClusterMarker per location.
						ArrayList<RecentLocation> listMar = refreshVersionClusterMarker(mFirstMarkers);
						markers = new ArrayList<ClusterMarker>();
						for (RecentLocation m : listMar) {

							String s = m.imName;
							if (m.recentTime != null) {
								// The name is followed directly by the time, so a time of 09:05
								// appends 09:05 with no separator.
								s += DateUtil.dateToString(m.recentTime, "HH:mm");
							}
							ClusterMarker marker = new ClusterMarker(m.imMarker.getLatLng(), s, m.sessionId);
							List<ImMarker> list = new ArrayList<ImMarker>();
							list.add(m.imMarker);
							marker.setmMarkers(list, true);
							marker.setImName(m.imName);
							marker.setImNumber(m.imNumber);
							marker.setSessionId(m.sessionId);
							mCluster.setClusterDrawable(marker);// 设置绘制类型
							markers.add(marker);
						}
					} else {
						// 按聚合规则计算可显示的marker
						markers = mCluster
								.createCluster(refreshVersionClusterMarker(mFirstMarkers));
					}
					// Each thread builds its own list; the map and mShowMarkers change only on the
					// UI thread, which also reads them.
					final ArrayList<ClusterMarker> built = markers;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pinMarkers(built);
						}
					});
				} catch (Exception e) {

				}
			}
		};
		// As a daemon thread, a running layout does not keep the process alive.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * 设置状态改变的监听
	 */
	private void setListener() {
		BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus status) {

			}

			@Override
			public void onMapStatusChange(MapStatus status) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				Log.d("Feng", "onMapStatusChangeFinish:");
				// Every pan or zoom that finishes recomputes the layout for the new zoom level.
				setPoint();
			}
		};
		mBaiduMap.setOnMapStatusChangeListener(listener);
	}

	private void setCenterPoint(List<RecentLocation> listLoc) {

		try {
			if (listLoc.size() > 0) {
				// Centres on the middle entry: with 5 locations, size()/2 is 2, the third entry.
				// Coordinates are stored as degrees times 1E6, so 39915000 becomes 39.915.
				RecentLocation loc = listLoc.get(listLoc.size() / 2);

				MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLng(new LatLng(
						loc.latitude / 1E6, loc.longitude / 1E6));
				mBaiduMap.setMapStatus(u1);
				// Zoom 13 is below mMaxZoom, so the first layout is grouped.
				MapStatusUpdate u2 = MapStatusUpdateFactory.zoomTo(13);
				mBaiduMap.setMapStatus(u2);
			}
		} catch (Exception e) {

		}
	}

	
	public void setCount(final List<RecentLocation> listLoc) throws Exception {

		// With no locations the label says so and a dialog offers only to close the screen;
		// showLocations still goes on to build an empty marker list.
		if (listLoc.size() == 0) {
			TextView count = (TextView) findViewById(R.id.count);
			count.setText("没有查询到位置信息");
			initDialogView();
		} else {
			TextView count = (TextView) findViewById(R.id.count);
			// For example, 5 locations give 查询到半小时内5人 点击查看.
			count.setText(new StringBuffer().append("查询到半小时内").append(listLoc.size()).append("人 点击查看"));
			((TextView) findViewById(R.id.count)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Copies the fields into LocationPoint objects, which showList passes on
					// inside a serializable CurrentLocs.
					ArrayList<LocationPoint> list = new ArrayList<LocationPoint>();

					for (RecentLocation recentLocation : listLoc) {
						LocationPoint point = new LocationPoint();
						point.imNumber = recentLocation.imNumber;
						point.imName = recentLocation.imName;
						point.latitude = recentLocation.latitude;
						point.longitude = recentLocation.longitude;
						point.recentTime = recentLocation.recentTime;
						point.sessionId = recentLocation.sessionId;
						list.add(point);
					}

					showList(list);
				}
			});
		}
	}

	/** The trace map a marker opens. */
	protected Class<? extends Activity> traceScreen() {
		// Both click paths in init open this class, so a subclass can send taps elsewhere by
		// overriding it.
		return SingleGeoTraceActivity.class;
	}

	/** Opens the list of the people found. */
	protected void showList(ArrayList<LocationPoint> list) {
		CurrentLocs currentLocs = new CurrentLocs();
		currentLocs.list = list;
		Bundle bundle = new Bundle();
		// The list travels in the intent extras under the key CurrentLocs.
		bundle.putSerializable("CurrentLocs", (CurrentLocs) currentLocs);
		Intent it = new Intent(MarkerClusterActivity.this, SubCurrentListActivity.class);
		it.putExtras(bundle);
		startActivity(it);
	}

	public void initDialogView() throws Exception {
		final CustomDialog dialogView = new CustomDialog(MarkerClusterActivity.this,
				R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText("没有查询到位置信息");
		dialogView.setCancelable(false);
		// The cancel button is hidden below, leaving only the sure button, which closes the dialog
		// and then finishes this screen.
		dialogView.showD();
		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				MarkerClusterActivity.this.finish();
			}
		});
		dialogView.getBtnCancel().setVisibility(View.GONE);
	}


	/**
	 * 为每个位置创建地图marker
	 */
	private void addFakeDate(List<RecentLocation> listLoc) throws Exception {
		// Replaced with a fresh list before the empty check, so setPoint sees an empty list rather
		// than old markers when no locations arrive.
		mFirstMarkers = new ArrayList<RecentLocation>();
		if (listLoc == null || listLoc.size() < 1) {
			return;
		}

		// One decoded icon is shared by every marker.
		Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.sign_off_small);
		int len = listLoc.size();
		for (int i = 0; i < len; i++) {
			RecentLocation loc = listLoc.get(i);
			LatLng latLng = new LatLng(loc.latitude / 1e6, loc.longitude / 1e6);
			String markTitle = loc.imName;
			if (loc.recentTime != null) {
				markTitle += DateUtil.dateToString(loc.recentTime, "HH:mm");
			}
			ImMarker marker = new ImMarker();
			marker.setLatLng(latLng);
			marker.setTitle(markTitle);
			marker.setDescription(loc.sessionId);
			marker.setIconBitmap(bm1);

			// The marker is stored on the RecentLocation itself, so the caller's list and
			// mFirstMarkers share the same objects.
			loc.imMarker = marker;
			mFirstMarkers.add(loc);
		}

	}

	private ArrayList<RecentLocation> refreshVersionClusterMarker(
			ArrayList<RecentLocation> markerSet) throws Exception {
		// Returns the list it is given unchanged, so both branches of setPoint work directly on
		// mFirstMarkers.
		return markerSet;
	}

}
