/*
 * Shows the picture named by the "url" extra in a crop view locked to a square ratio. The confirm
 * button saves the cropped bitmap to a new file named from the current time and returns its
 * absolute path as "cropUrl" with RESULT_OK. A missing or empty url shows a failure toast and
 * finishes, and any exception during setup shows the same toast.
 */
package com.eltetec.widgets.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.eltetec.res.R;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowCutIconActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			//防止路径错误
			if(!getIntent().hasExtra("url") || 
					TextUtils.isEmpty(getIntent().getStringExtra("url"))){
				ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			
			setContentView(R.layout.activity_show_cut_icon);
			
			final CropImageView cropImageView=(CropImageView) findViewById(R.id.CropImageView);
			
			//图片旋转90度
			cropImageView.rotateImage(90);
			
			//固定裁剪区域比例
			cropImageView.setFixedAspectRatio(true);
			
			//裁剪比例为正方形
			cropImageView.setAspectRatio(80,80);
			
			//载入图片 ,注意设置最多显示范围,这样可以防止内存溢出
			cropImageView.setImageBitmap(BitmapUtil.createImageThumbnail(getIntent().getStringExtra("url"),
					1*1024*1024,false));
					
			Button btn=(Button) findViewById(R.id.sure);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FileOutputStream out=null;
					try {
						File file =null;
						Bitmap bitmap=cropImageView.getCroppedImage();
						// The name has second resolution, so two crops in the same second map to
						// the same file name.
						String name =new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
						file=application.getFileService().creatImPhotoSendFile(name+".jpg");
						out=new FileOutputStream(file);
						//回传保存成png  保证透明度
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						// The result is set only when a non-empty file was written; the caller's
						// own intent is reused to carry "cropUrl" back.
						if(file.exists() && file.length()>0){
							Intent data=getIntent();
							data.putExtra("cropUrl", file.getAbsolutePath());
							setResult(RESULT_OK,data);
						}else{
							ToastUtil.showToast(ShowCutIconActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(ShowCutIconActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
						finish();
					}finally{
						// The stream is closed and the activity finished here even on success, so
						// setResult has to happen before this block.
						try{
							out.flush();
							out.close();
							finish();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
		}
	}

}
