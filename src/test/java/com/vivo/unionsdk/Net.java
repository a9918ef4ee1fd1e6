package com.vivo.unionsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.StandInServer;

/** What the code sent to the stand-in vivo server, and waiting for work of other threads. */
public final class Net {

    /** Starts the stand-in server; the number of requests so far, to look only at later ones. */
    public static int mark() throws Exception {
        StandInServer.start();
        // The count so far; the other methods look only at indexes from here on.
        return StandInServer.received().size();
    }

    /** Requests to url after mark whose form passes test. */
    public static int count(String url, int mark, Predicate<Map<String, String>> test) {
        List<StandInServer.Request> all = StandInServer.received();
        int n = 0;
        for (int i = mark; i < all.size(); i++) {
            // Matched by path only, so requests to another host with the same path are counted
            // too.
            n += all.get(i).path.equals(URI.create(url).getPath()) && test.test(all.get(i).form()) ? 1 : 0;
        }
        return n;
    }

    /** The form of the first request to url after mark whose form passes test, or null. */
    public static Map<String, String> find(String url, int mark, Predicate<Map<String, String>> test) {
        List<StandInServer.Request> all = StandInServer.received();
        for (int i = mark; i < all.size(); i++) {
            if (all.get(i).path.equals(URI.create(url).getPath()) && test.test(all.get(i).form())) {
                return all.get(i).form();
            }
        }
        return null;
    }

    /** Waits for find to see the request; fails after 5 s. */
    public static Map<String, String> sent(String url, int mark, Predicate<Map<String, String>> test) {
        // A one-element array, because a lambda cannot assign a local variable.
        Map<String, String>[] found = new Map[1];
        until(() -> (found[0] = find(url, mark, test)) != null);
        return found[0];
    }

    /** Runs the main looper, waiting for worker threads between rounds, until done; fails after 5 s. */
    public static void until(BooleanSupplier done) {
        // 200 sleeps of 25 ms make up the 5 s, not counting time spent idling.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                // One more idle, so work posted by the final step has run before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // BooleanSupplier callers declare no checked exceptions, so the interrupt is
                // wrapped.
                throw new RuntimeException(e);
            }
        }
        fail("not done in 5 s");
    }
}
