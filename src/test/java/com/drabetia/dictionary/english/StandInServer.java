package com.drabetia.dictionary.english;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Runs the stand-in for the app's servers (stubs/server/dict_server.py) on this machine and points the
 * JVM's http and https proxy settings at it, so the app's dict.example links reach it.
 */
public class StandInServer implements AutoCloseable {
    private final Process process;

    public StandInServer() throws Exception {
        this(null);
    }

    /** configDir: a folder whose NAME.txt files the server serves ahead of its own in stubs/server. */
    public StandInServer(File configDir) throws Exception {
        File certs = new File(System.getProperty("java.io.tmpdir"), "dict-server-certs");
        ProcessBuilder builder = new ProcessBuilder("python3", "stubs/server/dict_server.py", "0", certs.getPath());
        if (configDir != null) builder.environment().put("CONFIG_DIR", configDir.getPath());
        process = builder.redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String port = out.readLine();
        String trustStore = out.readLine();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // the JVM reads the trust store once, at its first https request, which may come before this server
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(trustStore)) {
            store.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Stops the server; the proxy settings stay, so the app's requests now fail as with the server down. */
    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
