/*
 * Starts the stub server in a separate JVM with its compiled classes, keystore and listen address,
 * sends its output to target/stub-server/server.log and blocks until port 443 answers, so no test
 * runs before it listens; it is destroyed when the run finishes or the JVM exits.
 */
package cn.talvetec.zhaobu;

import com.alibaba.fastjson.JSON;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.net.Socket;

/** Surefire listener: runs the stub server (stubs/server) as its own process for the length of the test run. */
public class StubServerListener extends RunListener {
    private Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        String address = System.getProperty("stub.address", "127.0.0.1");
        // The fastjson and zxing locations are taken from this classpath so the child JVM loads
        // the same libraries.
        String fastjson = new File(JSON.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        String zxing = new File(QRCodeWriter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        server = new ProcessBuilder("java", "-Djava.awt.headless=true",
                "-cp", "target/stub-server/classes" + File.pathSeparator + fastjson + File.pathSeparator + zxing,
                "stub.Server", "target/stub-server/server.p12", address).redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server/server.log")).start();
        // The hook ends the server even if the run aborts before testRunFinished.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 100 times at 100 ms, about 10 seconds, until a connection to port 443
        // succeeds.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket(address, 443)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stub server did not start");
    }

    @Override
    public void testRunFinished(Result result) {
        server.destroy();
    }
}
