package com.bradatro.oa.exception;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常写入 files/crash/ 下的日志，再交给系统原有的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context context;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("syrenia_log", "uncaught exception in " + thread.getName(), ex);
		saveCrashInfo(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存异常信息到文件，返回文件
	 */
	File saveCrashInfo(Thread thread, Throwable ex) {
		PrintWriter pw = null;
		try {
			File dir = new File(context.getFilesDir(), "crash");
			dir.mkdirs();
			Date now = new Date();
			File f = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log");
			pw = new PrintWriter(new FileWriter(f, true));
			pw.println(now + " thread " + thread.getName());
			ex.printStackTrace(pw);
			return f;
		} catch (Exception e) {
			Log.e("syrenia_log", "crash log not written", e);
			return null;
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
