/*
 * Grid view whose items are reordered by a long press and a drag. ACTION_DOWN records the raw
 * touch point. The long-click listener then snapshots the pressed cell, adds an enlarged copy as
 * an overlay window centred there and calls start. Each move shifts the overlay and, when the
 * finger enters another cell, reports the old and new positions to onRearrange. Lifting or
 * cancelling calls finishChange and removes the overlay. The listener only gets events, so moving
 * the adapter's data is up to it, and it must be registered before any long press.
 */
package com.eltetec.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class DragGridView extends GridView {

	private static final String LOG_TAG = "DragGridView";

	/**
	 * 拖动图片的放大系数
	 */
	private static final float AMP_FACTOR = 1.2f;

	/**
	 * Tag values on the overlay that record whether it is currently added to the window manager,
	 * so it is neither added twice nor removed when absent.
	 */
	private static final int DRAG_IMG_SHOW = 1;
	private static final int DRAG_IMG_NOT_SHOW = 0;

	/**
	 * True from the long press until lift or cancel, and the move and up handling act only while
	 * it is set.
	 */
	private boolean isViewOnDrag = false;

	/**
	 * 上一次和当前拖动经过的位置
	 */
	private int preDraggedOverPositon = -1;
	/**
	 * Holds -1 when the touch is over no item, which is pointToPosition's invalid position.
	 */
	private int currDraggedPosition = -1;
	private OnRearrangeListener onRearrangeListener;
	/**
	 * 拖动时跟随手指显示在屏幕上的图片
	 */
	private ImageView dragImageView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragImageViewParams;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, used to place the overlay when the long
	 * press fires.
	 */
	private int downRawX, downRawY;

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DragGridView(Context context) {
		super(context);
		initView();
	}

	/**
	 * 注册重新排列的监听器
	 * 
	 * @param listener
	 */
	public void setOnRearrangeListener(OnRearrangeListener listener) {
		this.onRearrangeListener = listener;
	}

	public void initView() {
		// Every constructor calls this, so long presses always start a drag.
		setOnItemLongClickListener(onLongClickListener);
		dragImageView = new ImageView(getContext());
		dragImageView.setTag(DRAG_IMG_NOT_SHOW);
		dragImageViewParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
	}

	/**
	 * 长按时截取该项的图片，放大后显示在按下的位置，开始拖动
	 */
	private AdapterView.OnItemLongClickListener onLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent,
				View currentFocusedView, int currentFocusedPosition, long id) {

			preDraggedOverPositon = currentFocusedPosition;

			// Dropping the old cache makes the snapshot show the cell's current look.
			currentFocusedView.destroyDrawingCache();
		   
			currentFocusedView.setDrawingCacheEnabled(true);
			Bitmap dragBitmap = Bitmap.createBitmap(currentFocusedView.getDrawingCache());

			dragImageViewParams.gravity = Gravity.LEFT | Gravity.TOP;
			dragImageViewParams.width = (int) (AMP_FACTOR * dragBitmap
					.getWidth());
			dragImageViewParams.height = (int) (AMP_FACTOR * dragBitmap
					.getHeight());
			// Example: a touch at raw x 500 with a 200-pixel bitmap gives a width of 240 and x =
			// 500 - 120 = 380, centring the overlay on the finger.
			dragImageViewParams.x = downRawX - dragImageViewParams.width / 2;
			dragImageViewParams.y = downRawY - dragImageViewParams.height / 2;
			// The overlay takes neither touches nor focus, so motion events keep reaching the
			// grid.
			dragImageViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			dragImageViewParams.format = PixelFormat.TRANSLUCENT;
			dragImageViewParams.windowAnimations = 0;

			// Removes an overlay left from an earlier drag before adding the new one.
			if ((Integer) dragImageView.getTag() == DRAG_IMG_SHOW) {
				windowManager.removeView(dragImageView);
				dragImageView.setTag(DRAG_IMG_NOT_SHOW);
			}
			dragImageView.setImageBitmap(dragBitmap);
			windowManager.addView(dragImageView, dragImageViewParams);
			dragImageView.setTag(DRAG_IMG_SHOW);

			isViewOnDrag = true;
			// Returning true consumes the long press.
			onRearrangeListener.start(currentFocusedPosition);
			return true;
		}
	}; // onItemLongClick

	/**
	 * 拖动时移动图片，经过新的项时通知交换位置，抬起时结束拖动
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downRawX = (int) ev.getRawX();
			downRawY = (int) ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isViewOnDrag) {
			// The overlay is placed with raw screen coordinates, while pointToPosition below uses
			// coordinates local to the grid.
			dragImageViewParams.x = (int) (ev.getRawX() - dragImageView
					.getWidth() / 2);
			dragImageViewParams.y = (int) (ev.getRawY() - dragImageView
					.getHeight() / 2);
			windowManager.updateViewLayout(dragImageView, dragImageViewParams);
			currDraggedPosition = pointToPosition((int) ev.getX(),
					(int) ev.getY());
			// Fires once for each cell entered, and staying in one cell or over a gap sends
			// nothing.
			if (currDraggedPosition != -1
					&& currDraggedPosition != preDraggedOverPositon) {
				onRearrangeListener.onRearrange(preDraggedOverPositon,
						currDraggedPosition);
				preDraggedOverPositon = currDraggedPosition;
			}
		} else if ((ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) && isViewOnDrag) {
			onRearrangeListener.finishChange();
			if ((Integer) dragImageView.getTag() == DRAG_IMG_SHOW) {
				windowManager.removeView(dragImageView);
				dragImageView.setTag(DRAG_IMG_NOT_SHOW);
			}
			isViewOnDrag = false;
		}

		// Every event also goes on to GridView, so scrolling and item handling keep working.
		return super.onTouchEvent(ev);
	}

	public interface OnRearrangeListener {

		/**
		 * 开始拖动
		 * 
		 * @param draggedOverPosition
		 */
		public abstract void start(int draggedOverPosition);
		/**
		 * 拖动完成
		 */
		public abstract void finishChange();

		/**
		 * 通知交换位置
		 * 
		 * @param oldPos
		 *            上一次经过的位置
		 * @param newPos
		 *            当前经过的位置
		 */
		public abstract void onRearrange(int oldPos,int newPos);
	}
}
