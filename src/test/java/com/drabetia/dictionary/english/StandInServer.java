package com.drabetia.dictionary.english;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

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
    }

    /** Stops the server; the proxy settings stay, so the app's requests now fail as with the server down. */
    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
