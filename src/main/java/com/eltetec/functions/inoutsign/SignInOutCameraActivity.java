/*
 * Runs the photo step of a sign-in or sign-out. It receives a SignInOut record and launches the
 * system camera to write a photo into a prepared file. It then compresses the photo, stamps it
 * with the sign time, and, on the upload button, posts the coordinates, place and remark to the
 * sign-in or sign-out command. Photo processing is a chain: onActivityResult calls showPic, whose
 * delayed message calls compressImg, which in turn messages the handler field to watermark and
 * display. mFileUriPath is shared by all these steps and is repointed whenever a compressed copy
 * is written, while a three-minute timer closes the screen whatever the progress.
 */
package com.eltetec.functions.inoutsign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.db.PersistException;
import com.eltetec.entity.Sign;
import com.eltetec.entity.SignInOut;
import com.eltetec.res.R;
import com.eltetec.services.geotrace.TraceSpUtil;
import com.eltetec.services.location.locationcluster.MapUtils;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.MyLog;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

//签到照相页面 
public class SignInOutCameraActivity extends BaseActivity {
	
	/**
	 * Request code that onActivityResult matches to recognise the camera's return.
	 */
	private static final int OPEN_CAMERA = 10001; //启动相机
	/**
	 * Absolute path of the current photo file: first the camera's output file, then each
	 * compressed copy in turn, or null after a failed compression, so every later step must read
	 * the field rather than keep an old value.
	 */
	private String mFileUriPath;
	private SignInOut signInOut;
	/**
	 * Receives the message sent by compressImg. It draws the sign time onto the downsampled image,
	 * which watermarkBitmap also writes back over mFileUriPath, and shows the result in a zoomable
	 * image view. If the file on disk then exceeds 102400 bytes (100*1024), it compresses it once
	 * more into a new UUID-named file and records that path on signInOut.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				if(!TextUtils.isEmpty(mFileUriPath)){
					//拿到图片并加上时间水印
					bitmap = watermarkBitmap(BitmapUtil.revitionImageSize(mFileUriPath),DateUtil.dateToString(signInOut.getSignTime(),"M月d日 HH:mm:ss") + ".");
					signInOut.setFilePath(mFileUriPath);
					File pFile = new File(mFileUriPath);
					if(pFile.exists()){
						final ImageView imageView = (ImageView)findViewById(R.id.image);
						PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
				        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
							@Override
							public void onPhotoTap(View view, float x, float y) { }
						});
						if(bitmap != null){
							imageView.setImageBitmap(bitmap);
						}
			        }
					//文件大于100KB时压缩图片文件
					try {
						if(new File(mFileUriPath).exists() && new File(mFileUriPath).length() > 100*1024){
							File file = application.getFileService().creatSignPhotoFile(UUID.randomUUID().toString());
							BitmapUtil.compressFileToFile(new File(mFileUriPath), file,100);
							mFileUriPath = file.getAbsolutePath();
							signInOut.setFilePath(mFileUriPath);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Only the field is cleared here; signInOut keeps the path set above, so
						// an upload still finds the uncompressed watermarked file.
						mFileUriPath = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * Watermarked image currently displayed; it is recycled in onDestroy.
	 */
	private Bitmap bitmap;
	//倒计时3分钟 到时间自动结束
	private void startTickTime(){
		// 3*60*1000 = 180000 ms with one-second ticks; onTick does nothing, and onFinish closes
		// the activity even if no upload has been made.
		new CountDownTimer(3*60*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
		    }

			@Override
			public void onFinish() {
				finish();
			}
		}.start();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent extra takes precedence over saved state; with neither, the screen finishes
		// before setContentView, and the return keeps later code from using a null signInOut.
		if(getIntent().hasExtra("SignInOut")){
			signInOut = (SignInOut)getIntent().getSerializableExtra("SignInOut");
			Log.d("Feng", "getIntent().hasExtra(SignInOut)");
		}else if(savedInstanceState != null && savedInstanceState.containsKey("SignInOut")) {
			signInOut = (SignInOut)savedInstanceState.getSerializable("SignInOut");
			Log.d("Feng", "onCreate 取到 SignInOut");
		}else {
			ToastUtil.showToast(this, Toast.LENGTH_SHORT,getResources().getString(R.string.sign_fail));
			Log.d("Feng", "getIntent().没有取到 hasExtra(SignInOut)");
			finish();
			return;
		} 
		// initView must follow setContentView because it looks up views, and it reads signInOut,
		// so the record has to be loaded first.
		setContentView(R.layout.aciticty_sign_camera);
		initView();
		startTickTime();
		// The sign time is fixed once, before any photo is taken, and later becomes the watermark
		// text; a restored record keeps its earlier time.
		if(signInOut.getSignTime() == null){
			signInOut.setSignTime(new Date());
		}
		//恢复照片文件路径
		if(savedInstanceState != null && savedInstanceState.containsKey("mFileUriPath")) {
			mFileUriPath = savedInstanceState.getString("mFileUriPath");
			Log.d("Feng", "onCreate：取到了照片信息："+mFileUriPath); 
			showPic(); //每次返回到这个界面都能 重新显示照片 
		}else{  
			Log.d("Feng", "onCreate：没有照片信息："); 
			startSystemCameraActivity();
		}
	}
	
	//保存已经拍摄过的照片文件路径
	@Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if(!TextUtils.isEmpty(mFileUriPath)){
        	outState.putString("mFileUriPath",mFileUriPath);
    		Log.d("Feng", "onSaveInstanceState：已经保存照片信息："+mFileUriPath);  
    		
        }else{
        	Log.d("Feng", "onSaveInstanceState：照片信息为空："); 
        }
        // Saving the record lets onCreate fall back to it when the intent carries no extra.
        if(signInOut != null){
        	outState.putSerializable("SignInOut", signInOut);
        }
    }
	
	//开启相机
	private void startSystemCameraActivity() {
		try {
			// The retake button is shown before launching so it remains available if the camera is
			// cancelled or fails; onActivityResult hides it again on success.
			TextView takeCamera = (TextView)findViewById(R.id.take_camera);
			takeCamera.setVisibility(View.VISIBLE);
			takeCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startSystemCameraActivity();
				}
			});
			
			final String currentFileName =
					new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
			File file = application.getFileService().creatSignPhotoFile(currentFileName);
			// The path is set before the camera starts so onSaveInstanceState can store it if this
			// activity is destroyed while the camera is open.
			mFileUriPath = file.getAbsolutePath(); //文件路径
			// 系统相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory (Intent.CATEGORY_DEFAULT);		
			File f = new File(mFileUriPath);  
			// The file URI passed as EXTRA_OUTPUT makes the camera write the full-size photo to
			// that file, so the result is read from disk rather than from the returned intent
			// data.
			Uri fileUri = Uri.fromFile(f);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);//照片文件保存的路径
			startActivityForResult(intent, OPEN_CAMERA);
		} catch (Exception e) {
			Log.e("Feng", "startSystemCameraActivity failed", e);
			ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.sign_fail));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case OPEN_CAMERA: //拍下照片之后 返回
			 try {
				 final TextView textView = (TextView) findViewById(R.id.take_camera); 
				 // Any other result, including a cancel, leaves the path pointing at the prepared
				 // file and just offers the retake button.
				 if(resultCode == RESULT_OK){
					 textView.setVisibility(View.GONE); 
					 showPic();
				 }else{
					//照相取消 按钮显示 ，点击重新开启照相
					 textView.setVisibility(View.VISIBLE);
					 textView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startSystemCameraActivity();
							   }
					 });
				 }
			 } catch (Exception e) {
			}
		break;

		default:
			break;
		}
	}
	/**
	 * The Handler is created on the main thread, so after the 500 ms delay compressImg also runs
	 * on the main thread.
	 */
	private void showPic(){
		try {
			
			Handler handler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					if(!TextUtils.isEmpty(mFileUriPath)){
						signInOut.setFilePath(mFileUriPath); //拍下签到照片 设置路径
						compressImg();
					}
				};
			};
			Message m = handler.obtainMessage(1);
			handler.sendMessageDelayed(m, 500); //延迟500毫秒处理
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//压缩图片到新文件，之后通知handler显示
	private void compressImg(){
		try {
			// Each call writes a new UUID-named file, leaving the camera original in place and
			// moving the path to the copy. The finally block sends message 10 even on failure, and
			// the handler then sees an empty path and does nothing.
			File file = application.getFileService().creatSignPhotoFile(UUID.randomUUID().toString());
			BitmapUtil.compressFileToFile(new File(mFileUriPath), file,100);
			mFileUriPath = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			mFileUriPath = null;
		}
		finally{
			Message message = handler.obtainMessage(10);
			handler.sendMessageDelayed(message, 200);
		}
	}
	
	//生成照片水印
	public Bitmap watermarkBitmap(Bitmap src,String title) {   
        // A null source yields null, and the handler then leaves the image view unchanged.
        if (src == null) {   
            return null;   
        }
		Bitmap newb = null; 
		
        int w = src.getWidth();   
        int h = src.getHeight();   
        newb = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas( newb );   
        cv.drawBitmap( src, 0, 0, null );// 在 0，0坐标开始画入src  
        Paint paint = new Paint();
        paint.setTextSize(10);//暂时还用不上文本 
        // The label is laid out in an inflated view whose text width is set to the image width w,
        // then rendered to a bitmap. Drawing it at (w-ww, h-wh) aligns its bottom-right corner
        // with the image's; for example, a 1080x1440 image with a 1080x40 label places it at (0,
        // 1400).
        View drawableView = LayoutInflater.from(this).inflate(R.layout.sign_whater, null);
        TextView text = ((TextView)drawableView.findViewById(R.id.txt));
        text.setTextSize(PxUtil.px2dip(this, 15));
        text.setPadding(0, 2, 0, 2);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)text.getLayoutParams();
        lp.width = w;
        text.setLayoutParams(lp);
        text.setText(title);
        Bitmap watermark = MapUtils.convertViewToBitmap(drawableView);
        if(watermark != null){
        	int ww = watermark.getWidth();   
        	int wh = watermark.getHeight();   
            cv.drawBitmap(watermark, w-ww, h-wh ,paint );//在src的右下角画入水印  
        }
        
        cv.save( Canvas.ALL_SAVE_FLAG );//保存    
        cv.restore();
        //存储新合成的图片   
        FileOutputStream fOut = null;  
        try {  
            // The composed image is written as JPEG at quality 100 over whatever file mFileUriPath
            // names at this moment, so the watermark becomes part of the uploaded file.
            File f = new File(mFileUriPath );  //压缩到原文件上
            fOut = new FileOutputStream( f );  
            newb.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        } catch ( Exception e ) {  
            e.printStackTrace();  
            
        } finally{
        	try {
        		fOut.flush();
            	fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }  
        return newb;  
	}  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView() {
		try {
			((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((TextView)findViewById(R.id.syrenia_topview_title)).setText("签到：等待上传照片");
			((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
			
			final EditText editAddress = (EditText)findViewById(R.id.address);
			TextView address = (TextView)findViewById(R.id.address_txt);
			// The address line appears only when both coordinates are nonzero and a place is
			// known; otherwise the edit field is given a remark hint.
			if (signInOut.getX() != 0 && signInOut.getY() != 0 ){ //经纬度不为0
				if(!TextUtils.isEmpty(signInOut.getPlace())){
					address.setText("地址:"+signInOut.getPlace());
				}else{
					editAddress.setHint("备注");
				}
			}
			
			//点击上传
			((Button)findViewById(R.id.load)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Upload is refused only when both coordinates are zero, a looser test
						// than the one in initView, so a record with one zero coordinate can still
						// be sent.
						if(signInOut.getX() == 0 && signInOut.getY() == 0){
							ToastUtil.showToast(SignInOutCameraActivity.this, Toast.LENGTH_LONG, "没有获取到您的位置信息");
						}else{
							// An empty remark is sent as an empty string rather than left unset.
							if(!TextUtils.isEmpty(editAddress.getText().toString())){
								signInOut.setRemark(editAddress.getText().toString());
							}else{
								signInOut.setRemark("");
							}
							if(signInOut == null){
								ToastUtil.showToast(SignInOutCameraActivity.this, Toast.LENGTH_SHORT, "签到失败");
							}
							else if(!TextUtils.isEmpty(signInOut.getFilePath())
									&& new File(signInOut.getFilePath()).exists())
							{ 
								// Reached only when signInOut's path names an existing file, which
								// is the path recorded by the handler or compression steps.
								uploadSign();
							}else{
								ToastUtil.showToast(SignInOutCameraActivity.this, Toast.LENGTH_SHORT,"照片不存在,签到失败");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void uploadSign(){
		JSONObject parms = new JSONObject();
		// Coordinates are held as integers in millionths of a degree; dividing by 1000000.0 gives
		// decimal degrees, e.g. 116397128 becomes 116.397128.
		JsonUtil.setString(parms,"x",String.valueOf(signInOut.getX() / 1000000.0));
		JsonUtil.setString(parms,"y",String.valueOf(signInOut.getY() / 1000000.0));
		JsonUtil.setString(parms,"place",signInOut.getPlace()); //地点
		JsonUtil.setString(parms,"remark",signInOut.getRemark()); //备注
		Invoke invoke = new Invoke(this);
		
		// The sign type picks the server command, and any type other than signIn is sent as a
		// sign-out.
		CmdUrl url = (signInOut.getSignType() == SignType.signIn) ? CmdUrl.personSignIn : CmdUrl.personSignOut;
		MyLog.print(this, "准备调用上传考勤接口; ");
		invoke.getEntCommandCall().jsonInvoke(
				url, parms,//上传考勤接口
				new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject result) {
				//签到成功后保存当天的签到数据
				try {
					// The response is parsed into the current day's Sign, which is stored locally
					// only if no row with the same SIGN_ID exists, so repeated uploads do not
					// duplicate it.
					Sign sign = JsonUtil.getCurrentDateSign(result);
					StringBuilder log = new StringBuilder();
					log.append(" -- 调用成功,signId = "+ sign.getSignId());
					if(sign.getSignId() != null){
						try {
							int count = application.getEntityManager().count(
									Sign.class, 
									QueryWhereUtil.toWhereClause("SIGN_ID",  String.valueOf(sign.getSignId())), 
									null);
							if(count == 0){
								application.getEntityManager().persist(sign);
								log.append("--保存sign记录成功; ");
							}else{
								log.append("--sign记录已存在; ");
							}
						} catch (PersistException e) {
							Logger.e(e.getMessage(), e);
						}
					    //签到照片保存在新的本地表中
						if(signInOut.getSignType() == SignType.signIn){ 
							SignInOut inOut = sign.getSignIn();
							inOut.setId(UUID.randomUUID().toString());
							inOut.setFileId(UUID.randomUUID().toString());
							inOut.setSignStatus(SignStatus.sending);
							inOut.setFilePath(signInOut.getFilePath()); //照片路径
							long _inId = application.getEntityManager().persist(inOut);  //保存签到照片
							InOutSignService.getInstance(SignInOutCameraActivity.this).uploadInOutSign(inOut);
							log.append( "-- 签进保存成功 _inId = " ).append(_inId)
								.append("  fileId =" ).append(inOut.getFileId() )
								.append("  filePath=").append(inOut.getFilePath());
							
							ToastUtil.showToast(SignInOutCameraActivity.this,  Toast.LENGTH_SHORT,
									getResources().getString(R.string.sing_in_out_photoupload));
						}
						if(signInOut.getSignType() == SignType.signOut){
							SignInOut inOut = sign.getSignOut();
							inOut.setId(UUID.randomUUID().toString());
							inOut.setFileId(UUID.randomUUID().toString());
							inOut.setSignStatus(SignStatus.sending);
							inOut.setFilePath(signInOut.getFilePath()); //照片路径
							long _outId = application.getEntityManager().persist(inOut);  //保存签到照片
							InOutSignService.getInstance(SignInOutCameraActivity.this).uploadInOutSign(inOut);
							log.append( "-- 签出保存成功_outId = " + _outId)
								.append("  fileId =" ).append(inOut.getFileId() )
								.append("  filePath=").append(inOut.getFilePath());
							
							ToastUtil.showToast(SignInOutCameraActivity.this, Toast.LENGTH_SHORT, 
									getResources().getString(R.string.sing_in_out_photoupload));
						}
						//开启定轨服务
						openTraceService(signInOut.getSignType());
						finish();
					}
					MyLog.print(SignInOutCameraActivity.this, log.toString());
				} catch (Exception e) {
					MyLog.print(SignInOutCameraActivity.this, "调用上传签到接口失败");
					ToastUtil.showToast(
							SignInOutCameraActivity.this, Toast.LENGTH_SHORT,
							getResources().getString(R.string.toast_hand_fail)
						);
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				MyLog.print(SignInOutCameraActivity.this, "调用上传签到接口失败");
				Toast.makeText(SignInOutCameraActivity.this,
						getResources().getString(R.string.toast_hand_fail),
						Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	 
	/**
	 * 是否开启定轨服务 如果设置了根据签到签退自动开关才进行开关
	 */
	private void openTraceService(SignType type){
		// Nothing changes unless the sign-in/out trace option is on and the application has a
		// trace helper. The current state is read from a new TraceSpUtil; sign-in only starts a
		// stopped service, and sign-out only stops a running one.
		if(type != null){
			boolean openLocation = new InOutTraceSpUtil(this).inOutTraceopen();
			if(openLocation){
				TraceSpUtil spUtil = application.getTraceSpUtil();
				if(spUtil != null){
					boolean traceService = new TraceSpUtil(application).traceOpen();
					switch (type) {
					case signIn:
						if(!traceService){
							spUtil.startTraceService("SignInOutCameraActivity openTraceService()");
						}
						break;
					case signOut:
						if(traceService){
							spUtil.stopTraceService("SignInOutCameraActivity openTraceService()");
						}
						break;
					default:
						break;
					}
				}
			}
		}
		
	}
	
}
