/*
 * Holds an activity together with the same extra keys and request codes that `LoginPwdActivity`
 * defines for its verification screens; it has no members beyond the constructor.
 */
package com.eltetec.functions.login;

import android.app.Activity;

public class LoginVerifyService {
    private Activity activity;
    public static final String MOBILE = "mobile";// 手机号
    public static final String IM_NUMBER = "im_number";// 管信号
    public static final int CODE_FOR_RESET_PWD = 8001;// requestCode,用于重置密码界面
    public static final int CODE_FOR_VERIFY_MOBILE = 8002;// requestCode,用于验证手机号界面
    public static final int CODE_FOR_ALL = 8003;// requestCode,用于同时验证手机号与重置密码的界面

    public LoginVerifyService(Activity activity) {
        this.activity = activity;
    }

}
