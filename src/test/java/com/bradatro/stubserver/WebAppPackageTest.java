package com.bradatro.stubserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltetec.entity.WebAppId;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.webapp.AppDownloadJobExecutor;
import com.eltetec.services.webapp.AppDownloadListener;
import com.sun.net.httpserver.HttpServer;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.ext.WebAppInfo;
import com.syrenia.im.protocol.v2.packets.v3.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A web app of Command 100 downloaded by the new client's own AppDownloadJobExecutor, started as
 * WebAppService.updateWebApp starts it, from the stub server's package of stubs/server/webapps
 * or one a plain server sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class WebAppPackageTest {

	private StubServer server;
	/** a plain server on localhost in the place of the stub's, for the package only */
	private HttpServer local;
	private EltetecApplication app;

	@Before
	public void start() throws Exception {
		server = StubRoute.startServer("localhost");
	}

	@After
	public void stop() throws Exception {
		StubRoute.clear();
		server.stop();
		if (local != null) {
			local.stop(0);
		}
	}

	@Test
	public void resumedDownloadMatchesTheHashAndUnpacksThePage() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		// the client's tables are kept per server, as ImConnection records it on connecting
		app.getUserPreference().setLoginSite("im.messenger.example:8950");
		Command apps = new Command();
		server.store.interEnt.webAppParts(server.store.findUser("13800000001"), apps);
		WebAppInfo info = new WebAppInfo();
		info.decode(new PacketBuffer(apps.getByteArrayAttribute(2)));

		// half the package is in the client's cache already, so it asks for the rest by its Range
		byte[] whole = AccountHttp.readAll(new URL(info.getUrl() + "/" + info.getCodebase()).openStream());
		File cached = new File(app.getCacheDir(), "webapp_cache/" + info.getInstanceId() + "_" + info.getId() + ".zip");
		cached.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cached);
		out.write(whole, 0, whole.length / 2);
		out.close();

		app.getWebAppService().updateWebApp(new WebAppInfo[] {info});
		WebAppId id = new WebAppId(info.getInstanceId(), info.getId());
		for (int i = 0; i < 500 && app.getWebAppService().appDownloading(id); i++) {
			Thread.sleep(10);
		}
		assertFalse("the download did not finish with the hash of Command 100", app.getWebAppService().appDownloading(id));
		assertTrue(new File(app.getWebAppService().getProdAppRoot(id), info.getFunctions()[0].getUrl()).isFile());
	}

	@Test
	public void aPackageNotMatchingTheHashIsNotUnpacked() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		app.getUserPreference().setLoginSite("im.messenger.example:8950");
		Command apps = new Command();
		server.store.interEnt.webAppParts(server.store.findUser("13800000001"), apps);
		WebAppInfo info = new WebAppInfo();
		info.decode(new PacketBuffer(apps.getByteArrayAttribute(2)));

		// the cached half has one byte spoilt (in the first entry's local name), so the whole no longer has the hash
		byte[] whole = AccountHttp.readAll(new URL(info.getUrl() + "/" + info.getCodebase()).openStream());
		whole[30] ^= 1;
		File cached = new File(app.getCacheDir(), "webapp_cache/" + info.getInstanceId() + "_" + info.getId() + ".zip");
		cached.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cached);
		out.write(whole, 0, whole.length / 2);
		out.close();

		app.getWebAppService().updateWebApp(new WebAppInfo[] {info});
		WebAppId id = new WebAppId(info.getInstanceId(), info.getId());
		// the failed download drops the cached file
		for (int i = 0; i < 500 && cached.exists(); i++) {
			Thread.sleep(10);
		}
		assertFalse(cached.exists());
		assertFalse("unpacked though the hash did not match", new File(app.getWebAppService().getProdAppRoot(id), info.getFunctions()[0].getUrl()).exists());
	}

	@Test
	public void aFileInAFolderOfThePackageIsUnpacked() throws Exception {
		// as many zip tools make it: no entry of its own for the folder css/
		WebAppInfo info = servedAs(206, zip("css/page.css"));
		app.getWebAppService().updateWebApp(new WebAppInfo[] {info});
		File unpacked = new File(app.getWebAppService().getProdAppRoot(new WebAppId(info.getInstanceId(), info.getId())), "css/page.css");
		for (int i = 0; i < 500 && !unpacked.isFile(); i++) {
			Thread.sleep(10);
		}
		assertTrue(unpacked.isFile());
	}

	@Test
	public void aServerSendingTheWholePackageFor200IsUnpacked() throws Exception {
		// a server that takes no Range answers 200 with the whole package
		WebAppInfo info = servedAs(200, zip("index.html"));
		app.getWebAppService().updateWebApp(new WebAppInfo[] {info});
		File unpacked = new File(app.getWebAppService().getProdAppRoot(new WebAppId(info.getInstanceId(), info.getId())), "index.html");
		for (int i = 0; i < 500 && !unpacked.isFile(); i++) {
			Thread.sleep(10);
		}
		assertTrue(unpacked.isFile());
	}

	@Test
	public void aPackageThatCannotBeUnpackedIsToldAsFailed() throws Exception {
		WebAppInfo info = servedAs(206, zip("index.html"));
		final WebAppId id = new WebAppId(info.getInstanceId(), info.getId());
		final List<WebAppId> failed = new CopyOnWriteArrayList<WebAppId>();
		app.getJobManager().getJobExecutor(AppDownloadJobExecutor.class).addAppDownloadListener(new AppDownloadListener() {
			public void fial(WebAppId webAppId) {
				failed.add(webAppId);
			}

			public void finish(WebAppId webAppId) {
			}
		});
		// a file where the app's folders go, so no file of the package can be written
		File folders = new File(app.getWebAppService().getProdAppRoot(id)).getParentFile();
		folders.getParentFile().mkdirs();
		assertTrue(folders.createNewFile());
		app.getWebAppService().updateWebApp(new WebAppInfo[] {info});
		for (int i = 0; i < 500 && failed.isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertTrue(failed.contains(id));
	}

	private WebAppInfo servedAs(final int status, final byte[] zip) throws Exception {
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		app.getUserPreference().setLoginSite("im.messenger.example:8950");
		local = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		local.createContext("/", ex -> {
			ex.sendResponseHeaders(status, zip.length);
			ex.getResponseBody().write(zip);
			ex.close();
		});
		local.start();
		Command apps = new Command();
		server.store.interEnt.webAppParts(server.store.findUser("13800000001"), apps);
		WebAppInfo info = new WebAppInfo();
		info.decode(new PacketBuffer(apps.getByteArrayAttribute(2)));
		info.setUrl("http://localhost:" + local.getAddress().getPort());
		info.setAppFileHash(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(zip)));
		return info;
	}

	private static byte[] zip(String name) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		out.putNextEntry(new ZipEntry(name));
		out.write("<h3>Orders</h3>".getBytes("UTF-8"));
		out.close();
		return bytes.toByteArray();
	}
}
