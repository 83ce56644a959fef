package com.eltetec.services.message.businesstype;

/**
 * 客服消息
 * 
 * 
 *
 */
public interface BusCusSvcType {
    /**
     * 客户名称
     */
    public final static int BUS_GXSERVICE_ATTR_CUSTOMER_NAME = 201;
    /**
     * 联系方式
     */
    public final static int BUS_GXSERVICE_ATTR_CUSTOMER_PHONE = 202;
    /**
     * 公司编号
     */
    public final static int BUS_GXSERVICE_ATTR_CUSTOMER_COMPANY_NUM = 203;
    /**
     * 公司名称
     */
    public final static int BUS_GXSERVICE_ATTR_CUSTOMER_COMPANY_NAME = 204;

   
}
