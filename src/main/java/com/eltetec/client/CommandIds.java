/*
 * Integer command codes collected as interface constants, so any implementing or importing class
 * can use them directly.
 */
package com.eltetec.client;

public interface CommandIds {
	int BIND_SESSION = 1;
	int AJAX = 255;
	int GET_MY_CHAT_GROUP = 100;
	int GET_GROUP_MEMBER = 101;
	
	int  GET_OFFLINE_TASK_MSG_NEW= 60;
	int  GET_OFFLINE_NOTICE_MSG_NEW= 61;
	int  GET_OFFLINE_CT_MSG_NEW =62;
	int  GET_OFFLINE_BPM_MSG_NEW = 63;
	int  GET_OFFLINE_CUSTOMER_CHAT_MSG_NEW = 64;
	int  GET_OFFLINE_COMP_CHAT_MSG_NEW = 65;
	int  GET_TASK_MSG =54;
	int  GET_NOTICE_MSG =53;
	int  GET_CT_MSG = 55;
	
	int GET_BPM_MSG = 52;
	int GET_INTER_MSG = 56;
	
    int UPLOAD_GEO_TRACE_LOG = 150;
    int GET_GEO_TRACE_LOG = 151;
    int REPORT_LOCATION=152;
    
    
    int GET_IM_FILE_PATH = 160;


    /**
     * These reuse 100 and 101, the values of GET_MY_CHAT_GROUP and GET_GROUP_MEMBER, so a
     * comparison by value matches either name.
     */
    int GET_READ_ONLY_MSG = 100;
    int GET_READ_ONLY_MSG2 = 101;
}
