package com.eltetec.functions.sign;

import com.eltetec.utils.StringValue;

/**
 * 签到状态
 */
public enum ImSignStateEnum {

    /**
     * 正在上传位置
     */
    @StringValue("正在上传位置")
    init,
    /**
     * 正在传照片
     */
    @StringValue("正在传照片")
    finish_load_coord,
    /**
     * 签到记录已上传
     */
    @StringValue("签到记录已上传")
    finish,
    /**
     * 签到记录上传错误
     */
    @StringValue("签到记录上传错误")
    error;

}
