/*
 * Gathers the app's shared constants in one interface: relative server paths that carry a command
 * in their "cmd" query, bare command names, absolute addresses, key names and connection-state
 * strings. Classes use them unqualified by implementing the interface, as GroupChatHandler does.
 * Every field is a compile-time String, int or boolean constant, so Java inlines its value into
 * each class that reads it; after changing a value, recompile all users or they keep the old one.
 * Many bare command names equal the cmd value inside a path constant, so those pairs must change
 * together.
 */
package com.bradatro.oa.interfaces;

abstract public interface IOaInterface {

    /**
     * The value has three n's, unlike the constant's name. Keep it exactly as it is, since
     * anything already keyed by this string is only found by the same string.
     */
    public static final String LOGINNAME = "loginnname";
    public static final String PWD = "pwd";
    public static final String SAVEPASS = "savepass";
    public static final String LOGTAG = "syrenia_log";
    /**
     * Follows the servlet convention for carrying a session id in the URL path. The id goes right
     * after the '=', and the whole piece sits after the path and before any '?' query. For
     * example, the login path plus this plus "ABC" gives "/mobi/login/login.ext;jsessionid=ABC".
     */
    public static final String APPEND_TOKEN = ";jsessionid=";
    /**
     * The same name as in APPEND_TOKEN but without its ';' and '=', for places that want the bare
     * name.
     */
    public static final String SESSION_ID = "jsessionid";
    public static final String SUCCESS = "success";
    /**
     * Absolute address ending in '/', so a file name can be appended directly. It does not build
     * on OA_SERVER_URL.
     */
    public static final String LOAD_NEW_APP = "http://app.oaserver.example/syrenia/apk/";
    public static final String ITEMS = "items";
    public static final String REMARK = "remark";
    public static final String TIME = "time";
    public static final String TOKEN = "token";
    public static final String TYPE = "type";
    public static final String MESSAGES = "messages";
    public static final String PHOTO = "photo";
    public static final String UPDATED_AT = "updated_at";
    public static final String DEPT_ID = "deptId";
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String PARENT_ID = "parentId";
    public static final String UPDATED_AT_END = "001";
    /**
     * Complete absolute address with its command already in the query string, so it needs no base
     * and no extra command.
     */
    public static final String CHECK_VERNAME = "http://app.oaserver.example/syrenia/mobi/support.ext?cmd=getApkVersionCode";
    /**
     * Absolute base ending in '/'. The relative paths in this interface begin with '/' and carry
     * no host of their own.
     */
    public static final String OA_SERVER_URL = "http://app.oaserver.example/";
    /**
     * Path with no query string; any command parameter is not part of the constant.
     */
    public static final String GET_OA_LOGIN = "/mobi/login/login.ext";
    // ---------sign_start------------------
    public static final String SIGNUPLOADPHOTO = "signUploadPhoto";
    /**
     * This name and the two around it equal the cmd values at the end of UPLOAD_PHOTOs,
     * SIGN_SET_LOCATIONs and OFFLINE_SIGN_SET_LOCATIONs. Changing one side without the other
     * breaks the match.
     */
    public static final String SIGNWITHOUTPHOTOOFFLINE = "signWithoutPhotoOffline";
    public static final String SIGNWITHOUTPHOTO = "signWithoutPhoto";
    // 上传照片
    public static final String UPLOAD_PHOTOs = "/mobi/sign/sign_mgr.ext?cmd=signUploadPhoto";
    // 设置地理坐标和名称
    public static final String SIGN_SET_LOCATIONs = "/mobi/sign/sign_mgr.ext?cmd=signWithoutPhoto";
    // 设置离线签到地理坐标和名称
    public static final String OFFLINE_SIGN_SET_LOCATIONs = "/mobi/sign/sign_mgr.ext?cmd=signWithoutPhotoOffline";
    // 获取Server端完成签到集合
    public static final String GET_SIGN_IN_OUT = "getSubordinatePersonSigns";
    // 获取Server端完成签到集合
    public static final String GET_LAST_LOGSs = "/mobi/sign/sign_mgr.ext";

    // --------tasks----start------------
    /**
     * 某一个节点的任务信息，或接取，或分配
     */
    public static final String LOAD_INBOX_TASK = "/mobi/psn/psnmgr.ext?cmd=getMyTaskWorks";
    /**
     * 委托
     */
    public static final String LOAD_PROMISE_TASK = "/mobi/psn/psnmgr.ext?cmd=promise";
    /**
     * 委派
     */
    public static final String LOAD_PRINCIPAL_TASK = "/mobi/psn/psnmgr.ext?cmd=getMyTasks";
    /**
     * 我能看到的任务
     */
    public static final String LOAD_SENDED_TASK = "/mobi/psn/psnmgr.ext?cmd=getMySendTasks";
    /**
     * The psnmgr paths from here on already end in "?cmd=name", so any further parameter must be
     * joined with '&', not '?'. For example, LOAD_TASK + "&id=7" gives
     * "/mobi/psn/psnmgr.ext?cmd=addTask&id=7".
     */
    public static final String LOAD_TASK = "/mobi/psn/psnmgr.ext?cmd=addTask";
    public static final String LOAD_UPDATE_TASK = "/mobi/psn/psnmgr.ext?cmd=updateTask";
    public static final String LOAD_DELETE_TASK = "/mobi/psn/psnmgr.ext?cmd=deleteTask";
    /**
     * Its cmd value, getTaskSummary, is the same string as LOAD_TASKSUMMARY.
     */
    public static final String LOAD_UNFINISH_TASK = "/mobi/psn/psnmgr.ext?cmd=getTaskSummary";
    public static final String LOAD_ROLL_OUT = "/mobi/psn/psnmgr.ext?cmd=forward";
    public static final String LOAD_GO_BACK = "/mobi/psn/psnmgr.ext?cmd=returnBack";
    public static final String LOAD_FORCE_CLOSE = "/mobi/psn/psnmgr.ext?cmd=terminate";
    public static final String LOAD_CLOSE = "/mobi/psn/psnmgr.ext?cmd=finish";
    public static final String LOAD_ASK_FORCLOSE = "/mobi/psn/psnmgr.ext?cmd=queryClose";
    /**
     * Its cmd value equals FINDMYMEMBER further down.
     */
    public static final String LOAD_SUBORDINATE_DATAs = "/mobi/psn/psnmgr.ext?cmd=findMyMember";
    public static final String LOAD_SUBORDINATE_CALENDAR_DATAs = "/mobi/psn/psnmgr.ext?cmd=getPersonalWorkItems";
    // 我的日历
    public static final String LOAD_MY_CALENDAR_DATAs = "/mobi/psn/psnmgr.ext?cmd=getDailyPlan";
    // 发送日历记录
    public static final String LOAD_MYCALENDER_PLAN_DATAs = "/mobi/psn/psnmgr.ext?cmd=addWorkItem";
    // 发送日历记录
    public static final String LOAD_MYCALENDER_PLAN_DATA2s = "/mobi/psn/psnmgr.ext?cmd=addWorkItemFull";
    // 发送日历记录
    public static final String LOAD_MYCALENDER_TEST_SUBMITs = "/mobi/psn/psnmgr.ext?cmd=testSubmitLate";
    // 发送日历记录
    public static final String LOAD_MYCALENDER_SUBMITs = "/mobi/psn/psnmgr.ext?cmd=submit";
    public static final String LOAD_MYCALENDER_SUBMIT_WORKs = "/mobi/psn/psnmgr.ext?cmd=submitWork";
    // 更新日历记录
    public static final String LOAD_UPDATE_WORKITEMs = "/mobi/psn/psnmgr.ext?cmd=updateWorkItem";
    // 完成日历记录
    public static final String LOAD_UPDATE_WORKITEM2s = "/mobi/psn/psnmgr.ext?cmd=finishWorkItem";
    // 更新日历记录
    public static final String LOAD_UPDATE_WORKITEM3s = "/mobi/psn/psnmgr.ext?cmd=updateWorkItemFull";
    // 删除日历记录
    public static final String LOAD_UPDATE_REMOVEWORKs = "/mobi/psn/psnmgr.ext?cmd=removeWorkItem";
    /**
     * Bare command names with no path form in this interface.
     */
    public static final String PERSONSIGNIN = "personSignIn";
    public static final String PERSONSIGNOUT = "personSignOut";

    // 多人分单
    public static final String LOAD_TASK_MULTI = "/mobi/psn/psnmgr.ext?cmd=addTaskMulti";
    // 改派
    public static final String LOAD_TO_FOLLOW_TASK = "/mobi/psn/psnmgr.ext?cmd=reassign";
    // 获取默认通知人
    public static final String LOAD_DEFAULT_NOTIFY = "/mobi/psn/psnmgr.ext?cmd=defaultNotify";

    // ----------tasks----end--------------

    // ---------contacts-----start---------
    public static final String GET_ALL_CONTACTS = "/mobi/contacts/contact_mgr.ext";
    /**
     * Uses the same servlet path as GET_ALL_CONTACTS, which has no query; this one adds the
     * emergency-contact command.
     */
    public static final String GET_EMERGENCT_CONTACTS = "/mobi/contacts/contact_mgr.ext?cmd=getEmergencyContact";

    /**
     * Ends with "id=", so the contact id is appended directly: adding "42" gives
     * "...cmd=getContactFullPhoto&id=42".
     */
    public static final String GET_FULL_PHOTO = "/mobi/contacts/get_full_photo.ext?cmd=getContactFullPhoto&id=";

    /**
     * Carries the same cmd value as GET_FULL_PHOTO, so the two differ only in the servlet path
     * segment.
     */
    public static final String GET_SMALL_PHOTO = "/mobi/contacts/get_small_photo.ext?cmd=getContactFullPhoto&id=";
    // ----------contacts----end-----------

    public static final String INDEX_SHARE = "http://m.shareapp.example/?sid=";
    public static final String IS_PHOTO_UPLOADED = "isPhotoUploaded";
    /**
     * Absolute address on a host other than OA_SERVER_URL's, so it is not joined to that base.
     */
    public static final String LOGIN_GET_ACCOUNTIDSTEP = "http://login.oaserver.example/login.ext";
    public static final String ISLEADER = "isLeader";
    public static final String EMP_NUM = "empNum";
    public static final String CHN_NAME = "chnName";
    public static final String ENG_NAME = "engName";
    public static final String USER_NAME = "userName";
    public static final String SEX = "sex";
    public static final String DEPTS = "depts";
    public static final String EMPS = "emps";
    public static final String PHONE_NUMBER = "phoneNumber";
    /**
     * Underscore-separated, unlike the camelCase MOBILE_PHONE_NUM below. The two are different
     * keys and are not interchangeable.
     */
    public static final String MOBILE_PHONE = "mobile_phone";
    public static final String MOBILE_PHONE_NUM = "mobilePhoneNum";
    public static final String OFFICE_PHONE_NUM = "officePhoneNum";
    public static final String EMAIL = "email";
    public static final String QQ_NUM = "qqNum";
    /**
     * Keep the value's spelling as it is; it is the literal key, whatever the name suggests.
     */
    public static final String UNEXSITUSERNAME = "unexsituserName";
    public static final String ISCHECKED = "ischecked";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String PLACE = "place";
    /**
     * A compile-time false constant: any branch guarded by it is dropped from the compiled class,
     * and switching it requires recompiling those classes.
     */
    public static final boolean TEST_MODE = false;
    /**
     * The customer_mgr paths from here on follow the same "?cmd=" pattern as the psnmgr ones, so
     * extra parameters join with '&'.
     */
    public static final String GET_LOAD_FOLLOWUP_DATAs = "/mobi/crm/customer_mgr.ext?cmd=addFollowup";
    public static final String UPDATE_FOLLOWUP_DATAs = "/mobi/crm/customer_mgr.ext?cmd=updateFollowup";
    public static final String UPDATE_FOLLOWUP_PHOTO_DATAs = "/mobi/crm/customer_mgr.ext?cmd=addFollowupPhoto";
    public static final String LOAD_CLIENT_DATAs = "/mobi/crm/customer_mgr.ext?cmd=addCustomer";
    public static final String LOAD_CONTACT_DATAs = "/mobi/crm/customer_mgr.ext?cmd=addContact";
    public static final String UPDATE_CLIENT_DATAs = "/mobi/crm/customer_mgr.ext?cmd=updateCustomer";
    public static final String LOAD_CLIENT_LOCATION_DATAs = "/mobi/crm/customer_mgr.ext?cmd=updateCustomerLocation";
    public static final String UPDATE_CONTACT_DATAs = "/mobi/crm/customer_mgr.ext?cmd=updateContact";
    /**
     * Both customize_mgr paths fix functionId=CRM_CUSTOMER in the query. Only the command part,
     * getEditItemConfig versus getColumnConfig, tells them apart.
     */
    public static final String LOAD_CUSTOMERMENULISTs = "/mobi/crm/customize_mgr.ext?cmd=getEditItemConfig&functionId=CRM_CUSTOMER";
    public static final String LOAD_CUSTOMERMENULIST_SHOWs = "/mobi/crm/customize_mgr.ext?cmd=getColumnConfig&functionId=CRM_CUSTOMER";
    /**
     * Holds exactly the same string as LOAD_CUSTOMERMENULIST_SHOWs, so the two are interchangeable
     * wherever only the value matters.
     */
    public static final String LOAD_CUSTOMER_SUNROR_MENULIST_SHOWs = "/mobi/crm/customize_mgr.ext?cmd=getColumnConfig&functionId=CRM_CUSTOMER";
    /**
     * 重复企业列表标记
     */
    public static final String COMPARE_CUSTOMERs = "/mobi/crm/customer_mgr.ext?cmd=findConfictCustomers";
    /**
     * 获取客户基础数据
     */
    public static final String GET_BASE_DATAs = "/mobi/crm/customer_mgr.ext?cmd=getBaseData";
    /**
     * 获取客户列表
     */
    public static final String GET_CRM_CLIENTs = "/mobi/crm/customer_mgr.ext?cmd=findMyCustomer";
    public static final String GET_SUBORDINATEFOLLOWUP_DATAs = "/mobi/crm/customer_mgr.ext?cmd=findMemberFollowup";
    public static final String GET_SUBORD_DAILY_FOLLOWUP_DATAs = "/mobi/crm/customer_mgr.ext?cmd=findMemberDailyFollowup";
    public static final String GET_FOLLOWUP_DATAs = "/mobi/crm/customer_mgr.ext?cmd=findMyFollowUp";
    public static final String GET_HISTORY_FOLLOWUP_DATAs = "/mobi/crm/customer_mgr.ext?cmd=findCustomerFollowup";
    public static final String LOAD_SUBORDINATECLIENT_DATAs = "/mobi/crm/customer_mgr.ext?cmd=findMemberCustomer";
    public static final String LOAD_SUBORDINATE_DAILYCUSTOMER_DATAs = "/mobi/crm/customer_mgr.ext?cmd=findMemberDailyCustomer";
    //教学资料信息请求
    public static final String GET_CRM_LECTURERs = "/mobi/crm/train_teacher_mgr.ext?cmd=findMyTeacher";
    public static final String RPC_COMMAND_CUSTOMER = "searchUserContacts";
    /**
     * These bare names match the cmd values of path constants. RPC_COMMAND_SEND_TASK matches
     * LOAD_SENDED_TASK, RPC_COMMAND_INBOX_TASK matches LOAD_INBOX_TASK, and
     * RPC_COMMAND_PRINCIPAL_TASK matches LOAD_PRINCIPAL_TASK.
     */
    public static final String RPC_COMMAND_SEND_TASK = "getMySendTasks";
    public static final String RPC_COMMAND_INBOX_TASK = "getMyTaskWorks";
    public static final String RPC_COMMAND_PRINCIPAL_TASK = "getMyTasks";
    public static final String LOAD_HANDLER_TASK = "/mobi/psn/psnmgr.ext?cmd=getTaskActions";
    public static final String LOAD_TASKSUMMARY = "getTaskSummary";
    /**
     * LOAD_WORKFLOW_TASK is a bare name, while LOAD_WOLKFLOW_TASK on the next line is a full path.
     * The names differ by one letter, so a mix-up compiles but yields a different string.
     */
    public static final String LOAD_WORKFLOW_TASK = "loadWorkflowTask";
    public static final String LOAD_WOLKFLOW_TASK = "/mobi/psn/psnmgr.ext?cmd=getTaskFormInfoMobile";
    /**
     * Likewise, SUBMIT_WORKFLOW_TASK is a bare name and LOAD_WOLKFLOW_TASK_SUBMIT is the path.
     * Their strings share no command value.
     */
    public static final String SUBMIT_WORKFLOW_TASK = "submitWorkflowTask";
    public static final String LOAD_WOLKFLOW_TASK_SUBMIT = "/mobi/psn/psnmgr.ext?cmd=executeActionForWorkflow";
    //周报接口
    public static final String GETUSERWEEKDATA = "getUserWeekDataWithComments";
    public static final String SUBMIT_WEEK = "submitReport";
    public static final String ADDCOMMENT = "addComment";
    public static final String FINDCOMMENTS = "findComments";
    /**
     * Starts with "/crm/" rather than the "/mobi/crm/" of the other CRM paths, and ends in "id="
     * so an id is appended.
     */
    public static final String GET_CRM_LECTURER_ACCESSORYs = "/crm/teacher_mgr.ext?cmd=getTeacherAttachments&id=";
    /**
     * Has no leading '/', unlike the other relative paths, so it is relative to whatever prefix it
     * is joined with. Like the line before, it ends in "id=" for an appended id.
     */
    public static final String GET_CRM_LECTURER_SIMPLE_ACCESSORYs = "attachment.ext?cmd=getAttachment&id=";
    /**
     * Uses the same "/crm/" prefix as the attachment path; these two take no appended id.
     */
    public static final String GET_CRM_LECTURER_ADDs = "/crm/teacher_mgr.ext?cmd=add";
    public static final String GET_CRM_LECTURER_UPDATEs = "/crm/teacher_mgr.ext?cmd=update";
    //获取筛选后的用户客户数据
    public static final String FIND_SUBORDINATE_SALES = "crmFindSubordinateSales";
    public static final String FIND_SUBORDINATE_CUSTOMERS_BY_LEVELS = "crmFindSubordinateCustomersByLevels";
    public static final String FIND_SUBORDINATE_CUSTOMERS_BY_STATUS = "crmFindSubordinateCustomersByStatus";
    public static final String FIND_SUBORDINATE_CUSTOMERS_BY_TYPES = "crmFindSubordinateCustomersByTypes";
    public static final String FIND_SUBORDINATE_CUSTOMERS_BY_SALES = "crmFindSubordinateCustomersBySales";
    public static final String FIND_ALL_SUBORDINATE_CUSTOMERS = "crmFindAllSubordinateCustomers";
    //客户详情常量
    public static final String CUSTOMERFOLLOWUP = "crmFindMyCustomerFollowup";
    /**
     * Its value, crmFindMyFollowup, differs from CUSTOMERFOLLOWUP's just above only by the missing
     * "Customer". CRMFINDMYCUSTOMERFOLLOWUP repeats that neighbour's value.
     */
    public static final String ALLFOLLOWUP = "crmFindMyFollowup";
    public static final String DOWNLOADATTACHMENT = "downloadAttachment";
    //个人通信录
    public static final String PSN_GETPERSONAL_CONTACTS = "psnGetPersonalContacts";
    public static final String PROCESS_COMPANY_INVITE = "processCompanyInvite";
    public static final String REMOVE_PERSONAL_CONTACT = "psnDeletePersonalContact";
    public static final String UPDATE_PERSONAL_CONTACT = "psnUpdatePersonalContact";


    public static final String GET_DAILY_ABSENTUSERS = "getDailyAbsentUsers";
    public static final String GET_WEEKLY_ABSENTUSERS = "getWeekAbsentUsers";
    public static final String GET_PLAN_ABSENTUSERS = "getDailyPlanAbsentUsers";
    public static final String GET_BUSINESS_DAILYPAPER = "crmGetSubordinateDailyItems"; //业务人员日报通讯录
    public static final String ALL_WEEKS = "getMyWeekReportList";  //周报主页
    public static final String SUBMITWORKDAILYPLAN = "submitWorkDailyPlan";
    public static final String SUBMITDAILYPLAN = "submitDailyPlan";
    /**
     * ADDWORKITEM through UPDATEWORKITEMFULL equal the cmd values of LOAD_MYCALENDER_PLAN_DATAs,
     * LOAD_MYCALENDER_PLAN_DATA2s, LOAD_UPDATE_WORKITEM2s, LOAD_UPDATE_REMOVEWORKs,
     * LOAD_UPDATE_WORKITEMs and LOAD_UPDATE_WORKITEM3s, in that order. Keep each pair in step.
     */
    public static final String ADDWORKITEM = "addWorkItem";
    public static final String ADDWORKITEMFULL = "addWorkItemFull";
    public static final String FINISHWORKITEM = "finishWorkItem";
    public static final String REMOVEWORKITEM = "removeWorkItem";
    public static final String UPDATEWORKITEM = "updateWorkItem";
    public static final String UPDATEWORKITEMFULL = "updateWorkItemFull";
    public static final int CLIENT_OFFLINE_SHOWCOUNT = 1000;
    public static final String LAST_GEO_SESSIONID = "last_geo_sessionid";
    public static final int RECORD_REED_MARK = 110;
    public static final String SIGN_FINISH = "finishSign";
    public static final String GETLASTLOGS = "getLastLogs";
    //计划任务--start
    public static final String ADD_DAILYPLANITEM = "addDailyPlanItem"; //新增计划
    /**
     * Not every constant name here mirrors its value; REMOVE_PLAN, for one, holds
     * deleteDailyPlanItem. Search by value when tracing a server command.
     */
    public static final String UPDATE_PLAN = "updateDailyPlanItem"; //修改计划
    public static final String REMOVE_PLAN = "deleteDailyPlanItem"; // 删除计划
    public static final String FINISH_PLAN = "finishDailyPlanItem"; //完成计划
    public static final String RESCHEDULE_PLAN = "rescheduleDailyPlanItem"; //计划更改
    public static final String CANCEL_PLAN = "cancelDailyPlanItem"; //取消计划
    //企业账号登陆相关
    public static final String GET_USES_MENU = "getMenu";
    /**
     * Its cmd value equals GET_USES_MENU above, but this is a full login path rather than a bare
     * name.
     */
    public static final String GET_USES_PERMISSION = "/mobi/login/login.ext?cmd=getMenu";
    //通知相关
    public static final String CREATE_NOTIFICATION = "createNotice";
    public static final String MARK_NOTICE_CONFIRMED = "markNoticeConfirmed";

    public static final String GET_USERCONTACTS = "getUserContacts";
    public static final String GET_USERCONTACTS_ROOT = "getUserContactsRoot";


    //XMPPConnection状态
    public static final String  SERVICE_CONNECTION_STATE = "ServiceConnection_state";
    /**
     * These state values are case-sensitive strings. Among the values, only INCOMPATIBLE's starts
     * with a capital letter, so an equals check must use it exactly as written.
     */
    public static final String SERVICE_CONNECTION_STATE_DISCONNECTED = "disconnected";

    public static final String SERVICE_CONNECTION_STATE_AUTH_FAILED = "auth_failed";
    /**
     * All three auth-failure values share the "auth_failed" prefix, so a prefix test on it matches
     * all three.
     */
    public static final String SERVICE_CONNECTION_STATE_AUTH_FAILED_MAINTAINMODE = "auth_failed_maintainMode";
    public static final String SERVICE_CONNECTION_STATE_AUTH_VERSION_LOW = "auth_failed_version_low";
    public static final String SERVICE_CONNECTION_STATE_DUPLICATE_LOGIN = "duplicate_login";
    public static final String SERVICE_CONNECTION_STATE_INCOMPATIBLE = "Incompatible";
    //企业账号
    public static final String BINDING_OBJECT_EXTRA = "binding_object_extra";
    public static final String STOPUSER = "stopUser";
    public static final String ADDUSER = "addUser";
    public static final String DELETEUSER = "deleteUser";
    public static final String UPDATEUSER = "updateUser";
    public static final String GETALLUSERS = "getAllUsers";
    public static final String PERSONAL_SERVICE_DOMAIN = "personal";

    public static final String ONROSTERFINISHLOADBROADCAST = "onRosterFinishLoadBroadCast";
    public static final String ROSTER_ICON = "";
    //优惠信息
    public static final String ADDFREETIPS = "addFreeTips";
    public static final String FINDFREETIPS = "findFreeTips";
    public static final String UPDATEFREETIPS = "updateFreeTips";
    public static final String DELETEFREETIPS = "deleteFreeTips";
    //跟进计划
    public static final  String ADDFOLLOWUPPLANITEM = "addFollowupPlanItem";
    public static final   String FINDFOLLOWUPPLANITEMS = "findFollowupPlanItems";
    public static final   String FINISHFOLLOWUPPLANITEM = "finishFollowupPlanItem";

    public static final   String FINDCUSTOMERFOLLOWUPPLANITEMS = "findCustomerFollowupPlanItems";
    public static final   String GETGEOTRACEITEMS = "getGeoTraceItems";
    public static final   String GETGEOTRACESESSIONS = "getGeoTraceSessions";
    /**
     * ALL_PLAN holds findDailyPlanItemsDayCount and DEPART_ALL_PLAN holds
     * getSubordinateDailyPlanItems; neither name mirrors its value.
     */
    public static final   String ALL_PLAN = "findDailyPlanItemsDayCount";
    public static final   String DEPART_ALL_PLAN = "getSubordinateDailyPlanItems";
    /**
     * Equals the cmd value of LOAD_MY_CALENDAR_DATAs.
     */
    public static final   String GETDAILYPLAN = "getDailyPlan";
    public static final   String FINDMYPERSONSIGN = "findMyPersonSign";
    public static final   String FINDMYPERSONSIGNBYCURRENTDATE = "findMyPersonSignByCurrentDate";
    /**
     * GET_PLAN and FINDUSERDAILYPLANITEMS differ in value only by the "User" part; the names give
     * no hint of that.
     */
    public static final   String GET_PLAN = "findDailyPlanItemsWithComments";
    public static final   String FINDUSERDAILYPLANITEMS = "findUserDailyPlanItemsWithComments";

    // 群聊
    public static final String GETUSERCHATGROUP = "getUserChatGroup";
    public static final String CREATECHATGROUP = "createChatGroup";
    public static final String UPDATECHATGROUP = "updateChatGroup";

    public static final String DELETECHATGROUP = "deleteChatGroup";

    public static final String FINDCONTACTFOLLOWUPS = "findContactFollowups";

    /**
     * The DAITY names map to DailyWorkItem commands: CREATE to addDailyWorkItem, UPDATE and DEL to
     * update and delete, and ALL to getDailyWorkItems.
     */
    public static final String CREATE_DAITY_PAPER = "addDailyWorkItem"; //日报接口
    public static final String GET_SUB_DAILYPAPER = "getSubordinateDailyItems"; //下属日报
    public static final String UPDATE_DAITY_PAPER = "updateDailyWorkItem";
    public static final String DEL_DAITY_PAPER = "deleteDailyWorkItem";
    public static final String ALL_DAITY_PAPER = "getDailyWorkItems";
    public static final String GETMY_DAITY_PAPER = "getDailyWorkWithComments"; //通用接口

    public static final String GETMY_WEEKLY_ITEM_PAPER = "addWeekItem";  //add week report
    public static final String DET_WEEKLY_ITEM_PAPER = "deleteWeekItem";   //delete week report
    public static final String WEEK_DAILY_PAPER = "getWeekDailyItems";   //all weekly report
    public static final String GET_SUB_WEEKLYWORK = "getSubordinateWeekItems";  //subordinate weekreports
    public static final String GET_WEEKLY_DATA = "getWeekData";   //get one week report
    public static final String SET_WEEKITEM_FINISHED = "setWeekItemFinished";    //week report marked finished
    public static final String RESEND_NOTICE = "resendNotice";
    //日报通知 （通知）
    public static final String GET_NOTIFICATION = "getNotice";
    public static final String CLOSE_NOTICE = "closeNotice";
    //代办事件接口
    public static final String LOAD_TO_ADDNOTIFY = "/mobi/psn/psnmgr.ext?cmd=addNotify";
    public static final String RPC_COMMAND_CUSTOMER_BINGCONTACT = "crmFindMyUnboundContact";

    /**
     * Ends in "token=", so the token is appended directly; adding "T1" gives
     * "/mobi/login/sso_login.ext?token=T1".
     */
    public static final String LOGIN_GET_AFFIRMSTEP = "/mobi/login/sso_login.ext?token=";

    //筛选出访人的客户
    public static final String FINDCUSTOMERCONTACTBYCONTACTID = "findCustomerContactByContactId";
    //跟进任务
    public static final String FINDMYMEMBER = "findMyMember";//客户跟进人员列表
    public static final String GETMYTEAMMEMBER = "getMyTeamMember";
    public static final String GET_LOCATIOM = "get_location";
    public static final String BOOLEAN_GET_LOCATION = "boolean_get_location";
    /**
     * Both hold 20000 but are separate constants, so changing one leaves the other as it is.
     */
    public static final int READ_TIMEOUT = 20000;
    public static final int CONNECT_TIMEOUT = 20000;
    public static final String RESULT = "result";
    public static  final String TASK_MEMBER = "getTaskMember";
    public static final String GETUSERDAILYWORK = "getUserDailyWorkWithComments";
    public static final String GETPERSONALWORKITEMSCMD = "getPersonalWorkItemsCmd";
    /**
     * Equals the cmd value of LOAD_MYCALENDER_TEST_SUBMITs.
     */
    public static final String TESTSUBMITLATE = "testSubmitLate";

    public static final String CRM_GETCUSTOMER_INFO = "crmGetCustomerInfo";
    public static final String CRM_GETFOLLOWUP_INFO = "crmGetFollowupInfo";
    public static final String CRMFINDMEMBERDAILYCUSTOMER = "crmFindMemberDailyCustomer";
    public static final String CRMFINDMEMBERDAILYFOLLOWUP = "crmFindMemberDailyFollowup";
    public static final String CRMFINDMYTEACHER = "crmFindMyTeacher";
    public static final String CRMGETTRAINBASEDATA = "crmGetTrainBaseData";
    public static final String CRMADDTEACHER = "crmAddTeacher";
    public static final String CRMUPDATETEACHER = "crmUpdateTeacher";
    public static final String CRMGETTEACHERATTACHMENTS = "crmGetTeacherAttachments";

    /**
     * Despite the CRM_ prefix, these values carry no "crm" prefix, unlike the crm commands around
     * them.
     */
    public static final String CRM_UNFINISHTASK_INFO = "getSubordinateTasks";
    public static final String CRM_SIGN_INFO = "getSubordinateSigns";

    //客户跟进
    public static final String CRMFINDCONFICTCUSTOMERS = "crmFindConfictCustomers";
    public static final String CRMFINDMYCUSTOMER = "crmFindMyCustomer";
    public static final String CRMGETBASEDATA = "crmGetBaseData";
    public static final String CRMADDCONTACT = "crmAddContact";
    public static final String CRMUPDATECONTACT = "crmUpdateContact";
    public static final String CRMGETCUSTOMERCOLUMNCONFIG = "crmGetCustomerColumnConfig";
    public static final String CRMGETCUSTOMEREDITITEMCONFIG = "crmGetCustomerEditItemConfig";
    public static final String CRMADDCUSTOMER = "crmAddCustomer";
    public static final String CRMUPDATECUSTOMER = "crmUpdateCustomer";
    public static final String CRMADDFOLLOWUP = "crmAddFollowup";
    /**
     * ADDFOLLOWUP, without the crm prefix, equals the cmd of GET_LOAD_FOLLOWUP_DATAs.
     * CRMADDFOLLOWUP above is a separate command.
     */
    public static final String ADDFOLLOWUP = "addFollowup";
    public static final String CRMADDFOLLOWUPPHOTO = "crmAddFollowupPhoto";
    public static final String CRMUPDATECUSTOMERLOCATION = "crmUpdateCustomerLocation";

    /**
     * Repeats the value of CUSTOMERFOLLOWUP, so the two constants are interchangeable by value.
     */
    public static final String CRMFINDMYCUSTOMERFOLLOWUP = "crmFindMyCustomerFollowup";
    public static final String CONTACTFOLLOWUP = "crmFindMyContactFollowup";

    //OA关联销售记录
    public static final String ADD_CONTACT = ".addcontact_";
    public static final String CRMFINDMEMBERCUSTOMER = "crmFindMemberCustomer";
    public static final String CRMFINDMEMBERFOLLOWUP = "crmFindMemberFollowup";
    /**
     * Named with CRM but holds a psn-prefixed value, in the same family as
     * PSN_GETPERSONAL_CONTACTS and the other personal-contact commands.
     */
    public static final String CRMADDPERSONLCONTACT = "psnAddPersonalContact";
    public static final String CRMUNBINDCONTACT = "crmUnbindContact";

    public static final String RND_CODE = "rndCode";
    public static final String UUID_N = "uuid";
    /**
     * UUID_N and UUID_O differ only by the "_old" suffix on the value, so each is a separate key.
     */
    public static final String UUID_O = "uuid_old";

}
