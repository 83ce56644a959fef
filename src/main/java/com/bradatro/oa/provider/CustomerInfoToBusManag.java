package com.bradatro.oa.provider;

/**
 * 业务管理中客户的跟进信息
 */
public class CustomerInfoToBusManag {
}
