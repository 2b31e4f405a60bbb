package fr.alnolin.mobile.asmfoot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fr.alnolin.mobile.stubs.StandInServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.TemporaryFolder;

/**
 * The stand-in club site and device database on loopback, serving a copy of the tests' data
 * (src/test/resources/site) that a test may add files to; the app reaches it through the proxy
 * setting.
 */
public class ClubSite extends TemporaryFolder {

    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        Path source = Paths.get("src/test/resources/site");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, getRoot().toPath().resolve(source.relativize(file).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = StandInServer.start(getRoot());
        server.proxyHttp();
    }

    @Override
    protected void after() {
        server.stop();
        super.after();
    }

    public void write(String path, String content) throws IOException {
        File file = new File(getRoot(), path);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper, as the device would, until the condition holds (loaders and services
     * work on their own threads meanwhile).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
