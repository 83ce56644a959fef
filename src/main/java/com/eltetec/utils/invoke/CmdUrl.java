package com.eltetec.utils.invoke;

/**
 * 请求url
 * 
 */
@SuppressWarnings("unused")
public enum CmdUrl {
	/**********************************************工作流程start**********************************************/
	/** 获取任务管理的群聊详情 */
	taskGetTaskChat,
	/** 获取项目成员 */
	getTaskMember,
	/** 查询任务是否可以关闭 */
	taskQueryClose,
	/** 关闭任务 */
	taskClose,
	/** 添加任务参与者 */
	taskAddTaskUser,
	/** 新建任务 */
	taskCreateTask,
	/** 查询我的任务 */
	getMyTasks,
	/** 查询我的派单 */
	getMySendTasks,
	/** 查询我的工作记录 */
	getMyTaskWorks,
	
	/** 查询通知 */
	getNotice,
	/** 重发通知 */
	resendNotice,
	/** 关闭通知 */
	closeNotice,
	/** 标记通知已确认 */
	markNoticeConfirmed,
	/** 新建通知 */
	createNotice,

	//流程管理
	/** 我发起的流程 */
	getMyProcesses,
	/** 我经办的流程 */
	getMyHandleProcesses,
	/** 根据表名获取可发起的所有流程 */
	getAvailableBpm,
	/** 根据流程定义Id获取该流程
	 * 该流程所有节点 可发送该流程*/
	getBpmViewDef,
	/** 启动流程 */
	startProcess,
	/** 获取除本节点外所有候选人 */
	nextCandidateUsers,
	/** 审批任务 */
	doApprovalTask,
	/** 办理任务 */
	doHandleTask,
	/** 流程退回 */
	processReturn,
	/** 修改任务 */
	doModifyTask,
	/** 当前流程任务节点 */
	getCurrentProcessTask,
	/** 根据流程和任务id获取相关人员 */
	getBpmParticipants,
	/** 提交意见 */
	bpmAddComment,
	/** 取消流程 */
	cancelProcess,

	
	/**********************************************工作流程end**********************************************/
	/** 获取流水号，表名等基础信息 */
	getDisplayView,

	
	/**********************************************行程管理start**********************************************/
	/** 查询出差报销的GPS记录开始点 */
	getTravReimburseTraceSessions,
	/** 查询出差报销的GPS记录点*/
	getTravReimburseMobiSigns,
	/** 查询signsessions，上报gps日志 */
	getGeoTraceItems,
	/** 查询自己gps路径日志user_geo_trace_sessions */
	getGeoTraceSessions,
	/********************************************************************************************************/
	
	/********************************************************************************************************/
	/** 获取自己的信息，及通讯录的信息(离线的电子名片) */
	getMyTeamMember,
	/** 离线签到(不带照片,但是带gps位置) */
	signWithoutPhotoOffline,
	/** 状态改为关闭 */
	finishSign,
	/** 得到最后一次签到记录 */
	findMyPersonSignByCurrentDate,
	/** 签到 */
	personSignIn,
	/** 签退 */
	personSignOut,
	/** 查找出自己签到记录 */
	findMyPersonSign,
	/** 签到照片提交 */
	updatePersonSignPhoto,
	/** 删除签到记录 */
	deletePersonSign,
	/********************************************业务活动(日计划 周计划start)****************************************************/
	/** 添加日工作报告 */
	addDailyWorkItem,
	/** 获取该用户所有的评论及日工作及日计划中的评论*/
	getDailyWorkWithComments,
	/** 更新日工作信息 */
	updateDailyWorkItem,
	/** 根据id删除日工作信息 */
	deleteDailyWorkItem,
	/** 查询日工作信息 */
	getDailyWorkItems,
	/** 添加日计划 */
	addDailyPlanItem,
	/** 查询日计划信息，带评论 */
	findDailyPlanItemsWithComments,
	/** 根据ID删除日计划信息 */
	deleteDailyPlanItem,
	/** 根据ID取消日计划信息 */
	cancelDailyPlanItem,
	/** 根据ID完成日计划信息 */
	finishDailyPlanItem,
	/** 顺延日计划信息 */
	rescheduleDailyPlanItem,
	/** 更新日计划信息 */
	updateDailyPlanItem,
	/** 统计指定日期范围内我的日计划 */
	findDailyPlanItemsDayCount,
	/** 根据时间获取周报 */
	getWeekData,
	/** 新增周计划 */
	addWeekItem,
	/** 根据id删除周计划 */
	deleteWeekItem,
	/** 更新周计划中单个计划完成标志 */
	setWeekItemFinished,
	/** 提交周报到上级 */
	submitReport,
	/** 获取我的周报列表 */
	getMyWeekReportList,
	/** 获取周报对应的具体数据，由周报的id找到具体的周报的内容 */
	getWeekDailyItems,
	/** 查找日工作,日计划的批注 */
	findComments,
	/** 自己写批注 */
	addComment,
	
	/********************************************************************************************************/

	/** 获取某用户在某天的业务活动（我下属的）日工作和计划中的评论*/
	getUserDailyWorkWithComments,
	/** 查询下属的某一天的日计划信息，带评论 */
	findUserDailyPlanItemsWithComments,
	/** 获取下属的周报对应的具体数据 */
	getUserWeekDataWithComments,
	
	/********************************************************************************************************/

	/**********************************************沟通记录管理start**********************************************/
	/** 添加沟通记录 */
	addFollowup,
	/** 查找沟通记录 */
	findContactFollowups,
	/** 得到我的联系计划 */
	findFollowupPlanItems,
	/** 添加联系计划 */
	addFollowupPlanItem,
	/** 联系计划完成 */
	finishFollowupPlanItem,
	/** 查找客户的联系计划 */
	findCustomerFollowupPlanItems,
	/** 获取客户联系人 */
	findCustomerContactByContactId,
	/** 应答公司邀请 */
	processCompanyInvite,
	/**********************************************沟通记录管理end**********************************************/

	/**********************************************CRMstart**********************************************/
	/** 获取客户的基础数据,客户属性,客户联系人性别 */
	crmGetBaseData,
	/** 获取我管理的客户,(包括我新建的和我是销售的) */
	crmFindMyCustomer,
	/** 添加客户 */
	crmAddCustomer,
	/** 获取我联系过的客户,(沟通记录中的) */
	crmFindMyCustomerFollowup,
	/** 更新客户 */
	crmUpdateCustomer,
	/** 给客户添加一个联系记录 */
	crmAddFollowup,
	/** 添加客户联系人 */
	crmAddContact,
	/** 更新客户联系人 */
	crmUpdateContact,
	/** 搜索用户联系人 */
	searchUserContacts,
	/** 获取我的客户联系人(我管理的) */
	crmFindMyContactFollowup,
	/** 获取客户联系人下的所有联系记录 */
	crmFindMyFollowup,
	/**********************************************CRMend**********************************************/
	/**********************************************个人联系人start**********************************************/
	/** 个人联系人通讯录添加一个联系人 */
	psnAddPersonalContact,
	/** 删除一条个人联系人信息 */
	psnDeletePersonalContact,
	/** 更新一条个人联系人信息 */
	psnUpdatePersonalContact,
	/** 获得所有个人联系人列表 */
	psnGetPersonalContacts,
	/**********************************************个人联系人end**********************************************/
	
	/**********************************************下属start**********************************************/
	/** 得到我的日工作信息，参数是下属的personId */
	getSubordinateDailyItems,
	/** 得到我的周计划信息，参数是下属的personId */
	getSubordinateWeekItems,
	/** 根据日报代完成的人员列表 */
	getDailyAbsentUsers,
	/** 根据周报代完成人员列表 */
	getWeekAbsentUsers,
	/** 获取下属日报中今日销售信息Id */
	crmGetSubordinateDailyItems,
	/** 得到销售客户的一些信息(销售员下的客户信息)  */
	crmGetCustomerInfo,
	/** 得到跟踪记录的跟踪计划的销售和客户等具体信息 */
	crmGetFollowupInfo,
	/** 获取下属工作日程   */
	getSubordinateTasks,
	/** 获取下属签到信息 */
	getSubordinateSigns,
	/** 得到我的日计划信息，参数是下属的personId */
	getSubordinateDailyPlanItems,
	/** 根据日计划代完成的人员列表 */
	getDailyPlanAbsentUsers,
	/** 获得下属签到记录 */
	getSubordinatePersonSigns,
	/** 个人的日工作信息 */
	getSubordinateDailyItemsByPerson,
	/** 个人的周计划信息 */
	getSubordinateWeekItemsByPerson,
	/** 个人的日计划信息 */
	getSubordinateDailyPlanItemsByPerson,
	/**********************************************下属end**********************************************/
	/**********************************************企业账户start**********************************************/
	/** 获取企业帐户所有用户信息 */
	getAllUsers,
	/** 添加用户 */
	addUser,
	/** 更新用户 */
	updateUser,
	/** 删除用户 */
	deleteUser,
	/** 禁用/启用用户 */
	stopUser,
	/**********************************************企业账户end**********************************************/
	/**********************************************销售/客户start**********************************************/
	/** 我下属的销售员 */
	crmFindSubordinateSales,
	/** 得到我的销售员的客户 */
	crmFindSubordinateCustomersBySales,
	/** 得到我所有下属的客户(只有一个层级) */
	crmFindAllSubordinateCustomers,
	/** 特定等级客户 */
	crmFindSubordinateCustomersByLevels,
	/** 特定状态客户 */
	crmFindSubordinateCustomersByStatus,
	/** 特定类型客户 */
	crmFindSubordinateCustomersByTypes,
	/**********************************************销售/客户end**********************************************/
	/**********************************************随手记start**********************************************/
	/** 设置随手记有文件 */
	setFreeTipsFileUploaded,
	/** 添加随手记 */
	addFreeTips,
	/** 根据时间查找随手记 */
	findFreeTips,
	/** 更新随手记 */
	updateFreeTips,
	/** 根据id删除随手记 */
	deleteFreeTips,
	
	/** 获取流程跟踪变量 */
	findReminds,
	
	/** 判断是否 组织结构的 领导 */
	isLeader,
	
	/**********************************************随手记end**********************************************/
	/**********************************************圈子start**********************************************/
	/** 创建圈子 */
	createPsnZone,
	/** 创建群圈子 */
	createGroupZone,
	/** 删除圈子 */
	deleteZone,
	/** 标准查询按时间的圈子列表 */
	loadZones,
	/** 圈子： 查某用户的圈子列表 */
	loadUserZones,
	/** 根据群id查圈子列表 */
	loadGroupZones,
	/** 圈子： 查某用户的圈子列表(按天) */
	loadUserZonesByDay,
	/** 根据群id查圈子列表(按天) */
	loadGroupZonesByDay,
	/** 根据某圈子id查该圈子 */
	loadZoneById,
	/** 根据圈子id查找对应的圈子封面 */
	loadZonePhotoByUserId,
	/** 根据群圈子id查找对应的圈子封面 */
	loadZonePhotoByGroupId,
	/** 给圈子点赞 */
	addUp,
	/** 删除一条自己圈子下的评论 */
	deleteComment,
	/** 获取签名 */
	loadSignatureByUserId,
	/** 修改签名 */
	updateSignature,
	/** 更新圈子是否带有文件 */
	updateZoneFileUploaded,
	/**********************************************圈子end**********************************************/
	/**********************************************订阅号start**********************************************/
	/** 获取推荐公众号列表 */
	getPublicAccount,
	/** 获取推荐公众号列表按首字母分组 */
	getPublicAccountByEnglish,
	/** 获取订阅号列表 */
	getUserFocusPublicAccounts,
	/** 搜索公共号 */
	searchPublicAccounts,
	/** 根据id获得公众号信息 */
	getPublicAccountInfo,
	/** 添加关注 */
	addFocus,
	/** 取消关注 */
	cancelFocus,
	/**********************************************订阅号end**********************************************/
	
	/**********************************************导入名片start**********************************************/
	/** 判断是否有下属，公司所有下属，特定部门的下属等 */
	isDepartmentLeader,
	/** 上传名片照片 */
	uploadContactCardPhoto,
	/**********************************************导入名片end**********************************************/ 
	
	/**********************************************联系人标签start**********************************************/
	/** 添加标签 */
	psnAddPersonalContactGroup,
	/** 更新标签名称 */
	psnUpdatePersonalContactGroupName,
	/** 删除标签 */
	psnDeletePersonalContactGroup,
	/** 查找所有标签 */
	psnFindPersonalContactGroups,
	/** 按标签查找联系人 */
	psnFindPersonalContactsByGroup,
	/** 添加联系人标签 */
	psnAddPersonalContactsToGroup,
	/** 从标签中移除联系人 */
	psnRemovePersonalContactsFromGroup,
	/** 获得某一个联系人信息,从后台获取最新信息 */
	psnRefreshContact,
	/**********************************************联系人标签end**********************************************/ 
	
	/**********************************************业务访问日志start**********************************************/
	/** 记录对业务的访问 */
	logBuInfoQuery,
	/**********************************************业务访问日志end**********************************************/ 
	
	/** 根据来源查找随手记 */
	findFreeTipsBySource,
	/**含短信位置的信息 */
	findFreeTipsBySourceExtend,
	/** 没有开始的流程 get available ct*/
	getAvailableCt,
	/** 根据全局工作流各个变量获得发起流程字段 */
	getCtStartCondition,
	/** 根据条件发起流程*/
	startProcessCt,
	/** 获取某流程实例下任务的办理人*/
	getCtParticipants,
	/** 根据doTaskCond_createField1字段 ，获取待选项*/
	getCtSqlFieldDropData,
	/** 根据doTaskCondition 获得下次成员，添加有条件显示却不必选的成员*/
	getCtFunctionCondition,
	/** 执行功能*/
	doFunctionCt,
	/** table_logicdef(Code) 获取ct字段信息根据key不同 请求不同数据*/
	getCtDisplayView,
	/**我经办的流程(下一个节点是我) */
	getMyHandleCt,
	/**我发起的流程 */
	getMyCreateCt,
	/** 设置全局工作流有文件 */
	updateCtFileUploaded,
	
	/** 获取客服会话信息 */
	getCustomChatInfo,
	/**查询一个团队的gps记录 */
	getGeoTraceSessionsTeam,
	/**获取当前用户得组织架构*/
	getOrgTree,
	/**获取帐号信息*/
	getAccountInfo,
	/**查询群聊详细信息*/
    getCompChatInfo,
   /**查询群信息*/
    searchGroupInfo
}
