/*
 * Collects a location for a sign record and hands it to the camera screen. A single location
 * request fills the ImSign coordinates, time and address. With no address or no nearby places it
 * goes straight to the camera. Otherwise it lists the nearby places, where a selection refines the
 * address remark, and a map can be revealed on demand. The top-right button also opens the camera,
 * through a confirm dialog when no coordinates were stored. takeCamera passes the record plus the
 * incoming SIGN_TYPE and SIGN_BUNDLE extras, then closes this screen.
 */
package com.eltetec.functions.sign;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.eltetec.entity.ImSign;
import com.eltetec.res.R;
import com.eltetec.services.geotrace.TraceService;
import com.eltetec.services.location.GetLocationUtil;
import com.eltetec.services.location.LocationResult;
import com.eltetec.services.location.OnLocationResult;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.Date;
import java.util.List;

/**
 *  签到
 */
public class SignActivity extends BaseActivity {

	/**
	 * 参数
	 */
	private ImSign imSign = new ImSign();

	private GetLocationUtil getLocationUtil;

	// 地图对象
	static MapView mMapView = null;
	private BaiduMap mBaiduMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_map_view);
		initTopView();

		mMapView = (MapView) findViewById(R.id.bmapView);

		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mMapView.setLongClickable(true);

		getLocationUtil = new GetLocationUtil(this.getApplicationContext());
		getLocationUtil.requestLocation(new OnLocationResult() {
			@Override
			public void onLocationGet(final LocationResult result) {
				try {
					// A null result means no fix, so the open-GPS hint is shown and the method
					// stops. The coordinates stay at zero, so the photo button will open the
					// confirm dialog.
					if (result == null) {
						((TextView) findViewById(R.id.pio_txtview)).setText(getResources().getString(
								R.string.opengps));
						((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);
                        return;
					}
					final TextView signGeo = (TextView) findViewById(R.id.sign_geo);// 描述

                    // 取定位的坐标
                    imSign.setLatitude((int) (result.getLatitude() * 1E6));
                    // Degrees are stored as integers in millionths and truncated: 39.9150008
                    // becomes 39915000.
                    imSign.setLongitude((int) (result.getLongitude() * 1E6));

                    // A zero or negative time keeps whatever time the record already had.
                    if (result.getTime() > 0) {// setTime签到时间
                        imSign.setTime(new Date(result.getTime()));
                    }

                    // 没有地址时直接拍照
                    if (result.getAddress() == null) {
                        // With no address there is nothing to choose from, so the camera opens at
                        // once and this screen finishes.
                        takeCamera();
                        return;
                    }

                    // 拼接签到地址描述
                    signGeo.setText("地址:" + result.getAddress());
                    // 注释
                    imSign.setRemark(result.getAddress());

                    // An address with no nearby places also skips the picker; the remark already
                    // holds the plain address.
                    if (result.getPoiInfoList() == null || result.getPoiInfoList().size() == 0) {
                        takeCamera();
                        return;
                    }

                    // 有周边列表时显示列表供选择
                    ((TextView) findViewById(R.id.pio_txtview)).setVisibility(View.GONE);
                    ((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.sign_geo_remark)).setVisibility(View.VISIBLE);

                    final RelativeLayout showMapTxtView = (RelativeLayout) findViewById(R.id.pio_showmap);// 显示地图
                    showMapTxtView.setVisibility(View.VISIBLE);


					showMapTxtView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								mMapView.setVisibility(View.VISIBLE);
								showMapTxtView.setVisibility(View.GONE);
								// A zero latitude or longitude still reveals the map, but it is
								// neither centred nor marked.
								if (result.getLatitude() == 0.0 || result.getLongitude() == 0.0) {
									return;
								}

								mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));

								// The direction is fixed at 100 degrees rather than taken from the
								// result.
								MyLocationData locData = new MyLocationData.Builder()
										.accuracy(result.getAccuracy())
										// 方向，顺时针0-360
										.direction(100).latitude(result.getLatitude())
										.longitude(result.getLongitude()).build();

								// 设置定位数据
								mBaiduMap.setMyLocationData(locData);
								// 当前经纬度
								LatLng ll = new LatLng(result.getLatitude(), result.getLongitude());
								// The zoom is set first, then the map animates to the fix at that
								// zoom.
								MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
								mBaiduMap.animateMapStatus(u);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

                    ListView listView = (ListView) findViewById(R.id.pio_listview);
                    // The rows are the result's own place list, which the item listener below
                    // indexes with the same position.
                    final SignAdapter signAdapter = new SignAdapter(SignActivity.this, result.getPoiInfoList());
                    listView.setAdapter(signAdapter);// 适配器

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                // Rebuilt from the bare address on every tap, so place suffixes
                                // never pile up.
                                StringBuffer remark = new StringBuffer();
                                remark.append(result.getAddress());
                                // false means row i is now selected, so its name is appended:
                                // address "A" and place "B" give "A(B 附近)". Tapping the same row
                                // again clears the selection and leaves just "A".
                                if (!signAdapter.setSelectIndex(i)) {// 根据索引设置选择
                                    if (!TextUtils.isEmpty(((PoiInfo) result.getPoiInfoList().get(i)).name)) {
                                        remark.append("(");
                                        remark.append(((PoiInfo) result.getPoiInfoList().get(i)).name);
                                        remark.append(" 附近)");
                                    }
                                }

                                signGeo.setText("地址:" + remark.toString());
                                // 注释
                                imSign.setRemark(remark.toString());

                                // 刷新
                                signAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume() {
		// The map view is resumed after the activity's own resume; below, it is paused and
		// destroyed before the activity's.
		super.onResume();
		((MapView) findViewById(R.id.bmapView)).onResume();
	}

	@Override
	public void onPause() {
		((MapView) findViewById(R.id.bmapView)).onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		MapView mapView = (MapView) findViewById(R.id.bmapView);
		mapView.onDestroy();
		// mMapView is static and shared by every instance, so it is cleared only while it still
		// holds this screen's view; a newer instance's view is left alone.
		if (mMapView == mapView) {
			mMapView = null;
		}
		super.onDestroy();
	}

	private void takeCamera() {
		if (imSign == null) {
			ToastUtil.showToast(SignActivity.this, Toast.LENGTH_SHORT,getResources().getString(R.string.toast_hand_fail));
			return;
		}

		// The record goes as a Serializable extra. SIGN_TYPE is copied only when present, while
		// SIGN_BUNDLE is always copied, possibly as null.
		Intent intent = new Intent(SignActivity.this, SignCameraActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("imSign", imSign);
		intent.putExtras(bundle);

		if (getIntent().hasExtra("SIGN_TYPE")) {
			intent.putExtra("SIGN_TYPE", getIntent().getStringExtra("SIGN_TYPE"));
		}
		intent.putExtra("SIGN_BUNDLE", getIntent().getBundleExtra("SIGN_BUNDLE"));

		startActivity(intent);
		// Finishing here means going back from the camera does not return to this screen.
		finish();
	}

	private void initTopView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("拍照");
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("获取位置信息");
		// 拍照
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imSign == null) {
					return;
				}
				// 如果没有位置
				if (imSign.getLatitude() == 0 && imSign.getLongitude() == 0) {
					initDialogView();
					return;
				}
				takeCamera();
			}
		});

        // 开启定位
        if (Build.VERSION.SDK_INT > 23) {
            if (!TraceService.gpsOpen(SignActivity.this)) {
                openGPSSet();
            }
        }
	}


    private void openGPSSet() {
        final CustomDialog instructionDialog = new CustomDialog(this, "温馨提示", "必须打开位置开关才能开始签到，请您在设置中打开位置开关！", new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // A device with no location settings screen falls back to general settings; a
                    // failure there is ignored.
                    intent.setAction(Settings.ACTION_SETTINGS);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });
        instructionDialog.showD();
    }

	/**
	 * 定制提示框
	 */
	public void initDialogView() {
		// Confirm goes on to the camera without a location; cancel closes the sign screen.
		final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText(getResources().getString(R.string.sign_fail_req_loc));
		dialogView.setCancelable(false);
		dialogView.showD();

		// 确认
		dialogView.getBtnSure().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
				takeCamera();
			}
		});

		// 取消
		dialogView.getBtnCancel().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
				finish();
			}
		});


	}

    /**
     * Ticks at most one place row, tracked by selectIndex, where -1 means none.
     */
    class SignAdapter extends AbstractAdapter<PoiInfo> {

        private int selectIndex = -1;
        public SignAdapter(Context context, List<PoiInfo> mDatas) {
            super(context, mDatas, R.layout.activity_sign_adapter_item);
        }

        @Override
        public void convert(BaseViewHolder holder, PoiInfo item, int position) {
            if (item == null) {
                return;
            }

            // After notifyDataSetChanged each visible row is rebound, which moves the tick to the
            // selected row.
            if (position == selectIndex) {
                holder.getView(R.id.box).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.box).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.name)) {
                ((TextView) holder.getView(R.id.title)).setText(item.name);
            }

            // The second text line is hidden on every row.
            holder.getView(R.id.contex).setVisibility(View.GONE);
        }

        // 设置选择，再次点击同一项时取消选择并返回true
        public boolean setSelectIndex(int index) {
            // Choosing the same index twice turns the selection off and returns true; any other
            // index becomes selected and returns false.
            if (selectIndex == index) {
                selectIndex = -1;
                return true;
            }

            selectIndex = index;
            return false;
        }
    }
}
