/*
 * Shows one sign-in record on a Baidu map with its remark, time and optional photo. onCreate
 * requires an "ImSign" extra; the "localSign" flag chooses whether the photo comes from a local
 * file path or is fetched from the server through loadImg. loadImg sends command 200 with the sign
 * id, and on a usable reply saves the image bytes to a file and opens it through show; loadPic
 * stops a second tap from sending another request while one is pending. initTopView runs after the
 * try block and reads imSign, and the lifecycle overrides forward pause, resume and destroy to the
 * map view.
 */
package com.bradatro.oa.departmentwork;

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
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.bradatro.oa.provider.ImSign;
import com.eltetec.utils.BitmapUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.ArrayList;

public class SignLocationActivity extends BaseActivity {
	/**
	 * Read from the intent in onCreate and used afterwards by initTopView and loadImg.
	 */
	private ImSign imSign;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
    private TextView showPic;
	/**
	 * True from the photo tap until loadImg's result or failure callback runs.
	 */
	private boolean loadPic=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_location);
		try {
			// Returning here skips initTopView, which would otherwise read the null imSign.
			if(!getIntent().hasExtra("ImSign")){
				this.finish();
				return;
			}
			// When true, the photo is looked for as a file at imSign's path on this device;
			// otherwise it is fetched from the server.
			boolean localSign=getIntent().getBooleanExtra("localSign",false);
			imSign = (ImSign) this.getIntent().getSerializableExtra("ImSign");

            showPic=(TextView)findViewById(R.id.show_pic);
            if(localSign){
                // Three outcomes: an empty path or a path whose file does not exist shows the
                // no-photo text, and an existing file makes the text tappable to open it.
                if(TextUtils.isEmpty(imSign.getPicPath())){
                    showPic.setText(getResources().getString(R.string.sign_pic_n));
                }else{
                    File f=new File(imSign.getPicPath());
                    if(f==null||!f.exists()){
                        showPic.setText(getResources().getString(R.string.sign_pic_n));
                    }else{
                        showPic.setText(getResources().getString(R.string.sign_pic));
                        showPic.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        show(imSign.getPicPath());
                                    }
                                }
                        );
                    }
                }
            }else{
                // For server records, only an uploaded photo makes the text tappable.
                if (imSign.isPhotoUploaded()) {
                    showPic.setText(getResources().getString(R.string.sign_pic));
                    showPic.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
									if(!loadPic) {
										loadPic=true;
										// The link is hidden and the loading panel shown until
										// either loadImg callback reverses both.
										showPic.setVisibility(View.GONE);
										((RelativeLayout) findViewById(R.id.rel_load)).setVisibility(View.VISIBLE);
										loadImg(imSign.getId());
									}
                                }
                            }
                    );
                } else {
                    showPic.setText(getResources().getString(R.string.sign_pic_n));
                }
            }



			mMapView = (MapView) findViewById(R.id.bmapView);
			mBaiduMap = mMapView.getMap();
			// The marker icon is made by drawing an inflated view into a bitmap.
			View viewStart = LayoutInflater.from(this).inflate(R.layout.image_start, null);
			viewStart.findViewById(R.id.image).setBackgroundResource(R.drawable.drawble_mark_sngle);
			BitmapDescriptor bdStart = BitmapDescriptorFactory.fromView(viewStart);
			// coordinates are stored as integer micro-degrees
			OverlayOptions optionPoint = new MarkerOptions().position(new LatLng(imSign.getLatitude()/1E6, imSign.getLongitude()/1E6)).icon(bdStart).zIndex(9).draggable(true);
			Marker marker = (Marker)mBaiduMap.addOverlay(optionPoint);
			// The map is centred using the same micro-degree conversion as the marker, e.g. a
			// stored latitude of 39915000 becomes 39.915.
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(imSign.getLatitude() / 1E6, imSign.getLongitude() / 1E6));
			mBaiduMap.animateMapStatus(update);
			// Street-level zoom is set after centring.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
			StringBuffer markBuffer=new StringBuffer();
			markBuffer.append("备注：");
			// An empty remark is shown as "无".
			markBuffer.append(TextUtils.isEmpty(imSign.getRemark())?"无":imSign.getRemark());
			((TextView)findViewById(R.id.remark)).setText(markBuffer.toString());

			// A record with both coordinates zero is treated as having no location: the map is
			// hidden and the no-sign text shown, even though a marker was already added.
			if(imSign.getLatitude()==0&&imSign.getLongitude()==0){
				((TextView)findViewById(R.id.no_sign)).setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.GONE);
			}



		} catch (Exception e) {
			// Exceptions are only printed; initTopView still runs afterwards.
			e.printStackTrace();
		}
		initTopView();
	}

	private void initTopView(){
		// The name extra is optional; without it the title stays hidden.
		if(this.getIntent().hasExtra("name")){
			((TextView)findViewById(R.id.chat_titlebar_TitleName)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.chat_titlebar_TitleName)).setText(getIntent().getStringExtra("name") + " 外出签到记录");
		}
		// The time is optional and formatted as month, day and time without zero padding.
		if(imSign.getTime()!=null){
			((TextView)findViewById(R.id.chat_titlebar_mark)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.chat_titlebar_mark)).setText(DateUtil.dateToString(imSign.getTime(), "M月d H:m:s"));
		}

		((ImageView)findViewById(R.id.chat_titlebar_backimg)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SignLocationActivity.this.finish();
					}
				}
		);
	}

    private void loadImg(Long id){
        // Request command addressed from this user's IM number to a peer made of an empty name and
        // the company account domain.
        Command command = new Command();
        command.setCommandType(0);
        command.setFrom(new PeerId(RosterService.newInstance(this).getMyImNumber()));
        OaApplication app=(OaApplication)this.getApplication();
        command.setTo(new PeerId("", app.getCompanyAccountMgr().getCompanyAccountDomain()));
        // command 200 fetches the sign photo for the given sign id
        command.setCommandId(200);
        // Attribute 1 carries the sign id of the photo to fetch.
        command.setLongAttribute(1,id);

        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invokeStream(this, command,this.getResources().getString(R.string.loading),  new CommandCallback() {
                    @Override
                    public void onResult(Command ret) {
						// Both callbacks reset loadPic and restore the link first, so a later tap
						// can retry whatever the outcome.
						loadPic=false;
						showPic.setVisibility(View.VISIBLE);
						((RelativeLayout)findViewById(R.id.rel_load)).setVisibility(View.GONE);
                        // A reply of command type 2 is treated as failure.
                        if (ret.getCommandType() == 2) {
                            ToastUtil.showToast(SignLocationActivity.this, 0, SignLocationActivity.this.getResources().getString(R.string.toast_hand_fail));
                        } else {
                            String errorMessage = ret.getStringAttribute(1);
                            byte[] img = ret.getByteArrayAttribute(1);
                            // A non-empty error string or a missing or empty byte array in
                            // attribute 1 counts as failure.
                            if (!TextUtils.isEmpty(errorMessage) || img==null||img.length==0) {
                                ToastUtil.showToast(SignLocationActivity.this, 0, SignLocationActivity.this.getResources().getString(R.string.toast_hand_fail));
                            } else {
                              try {
                                    // The photo is written to a file named by the signer's IM
                                    // number plus ".jpg", and the path saveSignBitmap returns is
                                    // what gets shown.
                                    File file = FileUtils.creatSignPhotoFile(imSign.getImNumber() + ".jpg");
                                    String url= BitmapUtil.saveSignBitmap(file.getAbsolutePath(),img);
                                    show(url);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                },
                new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
						loadPic=false;
						showPic.setVisibility(View.VISIBLE);
						((RelativeLayout)findViewById(R.id.rel_load)).setVisibility(View.GONE);
                        ToastUtil.showToast(SignLocationActivity.this, 0, SignLocationActivity.this.getResources().getString(R.string.toast_hand_fail));
                    }
                }
        );
    }

    private void show(String url){
        // A null path opens nothing, e.g. when saveSignBitmap returns null.
        if(url!=null) {
            ArrayList<String> urls = new ArrayList<String>();
            urls.add(url);
            // The viewer gets a one-element list and starts at index 0.
            ShowImgUtil.show(this, 0, urls);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// mMapView stays null if onCreate returned early or failed before finding it, so each
		// forward checks first.
		if (mMapView != null)
			mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null)
			mMapView.onDestroy();
	}

}
