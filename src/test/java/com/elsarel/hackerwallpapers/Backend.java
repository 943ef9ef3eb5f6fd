/*
 * Gives the tests one shared WallpaperServer and helpers around it. start, restart, serve and stop
 * change what the single static server answers with. await, settle and loop advance Robolectric's
 * main looper together with real time, so answers from background threads land. The rest reads
 * state from outside: a wallpaper's current popularity, the next started activity and how many ads
 * were shown. Server changes reach the whole JVM, so a test that calls serve, restart or stop must
 * bring back the project's data for later tests.
 */
package com.elsarel.hackerwallpapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.widget.NestedScrollView;

import backend.WallpaperServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The wallpaper API stand-in, started once in this JVM on the port domain_link names. */
final class Backend {
    /**
     * This is null before the first start and after stop. Every method that changes it is
     * synchronized, directly or through restart, so one server at a time holds the port.
     */
    private static HttpServer server;

    static synchronized void start() throws IOException {
        if (server == null) {
            server = new WallpaperServer(new File("stubs/backend")).start();
        }
    }

    /** Serves the data of dir instead, until restart with the project's data. */
    static synchronized void restart(File dir) throws IOException {
        // stop(0) closes the listener without waiting for open exchanges, so the port is free
        // before the new server binds it.
        if (server != null) server.stop(0);
        server = new WallpaperServer(dir).start();
    }

    /** Serves the given data.txt lines instead, until restart with the project's data. */
    static void serve(String data) throws IOException {
        // Each call writes to a new temporary directory, so data from an earlier serve never
        // carries over.
        File dir = Files.createTempDirectory("backend").toFile();
        Files.write(new File(dir, "data.txt").toPath(), data.getBytes(StandardCharsets.UTF_8));
        restart(dir);
    }

    /** Stops the server, so that the app's requests fail; the next start brings it back. */
    static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Runs the main looper until the condition holds, as Volley and Glide answer on other threads. */
    static void await(BooleanSupplier condition) {
        // The limit is 15 s of wall time. Each round adds 20 ms of looper time and a 20 ms sleep,
        // so at most about 750 rounds run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            loop();
        }
    }

    /** Runs the main looper for a while, so that a request that should not be sent would land. */
    static void settle() {
        // 400 ms is about 20 rounds of loop.
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) loop();
    }

    /** Lets 20 ms pass, on the main looper's clock too, so that layout passes run. */
    private static void loop() {
        // idleFor moves the paused looper's clock forward and runs whatever becomes due. The sleep
        // gives real threads time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Scrolls to the bottom once the content has been laid out taller than the view. */
    static void scrollToBottom(NestedScrollView scroll) {
        await(() -> scroll.canScrollVertically(1));
        // 1000000 overshoots any content height, and NestedScrollView clamps scrollTo to the real
        // bottom.
        scroll.scrollTo(0, 1000000);
    }

    /**
     * Forgets the activities of earlier tests, which AppCompat would otherwise recreate, on a
     * looper that no longer runs them, when the app changes the night mode.
     */
    static void forgetEarlierActivities() throws ReflectiveOperationException {
        // AppCompat's private static set of live delegates is read by reflection, so a renamed
        // field would make this throw NoSuchFieldException.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /** A wallpaper's popularity as the server holds it now. */
    static int popularity(String id) {
        // Asks the favourites endpoint for that one id and reads the first popularity number out
        // of the JSON text, minus sign allowed. A body holding "popularity":-3 gives -3.
        try (InputStream in = new URL("http://127.0.0.1:" + WallpaperServer.PORT + "/api/favourites.php?ids=" + id).openStream()) {
            Matcher m = Pattern.compile("\"popularity\":(-?\\d+)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // fail throws, so a missing match never reaches parseInt.
            if (!m.find()) fail("no wallpaper " + id);
            return Integer.parseInt(m.group(1));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next activity the app started, or null. */
    static Intent nextStarted() {
        // Each call takes the next intent off the application's queue of started activities, so
        // two calls in a row return successive starts, not the same one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** How many ads of a kind ("interstitial", "rewarded ad") the ad SDK stand-in has shown. */
    static long adsShown(String kind) {
        // Counts INFO lines under the tag Yodo1Mas whose message is exactly the kind followed by "
        // shown". ShadowLog is reset between tests, so the count covers the current test only.
        return ShadowLog.getLogsForTag("Yodo1Mas").stream().filter(l -> l.type == Log.INFO && l.msg.equals(kind + " shown")).count();
    }
}
