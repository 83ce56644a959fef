/*
 * Lets the user fetch their current position, optionally refine the address by picking a nearby
 * point of interest, and return the result to the caller as an ImSign. onCreate sets up the map
 * and asks GetLocationUtil for a location. Its callback fills imSign with coordinates, time and an
 * address remark, and fills the point list. Tapping the "show map" row reveals and centres the
 * map. Tapping a list row toggles its selection through SignAdapter.setSelectIndex and rewrites
 * the remark. The Finish button hands imSign back only once a coordinate is known, and the map
 * view's lifecycle is forwarded from onResume, onPause and onDestroy.
 */
package com.bradatro.oa;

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
import com.bradatro.oa.im.imutil.GetLocationUtil;
import com.bradatro.oa.provider.ImSign;
import com.bradatro.oa.util.ToastUtil;

import java.util.Date;
import java.util.List;

public class ChatTaskLocationActivity extends BaseActivity {
	/**
	 * Static, so all instances of this activity share one field; each onCreate overwrites it, and
	 * the lifecycle methods act on whichever view was stored last.
	 */
	static MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private GetLocationUtil getLocationUtil;
	/**
	 * Built up by the location callback and the list click handler, then sent back by the Finish
	 * button; it is created with the activity, so the Finish handler never sees it null.
	 */
	private ImSign imSign = new ImSign();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_map_view);
		initTopView();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// The my-location layer must be on for the setMyLocationData call in the map click handler
		// to draw a point; onDestroy turns it off again.
		mBaiduMap.setMyLocationEnabled(true);
		mMapView.setLongClickable(true);
	

		getLocationUtil = new GetLocationUtil(getApplicationContext());
		// The callback gets a reverse-geocode result and a raw location; either may be null, and
		// each case below leaves the screen in a different state.
		getLocationUtil
				.requestLocation(new GetLocationUtil.OnGetLocation() {

					@Override
					public void onLocationGet(ReverseGeoCodeResult mkAddrInfo,AMapLocation aMapLocation) {
						try {
							// With no location, only a failure message is shown and the spinner
							// hidden; imSign keeps zero coordinates, so Finish will show the
							// failure toast.
							if (aMapLocation == null) {
								((TextView) findViewById(R.id.pio_txtview))
										.setText(getResources().getString(
												R.string.un_get_location));
								((ProgressBar) findViewById(R.id.progressbar))
										.setVisibility(View.GONE);
								


							} else {
								
								TextView signGeo = (TextView) findViewById(R.id.sign_geo);
								
								// Coordinates are stored as integer micro-degrees, truncated
								// toward zero: a latitude of 31.2304167 becomes 31230416.
								imSign.setLatitude((int) (aMapLocation
										.getLatitude() * 1e6));
								imSign.setLongitude((int) (aMapLocation
										.getLongitude() * 1e6));
								
								// Only a positive timestamp is copied into imSign; otherwise its
								// time is left as it was.
								if (aMapLocation.getTime()>0){
									imSign.setTime(new Date(aMapLocation.getTime()));
								}
							
								
								
								
								// Without a geocode result the coordinates are still stored, but
								// no address text or remark is set.
								if (mkAddrInfo != null) {
									signGeo.setText("地址:"+mkAddrInfo.getAddress());
									
									// The remark starts as the bare address; a later list tap
									// rebuilds it from this same address.
									imSign.setRemark(mkAddrInfo.getAddress());
									
									// When there are no nearby points, the handler returns here,
									// so the spinner and prompt stay visible and neither the map
									// row nor the list is shown.
									if (mkAddrInfo.getPoiList() == null
											|| mkAddrInfo.getPoiList().size() == 0)
										return;

									((TextView) findViewById(R.id.pio_txtview))
											.setVisibility(View.GONE);
									((ProgressBar) findViewById(R.id.progressbar))
											.setVisibility(View.GONE);
									((TextView) findViewById(R.id.sign_geo_remark))
											.setVisibility(View.VISIBLE);
									// Tapping this row swaps it out for the map, which stays
									// hidden until then.
									final RelativeLayout showMapTxtView = (RelativeLayout) findViewById(R.id.pio_showmap);
									showMapTxtView.setVisibility(View.VISIBLE);
									showMapTxtView
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													try {
														mMapView.setVisibility(View.VISIBLE);
														showMapTxtView.setVisibility(View.GONE);
														
														// A zero latitude or longitude is treated as no fix,
														// so the map is shown but not zoomed or centred.
														if (aMapLocation.getLatitude() != 0
																&& aMapLocation.getLongitude() != 0) {

															// The map zooms to level 16 first, then gets the
															// marker data, then animates to the position.
															mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));

															MyLocationData locData = new MyLocationData.Builder()
																	.accuracy(aMapLocation.getAccuracy())
																	.direction(100)
																	.latitude(aMapLocation
																			.getLatitude())
																	.longitude(
																			aMapLocation
																					.getLongitude())
																	.build();

															mBaiduMap.setMyLocationData(locData);

															LatLng ll = new LatLng(
																	aMapLocation
																			.getLatitude(),
																	aMapLocation
																			.getLongitude());
															MapStatusUpdate u = MapStatusUpdateFactory
																	.newLatLng(ll);

															mBaiduMap.animateMapStatus(u);

														}
													} catch (Exception e) {

														e.printStackTrace();
													}

												}
											});
									// The list is backed by the geocode result's point list, which
									// the click handler below indexes with the same positions.
									final ListView listView = (ListView) findViewById(R.id.pio_listview);
									final SignAdapter signAdapter = new SignAdapter(
											ChatTaskLocationActivity.this,
											mkAddrInfo.getPoiList());
									listView.setAdapter(signAdapter);
									listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {

											try {
												
												
												// The remark is rebuilt from the base address on
												// every tap, so an earlier selection never piles up.
												StringBuffer remark = new StringBuffer();
												remark.append(mkAddrInfo.getAddress());
												
												
												// setSelectIndex returns true when the selected row
												// is tapped again, which clears the selection and
												// leaves the bare address. For example, tapping row
												// 2 gives "address(name 附近)", and tapping row 2
												// again gives just "address".
												if (!signAdapter
														.setSelectIndex(position)) {
													
													// A point with a blank name adds nothing, so the
													// remark stays the bare address.
													if (!TextUtils
															.isEmpty(mkAddrInfo
																	.getPoiList()
																	.get(position).name)) {
														remark.append("(");
														remark.append(mkAddrInfo
																.getPoiList()
																.get(position).name);
														remark.append(" 附近)");
												
													}
												}

												signGeo.setText("地址:"+remark.toString());
												imSign.setRemark(remark.toString());
												// Redraw so the check mark follows the new
												// selectIndex.
												signAdapter
														.notifyDataSetChanged();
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
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The location layer is switched off before the map view is destroyed, mirroring the
		// enable call in onCreate.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
	}

	private void initTopView() {

		ImageView btn_left = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView purTitle = (TextView) findViewById(R.id.syrenia_topview_title);
		purTitle.setText("获取位置信息");

		TextView btnok = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		btnok.setText(getResources().getString(R.string.finish));

		btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// At least one nonzero coordinate is required; a zero pair means no location was
				// received.
				if (imSign != null) {

					if (imSign != null
							&& (imSign.getLatitude() != 0 || imSign
									.getLongitude() != 0)) {
						// The launching intent is reused as the result, so the caller gets its own
						// extras back plus imSign under the "imSign" key.
						Intent intent = getIntent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("imSign", imSign);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();

					} else {
						ToastUtil.showToast(ChatTaskLocationActivity.this,0,"获取位置信息失败");
						
					}
				

				}

			}
		});

	}

	
	/**
	 * Caches a row's subviews in its tag, so recycled rows skip findViewById.
	 */
	static class ViewHold {
		TextView title;
		TextView contex;
		ImageView imageViewCheck;

	}

	class SignAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<PoiInfo> mData;;
		/**
		 * -1 means no row is selected.
		 */
		private int selectIndex = -1;

		public SignAdapter(Activity activity, List<PoiInfo> mData) {
			this.mData = mData;
			inflater = LayoutInflater.from(activity);
		}

		public int getCount() {
			return mData.size();
		}

		public PoiInfo getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Toggles the selection: the same index clears it to -1 and returns true, and any other
		 * index selects it and returns false.
		 */
		public boolean setSelectIndex(int i) {
			if (selectIndex == i) {
				selectIndex = -1;
				return true;
			}

			selectIndex = i;
			return false;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold = null;
			// A row is inflated and its holder attached only on first use; recycled rows reuse the
			// holder from the tag.
			if (convertView == null) {
				hold = new ViewHold();
				convertView = inflater.inflate(
						R.layout.activity_sign_adapter_item, null);
				hold.title = (TextView) convertView.findViewById(R.id.title);
				hold.contex = (TextView) convertView.findViewById(R.id.contex);
				hold.imageViewCheck = (ImageView) convertView
						.findViewById(R.id.box);

				convertView.setTag(hold);

			} else {
				hold = (ViewHold) convertView.getTag();
			}

			try {

				final PoiInfo item = mData.get(position);

				if (item != null) {
					// The check mark is visible only on the row matching selectIndex.
					if (position == selectIndex) {
						hold.imageViewCheck.setVisibility(View.VISIBLE);
					} else {
						hold.imageViewCheck.setVisibility(View.GONE);
					}

					if (!TextUtils.isEmpty(item.name)) {
						hold.title.setText(item.name);
					}

					// The secondary text is hidden on every row, so only the point name shows.
					hold.contex.setVisibility(View.GONE);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
			return convertView;

		}

	}
	
	

	


	
}
