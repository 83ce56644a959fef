/*
 * Opens ImageShowActivity at a given position in a list of image paths, passed as the extras
 * "image_urls" and "image_index".
 */
package com.eltetec.utils.album.showimage;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ShowImgUtil {
	/**
	 * 显示指定的图片
	 *
	 * @param mContext 上下文
	 * @param sIndex 显示的图片index
	 * @param path 显示的list<String>
	 */
	public static void show(Context mContext, int sIndex, List<String> path){
		  Intent intent = new Intent();
	      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // 从ApplicationContext启动Activity需要新任务
	      intent.setClass(mContext,ImageShowActivity.class);
	      // Copied into an ArrayList because putStringArrayListExtra takes only that type; a null
	      // path list throws here.
	      ArrayList<String> arrayList=new ArrayList<String>();
	      for (String s : path) {
	    	  arrayList.add(s);
		}
	     
	      intent.putStringArrayListExtra("image_urls",arrayList);
	      intent.putExtra("image_index",sIndex);
	      mContext.getApplicationContext().startActivity(intent);		
	}
}
