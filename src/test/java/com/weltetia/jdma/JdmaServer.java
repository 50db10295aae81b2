/*
 * Runs a local HTTPS MockWebServer whose key store also supplies the trust for HttpsURLConnection,
 * and points the manifest report URL at it. The constructor loads the store, starts the server on
 * a free port and installs the socket factory globally. It then stops any running QuickReporter
 * and clears the static instance fields of LocalDatabase, InstantReporter and JDMaInterface
 * through reflection. Tests construct it in @Before and must call close() in @After, which
 * restores the previous socket factory and shuts everything down. failTlsSetup and tlsWorks swap
 * the global factory between a failing one and the working one.
 */
package com.weltetia.jdma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.weltetia.jdma.database.LocalDatabase;
import com.weltetia.jdma.minterface.MaInitCommonInfo;
import com.weltetia.jdma.report.InstantReporter;
import com.weltetia.jdma.report.QuickReporter;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.RuntimeEnvironment;

/**
 * HTTPS MockWebServer on 127.0.0.1 (the SDK prepends https://), trusted by HttpsURLConnection for
 * the test, and set as the manifest's JDMA_REPORT_URL. Also drops the SDK singletons of an earlier
 * test, whose application is gone.
 */
public class JdmaServer {

    public final MockWebServer server = new MockWebServer();
    public final Application app = RuntimeEnvironment.getApplication();
    private final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final SSLSocketFactory tls;

    public JdmaServer() throws Exception {
        // The same PKCS12 store supplies the server's key and the client's trust, so connections
        // to the mock server pass certificate checks.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = JdmaServer.class.getResourceAsStream("server.p12")) {
            keyStore.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        tls = context.getSocketFactory();
        // The false argument leaves tunnel proxying off, so requests go straight to the server
        // over TLS.
        server.useHttps(tls, false);
        // Port 0 lets the system pick a free port, so address() must be read after start.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // This changes the default for every HttpsURLConnection in the process until close() or
        // failTlsSetup() replaces it.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls);
        // The shadow package manager exposes the application's live meta-data bundle, so the SDK
        // reads the new report URL without a rebuilt manifest.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("JDMA_REPORT_URL", address("/log"));
        // The reporter is stopped before the database instance is dropped, so it stops using the
        // old database before a new one is built.
        stopQuickReporter();
        reset(LocalDatabase.class, "instance", null);
        reset(InstantReporter.class, "instance", null);
        // Clearing started lets the next init run its setup again against this test's application.
        reset(JDMaInterface.class, "started", false);
    }

    /** Stops the quick reporter that the application (or a test) started through JDMaInterface. */
    private static void stopQuickReporter() throws Exception {
        Field field = JDMaInterface.class.getDeclaredField("quickReporter");
        field.setAccessible(true);
        // The field is read again after the null check; destroy runs only on a live reporter, and
        // the field is always nulled afterwards.
        if (field.get(null) != null) {
            ((QuickReporter) field.get(null)).destroy();
        }
        field.set(null, null);
    }

    /** TLS setup of the next connections fails as with a key management error, until tlsWorks(). */
    public void failTlsSetup() {
        // Every createSocket throws an SSLException whose cause is a KeyManagementException, while
        // the cipher suite queries answer from the working factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(new SSLSocketFactory() {
            private Socket fail() throws SSLException {
                throw new SSLException("setup", new KeyManagementException("no key manager"));
            }

            public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws SSLException {
                return fail();
            }

            public Socket createSocket(String host, int port) throws SSLException {
                return fail();
            }

            public Socket createSocket(String host, int port, InetAddress local, int localPort) throws SSLException {
                return fail();
            }

            public Socket createSocket(InetAddress host, int port) throws SSLException {
                return fail();
            }

            public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws SSLException {
                return fail();
            }

            public String[] getDefaultCipherSuites() {
                return tls.getDefaultCipherSuites();
            }

            public String[] getSupportedCipherSuites() {
                return tls.getSupportedCipherSuites();
            }
        });
    }

    public void tlsWorks() {
        HttpsURLConnection.setDefaultSSLSocketFactory(tls);
    }

    /**
     * No scheme is added, because the SDK adds https itself.
     */
    public String address(String path) {
        return "127.0.0.1:" + server.getPort() + path;
    }

    /**
     * site_id and appv are the values the tests expect in the JD-STD header and the request
     * bodies.
     */
    public static MaInitCommonInfo info() {
        MaInitCommonInfo info = new MaInitCommonInfo();
        info.site_id = "SITE7";
        info.appv = "1.2.0";
        return info;
    }

    /**
     * The content is bound as a parameter, but the table name is concatenated, so it must be a
     * table name written in test code; each string becomes one row, in order.
     */
    public void insert(String table, String... contents) {
        for (String content : contents) {
            LocalDatabase.getInstance(app).getWritableDatabase().execSQL(
                    "INSERT INTO " + table + " (content) VALUES (?)", new Object[]{content});
        }
    }

    public void close() throws Exception {
        stopQuickReporter();
        // The database is closed before the server stops, so a pending report ends on the database
        // and not on a half-closed connection.
        LocalDatabase.getInstance(app).close();
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
        server.shutdown();
    }

    private static void reset(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The null receiver means only static fields can be reset this way.
        field.set(null, value);
    }
}
