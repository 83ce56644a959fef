/*
 * Creates every app-wide service once in onCreate, each given this application so they reach one
 * another through the getters, and keeps them for the life of the process. The order matters:
 * UserPreference comes first because ImService reads the device id from it while being built, and
 * JobManager comes last. loginIn starts CoreService and then tells the login listeners; loginOut
 * only tells them. setTraceSpUtil swaps in a fresh TraceSpUtil when a user logs on.
 */
package com.eltetec.services.connectservice;

import android.content.Intent;

import com.bradatro.oa.OaApplication;
import com.eltetec.chat.groupchat.GroupService;
import com.eltetec.db.EntityManager;
import com.eltetec.functions.FunctionService;
import com.eltetec.icon.IconService;
import com.eltetec.services.contact.ContactService;
import com.eltetec.services.contact.NewFriendService;
import com.eltetec.services.geotrace.TraceSpUtil;
import com.eltetec.services.job.JobManager;
import com.eltetec.services.message.MsgNotificationUtil;
import com.eltetec.services.message.RecentChatService;
import com.eltetec.services.message.businessofflinemsg.BusinessOfflineMsgServer;
import com.eltetec.services.message.impl.MessageServiceImpl;
import com.eltetec.services.webapp.WebAppService;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.FileService;
import com.eltetec.utils.ServerPortSPUtil;
import com.eltetec.widgets.recentchatconnectview.RecentConnectHandlers;

/**
 * The Application of both client generations. For the new one it creates the services once at
 * start, joins them, and hands them out to the screens.
 */
public class EltetecApplication extends OaApplication {
	private UserPreference userPreference;
	private EntityManager entityManager;
	private ImService imService;
	private MessageServiceImpl messageService;
	private ContactService contactService;
	private GroupService groupService;
	private IconService iconService;
	private FileService fileService;
	private WebAppService webAppService;
	private FunctionService functionService;
	private RecentChatService recentChatService;
	private NewFriendService newFriendService;
	private TraceSpUtil traceSpUtil;
	private MsgNotificationUtil msgNotificationUtil;
	private BusinessOfflineMsgServer businessOfflineMsgServer;
	private RecentConnectHandlers connectHandleBuilders;
	private JobManager jobManager;
	/**
	 * Built at construction, before onCreate, so it exists before anything can register.
	 */
	private EventListenerList<UserLoginLogoutListener> userLoginLogoutListeners = new EventListenerList<UserLoginLogoutListener>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Must precede ImService, whose constructor reads the device id from it.
		userPreference = new UserPreference(this);
		entityManager = new EntityManager(this);
		// Only builds the connection; login credentials reach it later through CoreService.
		imService = new ImService(this);
		messageService = new MessageServiceImpl(this);
		contactService = new ContactService(this);
		groupService = new GroupService(this);
		iconService = new IconService(this);
		fileService = new FileService(this);
		webAppService = new WebAppService(this);
		functionService = new FunctionService(this);
		recentChatService = new RecentChatService(this);
		newFriendService = new NewFriendService(this);
		traceSpUtil = new TraceSpUtil(this);
		msgNotificationUtil = new MsgNotificationUtil(this);
		businessOfflineMsgServer = new BusinessOfflineMsgServer(this);
		connectHandleBuilders = new RecentConnectHandlers(this);
		// the job executors load their work from the services above, so they come last
		jobManager = new JobManager(this);
	}

	public UserPreference getUserPreference() {
		return userPreference;
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	public ImService getImService() {
		return imService;
	}

	public MessageServiceImpl getMessageService() {
		return messageService;
	}

	public ContactService getContactService() {
		return contactService;
	}

	public GroupService getGroupService() {
		return groupService;
	}

	public IconService getIconService() {
		return iconService;
	}

	public FileService getFileService() {
		return fileService;
	}

	public WebAppService getWebAppService() {
		return webAppService;
	}

	public FunctionService getFunctionService() {
		return functionService;
	}

	public RecentChatService getRecentChatService() {
		return recentChatService;
	}

	public NewFriendService getNewFriendService() {
		return newFriendService;
	}

	public MsgNotificationUtil getMsgNotificationUtil() {
		return msgNotificationUtil;
	}

	public BusinessOfflineMsgServer getBusinessOfflineMsgServer() {
		return businessOfflineMsgServer;
	}

	public RecentConnectHandlers getConnectHandleBuilders() {
		return connectHandleBuilders;
	}

	public JobManager getJobManager() {
		return jobManager;
	}

	public TraceSpUtil getTraceSpUtil() {
		return traceSpUtil;
	}

	/**
	 * A new user has logged on: his trace settings are read afresh (TraceSpUtil keeps the keys of
	 * the user it first saw) and his trace service is started or stopped as he left it.
	 */
	public void setTraceSpUtil(String logName) {
		// Replaces the field, so code that kept the earlier instance from getTraceSpUtil still
		// holds the old one.
		traceSpUtil = new TraceSpUtil(this);
		traceSpUtil.initTraceService(logName);
	}

	/**
	 * Dev mode as set in the server settings (SettingSerPortActivity).
	 */
	public boolean isDevMode() {
		// Reads the settings anew on each call, so a change takes effect without a restart.
		return new ServerPortSPUtil(this).getServerPort().isDevMode();
	}

	public void addUserLoginLogoutListener(UserLoginLogoutListener listener) {
		userLoginLogoutListeners.addListener(listener);
	}

	public void removeUserLoginLogoutListener(UserLoginLogoutListener listener) {
		userLoginLogoutListeners.removeListener(listener);
	}

	public void loginIn() {
		// If the service already runs, only its onStartCommand runs again, which passes the login
		// to a connection not yet started.
		startService(new Intent(this, CoreService.class));
		userLoginLogoutListeners.fireListener(new EventListenerList.ListenerCallable<UserLoginLogoutListener>() {
			@Override
			public void call(UserLoginLogoutListener listener) {
				listener.loggedOn();
			}
		});
	}

	public void loginOut() {
		// Only the listeners are told; the service started by loginIn is left running here.
		userLoginLogoutListeners.fireListener(new EventListenerList.ListenerCallable<UserLoginLogoutListener>() {
			@Override
			public void call(UserLoginLogoutListener listener) {
				listener.logOut();
			}
		});
	}
}
