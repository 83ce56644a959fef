/*
 * Shows one sign-in record passed as the "ImSign" extra: a map marker at its position, its remark,
 * a title bar with name and time, and a link to its photo. onCreate decides how the photo link
 * behaves from the "localSign" extra, the stored file path and the remote id. When the photo must
 * come from the server, loadImg sends a command, saves the returned bytes to a file and opens that
 * file with show. The loadPic flag and the loading view are shared by the click handlers and both
 * callbacks, and the MapView is forwarded the pause, resume and destroy calls.
 */
package com.eltetec.services.location;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.entity.ImSign;
import com.eltetec.res.R;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.invoke.commandcall.StreamCommandInvokeTask;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 签到Activity
 */

public class SignLocationActivity extends BaseActivity {
    private TextView showPic;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private ImSign imSign;
    /**
     * Set when a download starts and cleared by both callbacks, so repeated taps send only one
     * request at a time.
     */
    private boolean loadPic = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_location);
        try {
            // Without the record there is nothing to show; the return also skips initTopView,
            // which reads imSign.
            if (!this.getIntent().hasExtra("ImSign")) {
                finish();
                return;
            }
            boolean localSign = getIntent().getBooleanExtra("localSign", false);
            imSign = (ImSign) this.getIntent().getSerializableExtra("ImSign");
            showPic = (TextView) findViewById(R.id.show_pic);
            // For a local record, an empty path means there is no photo, and an existing file
            // opens directly. A missing file falls back to a server download when there is a
            // remote id.
            if (localSign) {
                if (TextUtils.isEmpty(imSign.getPicPath())) {
                    showPic.setText(getResources().getString(R.string.sign_pic_n));
                } else {
                    File file = new File(imSign.getPicPath());
                    if (file == null || !file.exists()) {
                        if (imSign.getRemoteId() == null) {
                            showPic.setText(getResources().getString(R.string.sign_pic_n));
                        } else {
                            showPic.setText("查看照片");
                            showPic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Hides the link and shows the loading view until a callback
                                    // restores them.
                                    if (!loadPic) {
                                        loadPic = true;
                                        showPic.setVisibility(View.GONE);
                                        ((RelativeLayout) findViewById(R.id.rel_load)).setVisibility(View.VISIBLE);
                                        loadImg(imSign.getRemoteId());
                                    }
                                }
                            });
                        }
                    } else {
                        showPic.setText(getResources().getString(R.string.sign_pic));
                        showPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                show(imSign.getPicPath());
                            }
                        });
                    }
                }
            } else {
                // Any other record offers a photo only when it was uploaded and has a remote id,
                // and the photo is always fetched from the server.
                if (!imSign.isPhotoUploaded() || imSign.getRemoteId() == null) {
                    showPic.setText(getResources().getString(R.string.sign_pic_n));
                } else {
                    showPic.setText(getResources().getString(R.string.sign_pic));
                    showPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!loadPic) {
                                loadPic = true;
                                showPic.setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.rel_load)).setVisibility(View.VISIBLE);
                                loadImg(imSign.getRemoteId());
                            }
                        }
                    });
                }
            }
            mMapView = (MapView) findViewById(R.id.bmapView);
            mBaiduMap = mMapView.getMap();
            View viewStart = LayoutInflater.from(this).inflate(R.layout.image_start, null);
            viewStart.findViewById(R.id.image).setBackgroundResource(R.drawable.drawble_mark_sngle);
            BitmapDescriptor start = BitmapDescriptorFactory.fromView(viewStart);
            // Stored coordinates are integers, and dividing by 1E6 gives the degrees LatLng
            // expects. The marker uses the inflated view as its icon.
            OverlayOptions ooA = new MarkerOptions().position(new LatLng(imSign.getLatitude() / 1E6, imSign.getLongitude() / 1E6)).icon(start).zIndex(9).draggable(true);
            Marker marker = (Marker) (mBaiduMap.addOverlay(ooA));
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(imSign.getLatitude() / 1E6, imSign.getLongitude() / 1E6));
            // Centres the map on the sign point, then sets zoom level 17.
            mBaiduMap.animateMapStatus(mapStatusUpdate);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
            StringBuffer remarkBuffer = new StringBuffer();
            remarkBuffer.append("备注：");
            // An empty remark is shown as "无".
            remarkBuffer.append(TextUtils.isEmpty(imSign.getRemark()) ? "无" : imSign.getRemark());
            ((TextView) findViewById(R.id.remark)).setText(remarkBuffer.toString());
            // A position of exactly 0, 0 is treated as no location: the notice is shown and the
            // map hidden, although the marker was already added.
            if (imSign.getLatitude() == 0 && imSign.getLongitude() == 0) {
                ((TextView) findViewById(R.id.no_sign)).setVisibility(View.VISIBLE);
                mMapView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initTopView();
    }

    /**
     * The name line appears only when the "name" extra exists, and the time line only when the
     * sign time is set. The back button closes the screen.
     */
    private void initTopView() {
        if (getIntent().hasExtra("name")) {
            ((TextView) findViewById(R.id.chat_titlebar_TitleName)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.chat_titlebar_TitleName)).setText(getIntent().getStringExtra("name") + " 外出签到记录");
        }
        if (imSign.getTime() != null) {
            ((TextView) findViewById(R.id.chat_titlebar_mark)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.chat_titlebar_mark)).setText(DateUtil.dateToString(imSign.getTime(), "M月d H:m:s"));
        }
        ((ImageView) findViewById(R.id.chat_titlebar_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * @param id 服务器上的签到ID信息
     */

    private void loadImg(Long id) {
        // The request goes from the user's own IM number to a PeerId built from an empty string
        // and the company account domain. It uses command id 200 and carries the sign id as long
        // attribute 1.
        Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(application.getContactService().getMyImNumber()));
        cmd.setTo(new PeerId("", application.getUserPreference().getUserInfo().getCompanyAccountDomain()));
        cmd.setCommandId(200);
        cmd.setLongAttribute(1, id);

        StreamCommandInvokeTask invokeTask = new Invoke(this).getStreamCommandInvokeTask(new SuccessCallback<Command>() {
            @Override
            public void onResult(Command result) {
                // The loading state is reset before the reply is checked, so a later tap can retry
                // whatever the outcome.
                loadPic = false;
                showPic.setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.rel_load)).setVisibility(View.GONE);
                // A reply of command type 2 counts as a failure.
                if (result.getCommandType() == 2) {
                    ToastUtil.showToast(SignLocationActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
                } else {
                    String error = result.getStringAttribute(1);
                    byte[] pic = result.getByteArrayAttribute(1);
                    // The photo counts as received only when string attribute 1 is empty and byte
                    // attribute 1 holds data.
                    if (TextUtils.isEmpty(error) && pic != null && pic.length != 0) {
                        try {
                            String fielNmae;
                            // The file is named after the record's IM number, or a random UUID
                            // when that number is empty.
                            if (TextUtils.isEmpty(imSign.getImNumber())) {
                                fielNmae = UUID.randomUUID().toString() + ".jpg";
                            } else {
                                fielNmae = imSign.getImNumber() + ".jpg";
                            }
                            File file = application.getFileService().creatSignPhotoFile(fielNmae);
                            String photoUrl = BitmapUtil.saveSignBitmap(file.getAbsolutePath(), pic);
                            show(photoUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        ToastUtil.showToast(SignLocationActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
                    }
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                // A failed request resets the same loading state and shows the failure toast.
                loadPic = false;
                showPic.setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.rel_load)).setVisibility(View.GONE);
                ToastUtil.showToast(SignLocationActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
            }
        });
        invokeTask.executeTask(cmd);
    }

    /**
     * Opens the image viewer on a one-item list at index 0; a null path shows nothing.
     */
    private void show(String url) {
        //展示图片
        if (url != null) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(url);
            ShowImgUtil.show(this, 0, list);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mMapView is still null when onCreate returned early without the record, so each
        // lifecycle call is guarded.
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }
}
