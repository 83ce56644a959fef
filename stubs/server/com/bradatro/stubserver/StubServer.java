/*
 * Stand-in for the client's servers: starts the account/outside HTTP(S) server, the new client's
 * IM server (v4) and the old client's IM server (v1) over one in-memory store filled from a seed
 * file. The code's host names reach it through the hosts file stubs/server/hosts
 * (-Djdk.net.hosts.file=stubs/server/hosts).
 *
 * usage: StubServer [--seed stubs/server/seed.json] [--http 8080] [--https 8443] [--v4 8950]
 *                   [--fileproxy 8960] [--v1 8900] [--ping 30] [--keystore stubs/server/stub-keystore.p12]
 *                   [--connect 8444] [--tls false]
 * --tls true has the v4 IM port and its file proxy speak TLS with the keystore's certificate, for
 * the new client with its SSL setting on.
 * A port of 0 picks a free one; -1 leaves that listener out.
 * The code's fixed http:// and https:// addresses (port 80 and 443) reach it without those ports
 * when the client JVM is given -Dhttp.proxyHost/-Dhttp.proxyPort (the http port) and
 * -Dhttps.proxyHost/-Dhttps.proxyPort (the connect port, which tunnels to the https port), with
 * -Djavax.net.ssl.trustStore=stubs/server/stub-truststore.p12 -Djavax.net.ssl.trustStorePassword=stubserver.
 */
package com.bradatro.stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	public static final String KEYSTORE_PASSWORD = "stubserver";

	public final Store store;
	public HttpServer http;
	/** the account server, which also serves the web apps' packages */
	public AccountHttp accounts;
	public HttpsServer https;
	public ImV4Server v4;
	public ImV1Server v1;
	public ServerSocket connect;

	public StubServer(Store store) {
		this.store = store;
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> o = new HashMap<String, String>();
		o.put("seed", "stubs/server/seed.json");
		o.put("http", "8080");
		o.put("https", "8443");
		o.put("v4", "8950");
		o.put("v1", "8900");
		o.put("fileproxy", "8960");
		o.put("ping", "30");
		o.put("keystore", "stubs/server/stub-keystore.p12");
		o.put("connect", "8444");
		o.put("tls", "false");
		for (int i = 0; i + 1 < args.length; i += 2) {
			o.put(args[i].replaceFirst("^--", ""), args[i + 1]);
		}
		StubServer s = new StubServer(Store.load(o.get("seed")));
		int ping = Integer.parseInt(o.get("ping"));
		s.startHttp(Integer.parseInt(o.get("http")), Integer.parseInt(o.get("https")), o.get("keystore"));
		if (s.https != null && Integer.parseInt(o.get("connect")) >= 0) {
			s.startConnectProxy(Integer.parseInt(o.get("connect")));
		}
		s.startIm(Integer.parseInt(o.get("v4")), Integer.parseInt(o.get("fileproxy")), Integer.parseInt(o.get("v1")), ping,
				Boolean.parseBoolean(o.get("tls")) ? sslContext(o.get("keystore")).getServerSocketFactory() : null);
		System.out.println("[stub-server] http " + (s.http == null ? "-" : s.http.getAddress().getPort())
				+ ", https " + (s.https == null ? "-" : s.https.getAddress().getPort())
				+ ", im v4 " + s.v4.getPort() + ", file proxy " + s.v4.files.getPort() + ", im v1 " + s.v1.getPort()
				+ ", connect " + (s.connect == null ? "-" : s.connect.getLocalPort())
				+ ", " + s.store.users.size() + " users");
	}

	public void startHttp(int httpPort, int httpsPort, String keystore) throws Exception {
		AccountHttp handler = accounts = new AccountHttp(store);
		if (httpPort >= 0) {
			http = HttpServer.create(new InetSocketAddress(httpPort), 0);
			handler.bind(http);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		}
		if (httpsPort >= 0) {
			SSLContext ssl = sslContext(keystore);
			https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			handler.bind(https);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		}
	}

	static SSLContext sslContext(String keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keystore);
		try {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	/** Answers CONNECT requests by a tunnel to the https listener, whatever host they name. */
	public void startConnectProxy(int port) throws Exception {
		connect = new ServerSocket(port);
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!connect.isClosed()) {
					try {
						final Socket client = connect.accept();
						new Thread(new Runnable() {
							public void run() {
								tunnel(client);
							}
						}, "connect-" + client.getPort()).start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "connect-accept");
		t.setDaemon(true);
		t.start();
	}

	private void tunnel(final Socket client) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int c = in.read();
				if (c < 0) {
					client.close();
					return;
				}
				head.append((char) c);
			}
			OutputStream out = client.getOutputStream();
			if (!head.toString().startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
				client.close();
				return;
			}
			final Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
			out.flush();
			Thread back = new Thread(new Runnable() {
				public void run() {
					pipe(server, client);
				}
			});
			back.setDaemon(true);
			back.start();
			pipe(client, server);
		} catch (IOException e) {
			// the client went away
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// one side closed
		} finally {
			try {
				from.close();
				to.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	public void startIm(int v4Port, int proxyPort, int v1Port, int pingSeconds, ServerSocketFactory v4Sockets)
			throws Exception {
		v4 = new ImV4Server(store, v4Sockets == null ? ServerSocketFactory.getDefault() : v4Sockets, v4Port, proxyPort,
				pingSeconds);
		v1 = new ImV1Server(store, v1Port, pingSeconds);
		v4.v1 = v1;
		v1.v4 = v4;
		store.im = v4;
	}

	public void stop() throws Exception {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
		if (v4 != null) {
			v4.close();
		}
		if (v1 != null) {
			v1.close();
		}
		if (connect != null) {
			connect.close();
		}
	}
}
