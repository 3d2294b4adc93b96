package cn.talvetec.zhaobu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Shared waits and looks for the tests: server calls run on background threads, their results come back to the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Captured once, before any test replaces the default. Every wrapper below then delegates to
     * the JVM's own selector, never to another wrapper.
     */
    private static final ProxySelector SYSTEM_PROXIES = ProxySelector.getDefault();
    private static final List<URI> OPENED = new CopyOnWriteArrayList<>();

    /** From now on, notes every address the app opens (the JVM asks its proxy selector for each one): a network observer. */
    public static void observeNetwork() {
        // Earlier notes are dropped. The wrapper stays installed for the rest of the JVM, since
        // nothing here puts the old selector back.
        OPENED.clear();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Background threads call this concurrently, hence the copy-on-write list.
                OPENED.add(uri);
                return SYSTEM_PROXIES.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                SYSTEM_PROXIES.connectFailed(uri, address, e);
            }
        });
    }

    /** Each of these paths was called since observeNetwork(), and over https only. */
    public static void sentOverHttps(String... paths) {
        for (String path : paths) {
            // Compares the set of schemes with {"https"}. A path never called gives an empty set
            // and fails, and so does any http call to it.
            assertEquals(path, Collections.singleton("https"), new HashSet<>(schemesOf(path)));
        }
    }

    /** The schemes (http, https) of the calls to this path seen since observeNetwork(), in order. */
    private static List<String> schemesOf(String path) {
        List<String> schemes = new ArrayList<>();
        for (URI uri : OPENED) {
            if (path.equals(uri.getPath())) {
                schemes.add(uri.getScheme());
            }
        }
        return schemes;
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The condition is checked after each idle, so replies posted to the main looper are
        // applied first. The 30ms sleep lets background threads progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether any TextView under the view shows the text. */
    public static boolean shows(View view, String text) {
        // Matches a substring, and only on views that are shown (the view and all its ancestors
        // visible).
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** The clickable view under root showing exactly this text (a button without an id), or null. */
    public static View view(View root, String text) {
        // Unlike shows(), this needs the whole text to match exactly and the view to be clickable.
        if (root instanceof TextView && root.isClickable() && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = view(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity the given one started last, or null. */
    public static Intent started(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Runs start while the app's calls to these paths wait before they open; once `calls` of them wait, runs leave (the
     * user leaves the screen), then lets them go and waits for their replies to be handled. Returns what their threads
     * threw. Meanwhile each AsyncTask runs on a thread of its own, so that its reply can be waited for too.
     */
    public static List<Throwable> repliesAfter(int calls, Runnable start, Runnable leave, String... paths) {
        // One latch releases every held call at once.
        CountDownLatch hold = new CountDownLatch(1);
        List<Thread> held = new CopyOnWriteArrayList<>();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        ProxySelector before = ProxySelector.getDefault();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions no thread catches are collected rather than printed. The previous handler is
        // put back in the finally below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        // A thread per task keeps a held task from blocking the ones queued behind it.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the path is matched, so any host, scheme or query string to that path is
                // held.
                if (Arrays.asList(paths).contains(uri.getPath())) {
                    held.add(Thread.currentThread());
                    try {
                        // Blocks the background thread while waitUntil keeps the main looper
                        // running.
                        hold.await();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return before.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                before.connectFailed(uri, address, e);
            }
        });
        try {
            start.run();
            waitUntil(calls + " calls", () -> held.size() >= calls);
            leave.run();
        } finally {
            // The selector is restored before release, so later calls go through unheld. The
            // countDown sits in finally, so threads are never left parked when start or leave
            // throws.
            ProxySelector.setDefault(before);
            hold.countDown();
        }
        try {
            for (Thread thread : held) {
                // Waits at most 15 seconds per thread; one still running after that is not waited
                // for further.
                thread.join(15000);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Lets the replies the released threads posted back run on the main looper before the
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return thrown;
    }

    /** Sends the app's http calls to a closed port for the length of the run, as when the server cannot be reached. */
    public static void offline(Runnable run) {
        // Only plain http calls use these properties; https calls follow their own proxy settings.
        // Port 9 on this host is taken to be closed.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            run.run();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
