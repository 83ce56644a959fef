/*
 * Lets the user pick a location to send in a chat. On create it asks GetLocationUtil for one fix
 * and stores it in an ImSign, with coordinates scaled by 1e6. When reverse geocoding returns
 * nearby POIs, it lists them with the fix itself prepended as row 0. Tapping a row selects it and
 * overwrites the ImSign remark and coordinates, and tapping the selected row again reverts them to
 * the fix. The map stays hidden until the "show map" bar is tapped, and only after that do row
 * taps recenter it. setChatLoc hands the ImSign back to the caller.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imutil.GetLocationUtil;
import com.bradatro.oa.provider.ImSign;
import com.bradatro.oa.util.ToastUtil;

import java.util.Date;
import java.util.List;

public class LocationActivity extends BaseActivity {
	/**
	 * Value of the "signType" extra that turns on the title, the confirm button and the automatic
	 * return when no address info arrives.
	 */
	public static final String CHAT_LOC = "chat_loc";
	/**
	 * Static, so it is shared by every instance of this activity; onDestroy nulls it only when it
	 * still points at this instance's view.
	 */
	static MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private String signType;
	/**
	 * The fix's "desc" extra, kept so the remark can be restored when a row is deselected; it
	 * stays null if the fix had no "desc".
	 */
	private String firstAdress;
	/**
	 * Becomes true once the map has been shown and centered; row taps move the map only after
	 * that.
	 */
	private boolean showMapView = false;

	private GetLocationUtil getLocationUtil;
	/**
	 * Filled from the fix and from row taps, then returned to the caller by setChatLoc.
	 */
	private ImSign imSign = new ImSign();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_map_view);
		// Without a "signType" extra the activity shows a failure toast and closes before any view
		// or location work, because later code compares signType.
		if (!getIntent().hasExtra("signType")) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
			return;
		}
		signType = getIntent().getStringExtra("signType");
		initTopView();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Turns on the location layer so that setMyLocationData later draws the position marker.
		mBaiduMap.setMyLocationEnabled(true);
		getLocationUtil = new GetLocationUtil(this.getApplicationContext());

		// The callback receives the reverse-geocode result and the raw fix, and the code checks
		// each for null.
		getLocationUtil.requestLocation(new GetLocationUtil.OnGetLocation() {
			@Override
			public void onLocationGet(final ReverseGeoCodeResult mkAddrInfo , final AMapLocation aMapLocation) {
				try {
					if (aMapLocation == null) {
						if(signType.equals(CHAT_LOC)){
							((TextView)findViewById(R.id.pio_txtview)).setText("没有获取到位置信息");
						}
						((ProgressBar)findViewById(R.id.progressbar)).setVisibility(View.GONE);
					} else {		
						// Coordinates are kept as integers in millionths of a degree, e.g. 31.2304
						// becomes 31230400; the cast truncates toward zero.
						imSign.setLatitude((int) (aMapLocation.getLatitude() * 1e6));
						imSign.setLongitude((int) (aMapLocation.getLongitude() * 1e6));
						imSign.setTime(new Date());
						
						// When present, the "desc" extra becomes both the first remark and the
						// value restored on deselect.
						Bundle bundle = aMapLocation.getExtras();
						if (bundle.containsKey("desc")) {
							imSign.setRemark(bundle.getString("desc"));
							firstAdress = bundle.getString("desc");
						}

						// 如果不能拿到地址信息，则直接填写坐标信息
						if (mkAddrInfo == null) {
							// With no geocode result, a chat request returns the bare coordinates
							// at once.
							if(signType.equals(CHAT_LOC)){
							setChatLoc();
							}
						} else if (mkAddrInfo != null && mkAddrInfo.getPoiList() != null && mkAddrInfo.getPoiList().size() != 0) {
							
							((TextView)findViewById(R.id.pio_txtview)).setVisibility(View.GONE);
							((ProgressBar)findViewById(R.id.progressbar)).setVisibility(View.GONE);
							// This bar replaces the text and spinner; tapping it reveals the map.
							final RelativeLayout showMapTxtView = (RelativeLayout)findViewById(R.id.pio_showmap); 
							showMapTxtView.setVisibility(View.VISIBLE);
							showMapTxtView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try{
										mMapView.setVisibility(View.VISIBLE);
										showMapTxtView.setVisibility(View.GONE);
										// A zero latitude or longitude counts as no fix, so the
										// map is shown but not zoomed or centered, and showMapView
										// stays false.
										if (aMapLocation.getLatitude() != 0.0d && aMapLocation.getLongitude() != 0d) {
											MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(16f);
											mBaiduMap.setMapStatus(zoomUpdate);
											MyLocationData locData = new MyLocationData.Builder()
													.accuracy(aMapLocation.getAccuracy())
													// 方向信息，顺时针0-360
													.direction(100).latitude(aMapLocation.getLatitude())
													.longitude(aMapLocation.getLongitude()).build();
											// 设置定位数据
											mBaiduMap.setMyLocationData(locData);

											LatLng ll = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
											com.baidu.mapapi.map.MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
											mBaiduMap.animateMapStatus(u);
											showMapView = true;
										}
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							});
							
							final ListView listView = (ListView) findViewById(R.id.pio_listview);

							// A synthetic entry for the fix goes in at index 0 of the result's own
							// list, so the first row is the current position and the adapter's
							// initial selectIndex of 0 marks it selected; without "desc" its name
							// is ";".
							PoiInfo poiInfo2 = new PoiInfo();

							if (bundle.containsKey("desc")) {
								poiInfo2.name = bundle.getString("desc");
							} else {
								poiInfo2.name = ";";
							}

							LatLng latLng2 = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
							poiInfo2.location = latLng2;
							mkAddrInfo.getPoiList().add(0, poiInfo2);

							// The adapter and the click handler share this list, so a click
							// position indexes the same entry the row shows.
							final SignAdapter signAdapter = new SignAdapter(LocationActivity.this,mkAddrInfo.getPoiList());
							listView.setAdapter(signAdapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									try {
										// Reads the tapped row's coordinates; row 0 holds the
										// fix's own coordinates.
										double latitude = (double) mkAddrInfo.getPoiList().get(position).location.latitude;
										double longitude = (double) mkAddrInfo.getPoiList().get(position).location.longitude;
										
										if (showMapView ) {
											// Removes the earlier overlays before zooming and
											// recentering on the tapped place.
											mBaiduMap.clear();
											MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(16f);
											mBaiduMap.setMapStatus(zoomUpdate);
											
											MyLocationData locData = new MyLocationData.Builder()
													.accuracy(aMapLocation.getAccuracy())
													// 方向信息，顺时针0-360
													.direction(100).latitude(latitude)
													.longitude(longitude).build();
											// 设置定位数据
											mBaiduMap.setMyLocationData(locData);

											LatLng ll = new LatLng(latitude,longitude);
											com.baidu.mapapi.map.MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
											mBaiduMap.animateMapStatus(u);

										}

										// A tap always overwrites the coordinates; a tap that
										// deselects the row sets them back below.
										imSign.setLatitude((int) (latitude * 1e6));
										imSign.setLongitude((int) (longitude * 1e6));

										// Builds the remark as "name,address", e.g. name "Park"
										// and address "1 Road" give "Park,1 Road"; an empty
										// address drops the comma part and an empty name leaves
										// ",address".
										StringBuffer sb = new StringBuffer();
										if (!TextUtils.isEmpty(mkAddrInfo.getPoiList().get(position).name)) {
											sb.append(mkAddrInfo.getPoiList().get(position).name);
										}
										if (!TextUtils.isEmpty(mkAddrInfo.getPoiList().get(position).address)) {
											sb.append(",");
											sb.append(mkAddrInfo.getPoiList().get(position).address);
										}

										imSign.setRemark(sb.toString());
										// True means the row that was already selected was tapped
										// again. The selection is cleared and the remark and the
										// coordinates go back to those of the fix.
										boolean setSelectIndex = signAdapter.setSelectIndex(position);
										if (setSelectIndex) {
											imSign.setRemark(firstAdress);
											imSign.setLatitude((int) (aMapLocation.getLatitude() * 1e6));
											imSign.setLongitude((int) (aMapLocation.getLongitude() * 1e6));
										}
										// Redraws the rows so the check mark follows the new
										// selectIndex.
										signAdapter.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Looks the view up from this instance's layout rather than through the static field,
		// which another instance may have replaced, and releases it.
		MapView mapView = (MapView) findViewById(R.id.bmapView);
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (mMapView == mapView) {
			mMapView = null;
		}
		super.onDestroy();
	}

	/***
	 * 获取到了位置信息之后的操作
	 */
	private void setChatLoc() {
		// Puts the ImSign under "imsign" into the launching intent, which keeps its original
		// extras, returns it with RESULT_OK and closes.
		Bundle bundle = new Bundle();
		bundle.putSerializable("imsign", imSign);
		Intent intent = getIntent();
		intent.putExtras(bundle);
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/***
	 * 初始化topview
	 */
	private void initTopView() {
		ImageView back = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		// Only the chat mode gets a title and a confirm button; other sign types get just the back
		// button.
		if (signType.equals(CHAT_LOC)) {
			((TextView) findViewById(R.id.syrenia_topview_title)).setText("获取我的位置信息");
			((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("确定");
			((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirm returns the ImSign when its longitude is non-zero; otherwise it
					// shows a toast and closes without setting a result.
					if (imSign != null && imSign.getLongitude() != 0 && imSign.getLongitude() != 0) {
						setChatLoc();
					} else {
						ToastUtil.showToast(LocationActivity.this, 0, "没有取到位置信息");
						finish();
					}
				}
			});

		}
	}

	/**
	 * 签到列表得data适配器
	 */
	class SignAdapter extends BaseAdapter {
		private List<PoiInfo> mData;
		/**
		 * Starts at 0 to match the fix row placed first; -1 means no row is selected.
		 */
		private int selectIndex = 0;
		private LayoutInflater inflater;

		public SignAdapter(Activity activity, List<PoiInfo> list) {
			mData = list;
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public PoiInfo getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Toggles the selection: selectIndex 2 with a tap on 2 becomes -1 and returns true, while
		 * a tap on 3 becomes 3 and returns false.
		 */
		public boolean setSelectIndex(int i) {
			boolean bool;
			if (selectIndex == i) {
				selectIndex = -1;
				bool = true;
			} else {
				bool = false;
				selectIndex = i;
			}

			return bool;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold;
			// Inflates a row only when none is recycled, and caches its views in a holder stored
			// as the tag.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = inflater.inflate(R.layout.activity_sign_adapter_item, null);

				viewHold.title = (TextView) convertView.findViewById(R.id.title);
				viewHold.contex = (TextView) convertView.findViewById(R.id.contex);
				viewHold.imageViewCheck = (ImageView) convertView.findViewById(R.id.box);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			try {
				PoiInfo poiInfo = mData.get(position);
				if (poiInfo != null) {
					if (position == selectIndex) {
						viewHold.imageViewCheck.setVisibility(View.VISIBLE);
					} else {
						viewHold.imageViewCheck.setVisibility(View.GONE);
					}

					if (!TextUtils.isEmpty(poiInfo.name)) {
						viewHold.title.setText(poiInfo.name);
					}
					// An empty address hides the second line of the row.
					if (!TextUtils.isEmpty(poiInfo.address)) {
						viewHold.contex.setVisibility(View.VISIBLE);
						viewHold.contex.setText(poiInfo.address);
					} else {
						viewHold.contex.setVisibility(View.GONE);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Holds one row's views; it is stored as the row view's tag.
	 */
	static class ViewHold {
		TextView title;
		TextView contex;
		ImageView imageViewCheck;
	}
}
