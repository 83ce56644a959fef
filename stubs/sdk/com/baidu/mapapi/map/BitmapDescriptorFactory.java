// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: makes marker images.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(view);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
