/*
 * Stand-in for the more-apps (cross-promotion ad) server, on the test classpath only: a small HTTP
 * server on 127.0.0.1, on a free port, that answers GET /NAME with the JSON file stubs/NAME.
 */
package com.meldetra.koilivewallpaper.matrix;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MoreAppsServer {
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("stubs", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
