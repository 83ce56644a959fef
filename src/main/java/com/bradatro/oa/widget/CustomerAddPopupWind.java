/*
 * Shows a full-width bottom popup where the user chooses between typing a customer in by hand and
 * entering one from a business-card scan. The constructor inflates customer_add_popwindow and
 * gives both choice buttons to the caller's listener. The cancel button, or a finished touch above
 * the pop_layout panel, dismisses the popup. The popup is focusable, wraps its content height and
 * animates with popuStyle.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bradatro.oa.R;

/********************************
 * @description 该PopupWindow封装了手动输入客户信息，从名片扫描录入
*******************************/
public class CustomerAddPopupWind extends PopupWindow {
    private Button         btn_take_input;
    private Button         btn_pick_nameCard;
    private Button         btn_take_cancle;
    private View           mMenuView;

    public CustomerAddPopupWind(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.customer_add_popwindow, null);
        btn_take_input = (Button) mMenuView.findViewById(R.id.btn_take_input);
        btn_pick_nameCard = (Button) mMenuView.findViewById(R.id.btn_take_namecard);
        btn_take_cancle = (Button) mMenuView.findViewById(R.id.btn_take_cancle);
        // 设置按钮监听
        btn_take_input.setOnClickListener(itemsOnClick);
        // Both choice buttons share one listener, so the caller tells them apart by view id:
        // btn_take_input or btn_take_namecard.
        btn_pick_nameCard.setOnClickListener(itemsOnClick);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popuStyle);
        btn_take_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // pop_layout's top is measured inside mMenuView, the same space as event.getY()
                // for a listener on mMenuView. With a panel top of 400 px, a tap released at y =
                // 120 dismisses the popup, while one at y = 500 keeps it open.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if(event.getAction()== MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                // Consuming the event is what lets the ACTION_UP of the same gesture reach this
                // listener. Returning false on ACTION_DOWN would stop the rest of the gesture from
                // arriving here, so the dismiss check would never run.
                return true;
            }
        });
    }

}
