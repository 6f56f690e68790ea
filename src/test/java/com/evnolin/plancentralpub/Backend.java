/*
 * Brings the stub backend up by running its shell script, but only when nothing yet accepts a TCP
 * connection on local port 443 within 500 ms. It fails the run if the script exits non-zero or the
 * port still does not answer.
 */
package com.evnolin.plancentralpub;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Brings the backend replacement (stubs/server) up for a test run when it is not up yet. */
public final class Backend {
    private Backend() {
    }

    /**
     * Synchronized, so concurrent callers in this JVM wait for one start.
     */
    public static synchronized void ensureUp() throws Exception {
        if (answers()) return;
        Process p = new ProcessBuilder("bash", "stubs/server/run.sh", "start")
                .directory(new File(System.getProperty("user.dir"))).inheritIO().start();
        if (p.waitFor() != 0 || !answers()) throw new IllegalStateException("backend replacement did not start");
    }

    private static boolean answers() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
