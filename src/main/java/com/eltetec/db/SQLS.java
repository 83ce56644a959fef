/*
 * Holds two fixed batches of SQL statement strings over the same set of local tables, as public
 * static arrays that other code can run one statement at a time. The first batch empties most
 * tables. It keeps zone entries in RECENT_CHAT and repoints their SID from the legacy host to the
 * primary one. The second batch moves every row whose SID names the primary host on port 8900 to
 * port 8950. Nothing here executes them, so execution order, transactions and error handling are
 * decided by whatever code iterates the arrays.
 */
package com.eltetec.db;

/**
 * Declares only the two array fields; each element is one complete statement ending in its own
 * semicolon, so a caller can hand them to the database one at a time in array order.
 */
public class SQLS {
		
		/**
		 * Runs in array order: FUNCTION is emptied first, then RECENT_CHAT zone rows whose SID is
		 * 'legacy.server.example:8900' are rewritten to 'primary.server.example:8900', then every
		 * RECENT_CHAT row whose TYPE_ID is not 'ZONE' is deleted. The update and that delete touch
		 * disjoint rows, so zone history survives with its new SID; rows whose TYPE_ID is NULL
		 * also survive, because NULL <> 'ZONE' is not true in SQL. Every other listed table is
		 * emptied with no WHERE clause. WEB_APP, WEB_APP_DOWNLOAD_TAG and WEB_APP_FUN appear in
		 * sql_update_port but not here, so their rows are kept.
		 */
		public static String[] sql_remove = {
			" DELETE from FUNCTION  ;",	
			" UPDATE RECENT_CHAT  SET SID = 'primary.server.example:8900' where SID = 'legacy.server.example:8900' AND TYPE_ID ='ZONE' ; ",	
			" DELETE from RECENT_CHAT WHERE TYPE_ID <> 'ZONE' ;",			
			" DELETE from HANDLED_NOTIFICATION  ;",
		  " DELETE from CONTACT  ;",
		  " DELETE from MESSAGE_PROPS  ;",
		  " DELETE from MESSAGE_CONTENT  ;",
		  " DELETE from CRM_CUSTOMER  ;",
		  " DELETE from CRM_CONTACT  ;",
		  " DELETE from CRM_PERSONAL_CONTACT  ;",
		  " DELETE from CRM_CUSTOMER_AREA  ;",
		  " DELETE from CRM_CUSTOMER_INDUSTRY  ;",
		  " DELETE from CRM_CUSTOMER_LEVEL  ;",
		  " DELETE from CRM_CUSTOMER_OWNER_SHIP  ;",
		  " DELETE from CRM_CUSTOMER_SALE_VOLUME  ;",
		  " DELETE from CRM_CUSTOMER_SCALE  ;",
		  " DELETE from CRM_CUSTOMER_SOURCE  ;",
		  " DELETE from CRM_CUSTOMER_STATUS  ;",
		  " DELETE from CRM_CUSTOMER_TYPE  ;",
		  " DELETE from CRM_FOLLOWUP_METHOD  ;",
		  " DELETE from GROUP_INFO  ;",
		  " DELETE from GROUP_MEMBER  ;",
		  " DELETE from CONTACT_ICON  ;",
		  " DELETE from IM_NEW_FRIEND  ;",
		  " DELETE from NEW_FRIEND_CONTACTS  ;",
		  " DELETE from IM_SIGN  ;",
		  " DELETE from NOTICE_CHAT  ;",
		  " DELETE from NOTICE_USER  ;",
		  " DELETE from TASK_INFO  ;",
		  " DELETE from IM_LOCATION  ;",
		  " DELETE from OUTGOING_FILE_TRANSFER  ;",
		  " DELETE from DOWNLOAD_FILE_TRANSFER  ;",
		  " DELETE from SIGN_INOUT  ;",
		  " DELETE from SIGN  ;",
		  " DELETE from PLAN_REMIND  ;",
		  " DELETE from RECORD_TIME_FILE  ;",
		  " DELETE from RECORD_TIME  ;",
		  
		  " DELETE from ZONE_REPLY  ;",
		  " DELETE from ZONE_INFO  ;",
		  " DELETE from ZONE_FILE  ;",
		  " DELETE from ZONE_UNREAD_MSGIDS  ;",
		  
		  " DELETE from ACCOUNT_INFO  ;",
		  " DELETE from CRM_CONTACTCARD  ;",
		  " DELETE from CONTACT_GROUP  ;",
		  " DELETE from PERSONAL_CONTACT_MEMBERS  ;",
		  " DELETE from SINGLE_OUTGOING_FILE_TRANSFER  ;",
		  " DELETE from INTER_ENT_ACCOUNT  ;",
		  " DELETE from INTER_ENT_ACCOUNT_FUN  ;",
		  " DELETE from INTER_ENT_PERM  ;",
		  " DELETE from FUNCTION_INDEX  ;"
		};
		
		/**
		 * Each entry changes one table's SID from 'primary.server.example:8900' to
		 * 'primary.server.example:8950', touching only rows that match the old value exactly, so a
		 * second run finds nothing to change unless new 8900 rows were written in between.
		 * Example: a RECENT_CHAT zone row with SID 'legacy.server.example:8900' becomes
		 * 'primary.server.example:8900' through sql_remove, and if this batch runs afterwards it
		 * ends at 'primary.server.example:8950'. If this batch runs first, that row stays on port
		 * 8900. Tables are listed alphabetically and include the three WEB_APP tables that
		 * sql_remove leaves intact.
		 */
		public static String[] sql_update_port = {
			" UPDATE ACCOUNT_INFO  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CONTACT  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CONTACT_GROUP  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CONTACT_ICON  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CRM_CONTACT  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CRM_CONTACTCARD  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CRM_CUSTOMER  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CRM_CUSTOMER_AREA  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CRM_CUSTOMER_INDUSTRY  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CRM_CUSTOMER_LEVEL  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CRM_CUSTOMER_OWNER_SHIP  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CRM_CUSTOMER_SALE_VOLUME  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CRM_CUSTOMER_SCALE  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CRM_CUSTOMER_SOURCE  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CRM_CUSTOMER_STATUS  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CRM_CUSTOMER_TYPE  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CRM_FOLLOWUP_METHOD  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE CRM_PERSONAL_CONTACT  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE DOWNLOAD_FILE_TRANSFER  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE FUNCTION  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE FUNCTION_INDEX  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE GROUP_INFO  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE GROUP_MEMBER  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE HANDLED_NOTIFICATION  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE IM_LOCATION  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE IM_NEW_FRIEND  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE IM_SIGN  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE INTER_ENT_ACCOUNT  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE INTER_ENT_ACCOUNT_FUN  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE INTER_ENT_PERM  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE MESSAGE_CONTENT  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE MESSAGE_PROPS  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE NEW_FRIEND_CONTACTS  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE NOTICE_CHAT  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE NOTICE_USER  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE OUTGOING_FILE_TRANSFER  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE PERSONAL_CONTACT_MEMBERS  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE PLAN_REMIND  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE RECENT_CHAT  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE RECORD_TIME  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE RECORD_TIME_FILE  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE SIGN  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE SIGN_INOUT  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE SINGLE_OUTGOING_FILE_TRANSFER  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE TASK_INFO  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE WEB_APP  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE WEB_APP_DOWNLOAD_TAG  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE WEB_APP_FUN  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE ZONE_FILE  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE ZONE_INFO  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE ZONE_REPLY  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " ,
			" UPDATE ZONE_UNREAD_MSGIDS  SET SID = 'primary.server.example:8950' where SID = 'primary.server.example:8900' ; " 
		};
}
