/*
 * Loads and caches two kinds of local web apps: development apps described by an app_info.xml file
 * in a folder on external storage, and production apps stored as WebApp, WebAppFunction and
 * inter-enterprise account rows in the entity manager. The getters read production data lazily
 * into two arrays, and loadProdApps replaces both arrays together. The update methods rewrite the
 * tables from server info, reload those arrays, and then notify registered WebAppListeners. The
 * development host is parsed again whenever the XML file's modification time is newer than the
 * cached copy. Reads of the cached state synchronize on the service instance.
 */
package com.eltetec.services.webapp;

import android.os.Environment;
import android.util.Base64;

import com.syrenia.im.protocol.v2.ext.InterEntAccountFunctionInfo;
import com.syrenia.im.protocol.v2.ext.InterEntAccountInfo;
import com.syrenia.im.protocol.v2.ext.WebAppFunctionInfo;
import com.syrenia.im.protocol.v2.ext.WebAppInfo;
import com.eltetec.db.PersistException;
import com.eltetec.entity.InterEntAccount;
import com.eltetec.entity.InterEntAccountFunction;
import com.eltetec.entity.InterEntAccountFunctionId;
import com.eltetec.entity.InterEntPermission;
import com.eltetec.entity.InterEntPermissionId;
import com.eltetec.entity.WebApp;
import com.eltetec.entity.WebAppFunction;
import com.eltetec.entity.WebAppFunctionId;
import com.eltetec.entity.WebAppId;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.webapp.url.DevAppURLHandler;
import com.eltetec.utils.DomUtils;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 这个类负责装载和管理本地应用， 包括开发模式的应用和生产模式的应用
 *
 */
public class WebAppService {
    /**
     * Development host parsed from app_info.xml; null until the first successful parse, and left
     * unchanged when a later parse fails.
     */
    private DevAppHost host;
    /**
     * Null until loadProdApps first succeeds. The getters use this null as the "not yet loaded"
     * flag for prodInterEntAccounts as well, since both arrays are assigned in the same block.
     */
    private ProdAppHost[] prodAppHosts;
    private InterEntProdAccount[] prodInterEntAccounts;
    private EventListenerList<WebAppListener> listeners =
        new EventListenerList<WebAppListener>();
    private EltetecApplication application;
    private String DEV_APP_ROOT;
    private String PROD_APP_ROOT;
    
    
    /**
     * The dev root is a fixed folder on external storage, created with mkdir, which makes one
     * level only. The prod root is the app's database path "webapp", created with mkdirs. A
     * failure to create either folder is not reported.
     */
    public WebAppService(EltetecApplication application) {
        this.application = application;
        DEV_APP_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() 
                        + File.separator + "eltetec_dev_app";
        File file = new File(DEV_APP_ROOT);
        file.mkdir();
        
        File prodDir = application.getDatabasePath("webapp");
        PROD_APP_ROOT = prodDir.getAbsolutePath();
        prodDir.mkdirs();
    }

    public void addWebAppListener(WebAppListener listener) {
        listeners.addListener(listener);
    }

    public void removeWebAppListener(WebAppListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Rebuilds the production view from four tables in order: hosts from WebApp, accounts from
     * InterEntAccount, apps from WebAppFunction attached to hosts, then account-function links.
     * Everything is built in local collections first, so a failure part-way never exposes
     * half-built arrays.
     */
    private synchronized void loadProdApps() {
        Map<WebAppFunctionId, ProdApp> appsMap = new HashMap<WebAppFunctionId, ProdApp>();
        List<ProdAppHost> hosts = new ArrayList<ProdAppHost>();
        Map<WebAppId, ProdAppHost> hostsMap = new HashMap<WebAppId, ProdAppHost>();
        List<InterEntProdAccount> accounts = new ArrayList<InterEntProdAccount>();
        Map<String, InterEntProdAccount> accountsMap = new HashMap<String, InterEntProdAccount>();

        try {
            List<WebApp> appList =
                    application.getEntityManager().query(WebApp.class, null,
                            null, null);
            // Each WebApp row becomes a host indexed by its WebAppId, so the function rows below
            // can find their host.
            for (WebApp app : appList) {
                ProdAppHost host = new ProdAppHost();
                host.setId(app.getId());
                host.setCompatible(app.getCompatible());
                host.setCurrentVersion(app.getCurrentVersion());
                host.setDownloading(app.getDownloading());
                host.setName(app.getName());
                host.setNewVersion(app.getNewVersion());
                host.setCodebase(app.getCodebase());
                host.setUrl(app.getUrl());

                hosts.add(host);
                hostsMap.put(host.getId(), host);
            }

            List<InterEntAccount> accountList =
                    application.getEntityManager().query(InterEntAccount.class,
                            null, null, null);
            for (InterEntAccount ac : accountList) {
                InterEntProdAccount account = new InterEntProdAccount();
                account.setAccountDomain(ac.getAccountDomain());
                account.setAccountId(ac.getAccountId());
                account.setAccountName(ac.getAccountName());

                accounts.add(account);
                accountsMap.put(account.getAccountId(), account);
            }

            List<WebAppFunction> functionList =
                    application.getEntityManager().query(WebAppFunction.class,
                            null, null, null);
            // Function rows whose (instance, app) pair has no host are dropped. Functions that are
            // not inter-enterprise go into their host's own list. Inter-enterprise ones are kept
            // only in appsMap and reach callers through the accounts below.
            for (WebAppFunction fun : functionList) {
                ProdApp app = new ProdApp();
                ProdAppHost host =
                        hostsMap.get(new WebAppId(fun.getId().getInstanceId(),
                                fun.getId().getWebAppId()));
                if (host != null) {
                    app.setHost(host);
                    app.setId(fun.getId().getFunctionId());
                    app.setName(fun.getFunctionName());
                    app.setLaunchOptions(fun.getLaunchOptions());
                    app.setUrl(fun.getUrl());
                    app.setIcon(fun.getIcon());

                    if (fun.getInterEnt()) {
                        appsMap.put(fun.getId(), app);
                    } else {
                        host.getWebApps().add(app);
                    }
                }
            }


            List<InterEntAccountFunction> accountFunctionList =
                    application.getEntityManager().query(
                            InterEntAccountFunction.class, null, null, null);
            for (InterEntAccountFunction f : accountFunctionList) {
                InterEntProdAccount account =
                        accountsMap.get(f.getId().getAccountId());
                if (account != null) {
                    // The account's domain fills the instance-id slot of the key, so an account
                    // function matches only an app stored under an instance whose id equals that
                    // domain. For example, domain "d1", appId "a" and functionId "f" look up
                    // WebAppFunctionId("d1","a","f"). The same ProdApp object can be added to
                    // several accounts.
                    ProdApp app = appsMap.get(new WebAppFunctionId(account.getAccountDomain(), f.getId().getAppId(), f.getId().getFunctionId())
                            );
                    if (app != null) {
                        account.getWebApps().add(app);
                    }
                }
            }

            // Both arrays are swapped together under the lock, so readers never see hosts from one
            // load and accounts from another. The queries above hold the lock too, so a load that
            // read the tables before another thread's writes cannot swap in after that thread's load.
            synchronized (this) {
                this.prodAppHosts =
                        hosts.toArray(new ProdAppHost[hosts.size()]);
                this.prodInterEntAccounts =
                        accounts.toArray(new InterEntProdAccount[accounts.size()]);
            }

        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
    }

    public void initialize() {
    }

    /**
     * Loads on first call and returns the cached array itself. A later load assigns new arrays
     * rather than refilling this one, so a caller keeps the snapshot it was given.
     */
    public ProdAppHost[] getProdAppHosts() {
        synchronized (this) {
            if (prodAppHosts == null) {
                loadProdApps();
            }

            return prodAppHosts;
        }
    }

    /**
     * Tests prodAppHosts instead of this field because both are set in the same synchronized
     * block.
     */
    public InterEntProdAccount[] getProdInterEntAccounts() {
        synchronized (this) {
            if (prodAppHosts == null) {
                loadProdApps();
            }

            return prodInterEntAccounts;
        }
    }
    /**
     * Collects every permission row for the account as a set of (instance, app, function) ids. It
     * never returns null: no matching rows and a query failure both give an empty set.
     */
    public  Set<WebAppFunctionId> getUserInterEntPermission(String accountId ){
        Set<WebAppFunctionId> set=null;
        List<InterEntPermission > list;
        try {
            list = application.getEntityManager().query(InterEntPermission.class, QueryWhereUtil.toWhereClause("ACCOUNT_ID"), new String[]{accountId}, null);
            set=new HashSet<WebAppFunctionId>();
           for (InterEntPermission perm:list){
        	   set.add(new WebAppFunctionId(perm.getId().getInstanceId(),perm.getId().getWebAppId(),perm.getId().getFunctionId()));
           }
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
            set=new HashSet<WebAppFunctionId>();
        }
        
        return set;
    }
    /**
     * Linear search over the cached accounts, comparing with equals on the stored id, so a null
     * argument never matches; returns null when no account matches.
     */
    public InterEntProdAccount findProdInterEntAccount(String accountId) {
        synchronized (this) {
            if (prodAppHosts == null) {
                loadProdApps();
            }

            for (InterEntProdAccount account : prodInterEntAccounts) {
                if (account.getAccountId().equals(accountId)) {
                    return account;
                }
            }

            return null;
        }
    }

    /**
     * Only joins strings; nothing here checks that the folder exists.
     */
    public String getDevAppRoot(String appId) {
        return DEV_APP_ROOT + File.separator + appId;
    }
    
    public String getProdAppInstanceRoot(String instanceId) {
        application.getUserPreference().getUserId();
        return PROD_APP_ROOT + File.separator + instanceId;
    }
    
    /**
     * Path layout is PROD_APP_ROOT/instanceId/appId, nested inside getProdAppInstanceRoot's folder
     * for the same instance; updateWebApp deletes this folder when it removes an app.
     */
    public String getProdAppRoot(WebAppId id) {
        application.getUserPreference().getUserId();
        return PROD_APP_ROOT + File.separator + id.getInstanceId() + File.separator + id.getAppId();
    }

    public String getDevAppDeployRoot() {
        return DEV_APP_ROOT;
    }

    public URLHandler getDevAppURLHandler() {
        return new DevAppURLHandler(this);
    }

    /**
     * Builds a fresh DevAppHost and assigns this.host only after the whole file has parsed, so a
     * missing or malformed file leaves the previous host in place. It is called only from
     * ensureLoaded, which holds the lock. Absent attributes read as empty strings, as DOM
     * getAttribute returns.
     */
    private void loadAppInfo() {
        File file =
                new File(DEV_APP_ROOT + File.separator + "app_info.xml");
        FileInputStream fis = null;
        try {
            DevAppHost host = new DevAppHost();
            fis = new FileInputStream(file);
            DocumentBuilderFactory factory =
                    DocumentBuilderFactory.newInstance();
            // keep the parser from fetching external entities and DTDs
            String[] unsafeFeatures = {
                    "http://xml.org/sax/features/external-general-entities",
                    "http://xml.org/sax/features/external-parameter-entities",
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd"};
            for (String feature : unsafeFeatures) {
                try {
                    factory.setFeature(feature, false);
                } catch (ParserConfigurationException ignored) {
                    // the platform parser does not support this feature
                }
            }
            DocumentBuilder xmlBuilder = factory.newDocumentBuilder();
            Document doc = xmlBuilder.parse(fis);
            Element root = doc.getDocumentElement();
            host.setId(root.getAttribute("id"));
            host.setName(root.getAttribute("name"));
            host.setRemoteUrl(root.getAttribute("remoteUrl"));
            host.setAccountName(root.getAttribute("accountName"));
            host.setAccountId(root.getAttribute("accountId"));
            host.setAccountDomain(root.getAttribute("accountDomain"));
            // Only the "functions" child found by DomUtils is used; without one the host gets an
            // empty array rather than null.
            Element functions =
                    DomUtils.findChildElementByTagName(root, "functions");

            if (functions == null) {
                host.setDevApps(new DevApp[0]);
            } else {
                List<Element> list =
                        DomUtils.findChildElementsByTagName(functions,
                                "function");
                List<DevApp> apps = new ArrayList<DevApp>();
                for (Element element : list) {
                    DevApp app = new DevApp();
                    app.setIcon(element.getAttribute("icon"));
                    app.setName(element.getAttribute("name"));
                    app.setId(element.getAttribute("id"));
                    app.setUrl(element.getAttribute("url"));

                    // Launch options come from the first child node only, and only when it is text
                    // or CDATA. For example, <function id="x">opts</function> gives "opts", while
                    // a leading element or comment child leaves launch options unset.
                    if (element.getFirstChild() != null) {
                        Node n = element.getFirstChild();
                        if (n.getNodeType() == Node.TEXT_NODE ||
                            n.getNodeType() == Node.CDATA_SECTION_NODE) {
                            app.setLaunchOptions(n.getNodeValue());
                        }
                    }
                    
                    apps.add(app);
                }

                host.setDevApps(apps.toArray(new DevApp[apps.size()]));
            }

            // Each "inter-ent-functions" child of the root becomes one dev account. Its "function"
            // children are parsed the same way as above, and each one also points back to its
            // account.
            List<Element> interEntElements =
                    DomUtils.findChildElementsByTagName(root,
                            "inter-ent-functions");
            List<InterEntDevAccount> accounts =
                    new ArrayList<InterEntDevAccount>();
            for (Element elem : interEntElements) {
                InterEntDevAccount account = new InterEntDevAccount();
                account.setAccountId(elem.getAttribute("accountId"));
                account.setIcon(elem.getAttribute("icon"));

                List<Element> list =
                        DomUtils.findChildElementsByTagName(elem, "function");
                List<DevApp> apps = new ArrayList<DevApp>();
                for (Element element : list) {
                    DevApp app = new DevApp();
                    app.setIcon(element.getAttribute("icon"));
                    app.setName(element.getAttribute("name"));
                    app.setId(element.getAttribute("id"));
                    app.setUrl(element.getAttribute("url"));

                    if (element.getFirstChild() != null) {
                        Node n = element.getFirstChild();
                        if (n.getNodeType() == Node.TEXT_NODE ||
                            n.getNodeType() == Node.CDATA_SECTION_NODE) {
                            app.setLaunchOptions(n.getNodeValue());
                        }
                    }
                    app.setInterEntDevAccount(account);
                    apps.add(app);
                }

                account.setApps(apps.toArray(new DevApp[apps.size()]));
                accounts.add(account);
            }

            host.setDevAccounts(accounts.toArray(new InterEntDevAccount[accounts.size()]));
            
            // Records the file time of this parse so ensureLoaded can tell when the file has
            // changed since.
            host.setLastModified(file.lastModified());

            this.host = host;
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e2) {
                    Logger.e(e2.getMessage(), e2);
                }
            }
        }
    }

    /**
     * Looks the app up by APP_ID alone. The row is deleted, the cache reloaded and listeners
     * notified only when a row is found.
     */
    public void deleteWebApp(String appId) {
        try {
            WebApp app =
                    application.getEntityManager().get(WebApp.class, QueryWhereUtil.toWhereClause("APP_ID"), new String[] {appId});
            if (app != null) {               
                application.getEntityManager().delete(app);
                loadProdApps();
                listeners.fireListener(new EventListenerList.ListenerCallable<WebAppListener>() {
                    public void call(WebAppListener listener) {
                        listener.onAppChanged();
                    }
                });
            }
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Replaces both account tables wholesale: account functions are deleted before accounts, then
     * each incoming account is stored with its (accountId, appId, functionId) rows. An empty array
     * leaves both tables empty. The cache is reloaded before listeners fire, so they read the new
     * accounts.
     */
    public void updateInterEntAccount(InterEntAccountInfo[] infos) {
        try {
            application.getEntityManager().delete(InterEntAccountFunction.class, null, null);
            application.getEntityManager().delete(InterEntAccount.class, null, null);
            
            for (InterEntAccountInfo info: infos) {
                InterEntAccount account = new InterEntAccount();
                account.setAccountId(info.getAccountId());
                account.setAccountDomain(info.getAccountDomain());
                account.setAccountName(info.getAccountName());
                
                application.getEntityManager().persist(account);
                
                for (InterEntAccountFunctionInfo funInfo: info.getFunctions()) {
                    InterEntAccountFunction f = new InterEntAccountFunction();
                    f.setId(new InterEntAccountFunctionId(account.getAccountId(),
                            funInfo.getAppId(), funInfo.getFunctionId()));
                    application.getEntityManager().persist(f);
                }
            }
            
            loadProdApps();
            listeners.fireListener(new EventListenerList.ListenerCallable<WebAppListener>() {
                public void call(WebAppListener listener) {
                    listener.onAppChanged();
                }
            });
            
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Syncs the WebApp table with the server list in three steps: rows missing from the list are
     * removed, new ones are inserted and queued for download, and existing ones are updated.
     */
    public void updateWebApp(WebAppInfo[] infos) {
        try {
            List<WebApp> currents = application.getEntityManager().query(WebApp.class, null, null, null);
            List<WebApp> removed = new ArrayList<WebApp>();
            // A stored app is kept only if some info has both the same app id and the same
            // instance id. For example, stored (i1, a) with infos [(i2, a)] is removed.
            for (WebApp current: currents) {
                WebAppInfo found = null;
                for (WebAppInfo info: infos) {
                    if (info.getId().equals(current.getId().getAppId())
                        && info.getInstanceId().equals(current.getId().getInstanceId())) {
                        found = info;
                        break;
                    }
                }

                if (found == null) {
                    removed.add(current);
                }
            }

            // Function rows are deleted before the app row, then the app's files under
            // getProdAppRoot are removed.
            for (WebApp remove: removed) {
                application.getEntityManager().delete(WebAppFunction.class, QueryWhereUtil.toWhereClause("INSTANCE_ID", "APP_ID"), 
                        new String[] {remove.getId().getInstanceId(), remove.getId().getAppId()});
                application.getEntityManager().delete(remove);
                FileUtils.deleteDir(getProdAppRoot(remove.getId()));
            }
            
            for (WebAppInfo info: infos) {
                // A lookup by the composite (instance, app) key decides between insert and update.
                WebApp app = application.getEntityManager().get(WebApp.class, new WebAppId(info.getInstanceId(), info.getId()));
                
                // A new app is stored with current and new version both equal to the incoming one
                // and downloading set to true, followed by its functions; only then is a download
                // task queued.
                if (app == null) {
                    app = new WebApp();
                    app.setId(new WebAppId(info.getInstanceId(), info.getId()));
                    app.setName(info.getName());
                    app.setCodebase(info.getCodebase());
                    app.setCompatible(true);
                    app.setCurrentVersion(info.getVersion());
                    app.setAppFileHash(info.getAppFileHash());
                    app.setDownloading(true);
                    app.setNewVersion(info.getVersion());
                    app.setUrl(info.getUrl());
                    application.getEntityManager().persist(app);
                   
                    for (WebAppFunctionInfo funInfo : info.getFunctions()) {
                        WebAppFunction fun = new WebAppFunction();
                        fun.setId(new WebAppFunctionId(info.getInstanceId(), info.getId(),
                                funInfo.getId()));
                        fun.setFunctionName(funInfo.getName());
                        fun.setIcon(funInfo.getIcon());
                        fun.setInterEnt(funInfo.isInterEnt());
                        fun.setLaunchOptions(funInfo.getLaunchOptions());
                        fun.setUrl(funInfo.getUrl());
                        application.getEntityManager().persist(fun);
                    }

                    AppDownloadJobExecutor jobExec = application.getJobManager().getJobExecutor(
                              AppDownloadJobExecutor.class);
  
                    jobExec.addTask(app);
                } else if (app.getCurrentVersion().intValue() <= info.getVersion()) {
                    app.setName(info.getName());
                    app.setCodebase(info.getCodebase());
                    app.setNewVersion(info.getVersion());
 
                    // Compatibility stays true only if both the stored and incoming flags are
                    // true; once it is false, later updates keep it false.
                    if (app.getCompatible() && info.isCompatible()) {
                        app.setCompatible(true);
                    } else {
                        app.setCompatible(false);
                    }

                    boolean needStartDownload = false;
                    app.setUrl(info.getUrl());
                    // A new download starts only when none is running and the file hash changed.
                    // For example, stored hash H1, incoming H2 and downloading false queue a task.
                    // If a download is running, the new hash is still stored below.
                    if (app.getDownloading()) {
                        // a download is already running
                    } else {
                        if (!app.getAppFileHash().equals(info.getAppFileHash())) {
                            needStartDownload = true;
                        }
                    }
                    app.setAppFileHash(info.getAppFileHash());
                    
                    if (needStartDownload) {
                        app.setDownloading(true);
                    }
           
                    // The row is saved with downloading already set before the task is queued.
                    application.getEntityManager().update(app);
                    
                    if (needStartDownload) {
                        AppDownloadJobExecutor jobExec = application.getJobManager().getJobExecutor(
                                AppDownloadJobExecutor.class);
    
                        jobExec.addTask(app);
                    }
                        
                    // Functions are replaced, not merged: every row for this instance and app is
                    // deleted, then the incoming list is inserted.
                    application.getEntityManager().delete(WebAppFunction.class, QueryWhereUtil.toWhereClause("INSTANCE_ID", "APP_ID"), 
                            new String[] {app.getId().getInstanceId(), app.getId().getAppId()});
                    
                    for (WebAppFunctionInfo funInfo : info.getFunctions()) {
                        WebAppFunction fun = new WebAppFunction();
                        fun.setId(new WebAppFunctionId(info.getInstanceId(), info.getId(),
                                funInfo.getId()));
                        fun.setFunctionName(funInfo.getName());
                        fun.setIcon(funInfo.getIcon());
                        fun.setInterEnt(funInfo.isInterEnt());
                        fun.setLaunchOptions(funInfo.getLaunchOptions());
                        fun.setUrl(funInfo.getUrl());
                        application.getEntityManager().persist(fun);
                    }
                }
            } 

            // Reloads before notifying so listeners see the new tables. A PersistException
            // part-way through skips both the reload and the notification.
            loadProdApps();
            listeners.fireListener(new EventListenerList.ListenerCallable<WebAppListener>() {
                public void call(WebAppListener listener) {
                    listener.onAppChanged();
                }
            });
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Parses again when nothing is cached or the file is newer than the cached parse. If the file
     * is missing, lastModified returns 0, so a cached host is kept. With nothing cached, each call
     * tries again and may return null.
     */
    private DevAppHost ensureLoaded() {
        synchronized (this) {
            File file =
                    new File(DEV_APP_ROOT + File.separator +
                            "app_info.xml");

            if (host == null || file.lastModified() > host.getLastModified()) {
                loadAppInfo();
            }

            return host;
        }
    }

    public DevAppHost getDevAppHost() {
        return ensureLoaded();
    }

    /**
     * Returns null when no dev host could be loaded, the host has no accounts, or no account id
     * equals the argument.
     */
    public InterEntDevAccount findInterEntDevAccount(String accountId) {
        DevAppHost host = getDevAppHost();
        if (host == null) {
            return null;
        }

        if (host.getDevAccounts() != null) {
        	for (InterEntDevAccount account : host.getDevAccounts()) {
                if (account.getAccountId().equals(accountId)) {
                    return account;
                }
            }
        }

        return null;
    }
    
    /**
     * Marks the download finished, promotes newVersion to currentVersion, then reloads the cache;
     * listeners are not notified here. When no row is found, nothing happens.
     */
    public void setWebAppDownloaded(WebAppId appId) {
        try {
            WebApp app = application.getEntityManager().get(WebApp.class, appId);
            if (app != null) {
                app.setDownloading(false);
                app.setCurrentVersion(app.getNewVersion());
                application.getEntityManager().update(app);
                
                loadProdApps();
            }
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
    }
    
    /**
     * Base64-encodes the raw hash without line breaks and compares the result with the stored
     * string. Returns false when the row is missing or the query fails.
     */
    public boolean isAppHashEquals(WebAppId appId, byte[] hash) {
        boolean result = false;
        
        try {
            WebApp app = application.getEntityManager().get(WebApp.class, appId);
            if (app != null) {
                String hashStr = new String(Base64.encode(hash, Base64.NO_WRAP));
                result = hashStr.equals(app.getAppFileHash());
            }
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
        
        return result;
    }

	/**
	 * Returns the stored downloading flag. A missing row gives false, while a null id or a query
	 * failure leaves the default of true.
	 */
	public boolean appDownloading(WebAppId id) {
		boolean result=true;
		if (null!=id) {
			try{
				WebApp webApp=application.getEntityManager().get(WebApp.class, id);
				if(null!=webApp){
					result=webApp.getDownloading();
					}else
						result= false;
				
			} catch (PersistException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Clears the whole permission table, then inserts each non-null id and skips null entries. The
	 * production cache is not reloaded, but listeners are notified. A repeated id is found by the
	 * get-then-delete check and removed before it is stored again, so it ends up as one row.
	 */
	public void updateInterEntPermissions(List<InterEntPermissionId> permissions){
		try {
			application.getEntityManager().delete(InterEntPermission.class, null, null);
		    for (InterEntPermissionId id: permissions) {
		    	if (null!=id) {
					InterEntPermission interEntPermission=application.getEntityManager().get(InterEntPermission.class, id);
					if(null!=interEntPermission)
						application.getEntityManager().delete(InterEntPermission.class, id);
					InterEntPermission perm = new InterEntPermission();
					perm.setId(id);
					application.getEntityManager().persist(perm);
		    	}
		    }
		    
		    listeners.fireListener(new EventListenerList.ListenerCallable<WebAppListener>() {
		        public void call(WebAppListener listener) {
		            listener.onAppChanged();
		        }
		    });
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}
}
