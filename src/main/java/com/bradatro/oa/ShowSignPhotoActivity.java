/*
 * Displays a local image file whose path arrives in the "mImgUrl" extra. An empty path shows only
 * a toast. Otherwise the layout is set and the file is loaded into the ImageView, with a toast and
 * log entry if the file is missing. setImage can build an EXIF-rotated copy in mBitmap, which
 * onDestroy recycles.
 */
package com.bradatro.oa;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/** 
 * @Function: 显示签章/照片
 * */
public class ShowSignPhotoActivity extends BaseActivity {

	private Bitmap mBitmap;
	private ImageView imageView;
	private String mImgUrl;
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		OaApplication application = (OaApplication)getApplication();
		mImgUrl = getIntent().getStringExtra("mImgUrl");
		
	    // With an empty or null path, only a toast is shown and no layout is set.
	    if (TextUtils.isEmpty(mImgUrl)) {
			Toast.makeText(ShowSignPhotoActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
		}else{
			setContentView(R.layout.activity_showsignphoto);
			imageView = (ImageView)findViewById(R.id.ShowSignPhotoActivity_imageView1);
			showImg(mImgUrl);
		}
	}

	/**
     * 显示的图片
     */
    private void setImage(String mImageCaptureUri) {
    	ExifInterface exif = null;
        try {
            exif = new ExifInterface(mImageCaptureUri);
        } catch (IOException e) {
        }
        
        // Maps EXIF orientation to an angle: ROTATE_90, ROTATE_180 and ROTATE_270 give 90, 180 and
        // 270. Any other value, including the -1 default for a missing tag, gives 0.
        int orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, -1);

        int angle = 0;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            angle = 90;
        } 
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            angle = 180;
        } 
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            angle = 270;
        }

        File f=new File(mImageCaptureUri);
		if (f.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
			Matrix mat = new Matrix();
	        int w = bitmap.getWidth();
	        int h = bitmap.getHeight();
	        mat.setRotate(angle);
	        // The decoded image is redrawn through the rotation matrix with filtering, so a
	        // 400x300 image at angle 90 becomes 300x400. The result is kept in mBitmap for
	        // onDestroy.
	        mBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mat, true);
		}
    }
    
    private void showImg(String picPath){
    	try{
	    	File file = new File(picPath);
			if (file.exists()) {
				// setImageURI decodes the file itself; mBitmap plays no part here.
				imageView.setImageURI(Uri.fromFile(file));
			} else {
				Toast.makeText(ShowSignPhotoActivity.this, "找不到照片！", Toast.LENGTH_SHORT).show();
				Log.w("syrenia", "showPicture - pic file is not exist!");
			}
	    }catch(Exception e){
	    	
	    }
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the rotated bitmap only if one was made and has not been recycled already.
		if(mBitmap != null && !mBitmap.isRecycled()){
    		mBitmap.recycle();
        }
	}

}
