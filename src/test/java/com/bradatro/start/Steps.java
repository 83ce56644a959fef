/*
 * User steps shared by the start tests of both clients under Robolectric. For the new client,
 * newClientServer starts the stub server and points the client's IM setting at it. typeLoginId
 * then starts the manifest's launcher entry, and typeAndGo types, presses and polls until the
 * press starts another Activity, which it builds. For the old client, oldClientServer takes IM
 * port 8900, retrying while it is busy, and routes HTTP through the JVM proxy properties.
 * startToLogin clears the services' single instances, starts the connection service by hand and
 * follows WelcomeActivity to LoginActivity, after which typeAndPress and waitForNext log in. pass
 * advances the looper's clock with the wall clock, while run and waitForNext only idle it between
 * sleeps. Each server must be stopped with its matching stop call, since the proxy properties stay
 * set for the whole JVM until cleared.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.LoginActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.ServiceBinding;
import com.bradatro.oa.WelcomeActivity;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.oa.departmentwork.CommentService;
import com.bradatro.oa.im.imconnectionservice.BreatheLightSevice;
import com.bradatro.oa.im.imconnectionservice.ConnectionService;
import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.MsgEventService;
import com.bradatro.oa.im.imconnectionservice.NoticeService;
import com.bradatro.oa.im.imconnectionservice.RecordTimeService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.SignService;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.provider.ServiceSql;
import com.bradatro.oa.util.ClearService;
import com.bradatro.stubserver.Store;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.login.LoginIdActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ServerPort;
import com.eltetec.utils.ServerPortSPUtil;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

/**
 * A user's steps in the two clients, for the tests that start them from their launchers: the stub
 * server each client reaches, the login screens with their own fields and buttons, and waiting for
 * the screen that a step opens. The host only types, presses and starts the Activity each screen asks for.
 */
public final class Steps {

	/**
	 * Only static steps; no instances.
	 */
	private Steps() {
	}

	/**
	 * The new client's stub server, started in this JVM: the account server's fixed
	 * https://accounts.example/ reaches it through the proxy settings, the IM server through the
	 * client's own server setting. Stop it with StubRoute.clear() and stop().
	 */
	public static StubServer newClientServer(EltetecApplication app) throws Exception {
		StubServer server = StubRoute.startServer("localhost");
		// Unlike the old client's calls, no fixed 8900 here: the client is told the server's v4
		// port below instead.
		server.startIm(0, 0, 0, 30, null);
		// The new client's login needs the connection service, which no old-client login binds
		// here.
		ServiceBinding.bindConnectionService(app);
		// the client's own server setting (SettingSerPortActivity): the IM host of the hosts file, SSL off
		new ServerPortSPUtil(app).update(new ServerPort("im.messenger.example", server.v4.getPort(), false, false));
		return server;
	}

	/** The new client from its launcher to the main screen, as the user logs in; null where no main screen opens. */
	public static Activity newClientMain(EltetecApplication app, String login, String password) throws Exception {
		Activity pwd = typeLoginId(app, login);
		return pwd == null ? null : typeAndGo(pwd, R.id.syrenia_login_pwd, password);
	}

	/** The new client's launcher entry of the manifest: prints its screen, types the id and presses its button. */
	public static Activity typeLoginId(EltetecApplication app, String id) throws Exception {
		// The launcher is found from the manifest, so the test fails here if the manifest's entry
		// moves.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String launcher = null;
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(launch, 0)) {
			// The last matching com.eltetec. name is kept; the assert then requires it to be
			// LoginIdActivity.
			if (r.activityInfo.name.startsWith("com.eltetec.")) {
				launcher = r.activityInfo.name;
			}
		}
		assertEquals(LoginIdActivity.class.getName(), launcher);
		launch.setClassName(app, launcher);
		Activity first = Robolectric.buildActivity(LoginIdActivity.class, launch).setup().get();
		return typeAndGo(first, R.id.syrenia_login_uid, id);
	}

	/** Prints the screen, types into its field, presses its button, and opens the screen it starts (null if none). */
	public static Activity typeAndGo(Activity screen, int field, String text) throws Exception {
		ScreenPrinter.print(screen);
		((EditText) screen.findViewById(field)).setText(text);
		System.out.println("[start] typed \"" + text + "\", pressing the button");
		screen.findViewById(R.id.syrenia_login_dologin).performClick();
		Intent next = null;
		Dialog printed = null;
		// At most 1500 steps of 10 ms, about 15 s, ending as soon as a started Activity is taken.
		for (int i = 0; i < 1500 && next == null; i++) {
			pass(10);
			Dialog d = ShadowDialog.getLatestDialog();
			// printed remembers the last dialog shown, so each dialog is printed once however many
			// steps it stays up.
			if (d != null && d != printed && d.isShowing()) {
				ScreenPrinter.print("dialog " + d.getClass().getName(), d.getWindow().getDecorView());
				printed = d;
			}
			next = Screens.takeStarted();
			// A toast with no new screen ends the wait, but only after 100 steps (about 1 s) and
			// not while a printed dialog still shows; the latest toast is never reset, so without
			// the step count a toast from an earlier screen would end the wait early.
			if (next == null && ShadowToast.getLatestToast() != null && i > 100 && (printed == null || !printed.isShowing())) {
				break;
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("[start] toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (next == null) {
			return null;
		}
		System.out.println("[start] " + screen.getClass().getSimpleName() + " starts " + next.getComponent().getClassName());
		// asSubclass throws a ClassCastException if the started component is not an Activity.
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Lets the given time pass, on the wall clock and the main looper's clock alike, in small steps. */
	public static void pass(long millis) throws InterruptedException {
		// Steps of at most 20 ms: pass(50) sleeps and idles 20, 20, then 10 ms; zero or a negative
		// time does nothing.
		for (long left = millis; left > 0; left -= 20) {
			Thread.sleep(Math.min(left, 20));
			// idleFor moves the looper's clock forward, so delayed tasks fall due as the
			// wall-clock time goes by.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 20)));
		}
	}

	/**
	 * The old client's stub server: its v1 IM port 8900, where the client's own im.example:8900
	 * reaches it through the JVM hosts file. Stop it with stopOldClient.
	 */
	public static StubServer oldClientServer() throws Exception {
		StubServer server = new StubServer(Store.load("stubs/server/seed.json"));
		startIm(server);
		// the code's fixed http://app.example/ addresses (port 80) reach the server through the JVM's proxy setting
		server.startHttp(0, -1, null);
		// These properties hold for the whole JVM until stopOldClient clears them.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
		return server;
	}

	/** The IM servers with the old client's own port 8900; another run on this machine may hold it for a while. */
	private static void startIm(StubServer server) throws Exception {
		// Up to 61 attempts about 1 s apart; the exception of the last failed attempt is thrown.
		for (int tries = 0;; tries++) {
			try {
				server.startIm(0, 0, 8900, 30, null);
				return;
			} catch (IOException e) {
				// A v4 server left open by the failed attempt is closed, so the next attempt
				// starts without it.
				if (server.v4 != null) {
					server.v4.close();
				}
				if (tries == 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	/**
	 * One stub server for both clients in this process: the new client's (newClientServer) with the
	 * old client's fixed port 8900 and its http://app.example/ addresses. The old client's login binds
	 * the connection service the Application asks for; where the new client logs in first, the test
	 * binds it (ServiceBinding). Stop it with stopBothClients.
	 */
	public static StubServer bothClientsServer(EltetecApplication app) throws Exception {
		StubServer server = StubRoute.startServer("localhost");
		startIm(server);
		// As in newClientServer, the client's setting takes the v4 port once it is open.
		new ServerPortSPUtil(app).update(new ServerPort("im.messenger.example", server.v4.getPort(), false, false));
		return server;
	}

	public static void stopBothClients(StubServer server) throws Exception {
		// stopOldClient logs out, clears the proxy properties and stops the server; the routes are
		// cleared after it.
		stopOldClient(server);
		StubRoute.clear();
	}

	/** A customer of the user with its first contact, entered as CustomerAddAActivity sends it. */
	public static JsonObject customer(StubServer server, String user, String name, String contact) {
		// The customer goes through the store's records call, and the "messages" object of its
		// answer is returned.
		return server.store.records.call(user, "acme.company", "crmAddCustomer", "{\"briefName\":\"" + name
				+ "\",\"level\":1,\"status\":2,\"type\":1,\"phone\":\"021-5550300\",\"contact\":{\"name\":\"" + contact
				+ "\",\"mobilePhone\":\"13911110001\",\"sex\":\"Male\"}}").getAsJsonObject("messages");
	}

	public static void stopOldClient(StubServer server) throws Exception {
		// the process ends here: its connection goes with it
		ConnectionService service = ((OaApplication) RuntimeEnvironment.getApplication()).getService();
		// Logs out only when a service exists and holds a connection, so a test that never logged
		// in stops cleanly.
		if (service != null && service.getConnection() != null) {
			service.logout();
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/**
	 * The old client's process starts anew: the services' single instances keep the context they
	 * were first made for, and a test before this one (its own Application) made them.
	 */
	private static void newProcess() throws Exception {
		// The classes whose single instances would otherwise keep an earlier test's Application as
		// their context.
		for (Class<?> c : new Class<?>[]{RosterService.class, GroupService.class, MessageService.class, MsgEventService.class,
				TaskService.class, NoticeService.class, SignService.class, RecordTimeService.class, BreatheLightSevice.class,
				ServiceSql.class, ClearService.class, CommentService.class}) {
			for (Field f : c.getDeclaredFields()) {
				// Only static, non-final fields of the class's own type are cleared, so the
				// instances made for an earlier test are dropped.
				if (f.getType() == c && Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** The old client from its launcher to the main screen, as the user logs in. */
	public static ImFragmentActivity oldClientMain(String login, String password) throws Exception {
		Intent next = typeAndPress(startToLogin(), login, password);
		assertNotNull("login opened no screen", next);
		ImFragmentActivity main = Robolectric.buildActivity(ImFragmentActivity.class, next).setup().visible().get();
		// One second of looper runs for the main screen to load before it is returned.
		run(1000);
		return main;
	}

	/**
	 * Runs the main looper until the screen has started another Activity (taken as Screens takes a
	 * start), or shown a toast when toastEnds, or timeMs passed.
	 */
	public static Intent waitForNext(Activity activity, boolean toastEnds, long timeMs) throws InterruptedException {
		// The count taken before the loop makes only a toast shown during this wait end it, unlike
		// typeAndGo's check of the latest toast.
		int toasts = ShadowToast.shownToastCount();
		for (long end = System.currentTimeMillis() + timeMs; System.currentTimeMillis() < end;) {
			// idle runs only the tasks already due, without moving the looper's clock, unlike
			// pass.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = Screens.takeStarted();
			if (next != null) {
				return next;
			}
			if (toastEnds && ShadowToast.shownToastCount() > toasts) {
				return null;
			}
			// 20 ms of wall time between looper runs, while other threads keep working.
			Thread.sleep(20);
		}
		return null;
	}

	public static void run(long timeMs) throws InterruptedException {
		// Runs the looper roughly every 20 ms until timeMs of wall time have passed.
		for (long end = System.currentTimeMillis() + timeMs; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A finger pulling a list down from its top and letting go. */
	public static void pullDown(View view) {
		// All events share the down time t, and their event times grow with the finger's y.
		long t = SystemClock.uptimeMillis();
		// Half the view's width; a view not yet laid out has width 0, giving x = 0.
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// Twelve moves from y = 40 to y = 810, 70 px apart, before the finger lifts at 810.
		for (int y = 40; y <= 810; y += 70) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 810, 0));
	}

	/** Prints the latest toast, as the device would show it. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// A toast with its own view has its text gathered from that view; otherwise the shadow's
		// recorded text is used.
		String text = t.getView() == null ? ShadowToast.getTextOfLatestToast() : texts(t.getView());
		System.out.println("toast: " + text);
		return text;
	}

	private static String texts(View v) {
		// Any TextView, buttons and edit fields included, is a leaf whose text ends the descent.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (t.length() > 0) {
					// Non-empty texts are joined by single spaces: children "A", "" and "B" give
					// "A B".
					sb.append(sb.length() > 0 ? " " : "").append(t);
				}
			}
		}
		return sb.toString();
	}

	/** The launcher's start: the Application's service, WelcomeActivity, and the login screen it opens. */
	public static LoginActivity startToLogin() throws Exception {
		// The single instances must be cleared before the service is bound, or they keep the
		// earlier test's context.
		newProcess();
		// Android starts and binds the service the Application asks for at its start.
		ConnectionService service = ServiceBinding.bindConnectionService(RuntimeEnvironment.getApplication());
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("the Application started no service", started);
		service.onStartCommand(started, 0, 1);

		// the launcher's intent for the old client's entry in the manifest
		Intent launch = null;
		// Queried from the manifest, so the test fails if WelcomeActivity is no longer a launcher
		// entry.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
			if (entry.activityInfo.name.equals(WelcomeActivity.class.getName())) {
				launch = new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
			}
		}
		assertNotNull("the manifest has no launcher entry for the welcome screen", launch);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		ScreenPrinter.print(welcome);
		// Up to 5 s; toasts do not end this wait, only a started screen does.
		Intent next = waitForNext(welcome, false, 5000);
		assertNotNull("the welcome screen opened nothing", next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		ScreenPrinter.print(login);
		return login;
	}

	/** Types into the login screen's own fields and presses its own button. */
	public static Intent typeAndPress(LoginActivity login, String user, String password) throws Exception {
		((TextView) login.findViewById(com.bradatro.oa.R.id.syrenia_login_uid)).setText(user);
		((TextView) login.findViewById(com.bradatro.oa.R.id.syrenia_login_pwd)).setText(password);
		// The password is masked in the log, each character printed as '*'.
		System.out.println("typed login \"" + user + "\", password \"" + password.replaceAll(".", "*") + "\"; pressing the button");
		login.findViewById(com.bradatro.oa.R.id.syrenia_login_dologin).performClick();
		// Up to 30 s, ended early by a started screen or by a new toast.
		Intent next = waitForNext(login, true, 30000);
		toast();
		if (next == null) {
			// When no screen opens, the login screen is printed to show what it still holds.
			ScreenPrinter.print(login);
		}
		return next;
	}
}
