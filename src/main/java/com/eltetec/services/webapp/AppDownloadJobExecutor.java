/*
 * Downloads web application archives in the background and unpacks each one into the app's
 * production folder. load() builds a DownloadTask for each stored WebApp row flagged DOWNLOADING,
 * and addTask passes one more task to the inherited addTask; in dev mode neither creates tasks.
 * Each task resumes a cached partial zip with an HTTP range request, checks its MD5 with the web
 * app service, extracts the entries under the production root and marks the app downloaded.
 * Registered listeners hear finish after a success and fial when onError reports a failure.
 */
package com.eltetec.services.webapp;

import com.eltetec.db.PersistException;
import com.eltetec.entity.WebApp;
import com.eltetec.entity.WebAppId;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.job.AbstractPoolJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.services.job.TaskExecutionException;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.MyLog;
import com.eltetec.utils.QueryWhereUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppDownloadJobExecutor extends AbstractPoolJobExecutor {

    public static final String KEY = "APP_DOWNLOAD_JOB";
    /**
     * Listeners shared by all tasks of this executor; tasks reach them through the outer instance.
     */
    private EventListenerList<AppDownloadListener> appDownloadListeners = new EventListenerList<AppDownloadListener>();
    public void addAppDownloadListener(AppDownloadListener appDownloadListener){
        this.appDownloadListeners.addListener(appDownloadListener);
    }

    public void removeAppDownloadListener(AppDownloadListener appDownloadListener){
        this.appDownloadListeners.removeListener(appDownloadListener);
    }

    public void finish(final WebAppId id){
        if (id != null) {
            this.appDownloadListeners.fireListener(new EventListenerList.ListenerCallable<AppDownloadListener>() {
                @Override
                public void call(AppDownloadListener listener) {
                    listener.finish(id);
                }
            });
        }
    }
    /**
     * Only a null throwable or a TaskExecutionException reaches the listeners. run wraps its I/O
     * errors in TaskExecutionException, so network, hash and unzip failures are reported, but
     * other unchecked exceptions are not. A null id fires nothing.
     */
    public void fireTransferFailed(final WebAppId id, Throwable throwable){
        if (id != null && (null == throwable || (throwable instanceof TaskExecutionException))) {
            this.appDownloadListeners.fireListener(new EventListenerList.ListenerCallable<AppDownloadListener>() {
                @Override
                public void call(AppDownloadListener listener) {
                    listener.fial(id);
                }
            });
        }
    }

    /**
     * Rebuilds pending work from storage: each WebApp whose DOWNLOADING column equals true becomes
     * a DownloadTask. In dev mode, or when the query throws PersistException (which is logged),
     * the list is empty.
     */
    @Override
    protected List<PoolTask> load() {
        List<PoolTask> tasks;
        if (application.isDevMode()) {
            tasks = new ArrayList<PoolTask>();
        } else {
            tasks = new ArrayList<PoolTask>();
            try {
                List<WebApp> list = application.getEntityManager().query(WebApp.class, QueryWhereUtil.toWhereClause("DOWNLOADING"), new Object[] { Boolean.TRUE }, null);
                for (WebApp webApp : list) {
                    tasks.add(new DownloadTask(webApp));
                }

                MyLog.print(application, "appdownload load() " + list.size() + " 条下载记录");
            } catch (PersistException e) {
                Logger.e(e.getMessage(), e);
            }

        }
        return tasks;
    }

    /**
     * Follows the same dev-mode rule as load(): outside dev mode the app is wrapped and handed to
     * the inherited addTask.
     */
    public void addTask(WebApp webApp) {
        if (!application.isDevMode()) {
            addTask(new DownloadTask(webApp));
        }

    }

    /**
     * Reports a limit of one working task to the base class.
     */
    protected int getMaxWorkingTasks() {
        return 1;
    }

    /**
     * One download-and-install job for a single WebApp. initialize must supply the application
     * before run, since run uses it for paths, logging and hash checks. cancel only sets a flag,
     * which run checks after connecting, after each read and before each zip entry.
     */
    private class DownloadTask implements PoolTask {
        private EltetecApplication application;
        private AtomicBoolean cancelled = new AtomicBoolean(false);
        private WebApp app;

        private DownloadTask(WebApp app) {
            this.app = app;
        }

        /**
         * The id is instanceId-appId; for example, instance i1 and app a2 give i1-a2. The cache
         * file name joins the same pair with an underscore.
         */
        public String getTaskId() {
            return app.getId().getInstanceId() + "-" + app.getId().getAppId();
        }

        public String getTaskDescription() {
            return "应用程序下载 " + getTaskId();
        }

        public void initialize(EltetecApplication application) {
            this.application = application;
        }

        /**
         * Logs the message if there is one, notifies listeners through fireTransferFailed, and
         * returns true only for a TaskExecutionException.
         */
        public boolean onError(Throwable t) {
            if (t != null && t.getMessage() != null) {
                MyLog.print(application, "appdownload " + t.getMessage());
            }
            AppDownloadJobExecutor.this.fireTransferFailed(app.getId(), t);
            return t instanceof TaskExecutionException;
        }

        public void reset() {
        }

        public void cleanup() {
        }

        public boolean isInitialized() {
            return application != null;
        }

        public void cancel() {
            cancelled.set(true);

        }

        public void onCancelFromQueue() {
        }

        /**
         * Copies is into file in 4 KB chunks and closes both streams whatever happens. The
         * modification time is set from time only when the copy finished.
         */
        private void copyStreamToFile(InputStream is, File file, long time) throws IOException {
            FileOutputStream os = null;
            boolean suc = false;
            try {
                // an archive need not hold an entry for each folder, so the file's folders are made here
                file.getParentFile().mkdirs();
                os = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int read = is.read(buffer);
                while (read >= 0) {
                    os.write(buffer, 0, read);
                    read = is.read(buffer);
                }
                os.flush();
                suc = true;

            } finally {
                if (os != null) {
                    os.close();
                }
                is.close();
            }
            if (suc) {
                file.setLastModified(time);
            }
        }

        /**
         * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
         * separator is added to the prefix so that a sibling such as /root/app2 is not taken as
         * inside /root/app. The folder itself also counts as inside.
         */
        private boolean isInsideDir(File dir, File target) throws IOException {
            String dirPath = dir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return targetPath.equals(dirPath) || targetPath.startsWith(prefix);
        }

        /**
         * Returns an MD5 digest. When given a file, the digest has already been fed that file's
         * bytes, so later updates continue the same hash; with null it starts empty. It returns
         * null if MD5 is unavailable.
         */
        private MessageDigest createMessageDigest(File file) {
            InputStream is = null;

            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
                if (file != null) {
                    is = new FileInputStream(file);
                    byte[] buffer = new byte[8192];
                    int len = is.read(buffer);
                    while (len >= 0) {
                        md.update(buffer, 0, len);
                        len = is.read(buffer);
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                md = null;

            } catch (IOException e) {

            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return md;
        }

        public void run() {
            MyLog.print(application, "appdownload run() 下载线程启动 " + getTaskId());

            // Set only when the cached zip must not be reused: after a hash mismatch or after a
            // successful install. A cancel or a network error leaves the partial file in place, so
            // the next run can resume from it.
            boolean deleteCachedFile = false;

            String fullUrl = app.getUrl() + "/" + app.getCodebase();
            File dir = new File(application.getCacheDir() + File.separator + "webapp_cache");
            dir.mkdirs();
            File file = new File(dir.getAbsolutePath() + File.separator + app.getId().getInstanceId() + "_" + app.getId().getAppId() + ".zip");
            long startSize = 0L;
            MessageDigest md;
            // Sets the resume point. If 1500 bytes are cached, startSize is 1500, the digest has
            // already hashed those bytes, writing starts at offset 1500, and the request asks for
            // bytes=1500-.
            if (file.exists()) {
                md = createMessageDigest(file);
                startSize = file.length();
            } else {
                md = createMessageDigest(null);
            }


            HttpURLConnection conn = null;
            InputStream in = null;
            RandomAccessFile raf = null;

            try {

                raf = new RandomAccessFile(file, "rw");
                raf.seek(startSize);

                conn = (HttpURLConnection) new URL(fullUrl).openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("X-Syrenia-InstanceId", app.getId().getInstanceId());
                conn.setRequestProperty("Connection", "close");
                conn.setRequestProperty("x-client", "Android");
                conn.setRequestProperty("range", "bytes=" + startSize + "-");
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.connect();
                // Returning here, or at a later cancel check, skips the delete in finally. The
                // partial file is kept, and neither finish nor fial is fired.
                if (cancelled.get()) {
                    return;
                }
                int code = conn.getResponseCode();
                if (code == 200) {
                    // the server sent the whole file, not the rest from startSize: it replaces the cached part
                    raf.setLength(0);
                    md.reset();
                } else if (code != 206 && code != 416) {
                    // 416: nothing is left past the cached part; the hash check below tells if it is the whole file
                    throw new IOException("Download failed: HTTP " + code);
                }
                // After a 416 nothing is read, and the cached bytes are checked as they are.
                if (code == 200 || code == 206) {
                    in = conn.getInputStream();
                    byte b[] = new byte[1024 * 20];
                    int len = 0;
                    while ((len = in.read(b)) != -1) {
                        raf.write(b, 0, len);
                        md.update(b, 0, len);
                        if (cancelled.get()) {
                            return;
                        }

                    }
                }
                // Closed before the file is re-read for hashing; the second close in finally then
                // does nothing.
                raf.close();
                // The first check hashes the file as stored on disk. A mismatch discards the
                // cache, so the next attempt downloads from byte zero.
                if (!application.getWebAppService().isAppHashEquals(app.getId(), createMessageDigest(file).digest())) {
                    deleteCachedFile = true;
                    throw new IOException("Hash not equals");
                }
                // 解压文件

                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(file);
                    // The old production copy is removed only after the zip has opened, and the
                    // root is then recreated empty.
                    FileUtils.deleteDir(application.getWebAppService().getProdAppRoot(app.getId()));

                    new File(application.getWebAppService().getProdAppRoot(app.getId())).mkdirs();

                    try {
                        Enumeration<?> en = zipFile.entries();
                        while (en.hasMoreElements()) {
                            if (cancelled.get()) {
                                return;
                            }
                            ZipEntry entry = (ZipEntry) en.nextElement();
                            // Zip names use '/', which is converted to the platform separator
                            // before joining with the production root.
                            String path = entry.getName().replace('/', File.separatorChar);
                            String realPath = application.getWebAppService().getProdAppRoot(app.getId()) + File.separator + path;
                            // Each entry must resolve inside the production root; a name such as
                            // ../x stops extraction with an error.
                            if (!isInsideDir(new File(application.getWebAppService().getProdAppRoot(app.getId())), new File(realPath))) {
                                throw new IOException("Invalid zip entry: " + entry.getName());
                            }
                            if (entry.isDirectory()) {
                                File d = new File(realPath);
                                d.mkdirs();
                                if (!d.exists() || !d.isDirectory()) {
                                    throw new IOException("Create directory failed");
                                }
                            } else {
                                InputStream is = zipFile.getInputStream(entry);
                                copyStreamToFile(is, new File(realPath), entry.getTime());
                            }
                        }


                    } catch (IOException e) {
                        // I/O errors during extraction become TaskExecutionException, so onError
                        // reports them to listeners.
                        throw new TaskExecutionException(e.getMessage(), e);
                    } finally {
                        if (zipFile != null) {
                            zipFile.close();
                        }

                    }
                } catch (IOException e) {
                    throw new TaskExecutionException(e.getMessage(), e);
                }


                // The second check uses the digest built while streaming. It covers the cached
                // prefix plus the received bytes, or only the cached bytes after a 416.
                byte[] hash = md.digest();
                if (!application.getWebAppService().isAppHashEquals(app.getId(), hash)) {
                    deleteCachedFile = true;
                    throw new IOException("Hash not equals");
                }

                // On success, the app is marked downloaded in the service, finish listeners are
                // notified, and the cache file is then dropped.
                application.getWebAppService().setWebAppDownloaded(app.getId());
                AppDownloadJobExecutor.this.finish(app.getId());
                deleteCachedFile = true;
                MyLog.print(application, "appdownload 下载完成 " + getTaskId());

            } catch (IOException e) {
                // Connection, HTTP status and hash failures all leave this method as
                // TaskExecutionException.
                throw new TaskExecutionException(e.getMessage(), e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }

                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception ignored) {
                    }
                }

                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception ignored) {
                    }
                }

                // Runs last, after every handle on the file has been closed.
                if (deleteCachedFile) {
                    file.delete();
                }
            }
        }

    }
}
