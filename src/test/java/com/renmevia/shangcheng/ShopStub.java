package com.renmevia.shangcheng;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test side of stubs/ShopServer.java: makes sure it listens on 127.0.0.1:80/443 (reusing a running
 * one, else starting it as a child process whose log goes to target/shop-server.log and which ends
 * with this JVM), runs the main looper until a condition holds, and reads the SMS codes the server
 * logs.
 */
public final class ShopStub {
    static final File LOG = new File("target/shop-server.log");

    private ShopStub() {
    }

    public static synchronized void ensureRunning() throws IOException, InterruptedException {
        if (listening()) {
            return;
        }
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        String keystore = System.getProperty("javax.net.ssl.trustStore", "target/shop-stub.p12");
        Process p = new ProcessBuilder(java, "-Dshop.keystore=" + keystore, "-Dshop.stdin=true",
                System.getProperty("stub.server", "stubs/ShopServer.java"))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(LOG)).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        long end = System.nanoTime() + 30_000_000_000L;
        while (!listening()) {
            if (!p.isAlive() || System.nanoTime() > end) {
                p.destroy();
                throw new IllegalStateException("ShopServer did not start, see " + LOG);
            }
            Thread.sleep(100);
        }
    }

    static boolean listening() {
        for (int port : new int[] {80, 443}) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 200);
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper (where Volley, AsyncTask and Glide deliver) until done() or ~15 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last code the server sent to this phone (its log line is the SMS), or null. */
    public static String smsCode(String phone) throws IOException {
        String code = null;
        Matcher m = Pattern.compile("SMS to " + phone + "\\b.*code (\\d{4})")
                .matcher(new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8));
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Waits for the server to log a new code for this phone. */
    public static String awaitSmsCode(String phone, String previous) throws Exception {
        String[] code = {null};
        await(() -> {
            try {
                code[0] = smsCode(phone);
            } catch (IOException e) {
                return false;
            }
            return code[0] != null && !code[0].equals(previous);
        });
        return code[0];
    }

    /** Waits for a line of the server's log that holds all the parts. */
    public static boolean logged(String... parts) throws InterruptedException {
        await(() -> countLogged(parts) > 0);
        return countLogged(parts) > 0;
    }

    /** The lines of the server's log that hold all the parts. */
    public static long countLogged(String... parts) {
        try {
            return Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8).stream()
                    .filter(line -> java.util.Arrays.stream(parts).allMatch(line::contains)).count();
        } catch (IOException e) {
            return 0;
        }
    }

    /** The app's singletons outlive one test's application: clear them before each test. */
    public static void resetSingletons() throws Exception {
        for (String name : new String[] {"user.User#instance", "utils.MySingleton#mInstance",
                "utils.FileMemoryCache#instance", "front.ToutiaoData#instance", "product.ProductData#instance"}) {
            String[] part = name.split("#");
            Field f = Class.forName("com.renmevia.shangcheng." + part[0]).getDeclaredField(part[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        MyApplication.pageJSONObject = null;
        MyApplication.seriesList = null;
    }
}
