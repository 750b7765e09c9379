/*
 * Test helpers: an HTTP server on a free loopback port whose paths send fixed answers, a wait that
 * keeps running the Robolectric main looper, and static switches that make the device offline or
 * grant storage.
 */
package com.free.hot.video.downloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a small HTTP server on this machine, a wait that keeps the main looper running, and
 * the device states the screens check (offline, storage granted).
 */
public final class Local {
    public final HttpServer server;

    public Local() throws IOException {
        // Port 0 lets the system pick a free port, and url reads back the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public Local serve(String path, int code, String type, byte[] body) {
        server.createContext(path, exchange -> {
            if (type != null) exchange.getResponseHeaders().add("Content-Type", type);
            // A length of -1 tells HttpServer there is no body, while 0 would mean chunked, so an
            // empty body has to use -1.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return this;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails after ten seconds; each round runs the pending main-looper work so results posted
        // from other threads arrive, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets background work that should add nothing have its chance first. */
    public static void settle() throws InterruptedException {
        // 25 rounds of 20 ms give background threads about half a second.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void offline() {
        // A null active network makes Utility.isNetworkConnected return false.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
