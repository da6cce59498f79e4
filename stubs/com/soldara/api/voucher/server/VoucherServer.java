/*
 * Stand-in for the app's voucher server (the redeemVoucher endpoint of its backend), which can't be
 * had here. A small HTTP server on 127.0.0.1 (an ephemeral port) that refuses every code: each
 * request is answered with HTTP 200 and {"success":false}. The requests it got are kept, so a
 * test can see what the app sent. ApiClient reads its root URL from the system property
 * soldara.voucher.root (see pointApiClient); a server that can't be reached is a refusal too.
 */
package com.soldara.api.voucher.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class VoucherServer {
    /** The system property ApiClient takes its root URL from. */
    public static final String ROOT_PROPERTY = "soldara.voucher.root";

    private final HttpServer server;
    private final List<String> requests = new ArrayList<String>();

    private VoucherServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts a server on 127.0.0.1 on a free port.
     */
    public static VoucherServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final VoucherServer voucherServer = new VoucherServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                voucherServer.refuse(exchange);
            }
        });
        http.start();
        return voucherServer;
    }

    private void refuse(HttpExchange exchange) throws IOException {
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
        }
        InputStream in = exchange.getRequestBody();
        while (in.read() != -1) { }
        byte[] body = "{\"success\":false}".getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * The root URL of the API on this server, e.g. http://127.0.0.1:40123/_ah/api/
     */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/_ah/api/";
    }

    /**
     * Sets soldara.voucher.root to this server. ApiClient reads it when it is created, which is
     * once per process (ServiceTask shares one client), so call this before the first voucher
     * check.
     */
    public void pointApiClient() {
        System.setProperty(ROOT_PROPERTY, getRootUrl());
    }

    /**
     * The requests received so far, as "METHOD /raw/path".
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /**
     * Stops the server; later requests are refused by the connection.
     */
    public void stop() {
        server.stop(0);
    }
}
