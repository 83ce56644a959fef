/*
 * Supplies contact icons to ImageViews and to callers that want a Bitmap. It looks first in
 * IconCash's in-memory lookup, then falls back to getIconFromCard and stores that result back with
 * put. It also records which contact each ImageView was last asked to show. A display task posted
 * for an earlier request can then see that the view now belongs to another contact and show the
 * default icon instead. The shared instance comes from OaApplication.
 */
package com.bradatro.oa.im.imiconmanage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class IconLoader implements IOaInterface{
	
    private IconCash iconCash;
    
    /**
		 * key ImagView<br>
		 * value id<
		 */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap (new WeakHashMap<ImageView, String>());
    
    public IconLoader(Context context){
    	iconCash = new IconCash(context);
    }
    
    public IconCash getIconCash(){
    	return iconCash;
    }
    
    
    /**
     * 获取IconLoader的实例化对象
     * @param activity
     * @return
     */
    public static IconLoader getInstace(Activity activity){
    	OaApplication mApp=(OaApplication)activity.getApplication();
    	IconLoader loader = mApp.getIconLoader();
    	return loader;
    }
    
    /**
     * 指定imageView头像
     * @param activity
     * @param imNumber
     * @param imageView
     */
    public void RequestIcon(Activity activity,String imNumber,ImageView imageView){
    	// 262144 is the maxNumOfPixels bound passed on to getIconFromCard, the same value
    	// requestIcon uses.
    	RequestIcon(activity, imNumber, imageView, 262144);
    }
    
    public void RequestIcon(Activity activity,String imNumber,ImageView imageView,int maxNumOfPixels){
    	try{
    	    // The view's entry is recorded before the lookup, so the latest request for a view is
    	    // the one imageViewReused compares against.
    	    imageViews.put(imageView, imNumber);
    		Bitmap softBitmap = iconCash.get(imNumber);
    		// On a hit the bitmap is set directly on the caller's thread. On a miss the loaded
    		// bitmap is posted to the UI thread through BitmapDisplayer.
    		if(softBitmap != null){
    			imageView.setImageBitmap(softBitmap);
    		}else{
    			Bitmap cardBitmap = iconCash.getIconFromCard(activity,imNumber,maxNumOfPixels);    			
    			iconCash.put(imNumber, cardBitmap);
    			BitmapDisplayer displayer = new BitmapDisplayer(activity,cardBitmap,imageView,imNumber);
    			activity.runOnUiThread(displayer);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Returns the cached or card bitmap. If both are null or an exception is thrown, it decodes
     * R.drawable.icon_default instead.
     */
    public Bitmap requestIcon(Activity activity, String imNumber){
    	boolean flag = false;
    	Bitmap bitmap = null;
    	try{
    		Bitmap softBitmap = iconCash.get(imNumber);
    		if(softBitmap != null){
    			bitmap = softBitmap;
    		}else{
    			int maxNumOfPixels = 262144;
    			Bitmap cardBitmap = iconCash.getIconFromCard(activity,imNumber,maxNumOfPixels);    			
    			iconCash.put(imNumber, cardBitmap);
    			bitmap = cardBitmap;
    		}
    		if(bitmap != null){
    			flag = true;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		// Because this return is in finally, the method returns a bitmap even after an
    		// exception: the default icon whenever flag is false.
    		if(flag){
    			return bitmap;
    		}else{
    			return BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_default);
    		}
    	}
    }
    
    /**
     * Returns true when the view has no entry or its entry names a different id. For example, if a
     * view is requested for "A" and then for "B", the displayer for "A" sees "B" and treats the
     * view as reused.
     */
    boolean imageViewReused(ImageView imageView,String id) throws Exception {
		String tag = imageViews.get(imageView);
		if (tag == null || !tag.equals(id))
			return true;
		return false;
    }
    
    class BitmapDisplayer implements Runnable
	{
		private Bitmap bitmap;
		private ImageView imageView;
		private String  id;
		private Activity activity;
		public BitmapDisplayer(Activity activity,Bitmap b, ImageView i,String s) {
			bitmap = b;
			imageView = i;
			id = s;
			this.activity = activity;
		}
		public void run()
		{
			try{
				// Either a reused view or a null bitmap gets the default icon, so a stale or
				// missing result never appears in the view.
				if(imageViewReused(imageView,id)||bitmap==null)
					imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_default));
				else
					imageView.setImageBitmap(bitmap);
				}catch(Exception e){
					e.printStackTrace();
				}
		}
	}
}
