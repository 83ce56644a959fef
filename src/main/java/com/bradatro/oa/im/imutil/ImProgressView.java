/*
 * Plays an animated raw resource in a loop. The resource is decoded once into a Movie, and each
 * onDraw draws the frame at the time elapsed since the first draw, modulo the duration, then calls
 * invalidate to request the next frame.
 */
package com.bradatro.oa.im.imutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.bradatro.oa.R;

public class ImProgressView extends View{

	private Movie movie;
	private long movieStart;
	
	public ImProgressView(Context context,AttributeSet attrs){
		super(context,attrs);
		try{
			movie = Movie.decodeStream(getResources().openRawResource(R.drawable.pro));
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		try{
			long curTime = SystemClock.uptimeMillis();
			if(movieStart == 0){
				movieStart = curTime;
			}
			if(movie != null){
				int duraction = movie.duration();
				// A zero duration makes this modulo throw, and the catch swallows it, so nothing
				// is drawn.
				int relTime = (int)((curTime-movieStart)%duraction);
				movie.setTime(relTime);
				movie.draw(canvas, 0f,0f);
				invalidate();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDraw(canvas);
		
	}

}
