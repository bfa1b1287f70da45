/*
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server (JDK HttpServer
 * + Gson) that keeps its data in memory and answers the routes the app calls, computing every
 * answer from what it stored. Errors come as HTTP 400 {"error": CODE, "message": text}, as the
 * app reads them. Tests and the start run it in-process on a port of this machine.
 */
package com.pelteza.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class StubServer {

    /** The language pack is the app's own strings file: one copy of the texts. */
    static final Path STRINGS = Paths.get("src/main/res/values/strings.xml");

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, byte[]> langPacks = new LinkedHashMap<>();

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        langPacks.put("en", Files.readAllBytes(STRINGS));
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app stores as its api_base_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String langPackUrl(String language) {
        return baseUrl() + "/lang/" + language + ".xml";
    }

    public static String crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return String.format("%08x", crc.getValue());
    }

    /** Adds (or replaces) the language pack of a language. */
    public synchronized void putLangPack(String language, byte[] pack) {
        langPacks.put(language, pack);
    }

    synchronized byte[] langPack(String language) {
        return langPacks.get(language);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        try {
            if (path.startsWith("/lang/") && path.endsWith(".xml")) {
                byte[] pack = langPack(path.substring("/lang/".length(), path.length() - ".xml".length()));
                if (pack == null) {
                    error(exchange, "NOT_FOUND", "No language pack: " + path);
                } else {
                    send(exchange, 200, "text/xml; charset=UTF-8", pack);
                }
            } else {
                error(exchange, "NOT_FOUND", "No such route: " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, "INTERNAL_ERROR", String.valueOf(e.getMessage()));
        }
    }

    void json(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    void error(HttpExchange exchange, String code, String message) throws IOException {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("error", code);
        body.put("message", message);
        send(exchange, 400, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
