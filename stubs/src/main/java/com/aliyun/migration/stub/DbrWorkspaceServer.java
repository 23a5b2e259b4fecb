/*
 * Stand-in of a Databricks workspace: a small HTTP server on 127.0.0.1 that serves what a JSON data
 * file holds, {"jobs": [...], "files": {path: text}, "queries": {id: query text}}, through the jobs
 * list, workspace export and saved query calls.
 * Usage: DbrWorkspaceServer PORT DATA_FILE (port 0 takes any free one).
 */
package com.aliyun.migration.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DbrWorkspaceServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String QUERIES_URL = "/api/2.0/sql/queries/";

    public static HttpServer start(int port, Path data) throws IOException {
        JsonNode workspace = MAPPER.readTree(data.toFile());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // This stub ignores expand_tasks and any Authorization header and returns each job as
        // stored, unlike Databricks, which requires authentication and leaves tasks out of listed
        // jobs unless expand_tasks is true.
        server.createContext("/api/2.2/jobs/list", exchange -> listJobs(exchange, workspace.path("jobs")));
        server.createContext("/api/2.0/workspace/export", exchange -> {
            String path = query(exchange).get("path");
            JsonNode text = workspace.path("files").get(path);
            if (text == null) {
                notFound(exchange, "Path (" + path + ") doesn't exist.");
                return;
            }
            String content = Base64.getEncoder().encodeToString(text.asText().getBytes(StandardCharsets.UTF_8));
            reply(exchange, 200, MAPPER.createObjectNode().put("content", content));
        });
        server.createContext(QUERIES_URL, exchange -> {
            String id = exchange.getRequestURI().getPath().substring(QUERIES_URL.length());
            JsonNode text = workspace.path("queries").get(id);
            if (text == null) {
                notFound(exchange, "Query " + id + " does not exist.");
                return;
            }
            reply(exchange, 200, MAPPER.createObjectNode().put("id", id).put("query_text", text.asText()));
        });
        server.start();
        return server;
    }

    private static void listJobs(HttpExchange exchange, JsonNode jobs) throws IOException {
        Map<String, String> query = query(exchange);
        // Here page_token is the index of the next job and is parsed as a number, while Databricks
        // page tokens are opaque strings.
        int from = Integer.parseInt(query.getOrDefault("page_token", "0"));
        int to = Math.min(jobs.size(), from + Integer.parseInt(query.getOrDefault("limit", "20")));
        ObjectNode page = MAPPER.createObjectNode();
        ArrayNode pageJobs = page.putArray("jobs");
        for (int i = from; i < to; i++) {
            pageJobs.add(jobs.get(i));
        }
        if (to < jobs.size()) {
            page.put("next_page_token", String.valueOf(to));
        }
        reply(exchange, 200, page);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void notFound(HttpExchange exchange, String message) throws IOException {
        reply(exchange, 404, MAPPER.createObjectNode().put("error_code", "RESOURCE_DOES_NOT_EXIST").put("message", message));
    }

    private static void reply(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Databricks workspace stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
