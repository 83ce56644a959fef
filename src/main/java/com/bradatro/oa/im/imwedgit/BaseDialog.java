/*
 * Base for the app's dialogs. The constructor applies the Transparent style, and onCreate defers
 * view building to a subclass's createView. showD shows the dialog, then sizes its window as a
 * fraction of the screen and makes the back key dismiss it.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.bradatro.oa.R;

/**
 * 对话框基类
 */
public abstract class BaseDialog extends Dialog
{
    public BaseDialog(Context context)
    {
        super(context,R.style.Transparent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Runs after super.onCreate, so subclasses set their content view here.
        createView();
    }
    /**
     * 创建视图
     */
    protected abstract void createView();
    
    /**
     * 宽度为屏幕的82%
     */
    public void showD()
    {
        showD(0.82, 0);
    }
    
    /**
     * 铺满全屏
     */
    public void showInFullScreen()
    {
        showD(1, 1);
    }
    
    /**
     * A scale of 0 or less leaves that dimension as the window had it. For example, showD(0.82, 0)
     * on a screen 1080 pixels wide sets the width to 885 and keeps the height.
     */
    public void showD(double widthScale, double heightScale)
    {
        // A non-cancelable dialog ignores outside touches and the default back cancel. The key
        // listener below brings back back-key dismissal.
        setCancelable(false);
        show();
        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (widthScale > 0)
        {
            lp.width = (int)(display.getWidth() * widthScale); // 设置宽度
        }
        
        if (heightScale > 0)
        {
            lp.height = (int)(display.getHeight() * heightScale); // 设置高度
        }
        
        getWindow().setAttributes(lp);
        setOnKeyListener(new OnKeyListener()
        {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event)
            {
                
                if (keyCode == KeyEvent.KEYCODE_BACK) // 返回键关闭对话框
                {
                    
                    dismiss();
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });
    }
    
    /**
     * 隐藏对话框
     */
    public void dismissD()
    {
        // Dismisses only while showing, so a repeated call does nothing.
        if (this != null && isShowing())
        {
            dismiss();
        }
    }
}
