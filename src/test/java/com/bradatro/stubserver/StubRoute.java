/*
 * Points the JVM-wide proxy system properties and the default HttpsURLConnection socket factory at
 * a running stub server, and puts them back afterwards. startServer loads the seed store, starts
 * the HTTP(S) and CONNECT proxy listeners, then calls through. clear undoes what through set, so
 * each clear should follow a through in the same run.
 */
package com.bradatro.stubserver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test helper: sends the JVM's HTTP(S) calls to a started stub server through its proxies and
 * trusts its certificate, as -Djavax.net.ssl.trustStore=stubs/server/stub-truststore.p12 would.
 */
public final class StubRoute {

	/**
	 * Every property that through sets; clear removes exactly these and no others.
	 */
	private static final String[] PROPERTIES = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "http.nonProxyHosts"};
	/**
	 * Factory that was the default just before through replaced it; clear puts it back.
	 */
	private static SSLSocketFactory defaultSsl;

	private StubRoute() {
	}

	/** The stub server of the seed with its HTTP(S) and CONNECT proxy ports started, the JVM's calls routed through host to it. */
	public static StubServer startServer(String host) throws Exception {
		StubServer server = new StubServer(Store.load("stubs/server/seed.json"));
		server.startHttp(0, 0, "stubs/server/stub-keystore.p12");
		server.startConnectProxy(0);
		through(server, host);
		return server;
	}

	public static void through(StubServer server, String host) throws Exception {
		System.setProperty("http.proxyHost", host);
		// Plain HTTP is sent to the stub's HTTP listener and HTTPS to its CONNECT proxy, each port
		// read from the running socket, so the ports need not be fixed.
		System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", String.valueOf(server.connect.getLocalPort()));
		System.setProperty("http.nonProxyHosts", "localhost|127.0.0.1");
		KeyStore trust = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream("stubs/server/stub-truststore.p12");
		trust.load(in, StubServer.KEYSTORE_PASSWORD.toCharArray());
		in.close();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// No key managers are given: the context only has to trust the stub's certificate, not
		// present one of its own.
		ssl.init(null, tmf.getTrustManagers(), null);
		defaultSsl = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	public static void clear() {
		for (String p : PROPERTIES) {
			System.clearProperty(p);
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(defaultSsl);
	}
}
