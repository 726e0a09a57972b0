/*
 * Serves the login call from a local HttpServer whose first reply is cut short, and checks that
 * the account controller still reports a successful login.
 */
package com.zenvatec.lockapp.remote;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenvatec.lockapp.controller.AccountController;
import com.zenvatec.lockapp.utils.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    /** The first reply breaks off after its first line; the retry gets the whole reply. */
    @Test
    public void aReplyCutOffPartwayIsReadAgainWholeOnTheRetry() throws IOException {
        // Port 0 lets the system choose a free port, which is read back when the address is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        AtomicInteger calls = new AtomicInteger();
        server.createContext("/web-services/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] reply = "{\n\"success\":true}\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            // The reply is 18 bytes and the headers promise 18, but the first call writes only 2,
            // "{" and a newline, so the body ends early; every later call gets the whole reply.
            boolean cut = calls.incrementAndGet() == 1;
            out.write(reply, 0, cut ? 2 : reply.length);
            out.flush();
            exchange.close();
        });
        server.start();
        System.setProperty("lockapp.webServiceDomain", "http://localhost:" + server.getAddress().getPort() + "/web-services/");
        try {
            assertTrue(new AccountController(null).accountLogIn("ana@example.com", Utils.encryptedString("secret")));
        } finally {
            server.stop(0);
            System.clearProperty("lockapp.webServiceDomain");
        }
    }
}
