package com.bradatro.oa;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bradatro.oa.im.imactivity.SignInOutActivity.SignAdapter;
import com.bradatro.oa.im.imenum.ImSignStateEnum;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imutil.GetLocationUtil;
import com.bradatro.oa.provider.ImSign;
import com.bradatro.oa.provider.UploadSignJob;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 外勤签到: finds the place, lets a nearby POI refine the remark, takes the photo and keeps the
 * sign as a local ImSign whose UploadSignJob sends place, photo and finish to the server through
 * the connection's job pool; SignListActivity shows it.
 */
public class SignActivity extends BaseActivity {
    private static final int OPEN_CAMERA = 10001;
    private ImSign imSign = new ImSign();
    private String photoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_map_view);
        initTopView();
        new GetLocationUtil(getApplicationContext()).requestLocation(new GetLocationUtil.OnGetLocation() {
            @Override
            public void onLocationGet(final ReverseGeoCodeResult mkAddrInfo, AMapLocation aMapLocation) {
                try {
                    if (aMapLocation == null) {
                        ((TextView) findViewById(R.id.pio_txtview)).setText(getResources().getString(R.string.opengps));
                        ((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);
                        return;
                    }
                    // micro-degrees, as ImSign keeps them
                    imSign.setLatitude((int) (aMapLocation.getLatitude() * 1000000));
                    imSign.setLongitude((int) (aMapLocation.getLongitude() * 1000000));
                    imSign.setTime(new Date(aMapLocation.getTime()));
                    // with no address or no nearby places there is nothing to choose: the photo next
                    if (mkAddrInfo == null) {
                        takeCamera();
                        return;
                    }
                    final TextView signGeo = (TextView) findViewById(R.id.sign_geo);
                    signGeo.setText("地址:" + mkAddrInfo.getAddress());
                    imSign.setRemark(mkAddrInfo.getAddress());
                    if (mkAddrInfo.getPoiList() == null || mkAddrInfo.getPoiList().size() == 0) {
                        takeCamera();
                        return;
                    }
                    ((TextView) findViewById(R.id.pio_txtview)).setVisibility(View.GONE);
                    ((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.sign_geo_remark)).setVisibility(View.VISIBLE);
                    final SignAdapter signAdapter = new SignAdapter(SignActivity.this, mkAddrInfo.getPoiList());
                    ListView listView = (ListView) findViewById(R.id.pio_listview);
                    listView.setAdapter(signAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // the address, and the place chosen near it; a second tap takes it back
                            StringBuffer remark = new StringBuffer(mkAddrInfo.getAddress());
                            if (!signAdapter.setSelectIndex(position) && !TextUtils.isEmpty(mkAddrInfo.getPoiList().get(position).name)) {
                                remark.append("(").append(mkAddrInfo.getPoiList().get(position).name).append(" 附近)");
                            }
                            signGeo.setText("地址:" + remark.toString());
                            imSign.setRemark(remark.toString());
                            signAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 打开相机 拍照
     */
    private void takeCamera() {
        try {
            File file = FileUtils.creatSignPhotoFile(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
            photoPath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, OPEN_CAMERA);
        } catch (Exception e) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.sign_fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != OPEN_CAMERA || resultCode != Activity.RESULT_OK) {
            return;
        }
        // kept first, so that the upload job has the local id it restores from
        imSign.setPicPath(photoPath);
        imSign.setState(ImSignStateEnum.init);
        Uri uri = imSign.save(this);
        if (uri == null) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.sign_fail));
            return;
        }
        imSign.setId(ContentUris.parseId(uri));
        UploadSignJob uploadSignJob = new UploadSignJob();
        uploadSignJob.setImSign(imSign);
        ((OaApplication) getApplication()).getJobPool().addJob(uploadSignJob);
        sendBroadcast(new Intent(SignListActivity.REF_SIGN_LIST));
        ToastUtil.showToast(this, Toast.LENGTH_SHORT, "签到记录将在后台自动上传");
        finish();
    }

    private void initTopView() {
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText("获取位置信息");
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("拍照");
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // without a place the sign is refused, as the attendance sign is
                if (imSign.getLatitude() == 0 && imSign.getLongitude() == 0) {
                    initDialogView();
                } else {
                    takeCamera();
                }
            }
        });
    }

    public void initDialogView() {
        final CustomDialog dialogView = new CustomDialog(SignActivity.this, R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("提示");
        dialogView.getTextTitle().setText(getResources().getString(R.string.signinout_fail_req_loc));
        dialogView.setCancelable(false);
        dialogView.showD();
        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogView.isShowing()) {
                    dialogView.dismiss();
                }
            }
        });
        dialogView.getBtnCancel().setVisibility(View.GONE);
    }
}
