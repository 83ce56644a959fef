/*
 * Lists the chat action types, each tagged through EnumEntity with a Chinese label such as file,
 * photo, camera, location, task and notice actions. A group of workflow actions follows, and a
 * help entry comes last.
 */
package com.bradatro.oa.im.imenum;

import com.bradatro.oa.enums.EnumEntity;

public enum ChatTypeEnum {

    /**
     * The EnumEntity string is the only text tied to each constant; code that switches or compares
     * uses the constant itself.
     */
    @EnumEntity("文件")
    type_file,
    @EnumEntity("图片")
    type_photo,
    @EnumEntity("拍照")
    type_camera,
    @EnumEntity("我在这")
    type_send_location,
    @EnumEntity("你在哪")
    type_ask_location,
    @EnumEntity("数据库")
    type_send_databases,
    @EnumEntity("关闭")
    type_task_close,
    @EnumEntity("申请关闭")
    type_task_queraclose,
    @EnumEntity("发任务")
    type_task_sned,
    @EnumEntity("邀请同事")
    type_task_invite,
    @EnumEntity("扫一扫")
    type_task_code,
    @EnumEntity("发通知")
    type_send_notification,
    @EnumEntity("关闭通知")
    type_close_notification,

    /**
     * The constants from here to bpm_cancel are workflow actions (approve, handle, return, modify,
     * notify, void), with TravReimburse placed between them.
     */
    @EnumEntity("审批")
    bpm_approval,
    @EnumEntity("处理")
    bpm_handle,
    @EnumEntity("退回")
    bpm_return,
    @EnumEntity("修改")
    bpm_modify,
    @EnumEntity("知会")
    bpm_participants,
    /**
     * 行程标签报销
     **/
    @EnumEntity("行程/签到")
    TravReimburse,
    @EnumEntity("作废")
    bpm_cancel,

    @EnumEntity("更多帮助")
    Gx_Service_and_Help


}
