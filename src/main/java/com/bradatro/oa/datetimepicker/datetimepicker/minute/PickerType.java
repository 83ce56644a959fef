/*
 * Selects which dialog wheels are hidden; USED_TIME also limits hours to 0-7.
 */
package com.bradatro.oa.datetimepicker.datetimepicker.minute;

public enum PickerType{
    DATE, DATE_TIME, TIME,/*已用时长年月日隐藏，时下拉为0-7个小时*/USED_TIME

}
