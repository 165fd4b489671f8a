/*
 * Tests the downloader against a local HTTP server that serves random bytes as .zapk files from a
 * temporary folder. Each test gets a fresh server on a free port, stopped afterwards, and the
 * installer helper points downloads at a new folder while counting progress and completion
 * callbacks. Cases cover a good download, a missing file, a size lookup and a separate JVM routed
 * through the server as its HTTP proxy.
 */
package com.ellevo.dev;

import com.sun.net.httpserver.HttpServer;

import example.DownloadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.*;

public class InstallerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Random content, so a byte-for-byte comparison catches truncation or reordering of the
     * downloaded file.
     */
    private final byte[] apk = new byte[3000];
    private HttpServer server;
    private String url;
    private int downloading, downloaded;

    @Before
    public void serve() throws Exception {
        new Random().nextBytes(apk);
        File zapks = folder.newFolder("apps", "app_data", "zapk");
        Files.write(new File(zapks, "main.zapk").toPath(), apk);
        Files.write(new File(zapks, "comely.zapk").toPath(), apk);
        // Port 0 lets the system pick a free port, read back from getAddress to build the URL.
        server = DownloadServer.start(folder.getRoot(), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/apps/app_data/zapk";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Installer installer(Installer installer) throws Exception {
        installer.setDownloadDirectoryPath(folder.newFolder().getPath() + "/");
        installer.setAction(new Action() {
            @Override
            public void onDownloading() {
                downloading++;
            }

            @Override
            public void onDownloaded() {
                downloaded++;
            }
        });
        return installer;
    }

    @Test
    public void downloadsTheMainZapk() throws Exception {
        Installer installer = installer(Installer.setInstallerUrl(url));
        installer.downloadApk();
        assertArrayEquals(apk, Files.readAllBytes(new File(installer.getDownloadDirectoryPath(), "main.apk").toPath()));
        // Progress is expected to be reported more than once, completion exactly once.
        assertTrue(downloading > 1);
        assertEquals(1, downloaded);
        assertTrue(installer.isDownloaded());
    }

    @Test
    public void missingZapkFailsTheDownload() throws Exception {
        // The second argument names a zapk the server lacks, so it answers 404; the test expects
        // this as FileNotFoundException with no completion callback.
        Installer installer = installer(Installer.setInstallerUrl(url, "missing"));
        try {
            installer.downloadApk();
            fail();
        } catch (FileNotFoundException expected) {
            assertFalse(installer.isDownloaded());
            assertEquals(0, downloaded);
        }
    }

    @Test
    public void getSizeGivesTheServedLength() throws Exception {
        assertEquals(apk.length, Installer.setInstallerUrl(url).getSize(new URL(url + "/main.zapk")));
    }

    @Test
    public void mainDownloadsComelyThroughTheProxySetting() throws Exception {
        File work = folder.newFolder();
        // Runs Main in a child JVM from the build output with the HTTP proxy set to the local
        // server, which answers proxy-form requests by path, so the remote host Main asks for
        // resolves here and the file lands in the working directory.
        Process main = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + server.getAddress().getPort(),
                "-cp", new File("target/classes").getAbsolutePath(), "com.ellevo.dev.Main")
                .directory(work).redirectErrorStream(true).start();
        // Output is drained before waitFor so a full pipe cannot stall the child; stderr is merged
        // into it.
        String output = new String(main.getInputStream().readAllBytes());
        assertEquals(0, main.waitFor());
        // Output doubles as the failure message; at least two progress prints in a row and a final
        // completion line are expected.
        assertTrue(output, output.contains("DownloadingDownloading") && output.endsWith("Downloaded\n"));
        assertArrayEquals(apk, Files.readAllBytes(new File(work, "comely.apk").toPath()));
    }
}
